/*
 * Holds the process-wide message bundle and shows a Message as an error, warning or info dialog on
 * the Frame that encloses a given component. The constructor must run before getInstance is
 * useful: it loads the bundle for a locale and registers itself as the instance that getInstance
 * returns.
 */
import java.awt.Component;
import java.awt.Frame;
import java.util.Locale;
import java.util.ResourceBundle;

final class MessageHandler {
    private boolean m_writeLog;
    private ResourceBundle m_bundle;

    private static MessageHandler m_instance;

    public MessageHandler(Locale locale) {
	if (m_instance != null)
	    System.out.println("Repeated allocation of the Message Handler. There should be exactly one instance.");
	// After a second construction prints its warning, it still replaces the earlier instance, so
	// getInstance returns the newest one.
	m_instance = this;

	m_writeLog = false;

	m_bundle = ResourceBundle.getBundle("MessageBundle", locale);
    }

    public static MessageHandler getInstance() {
	return m_instance;
    }

    public ResourceBundle getMessageBundle() {
	return m_bundle;
    }

    public void setWriteLog(boolean b) {
	m_writeLog = b;
    }

    public boolean getWriteLog() {
	return m_writeLog;
    }

    void handleMessage(Component component, Message m, long helpID) {
	handleMessage(component, m, null, helpID);
    }

    void handleMessage(Component component, Message m) {
        Debug.out.println("deprecated handleMessage called -- please use new one");
	handleMessage(component, m, null, -1);	
    }

    /**
     * With no enclosing Frame, the message goes only to the debug output and no dialog appears; a
     * severity outside the three cases also shows nothing.
     */
    void handleMessage(Component c, Message m, Exception e, long helpID) {
	String msg = m.getString();

	// -1 means no explicit help id; fall back to the message's own
	if (helpID == -1)
	    helpID = m.getHelpID();

	while (c != null && !(c instanceof Frame))
	    c = c.getParent();

	if (c == null) {
	    Debug.out.println("In MessageHandler.handleMessage, can't get frame class.");
	    Debug.out.println(msg);
	    return;
	} 

	// severity: 0 = error, 1 = warning, 2 = info
	switch (m.getSeverity()) {
	case Message.ERROR:
	    ProblemDialog.showError((Frame)c, msg, e, helpID);
	    break;
	case Message.WARNING:
	    ProblemDialog.showWarning((Frame)c, msg, e, helpID);
	    break;
	case Message.INFO:
	    ProblemDialog.showInfo((Frame)c, msg, e, helpID);
	    break;
	}
    }

}
