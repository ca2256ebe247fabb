/*
 * Checked exception carrying a message, raised when a UUID can't be made.
 */
package com.belretec.uuidgen;

public class uuidException extends Exception {
    public uuidException (String m) {
        super (m);
    }
}
