/*
 * Shows a dialog that asks for a trace file and starts playing it. A Play action, or Enter in the
 * file box, opens the file through m_pm. On success it releases the REPLAY_DIALOG in-use slot,
 * hides the dialog, saves the path as the "ReplayFile" property and calls m_cp.replay(). Every
 * action event except Help passes through SymAction, which ignores events while m_actionStarted is
 * set. show() clears that flag and records the starting text. Cancel, or closing the window,
 * restores that text and releases the slot.
 */
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.LogFileException;

import java.awt.Button;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ReplayDialog extends AbstractRunDialog {

    /**
     * Set when Cancel or Play begins, so that further clicks are dropped; show() clears it, and a
     * failed open clears it so the user can retry.
     */
    boolean m_actionStarted = false;
    String progInit;
    String argsInit;
    String wdInit;
    /**
     * Combo text captured by rememberInitialState when the dialog is shown; resetInitialState puts
     * it back on Cancel.
     */
    String logFileInit;
    boolean synchInit;
    boolean logInit;

    /**
     * Closing the window takes the Cancel path, so the in-use slot is released and the text
     * restored.
     */
    void ReplayDialog_WindowClosing(WindowEvent event) {
        CancelButton_Action(null);
    }

    //{{DECLARE_CONTROLS
    Label logLabel;
    /**
     * Enter in this box fires an action event, which SymAction treats the same as pressing Play.
     */
    VTComboBox logComboBox;
    Button logDotsButton;
    Panel buttonPanel;
    Button replayButton;
    Button ruleButton;
    Button cancelButton;
    Button helpButton;
    //}}

    public ReplayDialog(Frame parent) {
        super(parent);

        //{{INIT_CONTROLS
        setLayout(new GridBagLayout());
        setVisible(false);
        setSize(430, 120);
        logLabel = new Label("Trace File");
        logLabel.setBounds(insets().left + 10, insets().top + 106, 58, 23);
        // Row 0 holds label, file box and browse button; the button panel sits in row 2 and spans
        // all three columns.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10, 10, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(logLabel, gbc);
        add(logLabel);
        logComboBox = new VTComboBox();
        logComboBox.setBounds(insets().left + 68, insets().top + 106, 225, 23);
        gbc= new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        // Only the file box has horizontal weight, so it takes all the extra width when the dialog
        // is resized.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 0, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(logComboBox, gbc);
        add(logComboBox);
        logDotsButton = new Button();
        logDotsButton.setLabel("...");
        logDotsButton.setBounds(insets().left + 303, insets().top + 106, 23, 23);
        gbc= new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(logDotsButton, gbc);
        add(logDotsButton);
        buttonPanel = new Panel();
        // With rows fixed at 1, GridLayout derives the column count from the components, so the
        // four buttons added below share one row in equal widths.
        buttonPanel.setLayout(new GridLayout(1, 3, 25, 0));
        buttonPanel.setBounds(insets().left + 10, insets().top + 139, 316, 23);
        gbc= new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(30, 10, 10, 10);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, gbc);
        add(buttonPanel);
        replayButton = new Button();
        replayButton.setActionCommand("button");
        replayButton.setLabel("Play");
        replayButton.setBounds(0, 0, 316, 23);
        buttonPanel.add(replayButton);
        ruleButton = new Button();
        ruleButton.setLabel("Edit Rules...");
        ruleButton.setBounds(0,0,0,0);
        buttonPanel.add(ruleButton);
        cancelButton = new Button();
        cancelButton.setActionCommand("button");
        cancelButton.setLabel("Cancel");
        cancelButton.setBounds(115, 0, 85, 23);
        buttonPanel.add(cancelButton);
        helpButton = new Button();
        helpButton.setActionCommand("button");
        helpButton.setLabel("Help");
        helpButton.setBounds(230, 0, 85, 23);
        buttonPanel.add(helpButton);

        setTitle("Play Trace File");
        //}}

        //{{REGISTER_LISTENERS
        SymWindow aSymWindow = new SymWindow(this);
        this.addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        logComboBox.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        logDotsButton.addActionListener(lSymAction);
        replayButton.addActionListener(lSymAction);
        ruleButton.addActionListener(lSymAction);
        // Help has its own listener, outside SymAction, so it still works after m_actionStarted
        // has been set.
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VTHelp.getInstance().display(502);
            }
        });
        //}}

        LogFile lf = LogFile.m_instance;
        // The box is bound to the "ReplayFile" property, the same key that replayButton_Action
        // writes after a successful open.
        logComboBox.setPropertyMgr("ReplayFile", GlobalState.getInstance());
        if (lf.getState() != LogFile.EMPTY)
            // a trace file is already open; show its name instead of the saved default
            logComboBox.setText(lf.getFilename());
        else
            logComboBox.setText(GlobalState.getInstance().m_savedState.getProperty("ReplayFile"));
    }

    public void addNotify() {
        // The wait cursor is shown on the parent only while the native peers are created.
        getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        super.addNotify();
        getParent().setCursor(Cursor.getDefaultCursor());
    }

    public void show() {
        FrameView.autoPosition(this);
        // Clearing the flag here re-arms the buttons each time the dialog is reopened.
        m_actionStarted = false;
        logComboBox.setSelected();
        // The text is captured before the dialog is shown, so Cancel returns to what the user saw
        // on opening.
        rememberInitialState();
        super.show();
    }

    void CancelButton_Action(ActionEvent event) {
        m_actionStarted = true;

        // Releases the REPLAY_DIALOG in-use slot. Play releases the same slot, but only after a
        // trace file has opened.
        Useage.getInstance().clearInUse(Useage.REPLAY_DIALOG);

        // Must run before hiding, so the dialog closes with the text it had on opening.
        resetInitialState();
        setVisible(false);
    }
  
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // Drops any event that arrives after Cancel or Play has started, until show() or a
            // failed open clears the flag.
            if (m_actionStarted)
                return;

            Object object = event.getSource();
            if (object == cancelButton)
                CancelButton_Action(event);
            else if (object == logDotsButton)
                logDotsButton_Action(event);
            else if (object == replayButton)
                replayButton_Action(event);
	    else if (object == logComboBox )
                replayButton_Action(event);
	    else if (object == ruleButton)
                ruleButton_Action(event);
        }
    }

    static class SymWindow extends WindowAdapter {
        private ReplayDialog dialog;

        SymWindow(ReplayDialog dialog) {
            this.dialog = dialog;
        }

        public void windowClosing(WindowEvent event) {
            // Reacts only to events from the dialog it was built for.
            if (event.getSource() == dialog)
                dialog.ReplayDialog_WindowClosing(event);
        }
    }

    /**
     * Seeds the file browser with the trimmed current text. The box changes only if a file was
     * chosen; for example, directory "/tmp/" and file "a.trc" give "/tmp/a.trc". A cancelled
     * browser returns null and leaves the text alone.
     */
    void logDotsButton_Action(ActionEvent event) {
        String logFileString = logComboBox.getText().trim();        
        FileDialog fd = m_cp.getLogFileDialog();
        ControlPanel.initFileBrowser(fd, logFileString);
        fd.setVisible(true);
        String file = fd.getFile();
        if (file != null) {
            logComboBox.setText(fd.getDirectory() + file);
        }
    }

    protected void rememberInitialState() {
        super.rememberInitialState();
        logFileInit = logComboBox.getText();
    }

    protected void resetInitialState() {
        // The parent receives the text as it stood before the restore on the next line.
        super.resetInitialState(logComboBox.getText());
        logComboBox.setText(logFileInit);
    }

    void replayButton_Action(ActionEvent event) {
        m_actionStarted = true;

        Frame f = (Frame)getParent();

        // A null result means an error was already reported; the dialog stays open and still holds
        // its in-use slot.
        String logfile = openLogFile(false);
        if (logfile == null) {
            m_actionStarted = false;
            return;
        }

        // The slot is released only after the file has opened, so a failed Play keeps the dialog
        // registered as in use.
        Useage.getInstance().clearInUse(Useage.REPLAY_DIALOG);

        setVisible(false);

        // The constructor reads this value back the next time, when no trace file is open.
        GlobalState.getInstance().m_savedState.put("ReplayFile",
                                                   logfile == null ? "" : logfile);

        logComboBox.saveState();

        // Playback starts only after the dialog is hidden and the path saved.
        m_cp.replay();
    }

    /**
     * Kept so the previous Missing Events dialog can be disposed before a new one is built.
     */
    private YesNoDialog m_yesNo;
    /**
     * Opens the text in the box, trimmed, and returns it, or returns null after reporting the
     * error. With pipe set, it loads the file into the event DB; otherwise it opens it as the log
     * file. A LogFileException in pipe mode is ignored and the path is returned.
     */
    private String openLogFile(boolean pipe) {
        String logfile = logComboBox.getText().trim();

        // Text made only of spaces trims to empty and is reported as a missing trace file.
        if (logfile.length() == 0) {
            MessageHandler.getInstance().handleMessage(this,
                new Message(Message.ERROR, "NeedLog"), null, 1503);
            return null;
        }

        try {
            if (pipe)
                m_pm.getEventDB().FileSetImage(logfile);
            else
                m_pm.openLogfile(logfile, true);
        } catch (FileNotFoundException fnf) {
            MessageHandler.getInstance().handleMessage(this, 
                new Message(Message.ERROR, "NoPlay"), fnf, 1502);
            return null;
        } catch (com.dec.vt.lib.SecurityException se) {
            MessageHandler.getInstance().handleMessage(this, 
                new Message(Message.ERROR, "NoPlay"), se, 1507);
            return null;
        } catch (LogFileException lfe) {
            if (!pipe) {
                // The Missing Events dialog is built again for each file, so it shows this
                // exception's detail and no earlier answer.
                if (m_yesNo != null)
                    m_yesNo.dispose();
                m_yesNo = 
                    new YesNoDialog(m_cp,
                        "Missing Events",
                        null,
                        "The trace file does not represent an entire application run.",
                        lfe.getMessage(),
                        "Do you still wish to play the trace file?",
                        null,
                        null,
                        1508);
                m_yesNo.setVisible(true);
                // On Yes, ready() then go() run before the path is returned; on No, null sends
                // replayButton_Action back to its retry state.
                if (m_yesNo.getAnswer()) {
                    m_pm.ready();
                    m_pm.go();
                } else
                    return null;
            }
            // else proceed with pipe replay
        } catch (IOException ioe) {
            MessageHandler.getInstance().handleMessage(this, 
                new Message(Message.ERROR, "NoPlay"), ioe, 1505);
            return null;
        }
        return logfile;
    }

    /**
     * Opens the box's file in pipe mode and returns the path, or null on error.
     */
    public String setProgram() {
        return openLogFile(true);
    }
}
