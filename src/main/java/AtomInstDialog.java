/*
 * Asks whether to instrument a program before running it, on behalf of a run dialog that passes in
 * the image, arguments, environment, command text and a directory label. displayDialog clears
 * m_instDone, shows the dialog and returns the flag. When the dialog is modal, setVisible blocks
 * until OK or Cancel hides it. If OK is pressed with the instrument choice selected, the command
 * goes to the event database, and ControlPanel is asked to show the results later. Otherwise the
 * program runs at once, either with its current instrumentation or after
 * ProcessIgnoreInstrumentedImage. Cancel and window close only hide and dispose, which leaves
 * m_instDone false.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.beans.PropertyVetoException;

import symantec.itools.awt.RadioButtonGroupPanel;
import symantec.itools.awt.WrappingLabel;

public class AtomInstDialog extends Dialog {

    /**
     * Changes the label texts and the default choice in the constructor, and picks which run path
     * OKButton_Action takes when instrumenting is not chosen.
     */
    boolean   m_alreadyInst;
    String    m_image;
    String    m_argv[];
    String    m_envp[];

    /**
     * Used only as the anchor for positioning this dialog in displayDialog.
     */
    Dialog    m_runDialog;

    /**
     * Result returned by displayDialog. Only the OK paths set it to true, and each of them hides
     * the dialog.
     */
    boolean   m_instDone;

    public AtomInstDialog(Frame parent, Dialog runDialog, boolean modal,
			  boolean alreadyInst, String atomCommand,
			  String image, String logRoot,
			  String argv[], String[] envp) {
	super(parent, modal);

	m_alreadyInst = alreadyInst;
	m_image = image;
	m_argv = argv;
	m_envp = envp;
	m_runDialog = runDialog;

	// GridBagLayout places the rows in order: explanation label, choice panel, directory label,
	// command row, then buttons. The layout manager replaces the coordinates given by the
	// setBounds calls below.
	setLayout(new GridBagLayout());
	setVisible(false);
	setSize(495,261);
	InstLabel = new symantec.itools.awt.WrappingLabel();
	// setText declares PropertyVetoException, and an empty catch ignores it, as for the other bean
	// setters here.
	try {
	    InstLabel.setText("Visual Threads must instrument your program with Atom in order to detect Data Protection problems.");
	} catch (java.beans.PropertyVetoException e) {
	}
	InstLabel.setBounds(10,10,475,32);

	GridBagConstraints gbcInstLabel = new GridBagConstraints();
	gbcInstLabel.gridx = 0;
	gbcInstLabel.gridy = 0;
	gbcInstLabel.gridwidth = 2;
	gbcInstLabel.weightx = 1.0;
	gbcInstLabel.fill = GridBagConstraints.HORIZONTAL;
	gbcInstLabel.insets = new Insets (10,10,0,10);
	((GridBagLayout) getLayout()).setConstraints(InstLabel, gbcInstLabel);
	add(InstLabel);

	wdLabel = new symantec.itools.awt.WrappingLabel();
	try {
	    wdLabel.setText(logRoot);
	} catch (java.beans.PropertyVetoException e) {
	}
	wdLabel.setBounds(10,153,475,32);

	GridBagConstraints gbcwdLabel = new GridBagConstraints();
	gbcwdLabel.gridx = 0;
	gbcwdLabel.gridy = 2;
	gbcwdLabel.gridwidth = 2;
	gbcwdLabel.weightx = 1.0;
	gbcwdLabel.fill = GridBagConstraints.HORIZONTAL;
	gbcwdLabel.insets = new Insets (0,60,20,10);
	((GridBagLayout) getLayout()).setConstraints(wdLabel, gbcwdLabel);
	add(wdLabel);

	radioButtonGroupPanel1 = new symantec.itools.awt.RadioButtonGroupPanel();
	try {
	    radioButtonGroupPanel1.setSelectedRadioButtonIndex(1);
	} catch (java.beans.PropertyVetoException e) {
	}
	try {
	    radioButtonGroupPanel1.setBevelStyle(3);
	} catch (java.beans.PropertyVetoException e) {
	}
	try {
	    radioButtonGroupPanel1.setIPadTop(0);
	} catch (java.beans.PropertyVetoException e) {
	}
	radioButtonGroupPanel1.setLayout(new GridBagLayout());
	radioButtonGroupPanel1.setBounds(0,42,495,101);

	GridBagConstraints gbcradioButtonGroupPanel=new GridBagConstraints();
	gbcradioButtonGroupPanel.gridx = 0;
	gbcradioButtonGroupPanel.gridy = 1;
	gbcradioButtonGroupPanel.gridwidth = 2;
	gbcradioButtonGroupPanel.weighty = 1.0;
	gbcradioButtonGroupPanel.anchor = GridBagConstraints.WEST;
	// Only this row has weighty, so it takes all extra height when the dialog is resized.
	gbcradioButtonGroupPanel.fill = GridBagConstraints.BOTH;
	gbcradioButtonGroupPanel.insets = new Insets (0,0,0,0);
	((GridBagLayout) getLayout()).setConstraints(radioButtonGroupPanel1, gbcradioButtonGroupPanel);
	add(radioButtonGroupPanel1);

	DoNotInstRadioButton = new Checkbox("Run the program without instrumenting for the above problem(s).");
	DoNotInstRadioButton.setBounds(51,24,384,23);

	GridBagConstraints gbcDoNotInstRadioButton=new GridBagConstraints();
	gbcDoNotInstRadioButton.gridx = 0;
	gbcDoNotInstRadioButton.gridy = 0;
	gbcDoNotInstRadioButton.gridwidth = 2;
	gbcDoNotInstRadioButton.anchor = GridBagConstraints.WEST;
	gbcDoNotInstRadioButton.fill = GridBagConstraints.NONE;
	gbcDoNotInstRadioButton.insets = new Insets (2,0,0,0);
	((GridBagLayout) radioButtonGroupPanel1.getLayout()).setConstraints(DoNotInstRadioButton, gbcDoNotInstRadioButton);
	radioButtonGroupPanel1.add(DoNotInstRadioButton);

	DoInstRadioButton = new Checkbox("Instrument the program before running it.  Put the files in");
	DoInstRadioButton.setBounds(51,47,337,23);

	GridBagConstraints gbcDoInstRadioButton = new GridBagConstraints();
	gbcDoInstRadioButton.gridx = 0;
	gbcDoInstRadioButton.gridy = 1;
	gbcDoInstRadioButton.gridwidth = 2;
	gbcDoInstRadioButton.gridheight = 2;
	gbcDoInstRadioButton.anchor = GridBagConstraints.WEST;
	gbcDoInstRadioButton.fill = GridBagConstraints.NONE;
	gbcDoInstRadioButton.insets = new Insets (0,0,0,0);
	((GridBagLayout) radioButtonGroupPanel1.getLayout()).setConstraints(DoInstRadioButton, gbcDoInstRadioButton);
	radioButtonGroupPanel1.add(DoInstRadioButton);
	// Instrumenting is the default for a program that has not been instrumented yet; the
	// alreadyInst branch below changes this default.
	DoInstRadioButton.setState(true);

	atomCommandLabel = new java.awt.Label("Atom Command");
	atomCommandLabel.setBounds(60,185,104,23);

	GridBagConstraints gbcatomCommandLabel = new GridBagConstraints();
	gbcatomCommandLabel.gridx = 0;
	gbcatomCommandLabel.gridy = 3;
	gbcatomCommandLabel.anchor = GridBagConstraints.WEST;
	gbcatomCommandLabel.fill = GridBagConstraints.NONE;
	gbcatomCommandLabel.insets = new Insets (0,60,0,0);
	((GridBagLayout) getLayout()).setConstraints(atomCommandLabel, gbcatomCommandLabel);
	add(atomCommandLabel);

	atomCommandTextField = new VTComboBox();
	atomCommandTextField.setBounds(164 + insets().left,111 + insets().top,331,23);

	GridBagConstraints gbcatomCommandTextField = new GridBagConstraints();
	gbcatomCommandTextField.gridx = 1;
	gbcatomCommandTextField.gridy = 3;
	gbcatomCommandTextField.weightx = 1.0;
	gbcatomCommandTextField.anchor = GridBagConstraints.WEST;
	gbcatomCommandTextField.fill = GridBagConstraints.HORIZONTAL;
	gbcatomCommandTextField.insets = new Insets (0,0,0,10);
	((GridBagLayout) getLayout()).setConstraints(atomCommandTextField, gbcatomCommandTextField);
	add(atomCommandTextField);

	buttonPanel = new java.awt.Panel();
	// With one fixed row, GridLayout adds a column for each component, so the three buttons sit
	// side by side with 100-pixel gaps between them.
	buttonPanel.setLayout(new GridLayout(1,1,100,0));
	buttonPanel.setBounds(30,228,435,23);

	GridBagConstraints gbcButtonPanel = new GridBagConstraints();
	gbcButtonPanel.gridx = 0;
	gbcButtonPanel.gridy = 4;
	gbcButtonPanel.gridwidth = 2;
	gbcButtonPanel.fill = GridBagConstraints.HORIZONTAL;
	gbcButtonPanel.insets = new Insets (20,30,10,30);
	((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbcButtonPanel);
	add(buttonPanel);

	OKButton = new java.awt.Button();
	// All three buttons share one action command, so SymAction tells them apart by event source,
	// not by command.
	OKButton.setActionCommand("button");
	OKButton.setLabel("OK");
	OKButton.setBounds(0,0,78,23);
	buttonPanel.add(OKButton);

	cancelButton = new java.awt.Button();
	cancelButton.setActionCommand("button");
	cancelButton.setLabel("Cancel");
	cancelButton.setBounds(178,0,78,23);
	buttonPanel.add(cancelButton);

	helpButton = new java.awt.Button();
	helpButton.setActionCommand("button");
	helpButton.setLabel("Help");
	helpButton.setBounds(356,0,78,23);
	buttonPanel.add(helpButton);

	SymWindow aSymWindow = new SymWindow(this);
	this.addWindowListener(aSymWindow);
	SymAction lSymAction = new SymAction();
	cancelButton.addActionListener(lSymAction);
	helpButton.addActionListener(lSymAction);
	// The command field is editable while the instrument choice is selected, whether the choice
	// is made with the mouse or the keyboard.
	java.awt.event.ItemListener lSymItem = new java.awt.event.ItemListener() {
	    public void itemStateChanged(java.awt.event.ItemEvent event) {
		// The command field follows the instrument choice, so it can be edited only while that
		// choice is selected.
		atomCommandTextField.setEditable(DoInstRadioButton.getState());
	    }
	};
	DoInstRadioButton.addItemListener(lSymItem);
	DoNotInstRadioButton.addItemListener(lSymItem);
	OKButton.addActionListener(lSymAction);

	setTitle("Atom Instrumentation Required");

	atomCommandTextField.setBackground
	    (ColorDatabase.getInstance().getTextBackground());
	atomCommandTextField.setForeground
	    (ColorDatabase.getInstance().getTextForeground());

	//Set the defaults.
	atomCommandTextField.setText(atomCommand);

	// For a program that is already instrumented, keeping the current instrumentation becomes the
	// default and the command field starts read-only. The item listener makes it editable again if
	// the user chooses to re-instrument.
	if (m_alreadyInst) {
	    try {
		InstLabel.setText("Visual Threads has already instrumented your program with Atom in order to detect Data Protection problems.");
		DoNotInstRadioButton.setLabel("Use the current instrumentation.");
		DoInstRadioButton.setLabel("Instrument the program again.  Put the files in:                      ");
		DoNotInstRadioButton.setState(true);
		atomCommandTextField.setEditable(false);
	    } catch (PropertyVetoException e) {
	    }
	}
    }

    /**
     * Clears the result first, so a dialog that is shown again does not report an earlier OK.
     */
    public boolean displayDialog () {
	m_instDone = false;
	// FrameView places this dialog relative to the run dialog that opened it.
	FrameView.autoPosition(this, m_runDialog);
	setVisible(true);
	// Read after setVisible returns. For a modal dialog this happens after OK or Cancel has hidden
	// it.
	return m_instDone;
    }

    WrappingLabel InstLabel;
    WrappingLabel wdLabel;
    RadioButtonGroupPanel radioButtonGroupPanel1;
    Checkbox DoNotInstRadioButton;
    Checkbox DoInstRadioButton;
    java.awt.Label atomCommandLabel;
    java.awt.Panel buttonPanel;
    java.awt.Button OKButton;
    java.awt.Button cancelButton;
    java.awt.Button helpButton;
    VTComboBox atomCommandTextField;

    /**
     * Closing the window takes the same path as Cancel, so displayDialog returns false.
     */
    static class SymWindow extends java.awt.event.WindowAdapter {
	public void windowClosing(java.awt.event.WindowEvent event) {
	    Object object = event.getSource();
	    if (object == owner)
		owner.cancelButton_Action();
	}
	SymWindow(AtomInstDialog adaptee) {
	    owner = adaptee;
	}
	private AtomInstDialog owner;
    }

    void cancelButton_Action() {
	setVisible(false);
	dispose();
    }

    void helpButton_Action(java.awt.event.ActionEvent event) {
	VTHelp.getInstance().display(566L);
    }


    class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
	    Object object = event.getSource();
	    // Each button is matched by identity with the event source, and an event from any other
	    // source is ignored.
	    if (object == cancelButton)
		cancelButton_Action();
	    else if (object == OKButton)
		OKButton_Action(event);
	    else if (object == helpButton)
		helpButton_Action(event);
	}
    }

    void OKButton_Action(java.awt.event.ActionEvent event) {
	// The state of the instrument checkbox decides whether OK instruments the program or runs it
	// directly.
	if (DoInstRadioButton.getState()) {
	    EventDB event_db = ProgramModel.getInstance().getEventDB();
	    String atomCommand = atomCommandTextField.getText();

	    try {
		// m_instDone is set and the dialog hidden only after the command succeeds. On VTException
		// the error is shown and the dialog stays open, so another command can be tried.
		event_db.ProcessInstrumentImage(atomCommand);
		m_instDone = true;
		cancelButton_Action();
	    } catch (VTException e) {
		MessageHandler.getInstance().handleMessage
		    (this, new Message(Message.ERROR, e), e, -1);
		return;
	    }

	    // Reached only after instrumentation succeeded. ControlPanel receives the image,
	    // arguments, environment and command and handles the results later.
	    ControlPanel.getInstance().showAtomResultsLater
		(m_image, m_argv, m_envp, atomCommand);
	} else {
	    // The dialog is marked done and hidden before the run starts, so a failed run is reported
	    // after the dialog has gone, and displayDialog still returns true.
	    m_instDone = true;
	    cancelButton_Action();

	    // Run the program now (either uninstrumented or
	    // with already instrumented program)
	    if (m_alreadyInst) {
		try {
		    ProgramModel.getInstance().runProgram(m_image, m_argv, m_envp);
		    ControlPanel.getInstance().runProgram();
		} catch (ProcessException e) {
		    MessageHandler.getInstance().handleMessage
			(this, new Message(Message.ERROR, "CannotRun", m_image),
			 e, 1501L);
		} catch (FileNotFoundException e) {
		    MessageHandler.getInstance().handleMessage
			(this, new Message(Message.ERROR, "CannotRun", m_image),
			 e, 1501L);
		}
	    } else {
		try {
		    // This branch alone calls ProcessIgnoreInstrumentedImage, and it does so before
		    // runProgram.
		    ProgramModel.getInstance().getEventDB().
			ProcessIgnoreInstrumentedImage();
		    ProgramModel.getInstance().runProgram(m_image, m_argv, m_envp);
		    ControlPanel.getInstance().runProgram();
		} catch (ProcessException e) {
		    MessageHandler.getInstance().handleMessage
			(this, new Message(Message.ERROR, "CannotRun", m_image),
			 e, 1501L);
		} catch (FileNotFoundException e) {
		    MessageHandler.getInstance().handleMessage
			(this, new Message(Message.ERROR, "CannotRun", m_image),
			 e, 1501L);
		}
	    }
	}

    }


    /**
     * Guards addNotify so the inset shift happens only once for this dialog.
     */
    boolean fComponentsAdjusted = false;
    public void addNotify() {
        Dimension size = getSize();
        super.addNotify();
        if (fComponentsAdjusted)
            return;
        // Grows the dialog by the insets reported by the new peer, after reading its size before
        // super.addNotify.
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
