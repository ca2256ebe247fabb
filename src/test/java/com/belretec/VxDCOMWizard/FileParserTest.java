/*
 * Each test writes template lines to a file in a shared temporary directory, runs FileParser over
 * it and compares the lines it writes. The trees are built with NewTreeModel.insertAtEnd, and the
 * last test checks TemplateFileParser.Token on its own.
 */
package com.belretec.VxDCOMWizard;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import com.belretec.VxDCOMWizard.utils.TemplateFileParser;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileParserTest {
	static File dir;

	/**
	 * Gives wind.base a directory holding mac_addr.dat, the same pair that uuidgenTest shows
	 * uuidgen reading.
	 */
	@BeforeClass
	public static void macAddressFile () throws IOException {
		dir = Files.createTempDirectory ("wind").toFile ();
		Files.writeString (new File (dir, "mac_addr.dat").toPath (), "00:a0:1e:3f:22:10\n");
		System.setProperty ("wind.base", dir.getPath ());
	}

	/**
	 * Writes each template string as one line, parses into out and reads out back. Every call
	 * overwrites both files, so a test sees only its own result.
	 */
	private List<String> generate (ClassNode classnode, String... template) throws Exception {
		File in = new File (dir, "template"), out = new File (dir, "out");
		Files.write (in.toPath (), Arrays.asList (template));
		new FileParser (null, classnode, null, null, null).parse (in, out);
		return Files.readAllLines (out.toPath ());
	}

	@Test
	public void expandsBlocksMethodsAndFileNames () throws Exception {
		ClassNode foo = new ClassNode ("Foo");
		NewTreeModel model = new NewTreeModel (foo);
		List<Integer> inserted = new ArrayList<Integer> ();
		model.addTreeModelListener (new TreeModelListener () {
			// Keeps the child index that each insertAtEnd call reports, one entry per call.
			public void treeNodesInserted (TreeModelEvent e) { inserted.add (e.getChildIndices ()[0]); }
			public void treeNodesChanged (TreeModelEvent e) {}
			public void treeNodesRemoved (TreeModelEvent e) {}
			public void treeStructureChanged (TreeModelEvent e) {}
		});
		InterfaceNode ia = new InterfaceNode ("IA"), ib = new InterfaceNode ("IB");
		MethodNode add = new MethodNode ("Add"), clear = new MethodNode ("Clear"), show = new MethodNode ("Show");
		model.insertAtEnd (ia, foo);
		model.insertAtEnd (add, ia);
		model.insertAtEnd (new ParamNode ("a", ParamNode.PTYPE_LONG, ParamNode.MTYPE_IN), add);
		model.insertAtEnd (new ParamNode ("sum", ParamNode.PTYPE_PLONG, ParamNode.MTYPE_OUTRETVAL), add);
		model.insertAtEnd (clear, ia);
		model.insertAtEnd (ib, foo);
		model.insertAtEnd (show, ib);
		model.insertAtEnd (new ParamNode ("text", ParamNode.PTYPE_BSTR, ParamNode.MTYPE_IN), show);
		// Each index counts earlier siblings: ia is foo's child 0, add and a are first, sum is
		// add's second, clear is ia's second, ib is foo's second, and show and text are first
		// again.
		assertEquals (Arrays.asList (0, 0, 0, 1, 1, 1, 0, 0), inserted);

		// The block line repeats per interface, with the default tag on the first, ten spaces in
		// its place after, and a comma on all but the last. The proto block repeats per method
		// across interfaces, and the OUTRETVAL sum gives the ret line, while methods without one
		// keep noret.
		assertEquals (Arrays.asList (
				"[default] IA " + ia.guid () + ",",
				"          IB " + ib.guid (),
				"IA::Add(LONGArg),",
				"ret LONG *",
				"IA::Clear(),",
				"noret",
				"IB::Show(BSTRArg)",
				"noret",
				"valid",
				"Foo.idl FooImpl.cpp FooImpl.o FooImpl.h Foo"),
			generate (foo,
				"%BLOCK%",
				"%DEFAULT%%IFNAME% %IID%%COMMA%",
				"%END%",
				"%PROTO_BLOCK%",
				"%IFNAME_C%::%METHOD%(%PARAMS%)%COMMA_VT%",
				"ret %RETVALTYPE%",
				"noret%NORETVALTYPE%",
				"%PROTO_END%",
				"valid%VALID%",
				"%IDLFILE% %SRCFILE% %SRCOBJ% %HDRFILE% %BASENAME%"));
	}

	/**
	 * With no method, the proto block writes nothing and the %VALID% line is dropped; a single
	 * interface takes no comma.
	 */
	@Test
	public void dropsValidLinesWithoutMethods () throws Exception {
		ClassNode bar = new ClassNode ("Bar");
		new NewTreeModel (bar).insertAtEnd (new InterfaceNode ("IOnly"), bar);
		assertEquals (Arrays.asList ("[default] IOnly", "Bar"),
			generate (bar,
				"%BLOCK%",
				"%DEFAULT%%IFNAME%%COMMA%",
				"%END%",
				"%PROTO_BLOCK%",
				"%METHOD%(%PARAMS%)%COMMA_VT%",
				"%PROTO_END%",
				"valid%VALID%",
				"%CLASSNAME%"));
	}

	/**
	 * The failure message must name the template file.
	 */
	@Test
	public void missingTemplateFails () throws Exception {
		ClassNode foo = new ClassNode ("Foo");
		File missing = new File (dir, "missing.tmpl");
		try {
			new FileParser (null, foo, null, null, null).parse (missing, new File (dir, "out"));
			fail ();
		} catch (Exception e) {
			assertTrue (e.getMessage (), e.getMessage ().contains ("missing.tmpl"));
		}
	}

	@Test
	public void strippedMarkerLeavesTheRestOfTheLine () {
		// A token set to GONE takes off "%GONE%" and returns what follows.
		TemplateFileParser.Token strip = new TemplateFileParser.Token ();
		strip.setStr ("GONE");
		assertEquals ("x", strip.match ("%GONE%x"));
	}
}
