/*
 * Tests uuidgen and uuid against a fresh temporary wind.base directory for every test, writing
 * mac_addr.dat only where a test needs it. The static nodeIdClass.node is reset to null before and
 * after each test, so no test sees state left by another. The dialog test answers uuid's Swing
 * prompt from this thread while the constructor runs on another.
 */
package com.belretec.uuidgen;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class uuidgenTest {
    /**
     * Lower-case hex with version 1 in the third group, a variant digit of 8, 9, a or b, and the
     * file's address 00:a0:1e:3f:22:10 as the node, with the colons removed.
     */
    private static final String UUID_FORM =
        "[0-9a-f]{8}-[0-9a-f]{4}-1[0-9a-f]{3}-[89ab][0-9a-f]{3}-00a01e3f2210";

    private File base;

    @Before
    public void setUp () throws IOException {
        base = Files.createTempDirectory ("wind").toFile ();
        System.setProperty ("wind.base", base.getPath ());
        nodeIdClass.node = null;
    }

    @After
    public void tearDown () {
        System.clearProperty ("wind.base");
        nodeIdClass.node = null;
    }

    private void writeMacFile () throws IOException {
        Files.writeString (new File (base, "mac_addr.dat").toPath (), "00:a0:1e:3f:22:10\n");
    }

    /**
     * Captures what main prints; the finally restores System.out even if main throws.
     */
    private String runMain () {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
        System.setOut (new PrintStream (buffer, true));
        try {
            uuidgen.main (new String[0]);
        } finally {
            System.setOut (out);
        }
        return buffer.toString ();
    }

    @Test
    public void mainPrintsVersionOneUuidWithTheFilesAddress () throws IOException {
        writeMacFile ();
        String first = runMain ();
        String second = runMain ();
        assertTrue (first, first.matches (UUID_FORM + "\\R"));
        assertTrue (second, second.matches (UUID_FORM + "\\R"));
        // Two runs must not print the same UUID.
        assertNotEquals (first, second);
    }

    /**
     * The steps go from no wind.base, to a directory without the file, to a three-octet address,
     * to a valid one. setUp gives a fresh empty directory, so the file is missing at first.
     */
    @Test
    public void detectionErrors () throws Exception {
        System.clearProperty ("wind.base");
        try {
            new uuidgen ();
            fail ();
        } catch (uuidException e) {
            assertEquals ("Can't determine MAC address for this platform", e.getMessage ());
        }
        System.setProperty ("wind.base", base.getPath ());
        try {
            new uuidgen ();
            fail ();
        } catch (IOException e) {
            assertTrue (e.getMessage (), e.getMessage ().contains ("mac_addr.dat"));
        }
        Files.writeString (new File (base, "mac_addr.dat").toPath (), "00:a0:1e\n");
        try {
            new uuidgen ();
            fail ();
        } catch (IOException e) {
            assertTrue (e.getMessage (), e.getMessage ().startsWith ("Invalid MAC address"));
        }
        writeMacFile ();
        assertTrue (new uuidgen ().toString ().endsWith ("-00a01e3f2210"));
    }

    @Test
    public void copyHasTheOriginalsText () throws Exception {
        writeMacFile ();
        uuid original = new uuid ();
        assertEquals (original.toString (), new uuid (original).toString ());
    }

    @Test
    public void detectionDialog () throws Exception {
        // The uuid constructor waits on the dialog, so it runs on this single worker thread while
        // the test presses buttons. The second task starts only after the first ends.
        ExecutorService wizard = Executors.newSingleThreadExecutor ();
        try {
            Future<uuid> declined = wizard.submit ((Callable<uuid>)uuid::new);
            // Answering no fails the construction, and the worker's exception comes back wrapped
            // in ExecutionException.
            press (dialogButton ("OptionPane.noButtonText"));
            try {
                declined.get ();
                fail ();
            } catch (ExecutionException e) {
                assertTrue (e.getCause () instanceof uuidException);
                assertEquals ("Can't detect MAC address", e.getCause ().getMessage ());
            }

            Future<uuid> retried = wizard.submit ((Callable<uuid>)uuid::new);
            JButton yes = dialogButton ("OptionPane.yesButtonText");
            // The file is written after the dialog is up and before yes is pressed, so the attempt
            // that follows yes can read it.
            writeMacFile ();
            press (yes);
            assertTrue (retried.get ().toString ().endsWith ("-00a01e3f2210"));
        } finally {
            wizard.shutdownNow ();
        }
    }

    private void press (JButton button) throws Exception {
        // invokeAndWait clicks on the event thread and returns once the click has been handled.
        SwingUtilities.invokeAndWait (button::doClick);
    }

    /**
     * Polls every 50 ms, up to 200 times (about ten seconds), for a showing dialog with that
     * title. It matches the button by the look and feel's localized text.
     */
    private JButton dialogButton (String textKey) throws Exception {
        String text = UIManager.getString (textKey);
        for (int tries = 0; tries < 200; tries++) {
            for (Window w : Window.getWindows ()) {
                if (w instanceof JDialog && w.isShowing ()
                    && "MAC address detection error".equals (((JDialog)w).getTitle ())) {
                    JButton button = findButton (w, text);
                    if (button != null)
                        return button;
                }
            }
            Thread.sleep (50);
        }
        throw new AssertionError ("no MAC address dialog");
    }

    /**
     * Depth-first search through nested containers; returns the first button whose text equals
     * text exactly, or null.
     */
    private JButton findButton (Container c, String text) {
        for (Component child : c.getComponents ()) {
            if (child instanceof JButton && text.equals (((JButton)child).getText ()))
                return (JButton)child;
            if (child instanceof Container) {
                JButton b = findButton ((Container)child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
