/*
 * Serves as the base for modal dialogs that choose a program or log to run. Subclasses supply
 * setProgram(), and the shared setProgram(String) loads an image into the event database, reports
 * each failure through MessageHandler and returns null when the image cannot be used.
 * rememberInitialState records the control panel's run type and the current program and log files.
 * ruleButton_Action sets m_resetProgramOnCancel after a new image loads, and resetInitialState
 * restores the recorded log or program only while that flag is set. addNotify applies the same
 * one-time inset shift as the other dialogs.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.NotSuppException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

abstract class AbstractRunDialog extends Dialog {
    VTComboBox logComboBox;
    
    /**
     * Becomes true once ruleButton_Action has loaded a different image. resetInitialState reads
     * and clears it.
     */
    boolean m_resetProgramOnCancel = false;

    protected ControlPanel m_cp;
    protected ProgramModel m_pm = ProgramModel.getInstance();

    /**
     * This initializer depends on m_pm being declared above it, because field initializers run in
     * declaration order.
     */
    protected EventDB m_eventDB = m_pm.getEventDB();

    // Remember the initial state of current program and current log
    // in case any modifications need to be undone.
    int    m_controlPanelState;
    String m_programFile;
    String m_logFile;

    boolean fComponentsAdjusted = false;
    
    AbstractRunDialog(Frame frame) {
	super(frame, true);
	// The cast assumes the owner frame is a ControlPanel; any other Frame throws
	// ClassCastException here.
	m_cp = (ControlPanel) frame;
    }

    abstract public String setProgram();

    public String getLogfileName () {
        // Returns null when no log combo box has been created; otherwise returns the text with
        // surrounding whitespace removed.
        if (logComboBox == null)
	    return null;
        return logComboBox.getText().trim();
    }


    // Sets the program image; returns null if it cannot be used.
    public String setProgram(String program) {
	// An empty name is reported as NoProg. A null program throws NullPointerException here, before
	// any check.
	if (program.length() == 0) {
	    MessageHandler.getInstance().handleMessage
		(this, new Message(Message.ERROR, "NoProg"),
		  null, 1504L);
	    return null;
	} else {
	    try {
		m_eventDB.ProcessSetImage(program);
	    } catch (NoSymbolException e) {
		Debug.out.println("NoSymbolException");
		MessageHandler.getInstance().handleMessage
		    (this, new Message(Message.INFO), e, -1);
	    } catch (NotSuppException e) {
		Debug.out.println("NotSupported");
		MessageHandler.getInstance().handleMessage
                    (this, new Message(Message.ERROR, "NotSupported"), e, 1515L);
                return null;
	    } catch (ProcessException e) {
		MessageHandler.getInstance().handleMessage
		    (this, new Message(Message.ERROR, "CannotRun", program),
		     e, 1501L);
		return null;
	    } catch (FileNotFoundException e) {
		MessageHandler.getInstance().handleMessage
		    (this, new Message(Message.ERROR, "UnknownProg", program),
		     e, 1509L);
		return null;
	    } catch (VTException e) {
		MessageHandler.getInstance().handleMessage
		    (this, new Message(Message.ERROR, "NoRun"),
		     e, 1501L);
		return null;
	    }

	    return program;
	}
    }


    protected void rememberInitialState() {
	// Run before the dialog changes anything, so resetInitialState has the earlier run type and
	// files to restore.
	m_controlPanelState = m_cp.getRunType();
	m_programFile = m_pm.getProgramFile();
	m_logFile = m_pm.getLogFile();
    }

 
    protected void resetInitialState(String fileName) {
	// Reset the program state on a cancel if set, restoring the log
	// or program that was current before the dialog was shown.

	boolean resetRequired = m_resetProgramOnCancel;
	m_resetProgramOnCancel = false;

	if (! resetRequired)
	    return;

	switch (m_controlPanelState) {

	case ControlPanel.STATE_NONE:
	    // No program or log was current before, so the event database is simply reset.
	    m_eventDB.Reset(1);
	    return;

	case ControlPanel.STATE_REPLAYING:
	    // No reload is needed when the dialog ended on the same log that was current before.
	    if (fileName.equals(m_logFile))
		return;
	    // An incomplete trace still loads, as in ReplayDialog's pipe replay; other failures are shown.
	    try {
		m_eventDB.FileSetImage(m_logFile);
	    } catch (LogFileException e) {
	    } catch (VTException e) {
		MessageHandler.getInstance().handleMessage
		    (this, new Message(Message.ERROR, "NoPlay"), e, -1L);
		return;
	    }

	    break;

	case ControlPanel.STATE_RUN_PROGRAM:
	    // The program files or name may have changed.
	    if (fileName.equals(m_programFile))
		return;
	    try {
		m_eventDB.ProcessSetImage(m_programFile);
	    } catch (NoSymbolException e) {
	    } catch (NotSuppException e) {
		MessageHandler.getInstance().handleMessage
		    (this, new Message(Message.ERROR, "NotSupported"), e, 1515L);
 	    } catch (VTException e) {
		// A NoSymbolException during the restore is ignored; other failures are reported, and the
		// method then falls through to break.
		MessageHandler.getInstance().handleMessage
		    (this, new Message(Message.ERROR, "NoRun"), e, 1501L);
	    }
	    break;
	default:
	    new Message(Message.ERROR, "InternalError",
			"AbstractRunDialog.rememberInitialState",
			"Unknown STATE_* value from Control Panel.");
	}
    }


    public void ruleButton_Action(ActionEvent e) {
	// The subclass's setProgram validates and loads the choice; a null result stops here, with no
	// state marked for undo.
	String program = setProgram();
	if (program == null)
	    return;

	// Marks the new image so that a later cancel reloads the earlier program or log.
	m_resetProgramOnCancel = true;

	RuleSetupDialog.getInstance().show();
    }



    public void addNotify() {
        // The size is read before super.addNotify and grown by the insets only once the peer
        // exists.
        Dimension size = getSize();
        super.addNotify();
	// Stops after the first call, so a later addNotify does not shift the children again.
	if (fComponentsAdjusted)
            return;
        setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }
}
