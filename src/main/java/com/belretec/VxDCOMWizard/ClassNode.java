/*
 * Checks a co-class node, whose children must all be interface nodes, before anything is generated
 * from it. validate returns the first error message it finds, or null if the tree is usable. It
 * requires at least one interface and runs each interface's own checks. It then rejects two
 * interfaces with the same name, and two methods with the same name anywhere in the class.
 */
package com.belretec.VxDCOMWizard;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

// Check if 2 interfaces have the same name or 2 methods have the same name
// across the interfaces

public
class ClassNode extends DefaultMutableTreeNode {
	public ClassNode (String classname) {
		super (classname);
	}

	/**
	 * Each interface is checked in a fixed order: its own validate first, then its name, then its
	 * methods. Any child that is not an InterfaceNode throws ClassCastException.
	 */
	public String
	validate() {
		if (getChildCount () == 0)
			return (new String ("A Co-Class must have at least one interface"));

		Enumeration iflist = this.children ();
		while (iflist.hasMoreElements ()) {
			InterfaceNode inode = (InterfaceNode)iflist.nextElement ();
			String errmsg;
			if ((errmsg = inode.validate ()) != null)
				return (errmsg);

			Enumeration iflist2 = this.children ();
			while (iflist2.hasMoreElements ()) {
				InterfaceNode inode2 = (InterfaceNode)iflist2.nextElement ();
				// Names are compared as strings. DefaultMutableTreeNode keeps Object identity for
				// equals, so only the node itself is skipped, and a second node with the same name
				// is still caught.
				if (! ((String)inode2.getUserObject ()).equals (inode.getUserObject ()) ||
				      (inode2.equals (inode)))
					continue;
				// interface names got to be different
				return (new String ("Duplicate interface name"));
			}

			// check for method collision

			Enumeration mlist = inode.children ();
			while (mlist.hasMoreElements ()) {
				MethodNode mnode = (MethodNode)mlist.nextElement ();

				// Each method is compared against every method of every interface, its own
				// included. So "Get" in interface A and "Get" in interface B fail, and so do two
				// "Get" methods inside one interface.
				Enumeration iflist3 = this.children ();
				while (iflist3.hasMoreElements ()) {
					InterfaceNode inode3 = (InterfaceNode)iflist3.nextElement ();

					Enumeration mlist2 = inode3.children ();
					while (mlist2.hasMoreElements ()) {
						MethodNode mnode2 = (MethodNode)mlist2.nextElement ();

						if (! ((String)mnode.getUserObject ()).equals (mnode2.getUserObject ()) ||
						      (mnode.equals (mnode2)))
							continue;
						// method names must be unique
						return (new String ("Duplicate method name"));
					}
				}
			}
		}
		// Null is the success value that callers test for.
		return (null);
	}
}
