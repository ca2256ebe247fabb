package com.belretec.uuidgen;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Random;

/**
 * UUID generator
 */
public class uuidgen extends nodeIdClass {
    /**
     * Shared by all instances, so successive values are compared across every generator in the
     * process.
     */
    static private String last_guid = null;

    public static void main (String[] args) {
        try {
            new uuidgen().printUuid();
        } catch (uuidException e) {
            System.out.println (e.getMessage());
        } catch (java.io.IOException xe) {
            System.out.println (xe.getMessage());
        }
    }

    public uuidgen () throws uuidException, java.io.IOException {
        uuidCreate();
    }

    public uuidgen (uuidgen oldUuid) throws java.io.IOException, uuidException {
        copyOldUuid (oldUuid);
    }

    /**
     * node is static, so the fresh copy affects every instance. A null node becomes six zeros.
     */
    public void copyOldUuid (uuidgen oldUuid) {
        timeLow = oldUuid.timeLow;
        timeMid = oldUuid.timeMid;
        timeHiAndVersion = oldUuid.timeHiAndVersion;
        clockSeqHiAndReserved = oldUuid.clockSeqHiAndReserved;
        clockSeqLow = oldUuid.clockSeqLow;
        
        short[] oldNode = nodeIdClass.node;
        
        nodeIdClass.node = new short[6];
        
        if (oldNode != null) {
            for (int i = 0; i < 6; i++) {
                nodeIdClass.node[i] = oldNode[i];
            }
        }
    }
    
    public String toString() {
        StringBuffer	tempString;
        
        tempString = new StringBuffer();
        
        tempString.append (toPadHexString (timeLow & 0xffffffff, 8) + "-");
        tempString.append (toPadHexString (timeMid & 0xffff, 4) + "-");
        tempString.append (toPadHexString (timeHiAndVersion & 0xffff, 4) + "-");
    
        // have to do something special for clockSeqHiAndReserved and clockSeqLow
        // since they have to be printed as one byte regardless of the width of
        // these types
        tempString.append (toPadHexString (clockSeqHiAndReserved & 0xff, 2));
        tempString.append (toPadHexString (clockSeqLow & 0xff, 2) + "-");
    
        // Node bytes are 0 to 255, so each prints as exactly two hex digits.
        tempString.append (toPadHexString (node[0], 2));
        tempString.append (toPadHexString (node[1], 2));
        tempString.append (toPadHexString (node[2], 2));
        tempString.append (toPadHexString (node[3], 2));
        tempString.append (toPadHexString (node[4], 2));
        tempString.append (toPadHexString (node[5], 2));
        
        return new String (tempString.toString());
    }
    
    public void printUuid() {
        System.out.println (this.toString());
    }
    
    public void uuidCreate() {
	BigInteger	utc_now;

	/* uuid_create --
	  *      Creates a UUID via the time/node method; fills
	  *      in fields of the UUID.
	  */

	utc_now = getClock();

	// 2^32 - 1, which masks the low 32 bits of the timestamp.
	final BigInteger ffff_ffff = new BigInteger("2").pow(32).subtract(BigInteger.valueOf(1));

	timeLow = utc_now.and(ffff_ffff).longValue();

	timeMid = ((utc_now.shiftRight(32)).longValue()) & 0xffffl;

	// The top 16 bits of the timestamp. The version 1 marker is then ORed into bits 12 to 15, e.g.
	// 0x01d2 becomes 0x11d2.
	timeHiAndVersion = (utc_now.shiftRight(48)).intValue() & 0xffff;

                                        // Put in the version
	timeHiAndVersion |= (UUID_C_VERSION << 12);

	clockSeqLow = (short)(clockSeq & CLOCK_SEQ_LOW_MASK);
	// Bits 8 to 13 of clockSeq become the high byte. For example, clockSeq 0x1234 gives low 0x34
	// and high 0x12, which becomes 0x92 once 0x80 is set.
	clockSeqHiAndReserved = (short) ((clockSeq & CLOCK_SEQ_HIGH_MASK) >> CLOCK_SEQ_HIGH_SHIFT_COUNT);

	clockSeqHiAndReserved |= 0x80;              /* 10 reserved bits */

	// If the text equals the previous one, waits 1 ms and regenerates. As a result, two successive
	// calls never return the same string.
	if ((last_guid != null) && (last_guid.equals(toString()))) {
	    // Force time polling again. Sleep a thousandth of second to allow clock to
	    // advance.
	    try {
                Thread.sleep (1);
            } catch (InterruptedException ie) {
            }

	    uuidCreate ();
        }
	last_guid = new String (this.toString());
    }
    
    /*
    ** Converts a long to a hex string and pads the string with
     * leading zeros such that the bytes length of the created string 
     * is equal to stringLength 
    */
    private String toPadHexString (long l, int stringLength) {
        // Pads with leading zeros to at least stringLength and never truncates, e.g. (0xa, 4)
        // gives "000a".
        StringBuffer    tempString;
        
        tempString = new StringBuffer (Long.toHexString (l));
            
        //  Insert zeros such that the string is the desired length
        int		i;
        
        i = stringLength - tempString.length();
            
        while (i > 0) {
            tempString.insert (0, "0");
                
            --i;
        }            
        
        return new String (tempString);
    }
    
    private final int UUID_C_VERSION = 1;
    
    private final int	CLOCK_SEQ_LOW_MASK = 0xff;
    
    private final int	CLOCK_SEQ_HIGH_MASK = 0x3f00;
    
    private final int CLOCK_SEQ_HIGH_SHIFT_COUNT = 8;
    
    private final int CLOCK_SEQ_FIRST = 1;
    
    private final int CLOCK_SEQ_LAST = 0x3fff;

    private final int RAND_MASK = 0x3fff;
    
    // global variables required by private methods
    private int		clockSeq;
    private BigInteger	last;
    private int		adjustment;

    private BigInteger	getClock() {
	boolean		dup_occurred = false;
	BigInteger time_now;
	BigInteger	my_last;

	do {
	dup_occurred = false;

	// Milliseconds times 1000, then times 10 below, gives 100 ns units. The clock therefore
	// advances in steps of 10000, and adjustment adds 0 to 10 within one step.
	time_now = BigInteger.valueOf(System.currentTimeMillis()).multiply (BigInteger.valueOf(1000));

	// if this the first time we've been called, then reprime
	if (last == null) {
		newClockSeq();
	    last = time_now.subtract (BigInteger.valueOf(1));
	}

	if (time_now.compareTo(last) < 0) {
	    clockSeq = (clockSeq + 1) & 0x1fff;
	    adjustment = 0;
	} else if (time_now.equals(last)) {
	    // We're too fast
	    if( adjustment >= 10 ) {
		dup_occurred = true;
	    } else {
		adjustment++;
	    }
	} else {
	    // New time
	    adjustment = 0;
	}
    } while (dup_occurred);

	last = time_now;

	/* Apply adjustment value */
	my_last = (time_now.multiply(BigInteger.valueOf(10))).add(BigInteger.valueOf(adjustment)).add(BigInteger.valueOf(0x01b21dd213814000l));
	// my_last adds the fixed offset between the UUID time base and the Unix epoch, also in 100 ns
	// units.
	return my_last;
    }
    
    private void newClockSeq() {
	// Masked to 14 bits, then incremented, giving a value from 1 to 0x3fff with 0 moved to 1.
	clockSeq = (new Random().nextInt()) & RAND_MASK;

	clockSeq = (clockSeq + 1) & RAND_MASK;

	if (clockSeq == 0) { clockSeq++; }

	/* clockSeq is in range 1 to 0x3fff */

    }
    
    private long timeLow;
    
    private long timeMid;
    
    private int timeHiAndVersion;
    
    private short clockSeqHiAndReserved;
    
    private short clockSeqLow;
}
