/*
 * Holds an interface's method nodes and a uuid created when the node is built, so guid returns the
 * same string for the node's lifetime. validate returns the first error from any of its methods.
 */
package com.belretec.VxDCOMWizard;

import com.belretec.uuidgen.uuid;
import com.belretec.uuidgen.uuidException;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public
class InterfaceNode extends DefaultMutableTreeNode {
	public
	InterfaceNode (String name) throws uuidException {
		super (name, true);
	}

	/**
	 * This initializer runs during construction, which is why the constructor declares
	 * uuidException.
	 */
	private uuid m_uuid = new uuid ();

	public String
	validate () {
		Enumeration mlist = this.children ();
		String errmsg;
		while (mlist.hasMoreElements ()) {
			MethodNode mnode = (MethodNode)mlist.nextElement ();
			if ((errmsg = mnode.validate ()) != null)
				return (errmsg);
		}
		return (null);
	}

	public String
	guid () {
		return (m_uuid.toString ());
	}
}
