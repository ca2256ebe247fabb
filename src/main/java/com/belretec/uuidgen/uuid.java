/*
 * Wraps a uuidgen in localUuid, building it on construction and offering a retry through a yes/no
 * dialog when building fails with an IOException. toString and printUuid delegate to it.
 */
package com.belretec.uuidgen;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/*
 * uuid.java
 *	wrapper for uuidgen class in this package 
 *
 */

public class uuid {
    public uuid (	) throws uuidException {
	createuuid();
    }

    public uuid (uuid U) throws uuidException {
    	createuuid();
        // A fresh UUID is built first, then its time and clock fields and the shared node ID are
        // overwritten from U.
        localUuid.copyOldUuid (U.localUuid);
    }
    
    private void createuuid() throws uuidException {
        int		answer;
        String		message;
        String		baseDirectory;
        boolean		retry;
        
        baseDirectory = System.getProperty ("wind.base");
        
        // Loops while the user answers Yes, giving them a chance to write mac_addr.dat and try
        // again; any other answer, including closing the dialog, clears localUuid and throws
        // uuidException.
        do {
	try {
	    retry = false;
	    localUuid = new uuidgen();
	} catch (IOException ie) {
	    message =   new String ("This wizard can't detect your machine's MAC address.\n") +
	    	new String ("To finish creating your COM objects please write a\n") +
	    	new String ("file in " + baseDirectory) + File.separator + "mac_addr.dat containing\n" + 
	    	new String ("your machine's MAC address in the format\n") +
	    	new String ("xx:xx:xx:xx:xx:xx where xx is a hex number between\n") +
	    	new String ("00 and ff.");
	    answer = JOptionPane.showConfirmDialog (null,
	    	       message,
	    	       "MAC address detection error",
	    	       JOptionPane.YES_NO_OPTION);
	    switch (answer) {
	    	case JOptionPane.YES_OPTION:
	    	    retry = true;
	    	    break;
	    	default:
	    	    localUuid = null;
	    	    throw new uuidException("Can't detect MAC address");
	    }
	}
	} while (retry);
    }
    
    public String toString () {
	return localUuid.toString ();
    }

    public void printUuid () {
        localUuid.printUuid ();
    }
    
    public uuidgen localUuid;
}
