/*
 * Adds insertAtEnd, which inserts a child after the parent's last child through insertNodeInto, so
 * tree listeners are notified.
 */
package com.belretec.VxDCOMWizard;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public
class NewTreeModel extends DefaultTreeModel {
	public
	NewTreeModel (MutableTreeNode root) {
		super (root);
	}

	void
	insertAtEnd (MutableTreeNode newChild, MutableTreeNode parent) {
		insertNodeInto (newChild, parent, getChildCount (parent));
	}
}
