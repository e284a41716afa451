/*
 * Modal dialog for picking a trace file, plus the steps that close any open file and open or
 * verify the new one through the shared LogFile. The constructor stores itself as the static
 * instance and keeps the parent ControlPanel, which supplies the file browser for the "..."
 * button. getFilenameAndOpen shows the dialog and blocks until OK, Enter, Cancel or a window close
 * hides it. Unless the dialog was cancelled or the name is empty, it then passes the typed name to
 * setAndOpenFile. That method opens the file, turns logging on and reports the name to the
 * ControlPanel; setAndVerifyFile only sets the name and checks it. Failures are reported through
 * MessageHandler and returned as false.
 */
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class LogDialog extends Dialog 
{
    /**
     * Last dialog constructed; getInstance returns it, and it is null before any dialog is built.
     */
    static LogDialog m_instance;
    /**
     * Parent panel that supplies the FileDialog used by the "..." button.
     */
    static ControlPanel m_cp;
		
    boolean m_state = false;
    /**
     * Set by Cancel or a window close and cleared on each show; read after the modal show returns.
     */
    boolean m_cancelled = false;
    /**
     * Text put into the field each time the dialog is shown.
     */
    String m_fileString = "";
    LogFile m_logfile;
	
    Label logLabel;
    VTComboBox logTextField;
    Button logDotsButton;
    Panel buttonPanel;
    Button okButton;
    Button cancelButton;
    Button helpButton;
	
    /**
     * Closing the window counts as Cancel.
     */
    void LogDialog_WindowClosing(WindowEvent event) 
    {
        CancelButton_Action(null);
    }

    public LogDialog(ControlPanel parent) 
    {
        // Modal, so the show in getFilenameAndOpen blocks until the dialog is hidden.
        super(parent, true);
        m_instance = this;
        m_cp = parent;
        // Fetched once here; every file operation below goes through this shared instance.
        m_logfile = LogFile.getInstance();

        setLayout( new GridBagLayout() );
        setVisible(false);
        setSize(319,120);
        logLabel = new Label("Trace File");
        logLabel.setBounds(10, 32, 58, 23);
                {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 5;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets( 10, 10, 0, 0 );
            ( (GridBagLayout)getLayout() ).setConstraints(logLabel, gbc);
            add(logLabel);
        }
        logTextField = new VTComboBox();
        logTextField.setBounds(68, 32, 208, 23);
                {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 5;
            gbc.gridwidth = 2;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets( 10, 0, 0, 0 );
            ( (GridBagLayout)getLayout() ).setConstraints(logTextField, gbc);
            add(logTextField);
        }
        logDotsButton = new Button();
        logDotsButton.setLabel("...");
        logDotsButton.setBounds(286, 32, 23, 23);
                {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 5;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets( 10, 10, 0, 10 );
            ( (GridBagLayout)getLayout() ).setConstraints(logDotsButton, gbc);
            add(logDotsButton);
        }
        buttonPanel = new Panel();
        // GridLayout ignores the column count when the row count is nonzero, so the three buttons
        // form 1 row of 3 cells with 30-pixel gaps.
        buttonPanel.setLayout(new GridLayout(1,1,30,0));
        buttonPanel.setBounds(10, 65, 299, 23);
                {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 7;
            gbc.gridwidth = 4;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets( 10, 10, 10, 10 );
            ( (GridBagLayout)getLayout() ).setConstraints(buttonPanel, gbc);
            add(buttonPanel);
        }
        okButton = new Button();
        okButton.setActionCommand("button");
        okButton.setLabel("OK");
        okButton.setBounds(0, 0, 79, 23);
        buttonPanel.add(okButton);
        cancelButton = new Button();
        cancelButton.setActionCommand("button");
        cancelButton.setLabel("Cancel");
        cancelButton.setBounds(109, 0, 79, 23);
        buttonPanel.add(cancelButton);
        helpButton = new Button();
        helpButton.setActionCommand("button");
        helpButton.setLabel("Help");
        helpButton.setBounds(218, 0, 79, 23);
        buttonPanel.add(helpButton);
        setTitle("Specify a trace file.");
        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        cancelButton.addActionListener(lSymAction);
        logDotsButton.addActionListener(lSymAction);
        okButton.addActionListener(lSymAction);
        // Pressing Enter in the field fires an action that is handled like OK.
        logTextField.addActionListener(lSymAction);
        // Moves keyboard focus to the file field whenever the dialog is shown.
        addComponentListener(new SymComponent(this));
    }

    /**
     * Returns false only on a SecurityException. A FileNotFoundException is accepted and the
     * method still returns true, and the boolean from setFileAndVerify is not checked.
     */
    public boolean setAndVerifyFile(String fileName) 
    {
        // A file that is open, whether writing or paused, is closed before the name changes.
        if ( (m_logfile.getState() == LogFile.OPEN_ON) 
                || (m_logfile.getState() == LogFile.OPEN_OFF) ) 
        {
            m_logfile.closeFile();
        }

        Debug.out.println("setAndVerifyFile " + fileName);
		
        try
        {
            m_logfile.setFileAndVerify(fileName);
        } 
        catch (com.dec.vt.lib.SecurityException e)
        {
            MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR, "Unable to use the specified log file.", false), e, -1L);
            return false;
        } 
        catch (FileNotFoundException e) 
        {
            Debug.out.println("Filenotfound");
            // this means that the file cannot be found so that is fine.
        }

        return true;
    }

    /**
     * Returns true only when the dialog was not cancelled, a non-empty name was entered and
     * setAndOpenFile succeeded.
     */
    public boolean getFilenameAndOpen() 
    {
        show();              // blocks until the dialog is dismissed.
        if (m_cancelled)
            return false;

        // Trimmed so a name of only spaces counts as empty; e.g. "  " becomes length 0 and returns
        // false with no error message.
        String filename = logTextField.getText().trim();
        if ( (filename == null) || (filename.length() == 0) )
            return false;

        return setAndOpenFile(filename);
    }
	
    public boolean setAndOpenFile(String fileName) 
    {
        // close the log file if it is there
        if ( (m_logfile.getState() == LogFile.OPEN_ON) 
                || (m_logfile.getState() == LogFile.OPEN_OFF) ) 
        {
            m_logfile.closeFile();
        }
        // Checked after closing, so an empty name still leaves no file open; the error text comes
        // from the bundle key "NeedLog".
        if ( (fileName == null) || (fileName.length() == 0) ) 
        {

            MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR, "NeedLog"), null, -1L);
            return false;
        }

        Debug.out.println("setAndOpenFile " + fileName);
		
        try
        {
            m_logfile.openFile(fileName);        //set and open
        } 
        catch (VTException e) 
        {
            MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR, "Unable to create log file.", false), e, -1L);
            return false;
        }

        // Enables output in the EventDB; a FileNotFoundException raised there is reported inside
        // LogFile and does not reach this method.
        m_logfile.setLogging(true);
        
        // The control panel shows the name as LogFile stored it.
        ControlPanel.getInstance().setWritingFile( m_logfile.getFilename() );
        ControlPanel.getInstance().setWritingFileEnable(true);

        return true;
    }

    public static LogDialog getInstance() 
    {
        return m_instance;
    }

    public void show() 
    {
        // Each showing resets the field to m_fileString and clears m_cancelled, so a Cancel from
        // an earlier showing has no effect on this one.
        FrameView.autoPosition(this);

        logTextField.setText(m_fileString);
        m_cancelled = false;
        super.show();
    }

    /**
     * The FileDialog starts from the typed name, and setVisible(true) returns once the user
     * chooses or cancels. getFile is null on cancel, and the field is then left unchanged.
     * Otherwise the directory and file name are concatenated with no separator added.
     */
    void logDotsButton_Action(ActionEvent event) 
    {
        String logFilename = logTextField.getText().trim();
        FileDialog fd = m_cp.getLogFileDialog();
        ControlPanel.initFileBrowser(fd, logFilename);
        fd.setVisible(true);

        String fileName = fd.getFile();
        if (fileName != null) 
        {
            logTextField.setText(fd.getDirectory() + fileName);
        }
    }

    /**
     * OK only hides; m_cancelled stays false from show, so getFilenameAndOpen goes on to open the
     * typed name.
     */
    void okButton_Action(ActionEvent event) 
    {
        setVisible(false);
    }

    void CancelButton_Action(ActionEvent event) 
    {
        // Set before hiding so it is already true when the modal show returns.
        m_cancelled = true;
        setVisible(false);
    }

    /**
     * Enter in the combo box behaves exactly like OK.
     */
    void EnterHit(ActionEvent event) 
    {
        okButton_Action(event);
    }

    void LogDialog_ComponentShown(ComponentEvent event) 
    {
        logTextField.requestFocus();
    }



    // Hides the dialog when its window is closed.
    static class SymWindow extends WindowAdapter 
    {
        private LogDialog owner;
		
        public void windowClosing(WindowEvent event) 
        {
            Object object = event.getSource();
            // Acts only on close events whose source is this dialog.
            if (object == owner)
                owner.LogDialog_WindowClosing(event);
        }
        SymWindow(LogDialog adaptee) 
        {
            owner = adaptee;
        }
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event) 
        {
            // Dispatches by source among the four components registered with this listener.
            Object object = event.getSource();
            if (object == cancelButton)
                CancelButton_Action(event);
            else if (object == logDotsButton)
                logDotsButton_Action(event);
            else if (object == okButton)
                okButton_Action(event);
            else if (object == logTextField)
                EnterHit(event);
        }
    }

    static class SymComponent extends ComponentAdapter 
    {
        private LogDialog owner;
		
        public void componentShown(ComponentEvent event) 
        {
            Object object = event.getSource();
            // Forwards the shown event only when it comes from this dialog.
            if (object == owner)
                owner.LogDialog_ComponentShown(event);
        }
        SymComponent(LogDialog adaptee) 
        {
            owner = adaptee;
        }
    }
}
