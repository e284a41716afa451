/*
 * Singleton that starts the help viewer lazily. The first display call locates the help file,
 * checks that the hyperhelp viewer binary exists and creates a GPAHelp on a new Frame; after that,
 * each call forwards its context number to helpOn. If startup fails m_helpLib stays null, so the
 * next display call tries again. shutDown quits the viewer only if it was started.
 */
import java.awt.Frame;
import java.io.File;

public final class VTHelp {

    private static final String SYSTEM_HELP_FILE = 
          "/usr/opt/DVT100/lib/threads.hlp";

    public static final long HELP_CONTENTS   = 0l;
    public static final long HELP_INDEX      = 1l;
    public static final long HELP_MONITOR      = 1l;
    public static final long HELP_EVENTWINDOW  = 1l;
    
    private GPAHelp m_helpLib;
    
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    static VTHelp m_VTHelpInstance = null;

    private VTHelp () {
    }

    static VTHelp getInstance () {
        if (m_VTHelpInstance == null) {
            m_VTHelpInstance = new VTHelp ();
        }
        return m_VTHelpInstance;
    }
    
    /**
     * The HELPFILE system property overrides the default help file; an absent or empty value, or
     * one naming a nonexistent file, falls back to SYSTEM_HELP_FILE.
     */
    public void display(long ctx) {
        if (m_helpLib == null) {
            String helpfile = System.getProperty ("HELPFILE");
            if (helpfile == null || helpfile.equals("")) {
                helpfile = SYSTEM_HELP_FILE;
            }
            
            // verify that the help viewer is there
            java.io.File f = new java.io.File ("/usr/bin/X11/hyperhelp");
            // Without the viewer binary an ERROR message with key NoHelp goes through the
            // MessageHandler, and no help object is created.
            if (!f.exists()) {
                MessageHandler h = MessageHandler.getInstance ();
                ControlPanel cp = ControlPanel.getInstance ();
                Message m = new Message (Message.ERROR, "NoHelp");
                Debug.out.println ("deprecated handleMessage called -- please use new one");
                h.handleMessage (cp, m, null, -1L);
                return;
            }
            
            f = new java.io.File (helpfile);
            if (!f.exists()) {
                helpfile = SYSTEM_HELP_FILE;
            }
            Debug.out.println ("help path is " + helpfile);
            try {
                Frame frame = new Frame ();
                m_helpLib = new GPAHelp (frame, helpfile);
            }
            catch (UnsatisfiedLinkError e) {
                // A missing native library or class while creating GPAHelp leaves m_helpLib null,
                // so the check below skips helpOn.
                Debug.out.println ("Error -- Help system not available");
                int ret = new InternalErrorDialog ().displayError (e);
                // A dialog result of SELECTION_TERMINATE ends the program; any other result just
                // leaves help unavailable.
                if (ret == InternalErrorDialog.SELECTION_TERMINATE) {
                    System.exit (1);
                }
            }
            catch (NoClassDefFoundError e) {
                Debug.out.println ("Error -- Help system not available");
                int ret = new InternalErrorDialog ().displayError (e);
                if (ret == InternalErrorDialog.SELECTION_TERMINATE) {
                    System.exit (1);
                }
            }
        }
        if (m_helpLib == null) return;
        Debug.out.println ("displaying help index " + ctx);
        m_helpLib.helpOn (ctx);
    }
    
    public void shutDown () {
        if (m_helpLib != null)
            m_helpLib.helpQuit();
    }
}
