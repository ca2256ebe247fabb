/*
 * Fills code-generation templates for a COM co-class from a ClassNode tree by registering named
 * tokens with TemplateFileParser. Two repeating blocks drive the output: BLOCK runs once per
 * interface, and PROTO_BLOCK runs once per method across all interfaces. In each block, the
 * BlockToken holds the current iteration index, and the tokens tied to it read that index to pick
 * the node they render. Its EndToken advances the index and rewinds the reader until every
 * iteration has been emitted. The other tokens are fixed values: three freshly generated uuids,
 * the class name and the file names.
 */
package com.belretec.VxDCOMWizard;

import com.belretec.VxDCOMWizard.utils.TemplateFileParser;
import com.belretec.tornado.project.utils.ExtendedFile;
import com.belretec.uuidgen.uuid;
import com.belretec.uuidgen.uuidException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public
class FileParser extends TemplateFileParser {
	/**
	 * Replaces its token with the object file name for a source path. The name is cut at its first
	 * dot and ".o" is appended, so "FooImpl.cpp" gives "FooImpl.o" and "a.b.cpp" gives "a.o".
	 */
	static
	class srcobjToken extends Token {
		private FileParser fileParser;

		public
		srcobjToken (FileParser fp, String token, String srcfile) {
			fileParser = fp;
			File f = new ExtendedFile (srcfile);
			String fname = f.getName ();
			if (fname.indexOf (".") >= 0) {
				fname = fname.substring (0, fname.indexOf ("."));
			}
			setStr (token, fname + ".o");
		}
	}

	/**
	 * Replaces its token with the file name cut at its first dot, so "Foo.idl" gives "Foo". A name
	 * with no dot is used whole.
	 */
	static
	class basenameToken extends Token {
		private FileParser fileParser;

		public
		basenameToken (FileParser fp, String token, String idlfile) {
			fileParser = fp;
			File f = new ExtendedFile (idlfile);
			String fname = f.getName ();
			if (fname.indexOf (".") >= 0) {
				fname = fname.substring (0, fname.indexOf ("."));
			}
			setStr (token, fname);
		}
	}

	/**
	 * Holds the iteration index shared by every token built with it. The index runs from 0 to max
	 * - 1.
	 */
	static
	class BlockToken extends Token {
		private FileParser fileParser;
		private int current;
		private int max;

		public
		BlockToken (FileParser fp, String token, int max) {
			super (token, TemplateFileParser.NULL_LINE);
			fileParser = fp;
			current = 0;
			this.max = max;
		}

		public int getCurrent () { return (current); }
		public int getMax () { return (max); }
		public void incCurrent () { current++; }

		/**
		 * A line equal to stringTo() wrapped in percent signs opens the block and restarts the
		 * index at 0. It reports true only when there are at least two iterations, so with max 0
		 * or 1 the caller gets false.
		 */
		public boolean
		startBlock (String str) {
			if (str.equals ("%" + stringTo () + "%")) {
				current = 0;
				if (max > 1)
					return (true);
			}
			return (false);
		}
	}

	static
	class EndToken extends Token {
		private FileParser fileParser;
		private BlockToken blockToken;

		public
		EndToken (FileParser fp, String token, BlockToken bt) {
			super (token, TemplateFileParser.NULL_LINE);
			fileParser = fp;
			blockToken = bt;
		}

		/**
		 * On the matching end line, and only when max > 1, the shared index is advanced. With max
		 * 3, the first two end lines raise it to 1 and 2 and rewind the reader so the block body
		 * is read again, and the third raises it to 3 and returns true. BufferedReader.reset goes
		 * back to the last mark and throws IOException if no mark is set. With max of 1 or less,
		 * the index stays at 0 and the result is false.
		 */
		public boolean
		endBlock (String str, BufferedReader br) throws IOException {
			if (str.equals ("%" + stringTo () + "%")) {
				if (blockToken.getMax () > 1) {
					blockToken.incCurrent ();
					if (blockToken.getCurrent () >= blockToken.getMax ()) {
						return (true);
					} else {
						if (br != null)
							br.reset ();
					}
				}
			}
			return (false);
		}
	}
	
	static
	class IidToken extends Token {
		private FileParser fileParser;
		private BlockToken blockToken;

		public
		IidToken (FileParser fp, String token, BlockToken bt) {
			super (token, "");
			fileParser = fp;
			blockToken = bt;
		}

		/**
		 * Gives the uuid string of the interface at the current BLOCK index. That uuid is fixed
		 * per InterfaceNode, so repeated runs print the same IID.
		 */
		public String
		replace () {
			InterfaceNode node = 
			  (InterfaceNode)fileParser.rootNode.getChildAt (blockToken.getCurrent ());

			return (node.guid ());
		}
	}

	static
	class DefaultToken extends Token {
		private FileParser fileParser;
		private BlockToken blockToken;

		public
		DefaultToken (FileParser fp, String token, String def, BlockToken bt) {
			super (token, def);
			fileParser = fp;
			blockToken = bt;
		}

		/**
		 * The first interface gets the default text. Later ones get the same number of spaces,
		 * which keeps the columns aligned: "[default] " is 10 characters, so interfaces 1 and up
		 * get 10 spaces.
		 */
		public String
		replace () {
			if (blockToken.getCurrent () == 0) {
				return (super.replace ());
			}
			String returnval = new String ("");
			for (int i = 0; i < super.replace ().length (); i++)
				returnval += " ";
			return (returnval);
		}
	}

	static
	class CountToken extends Token {
		private FileParser fileParser;
		private BlockToken blockToken;

		public
		CountToken (FileParser fp, String token, BlockToken bt) {
			super (token, null);
			fileParser = fp;
			blockToken = bt;
		}

		public String
		replace () {
			return (new String (Integer.toString (blockToken.getCurrent ())));
		}
	}

	static
	class MaxToken extends Token {
		private FileParser fileParser;
		private BlockToken blockToken;

		public
		MaxToken (FileParser fp, String token, BlockToken bt) {
			super (token, null);
			fileParser = fp;
			blockToken = bt;
		}

		public String
		replace () {
			return (new String (Integer.toString (blockToken.getMax ())));
		}
	}

	static
	class CommaToken extends Token {
		private FileParser fileParser;
		private BlockToken blockToken;

		public
		CommaToken (FileParser fp, String token, String def, BlockToken bt) {
			super (token, def);
			fileParser = fp;
			blockToken = bt;
		}

		/**
		 * Emits the separator after every iteration but the last. With max 3, indexes 0 and 1 give
		 * "," and index 2 gives "".
		 */
		public String
		replace () {
			if (blockToken.getCurrent () < blockToken.getMax () - 1) {
				return (super.replace ());
			} else {
				return (new String (""));
			}
		}
	}

	static
	class CommaTokenForMethod extends Token {
		private FileParser fileParser;
		private MethodToken methodToken;

		public
		CommaTokenForMethod (FileParser fp, String token, String def, MethodToken mt) {
			super (token, def);
			fileParser = fp;
			methodToken = mt;
		}

		/**
		 * Adds a comma only when the current method has at least one parameter child, so a method
		 * with no parameters gets none.
		 */
		public String
		replace () {
			MethodNode mnode = methodToken.getCurrentNode ();

			if (mnode.children ().hasMoreElements ()) {
				return (super.replace ());
			} else {
				return (new String (""));
			}
		}
	}

	static
	class NameToken extends Token {
		private FileParser fileParser;
		private BlockToken blockToken;

		public
		NameToken (FileParser fp, String token, BlockToken bt) {
			super (token, "");
			fileParser = fp;
			blockToken = bt;
		}

		/**
		 * Reads the interface name stored as the user object of the ClassNode child at the current
		 * BLOCK index.
		 */
		public String
		replace () {
			InterfaceNode node = 
			  (InterfaceNode)fileParser.rootNode.getChildAt (blockToken.getCurrent ());

			return ((String)node.getUserObject ());
		}
	}

	static
	class NameTokenForC extends Token {
		private FileParser fileParser;
		private MethodToken methodToken;

		public
		NameTokenForC (FileParser fp, String token, MethodToken mt) {
			super (token, "");
			fileParser = fp;
			methodToken = mt;
		}

		/**
		 * Inside PROTO_BLOCK there is no interface index, so the interface name comes from the
		 * parent recorded for the current method.
		 */
		public String
		replace () {
			InterfaceNode node = methodToken.getCurrentParent ();
			return ((String)node.getUserObject ());
		}
	}

	/**
	 * Flattens the methods of all interfaces into one array, indexed by the PROTO_BLOCK iteration.
	 * parents keeps each method's interface at the same index.
	 */
	static
	class MethodToken extends Token {
		private FileParser fileParser;
		private BlockToken blockToken;
		private MethodNode methods[];
		private InterfaceNode parents[];

		public
		MethodToken (FileParser fp, String token, BlockToken bt) {
			super (token, "");
			fileParser = fp;
			blockToken = bt;
			// The arrays are sized from the block's max, which the FileParser constructor sets to
			// the total method count. If the tree gained a method between that count and this
			// loop, counter would run past the end.
			methods = new MethodNode[bt.getMax ()];
			parents = new InterfaceNode[bt.getMax ()];

			// Methods are numbered in tree order. With interfaces holding 2 and 1 methods,
			// methods[0] and methods[1] come from the first interface and methods[2] from the
			// second.
			int counter = 0;
			Enumeration interfaces = fp.rootNode.children ();
			while (interfaces.hasMoreElements ()) {
				InterfaceNode inode = (InterfaceNode)interfaces.nextElement ();
				for (int i = 0; i < inode.getChildCount (); i++) {
					parents[counter] = inode;
					methods[counter++] = (MethodNode)inode.getChildAt (i);
				}
			}
		}

		public MethodNode getCurrentNode () {
			return (methods[blockToken.getCurrent ()]);
		}

		public InterfaceNode getCurrentParent () {
			return (parents[blockToken.getCurrent ()]);
		}

		public String
		replace () {
			// With no methods at all, the arrays have length 0, so NULL_LINE is returned instead
			// of indexing into them.
			if (blockToken.getMax () > 0) {
				MethodNode mnode = getCurrentNode ();
				return ((String)mnode.getUserObject ());
			} else {
				return (TemplateFileParser.NULL_LINE);
			}
		}

		public int getMax () { return (blockToken.getMax ()); }
	}

	static
	class ValidToken extends Token {
		private FileParser fileParser;
		private MethodToken methodToken;

		public
		ValidToken (FileParser fp, String token, MethodToken mt) {
			super (token, "");
			fileParser = fp;
			methodToken = mt;
		}

		/**
		 * Gives an empty string when the class has at least one method and NULL_LINE otherwise.
		 * This lets template lines depend on whether any methods exist.
		 */
		public String
		replace () {
			if (methodToken.getMax () > 0) {
				return ("");
			} else {
				return (TemplateFileParser.NULL_LINE);
			}
		}
	}

	static
	class MethodRetValToken extends Token {
		private FileParser fileParser;
		private MethodToken methodToken;

		public
		MethodRetValToken (FileParser fp, String token, MethodToken mt) {
			super (token, "");
			fileParser = fp;
			methodToken = mt;
		}

		/**
		 * Gives the RETVAL parameter's type string. It falls back to NULL_LINE when there are no
		 * methods or the current method has no RETVAL.
		 */
		public String
		replace () {
			if (methodToken.getMax () > 0) {
				MethodNode mnode = methodToken.getCurrentNode ();
				String retval = mnode.getRetValType ();
				if (retval != null) {
					return (retval);
				}
			}
			return (TemplateFileParser.NULL_LINE);
		}
	}

	static
	class MethodNoRetValToken extends Token {
		private FileParser fileParser;
		private MethodToken methodToken;

		public
		MethodNoRetValToken (FileParser fp, String token, MethodToken mt) {
			super (token, "");
			fileParser = fp;
			methodToken = mt;
		}

		/**
		 * The inverse of MethodRetValToken: it gives "" only when the current method has no
		 * RETVAL, and NULL_LINE in every other case.
		 */
		public String
		replace () {
			if (methodToken.getMax () > 0) {
				MethodNode mnode = methodToken.getCurrentNode ();
				String retval = mnode.getRetValType ();
				if (retval == null) {
					return ("");
				}
			}
			return (TemplateFileParser.NULL_LINE);
		}
	}

	static
	class MethodProtoToken extends Token {
		private FileParser fileParser;
		private MethodToken methodToken;

		public
		MethodProtoToken (FileParser fp, String token, MethodToken mt) {
			super (token, "");
			fileParser = fp;
			methodToken = mt;
		}

		/**
		 * Joins each parameter's getProto text with ", ", so two parameters give "p1, p2" and none
		 * give "". Any exception, including a child that is not a ParamNode, falls through to
		 * NULL_LINE.
		 */
		public String
		replace () {
			if (methodToken.getMax () > 0) {
				try {
					String paramlist = new String ();
					MethodNode mnode = methodToken.getCurrentNode ();
					for (int i = 0; i < mnode.getChildCount (); i++) {
						paramlist += ((ParamNode)mnode.getChildAt (i)).getProto ();
						if ((i + 1) < mnode.getChildCount ())
							paramlist += ", ";
					}
					return (paramlist);
				} catch (Exception e) {}
			}
			return (TemplateFileParser.NULL_LINE);
		}
	}

	static
	class ParamToken extends Token {
		private FileParser fileParser;
		private MethodToken methodToken;

		public
		ParamToken (FileParser fp, String token, MethodToken mt) {
			super (token, "");
			fileParser = fp;
			methodToken = mt;
		}

		/**
		 * Builds the argument list, writing each kept parameter as its type string followed by
		 * "Arg". The comma is added before each entry only once the list is non-empty, so skipping
		 * the first parameter leaves no leading comma. Kept parameters of types A and B give
		 * "AArg, BArg". Any exception gives NULL_LINE.
		 */
		public String
		replace () {
			if (methodToken.getMax () > 0) {
				try {
					String paramlist = new String ();
					MethodNode mnode = methodToken.getCurrentNode ();
					for (int i = 0; i < mnode.getChildCount (); i++) {
						// parameters of type 3 are left out of the list
						if (((ParamNode)mnode.getChildAt (i)).getMType () != 3) {
							if (paramlist.length () > 0)
								paramlist += ", ";
							paramlist += ((ParamNode)mnode.getChildAt (i)).getPTypeString ();
							paramlist += "Arg";
						}
					}
					return (paramlist);
				} catch (Exception e) {}
			}
			return (TemplateFileParser.NULL_LINE);
		}
	}

	static
	class IdlProtoToken extends Token {
		private FileParser fileParser;
		private BlockToken blockToken;
		private MethodNode methods[];

		public
		IdlProtoToken (FileParser fp, String token, BlockToken bt) {
			super (token, "");
			fileParser = fp;
			blockToken = bt;
		}

		/**
		 * Writes one IDL line per method of the current interface, in the form "    HRESULT name
		 * (p1, p2);\n", where each parameter is its node's user object. An interface with no
		 * methods gives "", and any exception also gives "".
		 */
		public String
		replace () {
			try {
			String methodlist = new String ();
			InterfaceNode inode =
			  (InterfaceNode)fileParser.rootNode.getChildAt (blockToken.getCurrent ());
			Enumeration mnodes = inode.children ();
			while (mnodes.hasMoreElements ()) {
				MethodNode mnode = (MethodNode)mnodes.nextElement ();

				String paramlist =  "    HRESULT ";
				paramlist += mnode.getUserObject ();
				paramlist += " (";
				for (int i = 0; i < mnode.getChildCount (); i++) {
					paramlist += ((ParamNode)mnode.getChildAt (i)).getUserObject ();
					if ((i + 1) < mnode.getChildCount ())
						paramlist += ", ";
				}
				paramlist += ");\n";
				methodlist += paramlist;
			}
			return (methodlist);
			} catch (Exception e) {}
			return ("");
		}
	}

	/**
	 * This is the co-class tree that the nested tokens read through their fileParser reference. It
	 * is set once in the constructor, before any token is built.
	 */
	private ClassNode rootNode;
	public
	FileParser (String classname, ClassNode classnode,
	            String idlname, String implname, String headername) throws Exception
	{
		uuid classuuid, libuuid, appuuid;
		// All three ids are new for each parser. A uuid failure is rethrown as a plain Exception
		// that keeps the same message.
		try {
			classuuid = new uuid ();
			libuuid = new uuid ();
			appuuid = new uuid ();
		} catch (uuidException uue) {
			throw new Exception (uue.getMessage ());
		}

		rootNode = classnode;

		// This total becomes the PROTO_BLOCK iteration count and the size of the MethodToken
		// arrays.
		int method_count = 0;
		Enumeration interfaces = rootNode.children ();
		while (interfaces.hasMoreElements ()) {
			InterfaceNode inode = (InterfaceNode)interfaces.nextElement ();
			method_count += inode.getChildCount ();
		}

		// A null name is derived from the class name, so class "Foo" gives "Foo.idl",
		// "FooImpl.cpp" and "FooImpl.h".
		if (idlname == null)
			idlname = new String (rootNode.getUserObject () + ".idl");
		if (implname == null)
			implname = new String (rootNode.getUserObject () + "Impl.cpp");
		if (headername == null)
			headername = new String (rootNode.getUserObject () + "Impl.h");

		// ifToken is reassigned partway through the array. Every token after the PROTO_BLOCK
		// entry, COMMA_VT included, is tied to the method block rather than the interface block.
		// MethodToken has to come after that reassignment because its constructor reads the
		// block's max.
		BlockToken ifToken;
		MethodToken methodToken;
		setTokens (new Token[] {
				   ifToken = new BlockToken (this, "BLOCK", rootNode.getChildCount ()),
				   new EndToken (this, "END", ifToken),
				   new IidToken (this, "IID", ifToken),
				   new NameToken (this, "IFNAME", ifToken),
				   new DefaultToken (this, "DEFAULT", "[default] ", ifToken),
				   new CommaToken (this, "COMMA", ",", ifToken),
				   new CountToken (this, "COUNT", ifToken),
				   new MaxToken (this, "MAX", ifToken),
				   new IdlProtoToken (this, "IDL_PROTOS", ifToken),

				   new Token ("CLSID", classuuid.toString ()),
				   new Token ("CLASSNAME", (String)rootNode.getUserObject ()),
				   new Token ("IDLFILE", idlname),
				   new Token ("SRCFILE", implname),
				   new srcobjToken (this, "SRCOBJ", implname),
				   new Token ("HDRFILE", headername),
				   new basenameToken (this, "BASENAME", idlname),
				   new Token ("LIBID", libuuid.toString ()),
				   new Token ("APPID", appuuid.toString ()),

				   ifToken = new BlockToken (this, "PROTO_BLOCK", method_count),
				   new EndToken (this, "PROTO_END", ifToken),
				   methodToken = new MethodToken (this, "METHOD", ifToken),
				   new MethodProtoToken (this, "METHOD_PROTO", methodToken),
				   new NameTokenForC (this, "IFNAME_C", methodToken),
				   new CommaTokenForMethod (this, "COMMA_METHOD", ",", methodToken),
				   new CommaToken (this, "COMMA_VT", ",", ifToken),
				   new MethodProtoToken (this, "METHOD_IMPL", methodToken),
				   new MethodRetValToken (this, "RETVALTYPE", methodToken),
				   new MethodNoRetValToken (this, "NORETVALTYPE", methodToken),
				   new ParamToken (this, "PARAMS", methodToken),

				   new ValidToken (this, "VALID", methodToken),
				} );

	}
}
