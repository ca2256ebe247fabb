package com.belretec.uuidgen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Determines the node ID (MAC address) used by the UUID generator
 *
 * <p>
 * Get address using following:
 * <pre>
 * Windows NT:     ipconfig -all
 * Solaris:        /usr/bin/hostname, then /usr/sbin/arp hostname
 * Linux:          /sbin/ifconfig eth0
 * </pre>
 *
 * <p>
 * If the address can't be determined this way it is read from
 * mac_addr.dat in the directory given by the wind.base property.
 */
public class nodeIdClass {
    /**
     * node is static, so detection runs only while node is null; later instances reuse it. If
     * command-based detection throws uuidException, mac_addr.dat under wind.base is read instead.
     * Any other OS name runs no detection and leaves node as six zeros.
     */
    public nodeIdClass () throws uuidException, IOException {
        if (node == null) {
            String  OSname;
        
            OSname = new String (System.getProperty("os.name"));

            node = new short [6];
        
            try {
                if (OSname.toLowerCase().startsWith ("solaris")) {
                    getSolarisNodeId ();
                } else if (OSname.toLowerCase().startsWith ("linux")) {
                    getLinuxNodeId ();
                } else if (OSname.toLowerCase().startsWith ("windows nt")) {
                    getNtNodeId ();
                }
            } catch (uuidException ue) {
                String  baseDirectory;
                
                baseDirectory = System.getProperty ("wind.base");
                
                if ((baseDirectory != null) && (baseDirectory.length() > 0)) {
                    try {
                        BufferedReader  macAddrFile;
                        File            f1;

                        f1 = new File (baseDirectory + "/mac_addr.dat");
                        macAddrFile = new BufferedReader (new FileReader (f1));
                        
                        try {
                            decodeString (macAddrFile.readLine());
                        } finally {
                            macAddrFile.close();
                        }
                    } catch (IOException ie) {
                        // Resetting node lets the next construction retry detection instead of
                        // reusing a partial address.
                        node = null;
                        
                        throw ie;
                    } catch (RuntimeException re) {
                        // An empty file or an address that isn't six hex fields
                        node = null;

                        throw new IOException ("Invalid MAC address in " + baseDirectory + "/mac_addr.dat");
                    }
                } else {
                    node = null;
                    
                    throw new uuidException ("Can't determine MAC address for this platform");
                }
            }
        }        
    }

    protected static short node[] = null;    // Node ID field

    private void decodeString (final String addr) {
        decodeString (addr, ":");
    }

    private void decodeNTString (final String addr) {
        decodeString (addr, "-");
    }

    /**
     * Reads the first six hex fields and ignores any extras. For example, "00:a0:1e:3f:22:10"
     * gives 0x00, 0xa0, 0x1e, 0x3f, 0x22, 0x10. Fewer fields or a non-hex field throw unchecked
     * exceptions, which the callers turn into uuidException or IOException.
     */
    private void decodeString (final String addr, String delimiter) {
        StringTokenizer addrToken = new StringTokenizer (addr.trim(), delimiter);

        for (int i = 0; i < 6; i++) {
            node[i] = Short.parseShort (addrToken.nextToken(), 16);
        }
    }

    private void getLinuxNodeId () throws uuidException {
        BufferedReader  addrReader;
        StringTokenizer addrToken;
        String          dummy;
        
        try {
            Process	p;
            
            p = Runtime.getRuntime().exec ("/sbin/ifconfig eth0");
            addrReader = new BufferedReader (new InputStreamReader (p.getInputStream()));
            addrToken = new StringTokenizer (addrReader.readLine());
            // Only the first output line is read, and its fifth whitespace-separated word is taken
            // as the address.
            addrToken.nextToken();
            addrToken.nextToken();
            addrToken.nextToken();
            addrToken.nextToken();
            dummy = addrToken.nextToken();
            
            decodeString (dummy);
        } catch (IOException ie) {
            throw new uuidException (ie.getMessage());
        } catch (RuntimeException re) {
            // No output line, no fifth word or a word that is not a hex address
            throw new uuidException ("Can't determine MAC address");
        }
    }
    
    private void getNtNodeId () throws uuidException {
        BufferedReader  addrReader;
        StringTokenizer addrToken;
        String          dummy;
        
        try {
            String[]	ifCmd = {"ipconfig", "-all"};
            Process		p = Runtime.getRuntime().exec (ifCmd);

            addrReader = new BufferedReader (new InputStreamReader (p.getInputStream()));
        
            dummy = new String (addrReader.readLine());
        
            // Reads until a line starting with a tab and "Physical Address". The text after the
            // first colon is then split on dashes.
            while (! dummy.startsWith ("\tPhysical Address")) {
                dummy = new String (addrReader.readLine());
            }
        
            addrToken = new StringTokenizer(dummy, ":");
            addrToken.nextToken();
            dummy = addrToken.nextToken();

            decodeNTString (dummy);
        } catch (IOException ie) {
            throw new uuidException (ie.getMessage());
        } catch (RuntimeException re) {
            // No Physical Address line or an address that is not six hex fields
            throw new uuidException ("Can't determine MAC address");
        }        
    }

    private void getSolarisNodeId () throws uuidException  {
        BufferedReader  getName, addrReader;
        String          dummy;
        StringTokenizer addrToken;
        
        try {
            Process	p;
            
            p = Runtime.getRuntime().exec ("/usr/bin/hostname");
            getName = new BufferedReader (new  InputStreamReader (p.getInputStream()));
            
            try {
                // readLine gives null when nothing was printed, and new String(null) then throws
                // the caught NullPointerException.
                dummy = new String (getName.readLine());
            } catch (NullPointerException ne) {
                throw new uuidException ("Can't determine host address");
            }
        
            getName.close();
        
            p = Runtime.getRuntime().exec ("/usr/sbin/arp "+ dummy);
            addrReader = new BufferedReader (new InputStreamReader (p.getInputStream()));
            addrToken = new StringTokenizer(addrReader.readLine());
            // The fourth word of the first arp output line is taken as the address.
            addrToken.nextToken(); // skip hostname
            addrToken.nextToken();
            addrToken.nextToken();
            dummy = addrToken.nextToken();
            
            decodeString (dummy);
        } catch (IOException ie) {
            throw new uuidException (ie.getMessage());
        } catch (RuntimeException re) {
            // No arp output line, no fourth word or a word that is not a hex address
            throw new uuidException ("Can't determine MAC address");
        }
    }
    
}
