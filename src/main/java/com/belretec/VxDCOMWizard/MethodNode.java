/*
 * Checks one method's parameter nodes and reports the first problem as a message, or null if there
 * is none. getRetValType gives the type string of the first RETVAL parameter, or null when there
 * is none.
 */
package com.belretec.VxDCOMWizard;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

// Check if method has more than 1 RETVAL

public
class MethodNode extends DefaultMutableTreeNode {
	public
	MethodNode (String name) {
		super (name, true);
	}

	public String
	validate () {
		int retval = 0;
		Enumeration plist = this.children ();
		while (plist.hasMoreElements ()) {
			ParamNode pnode = (ParamNode)plist.nextElement ();
			if (pnode.isRetVal ()) {
				// A second RETVAL parameter fails here, before the name check for that parameter
				// runs.
				if (retval != 0) {
					return (new String ("Only one RETVAL is allowed per method"));
				} else {
					retval = 1;
				}
			}
			Enumeration plist2 = this.children ();
			while (plist2.hasMoreElements ()) {
				ParamNode pnode2 = (ParamNode)plist2.nextElement ();
				// Names are compared by value and the node itself is skipped by identity, so two
				// distinct parameters named "x" fail.
				if (! pnode2.getName ().equals (pnode.getName ()) || (pnode2.equals (pnode)))
					continue;
				// param names must be unique
				return (new String ("Duplicate parameter name"));
			}
		}

		String errmsg;
		// Each parameter's own checks run only after the count and name checks have passed for
		// every parameter.
		Enumeration plist2 = this.children ();
		while (plist2.hasMoreElements ()) {
			ParamNode pnode = (ParamNode)plist2.nextElement ();
			if ((errmsg = pnode.validate ()) != null)
				return (errmsg);
		}
		return (null);
	}

	public String
	getRetValType () {
		Enumeration plist = this.children ();
		while (plist.hasMoreElements ()) {
			ParamNode pnode = (ParamNode)plist.nextElement ();
			if (pnode.isRetVal ()) {
				// If the type string cannot be produced, the result is null, the same as when no
				// RETVAL exists.
				try {
					return (pnode.getPTypeString ());
				} catch (Exception e) {
					return (null);
				}
			}
		}
		return (null);
	}
}
