/*
 * Builds small trees and checks the message that ClassNode.validate returns for each rule, where
 * null means valid. Each build call replaces cls and model, so every check sees only the newest
 * tree.
 */
package com.belretec.VxDCOMWizard;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ValidateTest {
	@BeforeClass
	public static void macAddressFile () throws IOException {
		File dir = Files.createTempDirectory ("wind").toFile ();
		Files.writeString (new File (dir, "mac_addr.dat").toPath (), "00:a0:1e:3f:22:10\n");
		System.setProperty ("wind.base", dir.getPath ());
	}

	private ClassNode cls;
	private NewTreeModel model;

	/** A class with one interface per name in names, each holding one method "M" + its index. */
	private InterfaceNode[] build (String... names) throws Exception {
		cls = new ClassNode ("C");
		model = new NewTreeModel (cls);
		InterfaceNode[] nodes = new InterfaceNode[names.length];
		for (int i = 0; i < names.length; i++) {
			model.insertAtEnd (nodes[i] = new InterfaceNode (names[i]), cls);
			model.insertAtEnd (new MethodNode ("M" + i), nodes[i]);
		}
		return nodes;
	}

	private MethodNode method (ParamNode... params) throws Exception {
		// Gives a one-interface class whose method M0 takes the given parameters in order.
		MethodNode m = (MethodNode)build ("I")[0].getChildAt (0);
		for (ParamNode p : params)
			model.insertAtEnd (p, m);
		return m;
	}

	@Test
	public void classRules () throws Exception {
		assertEquals ("A Co-Class must have at least one interface", new ClassNode ("C").validate ());
		build ("IA", "IB");
		assertNull (cls.validate ());
		// The methods are still M0 and M1, so only the interface names clash.
		build ("IA", "IA");
		assertEquals ("Duplicate interface name", cls.validate ());
		InterfaceNode[] nodes = build ("IA", "IB");
		// IB now holds M1 and a second M0, which clashes only with IA's M0, so method names are
		// checked across the whole class.
		model.insertAtEnd (new MethodNode ("M0"), nodes[1]);
		assertEquals ("Duplicate method name", cls.validate ());
	}

	@Test
	public void methodAndParameterRules () throws Exception {
		method (new ParamNode ("a", ParamNode.PTYPE_PLONG, ParamNode.MTYPE_OUTRETVAL),
		        new ParamNode ("b", ParamNode.PTYPE_PLONG, ParamNode.MTYPE_OUTRETVAL));
		assertEquals ("Only one RETVAL is allowed per method", cls.validate ());
		method (new ParamNode ("a", ParamNode.PTYPE_LONG, ParamNode.MTYPE_IN),
		        new ParamNode ("a", ParamNode.PTYPE_PLONG, ParamNode.MTYPE_OUT));
		assertEquals ("Duplicate parameter name", cls.validate ());
		// An out parameter of plain LONG, not a pointer type such as PLONG.
		method (new ParamNode ("a", ParamNode.PTYPE_LONG, ParamNode.MTYPE_OUT));
		assertEquals ("All out parameters must be pointers", cls.validate ());
		// An in parameter by value and an inout pointer break no rule.
		method (new ParamNode ("a", ParamNode.PTYPE_LONG, ParamNode.MTYPE_IN),
		        new ParamNode ("b", ParamNode.PTYPE_PLONG, ParamNode.MTYPE_INOUT));
		assertNull (cls.validate ());
	}

	@Test
	public void paramIndexesOutOfRange () {
		try {
			// One past PTYPE_PWORD and one past MTYPE_OUTRETVAL are out of range for the
			// constructor, which throws a separate message for each.
			new ParamNode ("a", ParamNode.PTYPE_PWORD + 1, ParamNode.MTYPE_IN);
			fail ();
		} catch (Exception e) {
			assertEquals ("Invalid type given", e.getMessage ());
		}
		try {
			new ParamNode ("a", ParamNode.PTYPE_LONG, ParamNode.MTYPE_OUTRETVAL + 1);
			fail ();
		} catch (Exception e) {
			assertEquals ("Invalid marshalling type given", e.getMessage ());
		}
	}
}
