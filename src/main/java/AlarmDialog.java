import com.dec.vt.lib.AckFailException;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.beans.PropertyVetoException;
import java.io.FileNotFoundException;
import java.util.Vector;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

/**
 * Alarm display dialog for a rule violation.
 **/

public class AlarmDialog
    extends java.awt.Dialog {

    private boolean		m_wholeBox;
    private String              m_nameWithClass;    // "template.name"
    private String              m_nameWithoutClass; // "name"
    private String              m_severity;
    private Image		m_image;	    // severity icon
    private boolean		m_loggingOn;
    private EventDB		m_eventDB;
    private EventData		m_violationEvent;
    private Rule		m_rule;
    private TemplateData	m_template;
    protected ObjectPopup	m_standardPopup;

    private final ProgramModel	m_programModel = ProgramModel.getInstance();
    private final RuleSetupDialog m_rsd = RuleSetupDialog.getInstance();

    private int			m_gridy;			// grid bag pos.
    private int			m_sumMessageLines;		// to size dlg
    private int			m_sumTableHeights;
    private int			m_countTables;
    private Vector		m_liveLabels = new Vector(5);	// JCLabels

    /**
     * Make AlarmDialog in whole-box mode.
     **/

    public AlarmDialog(Frame parent, boolean modal, EventData violationEvent,
		       Rule rule) {
	this(parent, modal, violationEvent, rule, true);
    }

    /**
     * Constructor. Most of layout for 'whole box' = true version filled in.
     **/

    public AlarmDialog(Frame parent, boolean modal,
		       EventData violationEvent, Rule rule,
		       boolean wholeBox
		       ) {
	super(parent, modal);
	m_wholeBox = wholeBox;
	m_violationEvent = violationEvent;
	m_rule = rule;
	m_template = m_rsd.getTemplateForRule(m_rule);
	m_eventDB = ProgramModel.getInstance().getEventDB();
	m_nameWithClass = m_template.m_templateName;
	// With no '.' in the name, indexOf returns -1, so the whole name is kept.
	m_nameWithoutClass = m_nameWithClass.substring(
	    m_nameWithClass.indexOf('.') + 1);

	// Bit 1 of the template flags takes precedence over bit 2. With neither bit set, the severity
	// is Info.
	if ((m_template.m_templateFlags & 1) != 0) {
	    m_severity = "Error: ";
	    m_image = Util.getImage(Util.SEV_ERROR_BIG);
	} else if ((m_template.m_templateFlags & 2) != 0) {
	    m_severity = "Warning: ";
	    m_image = Util.getImage(Util.SEV_WARNING_BIG);
	} else {
	    m_severity = "Info: ";
	    m_image = Util.getImage(Util.SEV_INFO_BIG);
	}

	if (LogFile.m_instance.getState() == LogFile.OPEN_ON) {
	    m_loggingOn = true;
	} else {
	    m_loggingOn = false;
	}

	// ---- begin SUN.APP ----

	//{{INIT_CONTROLS
	setLayout(new GridBagLayout());
	setVisible(false);
	setSize(416,509);
	topBorderPanel = new symantec.itools.awt.BorderPanel();
	try {
	    topBorderPanel.setAlignStyle(2);
	} catch (PropertyVetoException e) {
	}
	GridBagLayout l_topBorderPanel = new GridBagLayout();
	topBorderPanel.setLayout(l_topBorderPanel);
	topBorderPanel.setBounds(0, 0, 416, 362);
	GridBagConstraints gbc;
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	gbc.weighty = 5.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout) getLayout()).setConstraints(topBorderPanel, gbc);
	add(topBorderPanel);
	imagePanel1 = new jclass.bwt.JCLabel();
	imagePanel1.setLabel("");
	imagePanel1.setInsets(new java.awt.Insets(2, 5, 2, 5));
	imagePanel1.setBounds(12, 137, 30, 24);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 5, 0, 0);
	((GridBagLayout) topBorderPanel.getLayout()).setConstraints(
	    imagePanel1, gbc);
	topBorderPanel.add(imagePanel1);
	nameLabel = new java.awt.Label("");
	nameLabel.setBounds(52, 142, 14, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.gridwidth = 2;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5, 10, 0, 0);
	((GridBagLayout) topBorderPanel.getLayout()).setConstraints(
	    nameLabel, gbc);
	topBorderPanel.add(nameLabel);
	TopButtonPanel = new java.awt
	    .Panel();
	TopButtonPanel.setLayout(new GridLayout(1, 2, 30, 10));
	TopButtonPanel.setBounds(37, 175, 320, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 50;
	gbc.gridwidth = 3;
	gbc.anchor = GridBagConstraints.SOUTH;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(10, 30, 0, 30);
	((GridBagLayout) topBorderPanel.getLayout()).setConstraints(
	    TopButtonPanel, gbc);
	topBorderPanel.add(TopButtonPanel);
	EventsButton = new java.awt.Button();
	EventsButton.setActionCommand("button");
	EventsButton.setLabel("View Events");
	EventsButton.setBounds(0, 0, 80, 23);
	TopButtonPanel.add(EventsButton);
	ruleHelpButton = new java.awt.Button();
	ruleHelpButton.setActionCommand("button");
	ruleHelpButton.setLabel("Help about this violation");
	ruleHelpButton.setBounds(175, 0, 145, 23);
	TopButtonPanel.add(ruleHelpButton);
	middleBorderPanel = new symantec.itools.awt.BorderPanel();
	try {
	    middleBorderPanel.setIPadTop(4);
	} catch (PropertyVetoException e) {
	}
	GridBagLayout l_middleBorderPanel = new GridBagLayout();
	middleBorderPanel.setLayout(l_middleBorderPanel);
	middleBorderPanel.setBounds(0, 362, 416, 104);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout) getLayout()).setConstraints(middleBorderPanel, gbc);
	add(middleBorderPanel);
	logCheckbox = new java.awt.Checkbox("");
	logCheckbox.setBounds(35, 15, 30, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 35, 0, 0);
	((GridBagLayout) middleBorderPanel.getLayout()).setConstraints(
	    logCheckbox, gbc);
	middleBorderPanel.add(logCheckbox);
	suppressCheckbox = new java.awt.Checkbox("Suppress this rule for this run.");
	suppressCheckbox.setBounds(175, 15, 195, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 0, 25);
	((GridBagLayout) middleBorderPanel.getLayout()).setConstraints(
	    suppressCheckbox, gbc);
	middleBorderPanel.add(suppressCheckbox);
	resumeCheckbox = new java.awt.Checkbox("", true);
	resumeCheckbox.setBounds(35, 38, 133, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 35, 0, 0);
	((GridBagLayout) middleBorderPanel.getLayout()).setConstraints(
	    resumeCheckbox, gbc);
	middleBorderPanel.add(resumeCheckbox);
	buttonPanel = new java.awt.Panel();
	buttonPanel.setLayout(new GridLayout(1, 3, 40, 0));
	buttonPanel.setBounds(30, 476, 356, 23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(10, 30, 10, 30);
	((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
	add(buttonPanel);
	okButton = new java.awt.Button();
	okButton.setActionCommand("button");
	okButton.setLabel("OK");
	okButton.setBounds(0, 0, 356, 23);
	buttonPanel.add(okButton);
	debugButton = new java.awt.Button();
	debugButton.setActionCommand("button");
	debugButton.setLabel("Debug");
	debugButton.setBounds(132, 0, 158, 23);
	buttonPanel.add(debugButton);
	helpButton = new java.awt.Button();
	helpButton.setActionCommand("button");
	helpButton.setLabel("Help");
	helpButton.setBounds(264, 0, 92, 23);
	buttonPanel.add(helpButton);
	//}}
	setTitle("Alarm");
	//{{REGISTER_LISTENERS
	SymWindow aSymWindow = new SymWindow(this);
	addWindowListener(aSymWindow);
	SymMouseMotion aSymMouseMotion = new SymMouseMotion(this);
	topBorderPanel.addMouseMotionListener(aSymMouseMotion);
	SymAction aSymAction = new SymAction();
	okButton.addActionListener(aSymAction);
	debugButton.addActionListener(aSymAction);
	helpButton.addActionListener(aSymAction);
	ruleHelpButton.addActionListener(aSymAction);
	EventsButton.addActionListener(aSymAction);

	if (!m_wholeBox) {
	    middleBorderPanel.setVisible(false);
	    buttonPanel.setVisible(false);
	    dismissButton = new java.awt.Button();
	    dismissButton.setActionCommand("button");
	    dismissButton.setLabel("Dismiss");
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 51;
	    gbc.gridwidth = 3;
	    gbc.anchor = GridBagConstraints.CENTER;
	    gbc.insets = new Insets(20, 0, 0, 0);
	    l_topBorderPanel.setConstraints(dismissButton, gbc);
	    topBorderPanel.add(dismissButton);
	    dismissButton.addActionListener(aSymAction);
	}
	//}}

	// ---- end SUN.APP ----

	// will add lines of message and tables as we go...
	m_gridy = 1;

	// Must run after the top panel and its layout exist, since it adds labels and tables to that
	// panel and fills the counters that the setSize call below reads.
	displayArgs();

	// Dialog height grows with content: 280 base in whole-box mode or 175 otherwise, plus summed
	// table heights, 25 per message line and 20 per table. For example, whole-box mode with 3
	// lines and one 100-high table gives 280 + 100 + 75 + 20 = 475 plus the insets.
	setSize(insets().left + insets().right + 700, insets().top +
		insets().bottom + (m_wholeBox ? 280 : 175) +
		m_sumTableHeights + m_sumMessageLines * 25 +
		m_countTables * 20);

	imagePanel1.setLabel(m_image);
	nameLabel.setText(m_severity + m_nameWithClass);
	logCheckbox.setLabel(m_loggingOn ?
			     "Stop recording the trace file." :
			     "Start recording a trace file.");

	int mode = ControlPanel.getInstance().getState();

	// In these control panel states, trace recording and the debugger are disabled, and resume
	// refers to trace playback.
	if ((mode == ControlPanel.STATE_REPLAYING) ||
	    (mode == ControlPanel.STATE_PAUSED_REPLAY)) {
	    logCheckbox.setEnabled(false);
	    debugButton.setEnabled(false);
	    resumeCheckbox.setLabel("Resume trace file play.");
	} else {
	    logCheckbox.setEnabled(true);
	    debugButton.setEnabled(true);
	    resumeCheckbox.setLabel("Resume program execution.");
	}

	m_standardPopup = new ObjectPopup(this, true, true, false);
    }

    /**
     * Positions the dialog before showing it.
     **/

    public void show() {
	FrameView.autoPosition(this);
	super.show();
    }

    // AlarmDialog Class Methods
    //{{DECLARE_CONTROLS
    symantec.itools.awt.BorderPanel topBorderPanel;
    jclass.bwt.JCLabel imagePanel1;
    java.awt.Label nameLabel;
    java.awt.Panel TopButtonPanel;
    java.awt.Button EventsButton;
    java.awt.Button ruleHelpButton;
    // hidden when not m_wholeBox
    symantec.itools.awt.BorderPanel middleBorderPanel;
    java.awt.Checkbox logCheckbox;
    java.awt.Checkbox suppressCheckbox;
    java.awt.Checkbox resumeCheckbox;
    java.awt.Panel buttonPanel;
    java.awt.Button okButton;
    java.awt.Button dismissButton;
    java.awt.Button debugButton;
    java.awt.Button helpButton;
    //}}
    EventTable eventTable;

    // ---- begin SUN.APP ----

    private AlarmDialog m_alarm = this;

    //class AlarmDialog
    class SymWindow extends java.awt.event.WindowAdapter {
	AlarmDialog	owner;
	public void windowClosing(java.awt.event.WindowEvent event) {
	    Object object = event.getSource();
	    if (object == AlarmDialog.this) {
		AlarmDialog.this.WindowClosing(event);
	    }
	}
	SymWindow(AlarmDialog a) {
	    owner = a;
	}
    }

    void WindowClosing(java.awt.event.WindowEvent event) {
	remove();	    	    	     //{{CONNECTION}}
    }

    //class AlarmDialog
    class SymMouseMotion extends java.awt.event.MouseMotionAdapter {
	AlarmDialog	owner;
	SymMouseMotion(AlarmDialog a) {
	    owner = a;
	}
    }

    void okButton_Action(java.awt.event.ActionEvent event) {
	// A failed trace file open keeps the dialog open and the program paused.
	if (! processCheckboxes()) {
	    return;
	}

	// Removed before the engine resumes, so that its setStarted does not dispose it again from
	// the engine thread while this thread disposes it.
	remove();	    	    	     //{{CONNECTION}}

	// actually run the program
	if (resumeCheckbox.getState()) {
	    m_programModel.go();
	}
    }

    /**
     * Hides and disposes the dialog; in whole-box mode also clears it
     * from the control panel.
     **/

    public void remove() {
	// Only whole-box dialogs are registered with the control panel, so only they are cleared from
	// it.
	if (m_wholeBox) {
	    ControlPanel.getInstance().clearAlarmDialog();
	}
	setVisible(false);
	dispose();
    }

    void debugButton_Action(java.awt.event.ActionEvent event) {
        if (! processCheckboxes()) {
	    return;
	}

	GlobalState		gs = GlobalState.getInstance();
	int			flagword;

	flagword = gs.m_savedState.getIntProperty("DebugGUIFlag", -1);
	Point	pt = ControlPanel.getInstance().getLocation();

	// Places the debugger window 100 pixels right of and below the control panel.
	m_programModel.getEventDB().ProcessSetWindow(pt.x + 100, pt.y + 100);

	// When synched, the debug request's result decides whether the debugger dialog opens, and the
	// violation event is then acknowledged. Otherwise bit 1 is set on the flag word, and no
	// acknowledgement is made.
	if (gs.m_savedState.getBooleanProperty("IsSynched", false)) {

	    boolean		requestSuccess;

	    try {
		requestSuccess =
		    (m_programModel.getEventDB().ProcessDisplayDebug(flagword) ==
		     0 ? false : true);
	    } catch (ProcessException e) {
		MessageHandler.getInstance().handleMessage(
		    this, new Message(Message.ERROR, "DebugFailed"), e,
		    1516L);

		return;
	    }

	    if (requestSuccess) {

		// only jam into debugger if it worked

		(new DebuggerDialog(ControlPanel.getInstance(), true)).show();
	    }

	    try {
		m_eventDB.EventAck(m_violationEvent, 1);
	    } catch (OutOfScopeException e) {
		MessageHandler.getInstance().handleMessage(
		    this, new Message(Message.ERROR, "DebugFailed"), e, -1L);

		return;
	    } catch (AckFailException e) {
		MessageHandler.getInstance().handleMessage(
		    this, new Message(Message.ERROR, "DebugFailed"), e, -1L);
		return;
	    }

	} else {

	    try {
		m_programModel.getEventDB().ProcessDisplayDebug(
		    flagword | 1);
	    } catch (ProcessException e) {
		MessageHandler.getInstance().handleMessage(
		    this, new Message(Message.ERROR, "DebugFailed"), e, -1L);

		return;
	    }
	}

	remove();	    	    	     //{{CONNECTION}}

	m_programModel.go();
    }

    /**
     * Processes checkboxes, for OK and Debug buttons.
	 * @return false if the trace file could not be opened.
     **/

    private boolean processCheckboxes() {

	if (logCheckbox.getState()) {

	    LogFile		logFile = LogFile.m_instance;
	    LogDialog		logDialog = LogDialog.m_instance;

	    // A run started without a trace file name leaves NOT_OPEN with an empty name: prompt then too.
	    if ((logFile.getState() == LogFile.EMPTY || logFile.getFilename().length() == 0) &&
		    ! logDialog.getFilenameAndOpen()) {

		return false;
	    }

	    // States NOT_VERIFIED and NOT_OPEN reopen the file by its existing name, and EMPTY prompts
	    // for a name. After a successful open, logging is toggled and kept in step with m_loggingOn.
	    if (((logFile.getState() == LogFile.NOT_OPEN) ||
		 (logFile.getState() == LogFile.NOT_VERIFIED)) &&
		! logDialog.setAndOpenFile(logFile.getFilename())) {

		return false;
	    }
	    logFile.setLogging(! m_loggingOn);
	    m_loggingOn = ! m_loggingOn;
	}

	if (suppressCheckbox.getState()) {
	    // Suppression applies even when the trace file step above succeeded with the log box
	    // unchecked. It is not undone if the caller later returns early.
	    m_rsd.suppressRule(m_rule);
	}

	return true;
    }

    void helpButton_Action(java.awt.event.ActionEvent event) {
	VTHelp.getInstance().display(515L);
					     //{{CONNECTION}}
    }

    void ruleHelpButton_Action(java.awt.event.ActionEvent event) {
	VTHelp.getInstance().display(m_template.m_helpViolation);
					     //{{CONNECTION}}
    }

    //class AlarmDialog
    class SymMouse extends java.awt.event.MouseAdapter {
	AlarmDialog	owner;
	public void mousePressed(java.awt.event.MouseEvent event) {
	    JCLabel		srcObj = null;
	    int			x;
	    int			y;

	    x = event.getX();
	    y = event.getY();
	    Object object = event.getSource();

	    for (int i = 0; i < owner.m_liveLabels.size(); i++) {
		srcObj = (JCLabel) owner.m_liveLabels.elementAt(i);

		if (object == srcObj) {		// don't need to compare strings

		    int		hrefInx;
		    long	address;
		    int		argType;

		    String name = ((JCString) srcObj.getLabel()).getURL(x, y);

		    if (name == null) {
			return;
		    }

		    // The href of the clicked text is the argument index written by getArgString. A
		    // non-numeric URL would throw NumberFormatException here.
		    hrefInx = Integer.parseInt(name);

		    try {
			argType = owner.m_eventDB.EventGetArgType(owner.m_violationEvent,
									  hrefInx);
			if (argType == 10) {
			    Location loc;
			    address = owner.m_eventDB.EventGetLongArg(owner.m_violationEvent,
								      hrefInx);
			    loc = owner.m_eventDB.AddressGetLocation(address);
			    try {
				Debug.out.println("Showing file " + loc.m_filename +
						   ":" + loc.m_lineno);
				SourceView.getInstance().
				    showSource(loc.m_filename, loc.m_lineno);
			    } catch (FileNotFoundException fnf) {
				// source can't be shown; ignore
			    } catch (java.io.IOException io) {
				// source can't be shown; ignore
			    }
			    return;
			} else {
			    // Any type other than 10 and 18 through 22 is reported, but the object lookup
			    // below is still attempted.
			    if ((argType != 19) &&
				(argType != 21) &&
				(argType != 22) &&
				(argType != 18) &&
				(argType != 20)) {
				// note: error needs to be localized!
				MessageHandler.getInstance().handleMessage(
				    ControlPanel.getInstance(),
				    new Message(Message.ERROR,
						"InternalError",
					    "(AlarmDialog)SymMouse.mouseClicked()",
						"Unknown type: " + argType),
				    null, -1L);
			    }
				address =
				    owner.m_eventDB.EventGetLongArg(owner.m_violationEvent,
								    hrefInx);
				BaseData data =
				    VTDatabase.getInstance().getObject(address,
							       argType);
				// Uses an exact modifier comparison, so a right click while holding another
				// modifier opens the attribute window instead of the popup.
				if (event.getModifiers() == java.awt.event.
				    MouseEvent.BUTTON3_MASK) {
				    owner.m_standardPopup.show(owner.m_alarm,
							       (Component) object,
							       x, y, data);
				} else {
				    FrameView view =
					data.getAttributeWindow();
				    // Reuses an existing attribute window and creates one only if none is open.
				    // Nothing is shown if creation also returns null.
				    if (view == null) {
					view = data.createAttributeWindow();
				    }
				    if (view == null) {
					return;
				    }
				    view.setVisible(true);
				}
			    }
		    } catch (NoSuchObjectException nsox) {
			/* do nothing */
		    } catch (OutOfScopeException oosx) {
			/* do nothing */
		    }
		}
	    }
	}

	SymMouse(AlarmDialog a) {
	    owner = a;
	}
    }

    void EventsButton_Action(java.awt.event.ActionEvent event) {
	EventWindow ew =
	    ViewHandler.getInstance().getCurrentEventWindow();
	if (ew == null) {
	    ew = new EventWindow();
	}
	ew.hilightEvents(m_violationEvent);
	ew.positionToEvent(m_violationEvent.m_eventNum);
	ew.setVisible(true);
					     //{{CONNECTION}}
    }

    //class AlarmDialog
    class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
	    Object object = event.getSource();
	    if (object == okButton) {
		okButton_Action(event);

		return;
	    } else if (object == debugButton) {
		debugButton_Action(event);

		return;
	    } else if (object == helpButton) {
		helpButton_Action(event);

		return;
	    } else if (object == ruleHelpButton) {
		ruleHelpButton_Action(event);

		return;
	    } else if (object == EventsButton) {
		EventsButton_Action(event);

		return;
	    } else if (object == dismissButton) {
		// The dismiss button exists only when not in whole-box mode, so dismissButton is null
		// otherwise. Because null never equals an event source, this branch is not taken then.
		remove();
	    }
	}
    }

    private int numLines(String text) {
	int			i;
	int			count = 0;

	// Counts one line plus one per newline after index 0. A newline at index 0 is not counted, so
	// "a\nb" gives 2 and "" gives 1.
	for (i = 0; i != -1; ) {
	    i = text.indexOf('\n', i + 1);
	    count++;
	}

	return count;
    }

    private String getArgString(int index, boolean endsWithPeriod)
	throws NoSuchObjectException, OutOfScopeException {

	StringBuffer		sb = new StringBuffer("");
	String			name;
	int			argType = m_eventDB.EventGetArgType(m_violationEvent, index);
	long			address;
	Location		loc;
	BaseData		data;

	switch(argType) {
	case 10:
	    name = m_eventDB.EventGetStringArg(m_violationEvent, index);
	    address = m_eventDB.EventGetLongArg(m_violationEvent, index);
	    loc = m_eventDB.AddressGetLocation(address);

	    // A location link is added only when the address maps to a known file name; otherwise the
	    // plain string argument is shown.
	    if (loc.m_filename != null && loc.m_filename.length() > 0) {

		sb.append(" [href=" + index + "]");

		sb.append(ColorDatabase.getInstance().
			  getDefObjectColorString(0));

		sb.append(name);
		sb.append("[/href][default_color]");
		name = sb.toString();
	    }

	    break;
	case 18:
	case 19:
	case 20:
	case 21:
	case 22:
	    address = m_eventDB.EventGetLongArg(m_violationEvent, index);
	    data = VTDatabase.getInstance().getObject(address, argType);

	    name = data.stringName();

	    // we want to label the object type if,
	    //		a) It's not already explicitly labelled what
	    //		   kind of object it is
	    //		b) It's not the default thread.
	    // The prefix check skips any leading [..] phrase of the name.
	    int offset = name.indexOf(']', 0) + 1;
	    String prefix = StaticMethodsForRuleText.getObjectTypePrefix(argType);
	    // The object-type name is prepended unless the name already starts, ignoring case, with
	    // the type prefix, or unless it is type 20 whose name ends with "default thread".
	    if (!name.regionMatches(true, offset, prefix, 0, prefix.length())
		&&
		 !(argType == 20
		   && name.endsWith("default thread"))) {
		prefix = StaticMethodsForRuleText
		    .getObjectTypeName(argType, endsWithPeriod);
		sb.append(prefix + " ");
	    }

	    sb.append("[href=" + index + "]");
	    sb.append(name);
	    sb.append("[/href][default_color]");

	    name = sb.toString();

	    break;
	default:
	    name = m_eventDB.EventGetStringArg(m_violationEvent, index);
	}

	return name;
    }

    /**
     * Parses the violation message format and fills in the dialog. Each
     * run of message text becomes a label, and table directives add
     * event tables.
     **/

    void displayArgs() {

	StringBuffer		sb = new StringBuffer("");
	String			precedingText;
	int			i;
	String			format;
	int			k;
	int			argIndex;
	char			c;
	int			tableCount;

	try {
	    i = 0;
	    argIndex = 1;

	    try {
		format = m_eventDB.EventGetViolationFormat(m_violationEvent);
	    } catch (BadValueException e) {
		Debug.out.println("deprecated handleMessage called -- please use new one");
		MessageHandler.getInstance().handleMessage(
		    ControlPanel.getInstance(),
//note: should have context string?
		    new Message(Message.ERROR, e),
		    null, -1L);
		return;
	    }
	    k = m_eventDB.EventGetArgCount(m_violationEvent);

	    // Walks the violation format, copying plain text into sb and expanding each '%' directive.
	    // i is the scan position and argIndex is the next 1-based event argument index. The loop
	    // ends only through a return, when no '%' is left.
	    for (; i != -1; ) {

		k = format.indexOf('%', i);

		if (k == -1) {

		    // Tail of the format after the last directive. It is flushed as the final label, and
		    // newLabel skips it when the buffer is empty.
		    format = format.substring(i, format.length());

		    sb.append(format);
		    newLabel(sb);
		    return;
		}

		precedingText = format.substring(i, k);
		sb.append(precedingText);

		// Reads the character after '%'. A '%' as the last character of the format makes this
		// throw StringIndexOutOfBoundsException, which the VTException handler does not catch.
		c = format.charAt(k + 1);

		switch (c) {
		case 'x':		// arg already presented - must handle

		    // A %x consumes an argument index without printing it, so the arguments after it keep
		    // their positions.
		    argIndex++;
		    i = k + 2;

		    continue;
		case 'l':

		    // line break forced
		    i = k + 2;
		    newLabel(sb);
		    sb = new StringBuffer("");

		    continue;
		case 's':

		    {
			// When the text before the argument ends with a period, isStartOfSentence is true and
			// is passed to getArgString as endsWithPeriod, which selects the form of the
			// object-type name.
			boolean		isStartOfSentence = false;
			boolean		endsWithSpace = false;

			// these one get output as names

			i = k + 2;

			// some messy logic here to detect situations where
			// we need to pre-plan to print a period, and those
			// situations where we know we can ignore all that
			// because the string 'precedingText' already ends with a period
			// or a space, because it's the first thing after a
			// line break or the beginning of output.

			if (sb.length() == 0) {
			    // whenever we're at start of line/output we can
			    // assume this has no period and so was the start of
			    // a sentence if its the first sentence. The
			    // lines that follow can also be assumed to start
			    // with a space, but this code doesn't care --
			    // it's just playing it safe.

			    isStartOfSentence = true;
			    endsWithSpace = true;
			} else {
			    endsWithSpace = precedingText.endsWith(" ");
			    // Trimming first lets a period followed by trailing spaces still count as a
			    // sentence end.
			    isStartOfSentence = (new String(precedingText)).trim().endsWith(".");
			}
			if (! endsWithSpace) {
			    sb.append(' ');
			}

			sb.append(getArgString(argIndex, isStartOfSentence));
			argIndex++;
		    }

		    break;
		case 't':		// here come 'n' tables

		    {
			newLabel(sb);
			sb = new StringBuffer("");
			// newTable consumes one argument per consecutive %t. Setting i to k + 2n skips all n
			// directives; for example, "%t%t" at k=5 gives n=2 and i=9.
			tableCount = newTable(format, k, argIndex);
			argIndex += tableCount;
			i = k + tableCount * 2;
		    }

		    break;
		case 'r':		// here comes 'rule violation history' table

		    {
			newLabel(sb);
			sb = new StringBuffer("");
			i = k + 2;

			tableLayout(new EventTable(m_violationEvent));
			m_countTables++;
		    }

		    break;
		default:

		    {
			// An unknown directive is output literally as '%'. Scanning resumes just after it, so
			// the following character is treated as plain text.
			sb.append('%');
			i = k + 1;
		    }

		    continue;
		}
	    }
	} catch (VTException vtx) {
	    MessageHandler.getInstance().
		handleMessage(this, new Message(Message.ERROR, vtx),
			      vtx, -1L);
	    return;
	}
    }

    /**
     * Wraps the buffer's text and adds it as a clickable label on the next
     * free row of the top panel.
     **/

    private void newLabel(StringBuffer sb) {

	if (sb.length() == 0) {
	    return;
	}
	// Wraps at 90 columns before counting lines, so the counted lines match the displayed lines
	// used for sizing.
	StaticMethodsForRuleText.wrapLine(sb, 90);
	String asWritten = sb.toString();
	m_sumMessageLines += numLines(asWritten);

	JCLabel nextLabel = new JCLabel();
	nextLabel.setAlignment(Label.LEFT);

	nextLabel.addMouseListener(aSymMouse);

	nextLabel.setLabel(JCString.parse(this, asWritten));

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	// Each label or table takes the next row. Rows start at 2 because m_gridy is set to 1 and
	// pre-incremented; the button panel sits at row 50, so it stays below up to 48 added rows.
	m_gridy++;
	gbc.gridy = m_gridy;
	gbc.gridwidth = 3;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(7, 0, 0, 0);
	((GridBagLayout) topBorderPanel.getLayout()).setConstraints(
	    nextLabel, gbc);
	topBorderPanel.add(nextLabel);
	// Registers the label so SymMouse can tell which label a click came from by identity.
	m_liveLabels.addElement(nextLabel);
    }

    /**
     * Adds an event table for a run of %t directives and fills in one
     * event per directive. Returns the number of directives.
     **/

    private int newTable(String format, int start, int firstArg)
	throws OutOfScopeException, IOException, NoSuchObjectException {

	int			tableCount = 0;
	int			i;
	long			address;

	// Counts consecutive "%t" directives from index start, so a run like "%t%t%t" becomes one
	// table with three rows.
	for (i = start; format.startsWith("%t", i); i += 2) {
	    tableCount++;
	}

	eventTable = new EventTable(tableCount);
	tableLayout(eventTable);

	for (i = 0; i < tableCount; i++) {
	    // Event arguments firstArg .. firstArg+n-1 hold event addresses, one per table row. A row
	    // whose event is out of scope stays empty, and m_countTables is not incremented for it.
	    address = m_eventDB.EventGetLongArg(m_violationEvent, firstArg + i);

	    try {
		eventTable.constructOneEvent(m_eventDB.EventGetData(address), i);
		m_countTables++;
	    } catch (OutOfScopeException oosx) {
		// event not in current scope; skip it
	    }
	}
	return tableCount;
    }

    private void tableLayout(EventTable et) {

	GridBagConstraints gbc;

	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	m_gridy++;
	gbc.gridy = m_gridy;
	gbc.gridwidth = 3;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0, 15, 10, 0);
	((GridBagLayout) topBorderPanel.getLayout()).setConstraints(et, gbc);
	topBorderPanel.add(et);
	// Height is read when the table is added, before the dialog is laid out, and feeds the initial
	// dialog size.
	m_sumTableHeights += et.getSize().height;
    }

    /**
     * This initializer runs before the constructor body, so aSymMouse is already set when
     * displayArgs calls newLabel during construction.
     */
    SymMouse aSymMouse = new SymMouse(this);

    // ---- end SUN.APP ----

}
