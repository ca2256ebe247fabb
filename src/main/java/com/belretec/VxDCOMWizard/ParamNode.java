/*
 * Represents one method parameter as a leaf node of a Swing tree, holding a name, a parameter-type
 * index and a marshalling-mode index. The two indices select entries of the private string tables.
 * setNode uses those entries to build the node's display label, and getProto uses them to build a
 * declaration fragment. Indices are checked only when these strings are built, so setNode and
 * getProto throw on an out-of-range index. validate applies one rule linking the two indices: any
 * mode other than in needs a pointer type.
 */
package com.belretec.VxDCOMWizard;

import javax.swing.tree.DefaultMutableTreeNode;

public class ParamNode extends DefaultMutableTreeNode {
    /**
     * Copies the name and both indices from N through its getters, then rebuilds the label instead
     * of sharing N's user object.
     */
    public ParamNode (ParamNode N) throws Exception {
        setNode (N);
    }

    public ParamNode (String n, int p, int m) throws Exception {
        setNode (n, p, m);
    }

    public void setNode (String n, int p, int m) throws Exception {
        // The fields are stored before the label is built because getMTypeString and
        // getPTypeString read them, so an invalid index throws with the new fields already stored.
        m_name = new String (n);

        m_pType = p;

        m_mType = m;

        // The label has the form [mode]type name; for example, mode 1 and type 19 with name s give
        // "[in,out]BSTR * s".
        setUserObject (new String ('[' + getMTypeString() + ']' + getPTypeString() + ' ' + n));

        // Parameters are leaves and can't hold child nodes.
        setAllowsChildren (false);
    }

    public void setNode (ParamNode N) throws Exception {
        setNode (N.getName(), N.getPType(), N.getMType());
    }
    
    /**
     * True only for mode MTYPE_OUTRETVAL (3); every other mode gives false.
     */
    public boolean isRetVal() {
        boolean	ret;
        
        ret = false;
        
        if (getMType() == MTYPE_OUTRETVAL) {
            ret = true;
        }
        
        return ret;
    }

    /**
     * Unlike the label, this omits the mode: type 28 named count gives "LONG * count".
     */
    public String getProto() throws Exception {
        return new String (getPTypeString() + ' ' + getName());
    }

    public String getName() {
        return m_name;
    }

    // Types of marshalling modes
    public static final int MTYPE_IN = 0;

    public static final int MTYPE_INOUT = 1;

    public static final int MTYPE_OUT = 2;
    
    public static final int MTYPE_OUTRETVAL = 3;

    // List of marshalling modes
    public static String[] getMTypes() {
        // Returns the table itself, where position i holds the text for mode value i.
        return sMTypes;
    }

    public int getMType() {
        return m_mType;
    }

    // Types of parameters
    public static final int PTYPE_BOOL = 0;	// 0

    public static final int PTYPE_BSTR = 1;	// 1

    public static final int PTYPE_BYTE = 2;	// 2

    public static final int PTYPE_CHAR = 3;	// 3

    public static final int PTYPE_DOUBLE = 4;	// 4

    public static final int PTYPE_DWORD = 5;	// 5

    public static final int PTYPE_FLOAT = 6;	// 6

    public static final int PTYPE_HRESULT = 7;	// 7

    public static final int PTYPE_INT = 8;	// 8

    public static final int PTYPE_PIUNKNOWN = 9;	// 9

    public static final int PTYPE_LONG = 10;	// 10

    public static final int PTYPE_LPWSTR = 11;	// 11

    public static final int PTYPE_SHORT = 12;	// 12

    public static final int PTYPE_UINT = 13;	// 13

    public static final int PTYPE_ULONG = 14;	// 14

    public static final int PTYPE_USHORT = 15;	// 15

    public static final int PTYPE_VARIANT = 16;	// 16

    public static final int PTYPE_WORD = 17;	// 17

    /**
     * Pointer types start here, and each is its scalar counterpart plus 18, for example PTYPE_INT
     * 8 and PTYPE_PINT 26; validate treats every value from here on as a pointer.
     */
    public static final int PTYPE_PBOOL = 18;	// 18	(curr 1st ptr)

    public static final int PTYPE_PBSTR = 19;	// 19

    public static final int PTYPE_PBYTE = 20;	// 20

    public static final int PTYPE_PCHAR = 21;	// 21

    public static final int PTYPE_PDOUBLE = 22;	// 22

    public static final int PTYPE_PDWORD = 23;	// 23

    public static final int PTYPE_PFLOAT = 24;	// 24

    public static final int PTYPE_PHRESULT = 25;	// 25

    public static final int PTYPE_PINT = 26;	// 26

    public static final int PTYPE_PPIUNKNOWN = 27;	// 27

    public static final int PTYPE_PLONG = 28;	// 28

    public static final int PTYPE_PLPWSTR = 29;	// 29

    public static final int PTYPE_PSHORT = 30;	// 30

    public static final int PTYPE_PUINT = 31;	// 31

    public static final int PTYPE_PULONG = 32;	// 32

    public static final int PTYPE_PUSHORT = 33;	// 33

    public static final int PTYPE_PVARIANT = 34;	// 34

    public static final int PTYPE_PWORD = 35;	// 35

    public static String[] getPTypes() {
        // Returns the table itself, where each position equals the matching PTYPE constant value.
        return sPTypes;
    }

    public int getPType() {
        return m_pType;
    }
    
    public String getPTypeString() throws Exception {
		String	ptypeString;
		
		ptypeString = "";
		
        // Values above PTYPE_LAST (35) are rejected here; values in range index sPTypes directly.
        if (getPType() > PTYPE_LAST) {
            throw new Exception ("Invalid type given");
        } else {
     		ptypeString = sPTypes[getPType()];
        }
        
        return ptypeString;
    }
    
    public String getMTypeString() throws Exception {
    	String	mtypeString;
    	
    	mtypeString = "";
    	
        // Only the four modes 0 to 3 have text; any other value throws.
        switch (getMType()) {
        case MTYPE_IN :
        case MTYPE_INOUT :
        case MTYPE_OUT :
        case MTYPE_OUTRETVAL :
            mtypeString = sMTypes[getMType()];
            break;
        default :
            throw new Exception("Invalid marshalling type given");
        }
        
        return mtypeString;
    }
    
    public String validate() {
        String	validationError;
            
        validationError = null;
        
        // Any mode other than in needs type 18 or above: MTYPE_OUT with PTYPE_INT (8) fails, while
        // MTYPE_OUT with PTYPE_PINT (26) passes.
        if ((getMType() != MTYPE_IN) && (getPType() < PTYPE_FIRST_PTR)) {
            validationError = new String ("All out parameters must be pointers");
        }

        // Null means the pairing is valid; otherwise this is the message to show.
        return validationError;
    }

    /**
     * Entry order must match the PTYPE constants, since the type value is used as the array index.
     */
    private static final String sPTypes[] = {
        "BOOL",	// 0
        "BSTR",	// 1
        "BYTE",	// 2
        "CHAR",	// 3
        "DOUBLE",	// 4
        "DWORD",	// 5
        "FLOAT",	// 6
        "HRESULT",	// 7
        "INT",	// 8
        "IUnknown *",	// 9
        "LONG",	// 10
        "LPWSTR",	// 11
        "SHORT",	// 12
        "UINT",	// 13
        "ULONG",	// 14
        "USHORT",	// 15
        "VARIANT",	// 16
        "WORD",	// 17
        "BOOL *",	// 18
        "BSTR *",	// 19
        "BYTE *",	// 20
        "CHAR *",	// 21
        "DOUBLE *",	// 22
        "DWORD *",	// 23
        "FLOAT *",	// 24
        "HRESULT *",	// 25
        "INT *",	// 26
        "IUnknown **",	// 27
        "LONG *",	// 28
        "LPWSTR *",	// 29
        "SHORT *",	// 30
        "UINT *",	// 31
        "ULONG *",	// 32
        "USHORT *",	// 33
        "VARIANT *",	// 34
        "WORD *"	// 35
    };

    /**
     * Indexed by the MTYPE constants 0 to 3.
     */
    private static final String sMTypes[] = {
    	"in",
        "in,out",
    	"out",
        "out,retval"
    };

    private static final int PTYPE_FIRST_PTR = PTYPE_PBOOL;
    
    /**
     * Upper bound checked by getPTypeString.
     */
    private static final int PTYPE_LAST = PTYPE_PWORD;

    private String m_name;

    private int m_pType;

    private int m_mType;
};
