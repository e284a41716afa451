/*
 * Collects a program path and a numeric process id, then asks the program model to attach to that
 * running process. The constructor lays out a program row, a process row and a button row. Buttons
 * and Enter in either combo box go through SymAction, which drops every event while
 * m_actionStarted is set. show clears that flag and takes a snapshot of both fields so Cancel or
 * closing the window can restore them. Attach checks the program through setProgram and the pid
 * through getPid before calling m_pm.attachProgram; it then hands off to ControlPanel and hides,
 * or reports the failure.
 */
import com.dec.vt.lib.BrokenConnectException;
import com.dec.vt.lib.VTException;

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

public
class AttachDialog extends AbstractRunDialog
{

	/**
	 * Cancel and Attach set this on entry. Each failed Attach path clears it, and so does show, so
	 * a second click or Enter during a slow attach is ignored by SymAction.
	 */
	boolean m_actionStarted = false;	// to avoid re-entrance problems
	
	
	/**
	 * Text of both combo boxes, taken by rememberInitialState when the dialog is shown and written
	 * back by resetInitialState on cancel.
	 */
	String programInit;
	String processInit;
	
	Label processLabel;
	VTComboBox processComboBox;
	Panel buttonPanel;
	Button attachButton;
	Button ruleButton;
	Button cancelButton;
	Button helpButton;
	
	Label programLabel;
	VTComboBox programComboBox;
	Button programDotsButton;
	
	
	void AttachDialog_WindowClosing(WindowEvent event) {
		CancelButton_Action(null);
	}
	public
	AttachDialog(Frame parent)
	{
		super(parent);  // AbstractRunDialog
		
		setLayout(new GridBagLayout());

		setVisible(false);
		setSize(430,180);
		processLabel = new Label("Process Id");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// The program row is gridy 0, the process row 1 and the button panel 7; GridBagLayout
		// gives the empty rows between them no height.
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10,10,0,0);
		((GridBagLayout)(getLayout())).setConstraints(processLabel, gbc);
		add(processLabel);
		processComboBox = new VTComboBox();
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.gridx = 1;
		gbc1.gridy = 1;
		// Spans columns 1 and 2, so the "..." button in column 3 of the program row sits at the
		// right edge.
		gbc1.gridwidth = 2;  
		gbc1.weightx = 1.0;
		gbc1.fill = GridBagConstraints.HORIZONTAL;
		gbc1.insets = new Insets(10,0,0,0);
		((GridBagLayout)(getLayout())).setConstraints(processComboBox, gbc1);
		add(processComboBox);
		buttonPanel = new Panel();
		// Because rows is nonzero, the column count is ignored: all four buttons share one row at
		// equal width, 30 pixels apart.
		buttonPanel.setLayout(new GridLayout(1, 3, 30, 0));
		GridBagConstraints gbc14= new GridBagConstraints();
		gbc14.gridx = 0;
		gbc14.gridy = 7;
		gbc14.gridwidth = 4;
		gbc14.fill = GridBagConstraints.HORIZONTAL;
		gbc14.insets = new Insets(25,10,10,10);
		((GridBagLayout)(getLayout())).setConstraints(buttonPanel, gbc14);
		add(buttonPanel);
		attachButton = new Button();
		attachButton.setActionCommand("button");
		attachButton.setLabel("Attach");
		buttonPanel.add(attachButton);
		ruleButton = new Button();
		ruleButton.setLabel("Edit Rules...");
		ruleButton.setBounds(0,0,0,0);
		buttonPanel.add(ruleButton);
		cancelButton = new Button();
		cancelButton.setActionCommand("button");
		cancelButton.setLabel("Cancel");
		buttonPanel.add(cancelButton);
		helpButton = new Button();
		helpButton.setActionCommand("button");
		helpButton.setLabel("Help");
		buttonPanel.add(helpButton);
		programLabel = new Label("Program");
		GridBagConstraints gbc4= new GridBagConstraints();
		gbc4.gridx = 0;
		gbc4.gridy = 0;
		gbc4.anchor = GridBagConstraints.WEST;
		gbc4.fill = GridBagConstraints.NONE;
		gbc4.insets = new Insets(10,10,0,0);
		((GridBagLayout)(getLayout())).setConstraints(programLabel, gbc4);
		add(programLabel);
		programComboBox = new VTComboBox();
		GridBagConstraints gbc2= new GridBagConstraints();
		gbc2.gridx = 1;
		gbc2.gridy = 0;
		gbc2.gridwidth = 2;  
		gbc2.weightx = 1.0;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.insets = new Insets(10,0,0,0);
		((GridBagLayout)(getLayout())).setConstraints(programComboBox, gbc2);
		add(programComboBox);
		programDotsButton = new Button();
		programDotsButton.setLabel("...");
		GridBagConstraints gbc3= new GridBagConstraints();
		gbc3.gridx = 3;
		gbc3.gridy = 0;
		gbc3.fill = GridBagConstraints.NONE;
		gbc3.insets = new Insets(10,10,0,10);
		((GridBagLayout)(getLayout())).setConstraints(programDotsButton, gbc3);
		add(programDotsButton);
		setTitle("Attach to a running program");
		// Closing the window runs AttachDialog_WindowClosing, which does the same as Cancel.
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		cancelButton.addActionListener(lSymAction);
		// An action from either combo box, such as pressing Enter, is mapped by SymAction to
		// EnterHit, which is the same as pressing Attach.
		programComboBox.addActionListener(lSymAction);
		processComboBox.addActionListener(lSymAction);
		programDotsButton.addActionListener(lSymAction);
		attachButton.addActionListener(lSymAction);
		ruleButton.addActionListener(lSymAction);
		// Help uses its own listener rather than SymAction, so it still works while
		// m_actionStarted is set.
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				VTHelp.getInstance().display(501L);
			}
		});
		
		// Ties the program field to the saved RunFile property and fills it with the last saved
		// value.
		programComboBox.setPropertyMgr("RunFile", GlobalState.getInstance());
		programComboBox.setText(
				GlobalState.getInstance().m_savedState.getProperty("RunFile"));
	}

	
	public
	void addNotify()
	{
		// The wait cursor on the parent covers the peer creation done by super.addNotify; the
		// default cursor is put back afterward.
		getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		super.addNotify();
		
		getParent().setCursor(Cursor.getDefaultCursor());
	}
	
	public
	void show() {
		FrameView.autoPosition(this);
		
		// A successful attach or a cancel leaves the flag set, so it must be cleared here before
		// SymAction will pass events again.
		m_actionStarted = false;
		programComboBox.setSelected();
		// A new snapshot is taken on every showing, so Cancel reverts only the edits made since
		// this show.
		rememberInitialState();
		super.show();
	}
	void CancelButton_Action(ActionEvent event)
{
	m_actionStarted = true;
	// Releases the ATTACH_DIALOG use marker. Attach also releases it once the program name is
	// accepted.
	Useage.getInstance().clearInUse(Useage.ATTACH_DIALOG);
	resetInitialState();
	setVisible(false);
}
protected
void rememberInitialState()
{
	super.rememberInitialState();
	programInit = programComboBox.getText();
	processInit = processComboBox.getText();
}

protected
void resetInitialState()
{
	// The superclass reset receives the edited program text before the field is set back to
	// programInit.
	super.resetInitialState(programComboBox.getText());
	programComboBox.setText(programInit);
	processComboBox.setText(processInit);
}
void programDotsButton_Action(ActionEvent event)
{
	FileDialog programFileDialog = m_cp.getProgramFileDialog();
	FrameView.autoPosition(programFileDialog, this);
	
	// The file browser opens at the trimmed current entry.
	ControlPanel.initFileBrowser(programFileDialog,programComboBox.getText().trim());
	programFileDialog.setVisible(true);
	
	// getFile is null when the user dismisses the file dialog, which leaves the field as it was;
	// otherwise the directory is prefixed to give a full path.
	if (programFileDialog.getFile() != null)
	{
		String programName = programFileDialog.getFile();
		if (programName != null)
			programComboBox.setText(programFileDialog.getDirectory()+programName);
	}
}
void attachButton_Action(ActionEvent event) {
	m_actionStarted = true;
	m_pm.getEventDB();
	String programName = setProgram();
	// The simple part of the check whether the program name has been entered
	if (programName == null) {
		// Clearing the flag lets the next click reach attachButton_Action again.
		m_actionStarted = false;
		return;
	}
	
	// The marker is released before the pid is checked, so a bad pid keeps the dialog open with
	// the marker already cleared.
	Useage.getInstance().clearInUse(Useage.ATTACH_DIALOG);
	
	int pid = getPid();
	// -1 stands for an empty or non-numeric entry; the InvalidPid message quotes the raw text.
	if (pid == -1) {
		MessageHandler.getInstance().handleMessage(
			this, new Message(Message.ERROR, "InvalidPid", processComboBox.getText()),
			null, -1L);
		m_actionStarted = false;
		return;
	}
				
	try {
		// A broken connection hides the dialog and drives the control panel through
		// STATE_RUN_PROGRAM and STATE_EOF to the summary view, while any other VTException only
		// reports and keeps the dialog open for another try.
		m_pm.attachProgram(programName,pid);
	} catch (BrokenConnectException e) {
		MessageHandler.getInstance().handleMessage(
				this, new Message(Message.WARNING, "NoAttach"),
				e, -1L);
		m_actionStarted = false;
		setVisible(false);
		ControlPanel.getInstance().setState(ControlPanel.STATE_RUN_PROGRAM);
		ControlPanel.getInstance().setState(ControlPanel.STATE_EOF);
		ControlPanel.getInstance().Summary_Action(null);
		ControlPanel.getInstance().updateSummaryView();
		return;
	} catch (VTException e) {
		MessageHandler.getInstance().handleMessage(
				this, new Message(Message.ERROR, "NoAttach"),
				e, -1L);
		m_actionStarted = false;
		return;
	}
	
	// Reached only when attachProgram returned without an exception; m_actionStarted stays set
	// until the next show.
	ControlPanel.getInstance().attachProgram();
	setVisible(false);		// go away
}  // ______________________________________ attachButton_Action
	private int getPid() {
		// Example: " 1234 " trims and parses to 1234, while "" or "abc" gives -1. A typed -1
		// matches the sentinel and is rejected; other negative numbers are returned as parsed.
		int pid = 0;
		String pidString = processComboBox.getText().trim();
		
		if (pidString.length() == 0)
			return -1;  // pid = 0 is a valid process indentifier
		
		try {
			pid = Integer.parseInt(pidString);
		}
		catch (NumberFormatException nfe) {
			return -1;  // invalid Process Id
		}
		
		return pid;
	}
void EnterHit(ActionEvent event) { 
	attachButton_Action(event);
	return;
}

static AttachDialog m_instance;


/**
 * Forwards windowClosing only when the event's source is the dialog it was built with.
 */
static class SymWindow extends WindowAdapter
{
	private AttachDialog owner;
	public void windowClosing(WindowEvent event)
	{
		Object object = event.getSource();
		if (object == owner)
			owner.AttachDialog_WindowClosing(event);
	}
	SymWindow(AttachDialog adaptee) { owner = adaptee; }
}

/**
 * An inner class, so it can read m_actionStarted and the component fields; it picks the handler by
 * comparing the event source by identity.
 */
class SymAction implements java.awt.event.ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		// do nothing if already in the middle of performing and action
		if (m_actionStarted)
			return;
        Object object = event.getSource();
        if (object == cancelButton)
			CancelButton_Action(event);
        else if (object == programDotsButton)
			programDotsButton_Action(event);
        else if (object == attachButton)
			attachButton_Action(event);
        else if (object == ruleButton)
			ruleButton_Action(event);
        else if (object == programComboBox)
			EnterHit(event);
        else if (object == processComboBox)
			EnterHit(event);
	}
}

	public
	String setProgram()
	{
		// Passes the trimmed program text to setProgram(String); attachButton_Action treats a null
		// result as a rejected name.
		return setProgram(new String(programComboBox.getText().trim()));
	}
}
