/*
 * Holds a process-wide debug flag and writer, both chosen once in the static initializer from the
 * DEBUG system property.
 */
import java.io.PrintWriter;

public final class Debug {

    static public boolean m_debugMode;
    static public PrintWriter out = new NullWriter();

    static {
	String p = System.getProperty("DEBUG");
	// Only the exact value true enables debug mode.
	m_debugMode = (p != null) && (p.equals("true"));
	out.println("using Debug output (" + p + ")");
	
	if (m_debugMode) {
	    out = new DebugWriter();
	} else {
	    out = new NullWriter();
	}
    }


    public static boolean isDebugMode() {
        return m_debugMode;
    }



}
