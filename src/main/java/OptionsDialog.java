/*
 * Builds and runs a modal options dialog with two tabs. One tab holds display and debugger
 * settings, the other data collection and trace file settings. The constructor lays out the
 * controls and fills them from three sources: the saved-state store held by GlobalState,
 * ProgramModel's update time, and the shared LogFile instance. Each time the dialog opens, show
 * refreshes the trace file controls and enables or disables them according to the ControlPanel
 * state. OK compares each control with its saved value, writes changes back to the saved state
 * and, where an EventDB exists, pushes them to it. Cancel and window closing only release the
 * OPTIONS_DIALOG in-use slot and hide the dialog.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCTabManager;
import jclass.util.JCUtilConverter;

import symantec.itools.awt.BorderPanel;
import symantec.itools.awt.RadioButtonGroupPanel;

/**
 * Controls are package-visible fields so that the listener classes and action methods below can
 * read them directly. The widgets hold the edited values until OK copies them into the saved
 * state.
 */
public class OptionsDialog extends Dialog {
    /**
     * Set once addNotify has grown the dialog and shifted its children by the frame insets, so a
     * later addNotify call does not shift them a second time.
     */
    boolean fComponentsAdjusted = false;
    Panel ButtonPanel;
    Button OKButton;
    Button CancelButton;
    Button HelpButton;
    JCTabManager tabManager;
    BorderPanel generalPanel;
    RadioButtonGroupPanel DebugPanel;
    Checkbox DebugCLButton;
    Checkbox DebugGUIButton;
    Panel DynamicUpdatePanel;
    Label IntervalLabel1;
    /**
     * Items are seconds. OK multiplies the selected value by 1000 before comparing it with, and
     * setting, ProgramModel's update time.
     */
    Choice DynamicIntervalChoice;
    Label IntervalLabel2;
    Checkbox DeletedObjectsBox;
    Checkbox SystemEventsCheckbox;
    Checkbox SynchCheckbox;
    BorderPanel dataPanel;
    Checkbox TSECheckbox;
    Panel CallStackPanel;
    Label DisplayLabel;
    /**
     * Items are literal depth numbers. The constructor selects the saved CallDepth by its text,
     * and OK parses the selected text back to an int.
     */
    Choice CallStackChoice;
    Label LevelsLabel;
    Checkbox keyCheckbox;
    Checkbox onceCheckbox;
    BorderPanel logPanel;
    Checkbox LogCheckbox;
    Panel LogFilePanel;
    Label LogFileLabel;
    VTComboBox LogFileTextField;
    Button LogFileDotsButton;
    Panel diskBufferPanel;
    Label diskSpaceLabel;
    /**
     * Item order must stay in step with two things: the constructor's switch that maps a saved
     * size in megabytes to an index from 0 to 9, and the text parsing in OKButton_Action.
     */
    Choice diskSpaceChoice;
    Checkbox libCheckbox;

    /**
     * Singletons fetched once in the constructor. m_globalState.m_savedState is the property store
     * that every setting is read from and written to.
     */
    private ProgramModel m_programModel;
    private GlobalState m_globalState;
    /**
     * The shared trace file object. Its state decides how the log checkbox and file field are
     * filled and which branch loggingOptions takes.
     */
    private LogFile m_logfile;

    /**
     * Builds every control and wires the listeners before loading saved values, so the saved
     * values override defaults set during layout, such as the first item selected in each Choice.
     */
    public OptionsDialog(Frame parent) {
	super(parent, true);
	setLayout(new GridBagLayout());
	setVisible(false);
	// This fixed size is what addNotify later enlarges by the frame insets.
	setSize(420, 440);
	ButtonPanel = new Panel();
	ButtonPanel.setLayout(new GridLayout(1, 3, 30, 10));
	ButtonPanel.setBounds(20, 384, 380, 23);
	GridBagConstraints gbc;
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(10, 20, 10, 20);
	// ipadx widens the button row's minimum size by 103 pixels. The GridBag constraints, not the
	// setBounds calls, decide final placement once the dialog is laid out.
	gbc.ipadx = 103;
	((GridBagLayout)getLayout()).setConstraints(ButtonPanel, gbc);
	add(ButtonPanel);
	OKButton = new Button();
	// All buttons share the action command "button", so SymAction tells them apart by event source
	// rather than by command.
	OKButton.setActionCommand("button");
	OKButton.setLabel("OK");
	OKButton.setBounds(0, 0, 106, 23);
	ButtonPanel.add(OKButton);
	CancelButton = new Button();
	CancelButton.setActionCommand("button");
	CancelButton.setLabel("Cancel");
	CancelButton.setBounds(136, 0, 106, 23);
	ButtonPanel.add(CancelButton);
	HelpButton = new Button();
	HelpButton.setActionCommand("button");
	HelpButton.setLabel("Help");
	HelpButton.setBounds(272, 0, 106, 23);
	ButtonPanel.add(HelpButton);
	tabManager = new JCTabManager();
	tabManager.setInsets(new Insets(0, 0, 0, 0));
	// The two tab labels come from one newline-separated string. The general panel is added to the
	// tab manager before the data panel, matching the label order.
	tabManager.setTabLabels(JCUtilConverter.toStringList(new String("General\nData Collection"), '\n'));
	tabManager.setBounds(10, 10, 400, 364);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(10, 10, 0, 10);
	// Negative internal padding shrinks the tab manager's minimum size by 33 by 126 pixels, while
	// the weights and BOTH fill let it take any extra space.
	gbc.ipadx = -33;
	gbc.ipady = -126;
	((GridBagLayout)getLayout()).setConstraints(tabManager, gbc);
	add(tabManager);
	generalPanel = new BorderPanel();
	try {generalPanel.setBevelStyle(0);} catch (java.beans.PropertyVetoException e) {}
	try {generalPanel.setPaddingRight(10);} catch (java.beans.PropertyVetoException e) {}
	try {generalPanel.setPaddingBottom(10);} catch (java.beans.PropertyVetoException e) {}
	try {generalPanel.setPaddingLeft(10);} catch (java.beans.PropertyVetoException e) {}
	GridBagLayout gbl;
	gbl = new GridBagLayout();
	generalPanel.setLayout(gbl);
	generalPanel.setBounds(1, 1, 398, 360);
	tabManager.add(generalPanel);
	DebugPanel = new RadioButtonGroupPanel();
	// Index 0 is the command-line button. Later in the constructor, one of the two checkboxes is
	// set from the saved DebugGUIFlag.
	try {DebugPanel.setSelectedRadioButtonIndex(0);} catch (java.beans.PropertyVetoException e) {}
	try {DebugPanel.setLabel("Debugger Interface");} catch (java.beans.PropertyVetoException e) {}
	try {DebugPanel.setIPadSides(25);} catch (java.beans.PropertyVetoException e) {}
	try {DebugPanel.setAlignStyle(0);} catch (java.beans.PropertyVetoException e) {}
	DebugPanel.setLayout(new GridLayout(1, 2, 0, 0));
	DebugPanel.setBounds(10, 171, 346, 67);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	// Rows in the general panel run synchronize (0), system objects (1), deleted objects (2),
	// update interval (3) and debugger group (5). Row 4 is unused, and only relative order matters
	// to GridBagLayout.
	gbc.gridy = 5;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(10, 10, 0, 10);
	((GridBagLayout)generalPanel.getLayout()).setConstraints(DebugPanel, gbc);
	generalPanel.add(DebugPanel);
	DebugCLButton = new Checkbox("Command line");
	DebugCLButton.setBounds(0, 0, 147, 42);
	DebugPanel.add(DebugCLButton);
	DebugCLButton.setState(true);
	DebugGUIButton = new Checkbox("Graphical");
	DebugGUIButton.setBounds(147, 0, 147, 42);
	DebugPanel.add(DebugGUIButton);
	DynamicUpdatePanel = new Panel();
	gbl = new GridBagLayout();
	DynamicUpdatePanel.setLayout(gbl);
	DynamicUpdatePanel.setBounds(10, 103, 316, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10, 10, 0, 0);
	((GridBagLayout)generalPanel.getLayout()).setConstraints(DynamicUpdatePanel, gbc);
	generalPanel.add(DynamicUpdatePanel);
	IntervalLabel1 = new Label("Update dynamic windows every");
	IntervalLabel1.setBounds(0, 0, 186, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)DynamicUpdatePanel.getLayout()).setConstraints(IntervalLabel1, gbc);
	DynamicUpdatePanel.add(IntervalLabel1);
	DynamicIntervalChoice = new Choice();
	DynamicIntervalChoice.addItem("1");
	DynamicIntervalChoice.addItem("2");
	DynamicIntervalChoice.addItem("3");
	DynamicIntervalChoice.addItem("4");
	DynamicIntervalChoice.addItem("5");
	DynamicIntervalChoice.addItem("10");
	DynamicIntervalChoice.addItem("15");
	DynamicIntervalChoice.addItem("30");
	// select is wrapped because it throws IllegalArgumentException for a bad index. Index 0 is
	// only a default, which the constructor's last step may replace.
	try {DynamicIntervalChoice.select(0);} catch (IllegalArgumentException e) {}
	DynamicIntervalChoice.setBounds(186, 1, 49, 21);
	gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)DynamicUpdatePanel.getLayout()).setConstraints(DynamicIntervalChoice, gbc);
	DynamicUpdatePanel.add(DynamicIntervalChoice);
	IntervalLabel2 = new Label("second(s).");
	IntervalLabel2.setBounds(243, 0, 73, 23);
	gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 8, 0, 0);
	((GridBagLayout)DynamicUpdatePanel.getLayout()).setConstraints(IntervalLabel2, gbc);
	DynamicUpdatePanel.add(IntervalLabel2);
	DeletedObjectsBox = new Checkbox("Show deleted objects");
	DeletedObjectsBox.setBounds(10, 70, 148, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5, 10, 0, 0);
	((GridBagLayout)generalPanel.getLayout()).setConstraints(DeletedObjectsBox, gbc);
	generalPanel.add(DeletedObjectsBox);
	SystemEventsCheckbox = new Checkbox("Display internal DECthread objects");
	SystemEventsCheckbox.setBounds(10, 41, 222, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5, 10, 0, 0);
	((GridBagLayout)generalPanel.getLayout()).setConstraints(SystemEventsCheckbox, gbc);
	generalPanel.add(SystemEventsCheckbox);
	SynchCheckbox = new Checkbox("Synchronize the tool with the application");
	SynchCheckbox.setBounds(10, 12, 247, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10, 10, 0, 0);
	((GridBagLayout)generalPanel.getLayout()).setConstraints(SynchCheckbox, gbc);
	generalPanel.add(SynchCheckbox);
	dataPanel = new BorderPanel();
	try {dataPanel.setBevelStyle(0);} catch (java.beans.PropertyVetoException e) {}
	try {dataPanel.setPaddingRight(10);} catch (java.beans.PropertyVetoException e) {}
	try {dataPanel.setPaddingBottom(10);} catch (java.beans.PropertyVetoException e) {}
	try {dataPanel.setPaddingLeft(10);} catch (java.beans.PropertyVetoException e) {}
	gbl = new GridBagLayout();
	dataPanel.setLayout(gbl);
	dataPanel.setVisible(false);
	dataPanel.setBounds(1, 1, 398, 360);
	tabManager.add(dataPanel);
	TSECheckbox = new Checkbox("Collect thread scheduling events");
	TSECheckbox.setBounds(10, 6, 209, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	// Data tab rows run thread scheduling (0), key events (1), once events (2), library internals
	// (3), call stack (4), disk buffer (5) and the trace file panel (6).
	gbc.gridy = 0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 10, 0, 0);
	((GridBagLayout)dataPanel.getLayout()).setConstraints(TSECheckbox, gbc);
	dataPanel.add(TSECheckbox);
	CallStackPanel = new Panel();
	gbl = new GridBagLayout();
	CallStackPanel.setLayout(gbl);
	CallStackPanel.setBounds(10, 130, 251, 26);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 4;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 10, 0, 0);
	((GridBagLayout)dataPanel.getLayout()).setConstraints(CallStackPanel, gbc);
	dataPanel.add(CallStackPanel);
	DisplayLabel = new Label("Show");
	DisplayLabel.setBounds(0, 1, 45, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)CallStackPanel.getLayout()).setConstraints(DisplayLabel, gbc);
	CallStackPanel.add(DisplayLabel);
	CallStackChoice = new Choice();
	CallStackChoice.addItem("0");
	CallStackChoice.addItem("1");
	CallStackChoice.addItem("4");
	CallStackChoice.addItem("8");
	CallStackChoice.addItem("10");
	CallStackChoice.addItem("16");
	CallStackChoice.addItem("20");
	CallStackChoice.addItem("32");
	CallStackChoice.addItem("64");
	CallStackChoice.addItem("128");
	try {CallStackChoice.select(0);} catch (IllegalArgumentException e) {}
	CallStackChoice.setBounds(50, 5, 49, 21);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5, 5, 0, 0);
	((GridBagLayout)CallStackPanel.getLayout()).setConstraints(CallStackChoice, gbc);
	CallStackPanel.add(CallStackChoice);
	LevelsLabel = new Label("level(s) of the call stack.");
	LevelsLabel.setBounds(107, 1, 144, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 8, 0, 0);
	((GridBagLayout)CallStackPanel.getLayout()).setConstraints(LevelsLabel, gbc);
	CallStackPanel.add(LevelsLabel);
	keyCheckbox = new Checkbox("Collect Key Events");
	keyCheckbox.setBounds(10, 37, 131, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 10, 0, 0);
	((GridBagLayout)dataPanel.getLayout()).setConstraints(keyCheckbox, gbc);
	dataPanel.add(keyCheckbox);
	onceCheckbox = new Checkbox("Collect Once Events");
	onceCheckbox.setBounds(10, 68, 140, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 10, 0, 0);
	((GridBagLayout)dataPanel.getLayout()).setConstraints(onceCheckbox, gbc);
	dataPanel.add(onceCheckbox);
	logPanel = new BorderPanel();
	gbl = new GridBagLayout();
	logPanel.setLayout(gbl);
	logPanel.setBounds(0, 191, 369, 112);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 6;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)dataPanel.getLayout()).setConstraints(logPanel, gbc);
	dataPanel.add(logPanel);
	LogCheckbox = new Checkbox("Record events in a trace file");
	LogCheckbox.setBounds(10, 12, 181, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	// Inside logPanel only the order of rows 5 and 6 matters; it puts the checkbox above the file
	// row.
	gbc.gridy = 5;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5, 10, 0, 0);
	((GridBagLayout)logPanel.getLayout()).setConstraints(LogCheckbox, gbc);
	logPanel.add(LogCheckbox);
	LogFilePanel = new Panel();
	gbl = new GridBagLayout();
	LogFilePanel.setLayout(gbl);
	LogFilePanel.setBounds(30, 55, 318, 60);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 6;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(5, 30, 0, 0);
	((GridBagLayout)logPanel.getLayout()).setConstraints(LogFilePanel, gbc);
	logPanel.add(LogFilePanel);
	LogFileLabel = new Label("Trace file");
	LogFileLabel.setBounds(0, 0, 64, 23);
	gbc = new GridBagConstraints();
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)LogFilePanel.getLayout()).setConstraints(LogFileLabel, gbc);
	LogFilePanel.add(LogFileLabel);
	// Editable combo box holding the trace file path. loggingOptions reads its trimmed text as the
	// file to verify or open.
	LogFileTextField = new VTComboBox();
	LogFileTextField.setBounds(64, 0, 221, 23);
	gbc = new GridBagConstraints();
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)LogFilePanel.getLayout()).setConstraints(LogFileTextField, gbc);
	LogFilePanel.add(LogFileTextField);
	LogFileDotsButton = new Button();
	LogFileDotsButton.setActionCommand("button");
	LogFileDotsButton.setLabel("...");
	LogFileDotsButton.setBounds(290, 0, 23, 23);
	gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 5, 0, 5);
	((GridBagLayout)LogFilePanel.getLayout()).setConstraints(LogFileDotsButton, gbc);
	LogFilePanel.add(LogFileDotsButton);
	diskBufferPanel = new Panel();
	gbl = new GridBagLayout();
	diskBufferPanel.setLayout(gbl);
	diskBufferPanel.setBounds(10, 164, 276, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 5;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 10, 0, 0);
	((GridBagLayout)dataPanel.getLayout()).setConstraints(diskBufferPanel, gbc);
	dataPanel.add(diskBufferPanel);
	diskSpaceLabel = new Label("Disk space used for event buffering");
	diskSpaceLabel.setBounds(0, 0, 207, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)diskBufferPanel.getLayout()).setConstraints(diskSpaceLabel, gbc);
	diskBufferPanel.add(diskSpaceLabel);
	diskSpaceChoice = new Choice();
	diskSpaceChoice.addItem("None");
	diskSpaceChoice.addItem("4 MB");
	diskSpaceChoice.addItem("8 MB");
	diskSpaceChoice.addItem("16 MB");
	diskSpaceChoice.addItem("32 MB");
	diskSpaceChoice.addItem("64 MB");
	diskSpaceChoice.addItem("128 MB");
	diskSpaceChoice.addItem("256 MB");
	diskSpaceChoice.addItem("512 MB");
	diskSpaceChoice.addItem("1 GB");
	try {diskSpaceChoice.select(0);} catch (IllegalArgumentException e) {}
	diskSpaceChoice.setBounds(207, 1, 69, 21);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)diskBufferPanel.getLayout()).setConstraints(diskSpaceChoice, gbc);
	diskBufferPanel.add(diskSpaceChoice);
	libCheckbox = new Checkbox("Collect events for all system runtime library internals");
	libCheckbox.setBounds(10, 99, 315, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 10, 0, 0);
	((GridBagLayout)dataPanel.getLayout()).setConstraints(libCheckbox, gbc);
	dataPanel.add(libCheckbox);
	setTitle("Options");

        // SymWindow routes window closing to the cancel path. SymAction handles OK, Cancel and the
        // browse button, while Help gets its own listener.
        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        LogFileDotsButton.addActionListener(lSymAction);
        CancelButton.addActionListener(lSymAction);
        OKButton.addActionListener(lSymAction);
	HelpButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Shows the help topic with the fixed id used for this dialog.
		    VTHelp.getInstance().display(552L);
		}
	    });
	m_programModel = ProgramModel.getInstance();
	m_globalState = GlobalState.getInstance();

	///////////// set contents to saved values
	SynchCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("IsSynched", false));
	// Missing boolean properties read as false, so with nothing saved all of these checkboxes
	// start unchecked.
	TSECheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesTSE", false));
	onceCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesOnce", false));
	keyCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesKey", false));
	libCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesLibc", false));
	SystemEventsCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("ShowSystemEvents", false));
	DeletedObjectsBox.setState(m_globalState.m_savedState.getBooleanProperty("ShowDeletedObjects", false));
	// Any value other than 0 selects the graphical interface. Both a missing property (default -1)
	// and the value 4 that OK writes pick it; only 0 picks command line.
	if (m_globalState.m_savedState.getIntProperty("DebugGUIFlag", -1) != 0) {
	    DebugGUIButton.setState(true);
	} else {
	    DebugCLButton.setState(true);
	}
        // LogFile.m_instance is read once here; show and loggingOptions use this same reference.
        m_logfile = LogFile.m_instance;
        // Trace file states OPEN_ON and OPEN_OFF both count as already logging here.
        // loggingOptions uses the same pair.
        if ((m_logfile.getState() == LogFile.OPEN_ON) ||
	    (m_logfile.getState() == LogFile.OPEN_OFF)) {
            LogCheckbox.setState(true);
        } else {
            LogCheckbox.setState(false);
        }
        // In state EMPTY the field is left empty. In any other state it shows the current file name,
        // even when logging is off.
        if (m_logfile.getState() != LogFile.EMPTY) {
            LogFileTextField.setText(m_logfile.getFilename());
        }
	// Call Depth
	int displayDepth = m_globalState.m_savedState.getIntProperty("CallDepth", -1);
	// The saved depth is matched by its text, so 8 selects the item "8". With no saved value, the
	// default -1 matches no item and the first item stays selected.
	CallStackChoice.select((new Integer(displayDepth)).toString());
	// Disk space for event buffering
	int diskBufferSize = m_globalState.m_savedState.getIntProperty("DiskSpace", -1);
	// Maps a saved size in megabytes to the item index: 128 selects index 6 ("128 MB") and 1024
	// selects "1 GB". Any other value, including the missing-value default -1, leaves index 0
	// ("None") selected.
	switch (diskBufferSize) {
	case 0: diskSpaceChoice.select(0); break;
	case 4: diskSpaceChoice.select(1); break;
	case 8: diskSpaceChoice.select(2); break;
	case 16: diskSpaceChoice.select(3); break;
	case 32: diskSpaceChoice.select(4); break;
	case 64: diskSpaceChoice.select(5); break;
	case 128: diskSpaceChoice.select(6); break;
	case 256: diskSpaceChoice.select(7); break;
	case 512: diskSpaceChoice.select(8); break;
	case 1024: diskSpaceChoice.select(9); break;
	}
	// The update time is in milliseconds and is divided down to whole seconds, so 5000 selects "5"
	// and 2500 selects "2". A result not among the items leaves "1" selected.
	DynamicIntervalChoice.select((new Integer(m_programModel.getUpdateTime() / 1000)).toString());
    }

    /**
     * Creates the native peer with a wait cursor on the parent. Then, once only, it enlarges the
     * dialog by its insets and moves each direct child right and down by the left and top insets,
     * so the constructor's sizes describe the client area.
     */
    public void addNotify() {
	// Save the size of the dialog box before it's packed
	Dimension size = getSize();

	getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	super.addNotify();
	getParent().setCursor(Cursor.getDefaultCursor());

	// Prevents the inset adjustment from repeating when the peer is created again after
	// removeNotify.
	if (fComponentsAdjusted) {
	    return;
	}

	// Adjust components according to the insets
	setSize(getInsets().left + getInsets().right + size.width,
		getInsets().top + getInsets().bottom + size.height);
	// Only direct children are shifted; components nested in panels keep their positions.
	Component components[] = getComponents();
	for (int i = 0; i < components.length; i++) {
	    Point p = components[i].getLocation();
	    p.translate(getInsets().left, getInsets().top);
	    components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    /**
     * Same as the one-argument constructor, with the title replaced after setup.
     */
    public OptionsDialog(Frame parent, String title) {	this(parent); setTitle(title); }

    /**
     * OK and Cancel only hide the dialog, so each opening refreshes the trace file controls from
     * LogFile and ControlPanel instead of relying on constructor values.
     */
    public void show() {
	FrameView.autoPosition(this, getParent());

	// Unlike the constructor, only state OPEN_ON checks the box here.
	if (m_logfile.getState() == LogFile.OPEN_ON) {
	    LogCheckbox.setState(true);
	} else {
	    LogCheckbox.setState(false);
	}
	// When the trace file state is EMPTY, the field keeps whatever text it already holds.
	if (m_logfile.getState() != LogFile.EMPTY) {
	    LogFileTextField.setText(m_logfile.getFilename());
	}
        int current_state = ControlPanel.getInstance().getState();
        // In these control panel states the trace file path cannot be changed. loggingOptions then
        // returns early when it sees the disabled checkbox. In any other state the controls are
        // enabled again.
        if ((current_state == ControlPanel.STATE_REPLAYING) ||
            (current_state == ControlPanel.STATE_NONE) ||
            (current_state == ControlPanel.STATE_EOF) ||
            (current_state == ControlPanel.STATE_TERMINATED) ||
            (current_state == ControlPanel.STATE_RUN_PROGRAM) ||
            (current_state == ControlPanel.STATE_PAUSED_REPLAY)) {
	    // disable entry of log file path
	    LogCheckbox.setEnabled(false); LogFileTextField.setEnabled(false);
	    LogFileLabel.setEnabled(false); LogFileDotsButton.setEnabled(false);
	} else {
	    LogCheckbox.setEnabled(true); LogFileTextField.setEnabled(true);
	    LogFileLabel.setEnabled(true); LogFileDotsButton.setEnabled(true);
	}

	// Called last so the controls are set before the modal dialog blocks.
	super.show();
    }

    /**
     * Holds an explicit reference because it is a static nested class, and reacts only to closing
     * events whose source is that dialog.
     */
    static class SymWindow extends WindowAdapter {
	private OptionsDialog optionsDialog;

        public void windowClosing(WindowEvent e) {
	    if (e.getSource() == optionsDialog)
		optionsDialog.OptionsDialog_WindowClosing(e);
        }

        SymWindow(OptionsDialog optionsDialog) {
	    this.optionsDialog = optionsDialog;
	    this.optionsDialog = optionsDialog;
	}
    }

    /**
     * Closing the window behaves like Cancel, so it also releases the OPTIONS_DIALOG slot. The
     * null event is never read.
     */
    void OptionsDialog_WindowClosing(WindowEvent e) {
	CancelButton_Action(null);
    }

    /**
     * One instance is shared by three buttons and dispatches on the event source, since their
     * action commands are identical.
     */
    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent event) {
	    Object object = event.getSource();
	    if (object == CancelButton) {
		CancelButton_Action(event);
	    } else if (object == OKButton) {
		OKButton_Action(event);
	    } else if (object == LogFileDotsButton) {
		LogFileDotsButton_Action(event);
	    }
        }
    }

    /**
     * Opens ControlPanel's shared file dialog seeded with the current trimmed path, then copies
     * the chosen directory plus file name back into the field.
     */
    void LogFileDotsButton_Action(ActionEvent event) {
	String filename = (LogFileTextField.getText()).trim();
	FileDialog fd = ControlPanel.getInstance().getLogFileDialog();
	ControlPanel.initFileBrowser(fd, filename);
	// A FileDialog is modal, so this blocks until the user picks a file or cancels.
	fd.setVisible(true);
	String inputFilename = fd.getFile();
	// getFile returns null on cancel, which leaves the field as it was.
	if (inputFilename != null) {
	    LogFileTextField.setText(fd.getDirectory() + inputFilename);
	}
    }

    /**
     * Releases the in-use slot OPTIONS_DIALOG before hiding. OKButton_Action releases the same slot
     * after the trace file options succeed.
     */
    void CancelButton_Action(ActionEvent event) {
        Useage.getInstance().clearInUse(Useage.OPTIONS_DIALOG);

	setVisible(false);	// hide the Dialog box
    }

    /**
     * Applies the edited options. The interval, debugger choice and deleted-objects flag are saved
     * before the trace file step. If loggingOptions fails, the method returns with the dialog
     * still open and slot OPTIONS_DIALOG still marked in use, but those three settings are already
     * saved.
     */
    void OKButton_Action(ActionEvent event) {
	ProgramModel programModel = ProgramModel.getInstance();
        EventDB eventDB = programModel.getEventDB();
	boolean changed = false;
	boolean displayWarning = false;
	int current_state = ControlPanel.getInstance().getState();
	// The warning flag is decided before anything changes. It is set only when the control panel
	// is not ready to replay or run and is replaying, running, or paused in either.
	if (! ControlPanel.getInstance().isReadyToReplayOrRun()) {
	    if ((current_state == ControlPanel.STATE_REPLAYING) ||
		(current_state == ControlPanel.STATE_PAUSED_REPLAY) ||
		(current_state == ControlPanel.STATE_PAUSED_RUN) ||
		(current_state == ControlPanel.STATE_RUN_PROGRAM)) {
		displayWarning = true;
	    }
	}
	// Selecting "10" gives 10000 ms here. The saved UpdateInterval is stored in seconds as "10",
	// while the constructor reads the interval back from ProgramModel, not from that property.
	int updateFrequency = (new Integer(DynamicIntervalChoice.getSelectedItem())).intValue();
	if ((updateFrequency * 1000) != programModel.getUpdateTime()) {
	    programModel.setUpdateTime(updateFrequency * 1000);
	    m_globalState.m_savedState.put("UpdateInterval", Integer.toString(updateFrequency));
	}

	// debugger gui/commandline
	if (DebugGUIButton.getState()) {
	    // The constructor treats any nonzero value as graphical; 4 and 0 are the only two values
	    // written.
	    m_globalState.m_savedState.put("DebugGUIFlag", Integer.toString(4));
	}
	else {
	    m_globalState.m_savedState.put("DebugGUIFlag", Integer.toString(0));
	}

	// Handle the easy case of displaying deleted objects
	if (DeletedObjectsBox.getState() !=
	    m_globalState.m_savedState.getBooleanProperty("ShowDeletedObjects", false)) {

	    m_globalState.m_savedState.put("ShowDeletedObjects", DeletedObjectsBox.getState());
	}

	// A false result leaves the dialog open so the user can correct the trace file path.
	if (! loggingOptions()) {
	    return;
	}

        // Released before the try block, so a VTException below still leads to the dialog hiding
        // with the slot free.
        Useage.getInstance().clearInUse(Useage.OPTIONS_DIALOG);
	try {

	    // Handle synchronization
	    if (SynchCheckbox.getState() !=
		m_globalState.m_savedState.getBooleanProperty("IsSynched", false)) {

		if (eventDB != null) {
		    // All 16 low bits on enables synchronization, and zero disables it. The saved flag is
		    // written only after this call returns, so a throw leaves IsSynched unchanged.
		    eventDB.ProcessEnableSynchEvents((SynchCheckbox.getState() ? 0xFFFF : 0x0));
		}

		m_globalState.m_savedState.put("IsSynched", SynchCheckbox.getState());
	    }

	    //////// DATA COLLECTION checkboxes
	    boolean do_enable_events = false;
	    // The TSE, once and key checkboxes each mark changed for the warning and request a new
	    // event mask. The library checkbox below requests the mask but does not set changed.
	    if (TSECheckbox.getState() !=
		m_globalState.m_savedState.getBooleanProperty("DoesTSE", false)) {

		changed = true;
		do_enable_events = true;

		m_globalState.m_savedState.put("DoesTSE", TSECheckbox.getState());
	    }
	    if (onceCheckbox.getState() !=
		m_globalState.m_savedState.getBooleanProperty("DoesOnce", false)) {

		changed = true;
		do_enable_events = true;

		m_globalState.m_savedState.put("DoesOnce", onceCheckbox.getState());
	    }
	    if (keyCheckbox.getState() !=
		m_globalState.m_savedState.getBooleanProperty("DoesKey", false)) {

		changed = true;
		do_enable_events = true;

		m_globalState.m_savedState.put("DoesKey", keyCheckbox.getState());
	    }

	    // runtime library internals
	    if (libCheckbox.getState() !=
		m_globalState.m_savedState.getBooleanProperty("DoesLibc", false)) {

		do_enable_events = true;

		m_globalState.m_savedState.put("DoesLibc", libCheckbox.getState());
	    }
	    // The mask is built from the saved values after the updates above, so it reflects all four
	    // flags, not just the changed ones. For example, with only thread scheduling on, clearing
	    // 0x20, 0x4 and 0x1000 from 0xFFFF gives 0xEFDB.
	    int newBitmask = 0xFFFF;
	    if (! m_globalState.m_savedState.getBooleanProperty("DoesTSE", false)) {
		newBitmask &= ~0x40;
	    }
	    if (! m_globalState.m_savedState.getBooleanProperty("DoesOnce", false)) {
		newBitmask &= ~0x20;
	    }
	    if (! m_globalState.m_savedState.getBooleanProperty("DoesKey", false)) {
		newBitmask &= ~0x4;
	    }
	    if (! m_globalState.m_savedState.getBooleanProperty("DoesLibc", false)) {
		newBitmask &= ~0x1000;
	    }
	    // Sent only when at least one of the four flags changed and an event database exists; the
	    // flags are saved either way.
	    if ((do_enable_events) && (eventDB != null)) {
		eventDB.ProcessEnableEvents(newBitmask);
	    }

	    // Display System Events
	    if (SystemEventsCheckbox.getState() !=
		m_globalState.m_savedState.getBooleanProperty("ShowSystemEvents", false)) {
		m_globalState.m_savedState.put("ShowSystemEvents", SystemEventsCheckbox.getState());
	    }

	    // CALL DEPTH
	    int newCallDepth = (new Integer(CallStackChoice.getSelectedItem())).intValue();
	    // A disabled call stack choice leaves CallDepth untouched even if its selection differs.
	    if ((CallStackChoice.isEnabled()) &&
		(newCallDepth != m_globalState.m_savedState.getIntProperty("CallDepth", -1))) {

		if (eventDB != null) {
		    eventDB.ProcessSetCollectedCalls(newCallDepth);
		}

		m_globalState.m_savedState.put("CallDepth", Integer.toString(newCallDepth));
	    }

	    // Handle disk space for event buffering
	    int DiskBufferSize;
	    if (diskSpaceChoice.getSelectedItem() == "None") {
		DiskBufferSize = 0;
	    } else {
		// For any item other than "None", the number before the first space is parsed, so "32 MB"
		// gives 32. "1 GB" parses to 1 and becomes 1024, matching case 1024 in the constructor.
		int endIndex = diskSpaceChoice.getSelectedItem().indexOf(' ');
		DiskBufferSize = (new Integer(diskSpaceChoice.getSelectedItem().substring(0, endIndex))).intValue();
		if (DiskBufferSize == 1) {DiskBufferSize = 1024;}
	    }
	    if (m_globalState.m_savedState.getIntProperty("DiskSpace", -1) !=
		DiskBufferSize) {

		changed = true;
		// Unlike the synchronization and call depth steps, the saved value is written before the
		// EventDB call, so a throw still leaves the new size saved.
		m_globalState.m_savedState.put("DiskSpace", Integer.toString(DiskBufferSize));

		if (eventDB != null) {
		    eventDB.ProcessSetDiskBufferSize(DiskBufferSize);
		}
	    }

	} catch (VTException e) {
	    // Steps after the failing call are skipped. Settings saved earlier stay saved, and the
	    // dialog is still hidden below.
	    MessageHandler.getInstance().handleMessage(this,
						       new Message(Message.WARNING, "Failed to change options.", false),
						       e,
						       -1L);
	}

	// Turning on key events while replaying, when the panel is not ready, sets both flags and
	// shows this note. A library-only change never shows it.
	if ((changed == true) && (displayWarning == true)) {
	    MessageHandler.getInstance().handleMessage(this,
						       new Message(Message.INFO, "Data Collection changes take effect on the next program run.", false),
						       null,
						       -2L);
	}
	setVisible(false);	// hide the Dialog box
    }

    // Applies the trace file options; returns false if the trace file
    // could not be set up.
    private boolean loggingOptions() {
	///////////// LOGGING
	if (ControlPanel.getInstance().getState() != ControlPanel.STATE_PAUSED_RUN) {
	    // Returns true at once unless the control panel is paused in a run. Outside that state the
	    // trace file fields are ignored and OK goes on.
	    return true;
	}
	ProgramModel.getInstance().getEventDB();
	int logState = m_logfile.getState();
	LogDialog logDialog = LogDialog.m_instance;

	// An empty field with the checkbox cleared is the only input that needs no file check.
	String inputFilename = (LogFileTextField.getText()).trim();
	boolean log = LogCheckbox.getState();

	// States other than OPEN_ON and OPEN_OFF mean no trace file is open yet.
	if ((logState != LogFile.OPEN_ON) &&
	    (logState != LogFile.OPEN_OFF)) {

	    // show disabled the checkbox for the control panel state it saw when the dialog opened; in
	    // that case nothing is applied.
	    if (! LogCheckbox.isEnabled()) {
		return true;	// do nothing
	    } else {
		if (! log) {
		    // We don't want to log
		    if ((inputFilename == null) || (inputFilename.length() == 0)) {
			// The user didn't try setting a log file
			return true;
		    } else {
			// Returns the verification result without opening the file, so a bad path keeps the
			// dialog open.
			return logDialog.setAndVerifyFile(inputFilename);
		    }
		} else {
		    // The open must succeed before logging is turned on and the control panel is given the
		    // file name. On failure nothing else changes and OK stops.
		    if (! logDialog.setAndOpenFile(inputFilename)) {
			return false;
		    }
		    m_logfile.setLogging(true);
		    ControlPanel.getInstance().setWritingFile(inputFilename);
		    ControlPanel.getInstance().setWritingFileEnable(true);
		    return true;
		}
	    }
	} else {	// Already Logging to a file
	    // Equal names return true even if the checkbox was cleared, so unchecking alone does not
	    // stop logging to the open file.
	    if (inputFilename.equals(m_logfile.getFilename())) {
		// User hit OK... no confirmation required.
		return true;
	    } else {
		// Filename changed
		m_logfile.closeFile();
		if (! log) {
		    // We don't want to log
		    if ((inputFilename == null) || (inputFilename.length() == 0)) {
			// The user didn't try setting a log file
			return true;
		    } else {
			return logDialog.setAndVerifyFile(inputFilename);
		    }
		} else {
		    // Same open sequence as the not-yet-open branch, now for the new name.
		    if (! logDialog.setAndOpenFile(inputFilename)) {
			return false;
		    }
		    m_logfile.setLogging(true);
		    ControlPanel.getInstance().setWritingFile(inputFilename);
		    ControlPanel.getInstance().setWritingFileEnable(true);
		    return true;
		}
	    }
	}
    }
}
