/*
 * Main control window of a thread-tracing tool. The constructor builds an AWT form with state,
 * program, event-count and file labels, a RunningGraph, play and stop buttons, a speed slider, a
 * graph-interval choice and the menu bar. It then pushes saved settings into the ProgramModel and
 * its EventDB. setState is a small state machine that sets label text, enables or disables
 * controls and passes start, stop or invalid on to the current event window. The model reports
 * back through updateNow, setStarted and setStopped, while each button and menu item goes through
 * SymAction to an action method that opens a dialog, starts a run or replay with go(), or
 * terminates the program. Closing the window saves position, run type and log name, ends a live
 * program and exits the JVM, and an AutoLoader thread builds the heavier dialogs in the
 * background.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import symantec.itools.awt.BorderPanel;
import symantec.itools.awt.HorizontalSlider;

/**
 * Besides this instance, ViewHandler, the model and the dialogs reach the frame through
 * getInstance, so the public methods below are called from outside as well as from its own
 * listeners.
 */
public class ControlPanel extends FrameView implements ViewInterface,VCRInterface {
	
/**
 * Set by the constructor and returned by getInstance, so it stays null until the first
 * ControlPanel is built and then holds the most recently built one.
 */
private static ControlPanel m_instance;
   private GlobalState m_globalState;
   private Label m_timeCounter;
   private RunningGraph m_graph;
   private EventDB m_eventDB;
   /**
    * Last event number seen. updateNow copies it from eventData.m_eventNum and writes it to the
    * Events label when a session ends.
    */
   private long m_numEvents;
   private VTDatabase m_vtb;
   private ProgramModel m_programModel;
   private VTHelp m_vtHelp = VTHelp.getInstance();
   private AlarmDialog m_alarmDialog;
   /**
    * Guards the Run, Attach, Replay, Rules and Options actions: each returns at once if its slot
    * is marked in use, otherwise marks it before opening the dialog.
    */
   private Useage m_useage;
   /**
    * True until the first show(), which uses it to place the window at the saved coordinates only
    * once.
    */
   private boolean m_firstMove;
   /**
    * Set only by the Terminate menu action and cleared by runProgram, replay and attachProgram.
    * While it is true, an end-of-session event does not pop up the summary view.
    */
   private boolean m_userTerminated;
   
   /**
    * The order below matters: the generated layout must exist before the singletons are fetched,
    * setState needs m_viewHandler, and the saved settings need the model's EventDB.
    */
   public ControlPanel() {
      //{{INIT_CONTROLS
      setLayout(new GridBagLayout());
      setVisible(false);
      // Starts at 720 by 300 inside the frame insets. The GridBagLayout set above decides the
      // final child placement, so the setBounds calls on children below are replaced on the first
      // layout pass.
      setSize(insets().left + insets().right + 720,insets().top + insets().bottom + 300);
      programPanel = new Panel();
      GridBagLayout gridBagLayout1;
      gridBagLayout1 = new GridBagLayout();
      programPanel.setLayout(gridBagLayout1);
      programPanel.setBounds(insets().left + 25,insets().top + 0,665,46);
      GridBagConstraints gbc;
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.BOTH;
      // A 25-pixel left inset pushes the status block in from the frame edge. The weights on the
      // label columns that follow let the name columns take the extra width.
      gbc.insets = new Insets(0, 25, 0, 0);
      ((GridBagLayout)getLayout()).setConstraints(programPanel, gbc);
      add(programPanel);
      StateLabel = new Label("State:");
      StateLabel.setBounds(4,0,47,23);
      GridBagConstraints gbc1;
      gbc1 = new GridBagConstraints();
      gbc1.gridx = 0;
      gbc1.gridy = 0;
      gbc1.fill = GridBagConstraints.NONE;
      gbc1.anchor = GridBagConstraints.WEST;
      gbc1.insets = new Insets(0, 0, 0, 0);
      ((GridBagLayout)programPanel.getLayout()).setConstraints(StateLabel, gbc1);
      programPanel.add(StateLabel);
      State = new Label(" ");
      State.setBounds(55,0,109,23);
      GridBagConstraints gbc2;
      gbc2 = new GridBagConstraints();
      gbc2.gridx = 1;
      gbc2.gridy = 0;
      gbc2.weightx = 0.3;
      gbc2.anchor = GridBagConstraints.WEST;
      gbc2.fill = GridBagConstraints.BOTH;
      gbc2.insets = new Insets(0, 0, 0, 0);
      ((GridBagLayout)programPanel.getLayout()).setConstraints(State, gbc2);
      programPanel.add(State);
      programLabel = new Label("Program:");
      programLabel.setBounds(164,0,72,23);
      GridBagConstraints gbc3;
      gbc3 = new GridBagConstraints();
      gbc3.gridx = 2;
      gbc3.gridy = 0;
      gbc3.weighty = 1.0;
      gbc3.anchor = GridBagConstraints.WEST;
      gbc3.fill = GridBagConstraints.BOTH;
      gbc3.insets = new Insets(0, 0, 0, 0);
      ((GridBagLayout)programPanel.getLayout()).setConstraints(programLabel, gbc3);
      programPanel.add(programLabel);
      programNameLabel = new Label("                                   ");
      programNameLabel.setBounds(236,0,428,23);
      GridBagConstraints gbc4;
      gbc4 = new GridBagConstraints();
      gbc4.gridx = 3;
      gbc4.gridy = 0;
      gbc4.weightx = 1.0;
      gbc4.weighty = 1.0;
      gbc4.fill = GridBagConstraints.BOTH;
      gbc4.insets = new Insets(0, 0, 0, 0);
      ((GridBagLayout)programPanel.getLayout()).setConstraints(programNameLabel, gbc4);
      programPanel.add(programNameLabel);
      EventsLabel = new Label("Events:");
      EventsLabel.setBounds(0,23,55,23);
      GridBagConstraints gbc5;
      gbc5 = new GridBagConstraints();
      gbc5.gridx = 0;
      gbc5.gridy = 1;
      gbc5.anchor = GridBagConstraints.WEST;
      gbc5.fill = GridBagConstraints.NONE;
      gbc5.insets = new Insets(0, 0, 0, 0);
      ((GridBagLayout)programPanel.getLayout()).setConstraints(EventsLabel, gbc5);
      programPanel.add(EventsLabel);
      Events = new Label(" ");
      Events.setBounds(55,23,109,23);
      GridBagConstraints gbc6;
      gbc6 = new GridBagConstraints();
      gbc6.gridx = 1;
      gbc6.gridy = 1;
      gbc6.weightx = 0.3;
      gbc6.anchor = GridBagConstraints.WEST;
      gbc6.fill = GridBagConstraints.BOTH;
      gbc6.insets = new Insets(0, 0, 0, 0);
      ((GridBagLayout)programPanel.getLayout()).setConstraints(Events, gbc6);
      programPanel.add(Events);
      logFileLabel = new Label("Reading File:");
      GridBagConstraints gbc7;
      gbc7 = new GridBagConstraints();
      gbc7.gridx = 2;
      gbc7.gridy = 1;
      gbc7.weighty = 1.0;
      gbc7.fill = GridBagConstraints.BOTH;
      gbc7.insets = new Insets(0, 0, 0, 0);
      ((GridBagLayout)programPanel.getLayout()).setConstraints(logFileLabel, gbc7);
      programPanel.add(logFileLabel);
      logfileNameLabel = new Label("             ");
      logfileNameLabel.setBounds(236,23,428,23);
      GridBagConstraints gbc8;
      gbc8 = new GridBagConstraints();
      gbc8.gridx = 3;
      gbc8.gridy = 1;
      gbc8.weightx = 1.0;
      gbc8.weighty = 1.0;
      gbc8.fill = GridBagConstraints.BOTH;
      gbc8.insets = new Insets(0, 5, 0, 0);
      ((GridBagLayout)programPanel.getLayout()).setConstraints(logfileNameLabel, gbc8);
      programPanel.add(logfileNameLabel);
      borderPanel1 = new BorderPanel();
      // The bean setters declare PropertyVetoException; each is caught on its own so that one veto
      // leaves only that property at its default while the others still apply.
      try {
      borderPanel1.setBevelStyle(0);
      }
      catch (java.beans.PropertyVetoException e) {}
      try {
      borderPanel1.setIPadBottom(2);
      }
      catch (java.beans.PropertyVetoException e) {}
      try {
      borderPanel1.setIPadSides(2);
      }
      catch (java.beans.PropertyVetoException e) {}
      try {
      borderPanel1.setPaddingRight(0);
      }
      catch (java.beans.PropertyVetoException e) {}
      try {
      borderPanel1.setPaddingBottom(0);
      }
      catch (java.beans.PropertyVetoException e) {}
      try {
      borderPanel1.setPaddingTop(0);
      }
      catch (java.beans.PropertyVetoException e) {}
      try {
      borderPanel1.setPaddingLeft(0);
      }
      catch (java.beans.PropertyVetoException e) {}
      borderPanel1.setLayout(new BorderLayout(0,0));
      borderPanel1.setBounds(insets().left + 10,insets().top + 46,670,162);
      GridBagConstraints gbc9;
      gbc9 = new GridBagConstraints();
      gbc9.gridx = 0;
      gbc9.gridy = 1;
      gbc9.weightx = 1.0;
      gbc9.weighty = 1.0;
      gbc9.fill = GridBagConstraints.BOTH;
      gbc9.insets = new Insets(0, 10, 0, 10);
      ((GridBagLayout)getLayout()).setConstraints(borderPanel1, gbc9);
      add(borderPanel1);
      // Placeholder only: it is removed from borderPanel1 further down and replaced by the
      // RunningGraph.
      canvas1 = new Canvas();
      canvas1.setBounds(0,0,665,157);
      borderPanel1.add("Center", canvas1);
      buttonPanel = new Panel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,35,5));
      buttonPanel.setBounds(insets().left + 0,insets().top + 208,690,65);
      GridBagConstraints gbc10;
      gbc10 = new GridBagConstraints();
      gbc10.gridx = 0;
      gbc10.gridy = 2;
      gbc10.anchor = GridBagConstraints.WEST;
      gbc10.fill = GridBagConstraints.HORIZONTAL;
      gbc10.insets = new Insets(0, 0, 0, 0);
      ((GridBagLayout)getLayout()).setConstraints(buttonPanel, gbc10);
      add(buttonPanel);
      timePanel = new Panel();
      timePanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,5));
      timePanel.setBounds(10,7,40,52);
      buttonPanel.add(timePanel);
      timeLabel = new Label("Time:");
      timePanel.add(timeLabel);
      // The run of blank characters gives the label a wide preferred size, so FlowLayout reserves
      // room for formatted times before any event arrives.
      m_timeCounter = new Label("            ");
      GridBagConstraints gbc11;
      gbc11 = new GridBagConstraints();
      gbc11.gridx = 0;
      gbc11.gridy = 0;
      gbc11.weightx = 1.0;
      gbc11.anchor = GridBagConstraints.CENTER;
      gbc11.fill = GridBagConstraints.BOTH;
      timePanel.add(m_timeCounter);
      playButton = new VTImageButton();
      playButton.setBounds(204,29,6,6);
      buttonPanel.add(playButton);
      stopButton = new VTImageButton();
      stopButton.setBounds(215,29,6,6);
      buttonPanel.add(stopButton);
      sliderPanel = new Panel();
      sliderPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,5));
      sliderPanel.setBounds(226,7,161,50);
      buttonPanel.add(sliderPanel);
      slowLabel = new Label("slow", Label.RIGHT);
      slowLabel.setBounds(0,13,40,23);
      sliderPanel.add(slowLabel);
      speedSlider = new HorizontalSlider();
      try {
      speedSlider.setShowBorder(false);
      }
      catch (java.beans.PropertyVetoException e) {}
      try {
      // This starting value is overwritten later in the constructor by the saved Speed property,
      // or by 1 when none is saved.
      speedSlider.setValue(5);
      }
      catch (java.beans.PropertyVetoException e) {}
      speedSlider.setBounds(40,5,87,40);
      sliderPanel.add(speedSlider);
      fastLabel = new Label("fast");
      fastLabel.setBounds(127,13,34,23);
      sliderPanel.add(fastLabel);
      intervalPanel = new Panel();
      intervalPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,0));
      intervalPanel.setBounds(392,21,178,23);
      buttonPanel.add(intervalPanel);
      intervalLabel = new Label("graph interval", Label.RIGHT);
      intervalLabel.setBounds(5,0,88,23);
      intervalPanel.add(intervalLabel);
      // Five entries, OFF through 10 sec. The RunningGraph is added as this choice's item
      // listener, so changing the selection goes to the graph.
      intervalChoice = new Choice();
      intervalChoice.addItem("OFF");
      intervalChoice.addItem("0.01 sec");
      intervalChoice.addItem("0.1 sec");
      intervalChoice.addItem("1 sec");
      intervalChoice.addItem("10 sec");
      try {
      // Index 3 is "1 sec". select throws IllegalArgumentException only for an index outside 0 to
      // 4, which this list cannot hit.
      intervalChoice.select(3);
      }
      catch (IllegalArgumentException e1) {}
      intervalChoice.setBounds(98,1,75,21);
      intervalPanel.add(intervalChoice);
      setTitle("Visual Threads");
      mainMenuBar = new MenuBar();
      fileMenu = new Menu("File");
      miRun = new MenuItem("Run...");
      fileMenu.add(miRun);
      miAttach = new MenuItem("Attach...");
      fileMenu.add(miAttach);
      miReplay = new MenuItem("Play Trace File...");
      fileMenu.add(miReplay);
      fileMenu.addSeparator();
      miTerminate = new MenuItem("Terminate Program");
      fileMenu.add(miTerminate);
      miDebug = new MenuItem("Debug Program");
      fileMenu.add(miDebug);
      fileMenu.addSeparator();
      miCleanup = new MenuItem("Cleanup Files...");
      fileMenu.add(miCleanup);
      miExit = new MenuItem("Exit");
      fileMenu.add(miExit);
      mainMenuBar.add(fileMenu);
      View = new Menu("View");
      objectBrowserMenu = new MenuItem("Object Browser");
      View.add(objectBrowserMenu);
      miEventWindow = new MenuItem("Events");
      View.add(miEventWindow);
      MonitorMenu = new MenuItem("Monitor");
      View.add(MonitorMenu);
      summaryView = new MenuItem("Summary");
      View.add(summaryView);
      mainMenuBar.add(View);
      setupMenu = new Menu("Setup");
      miRuleSetup = new MenuItem("Rules...");
      setupMenu.add(miRuleSetup);
      miSourceDir = new MenuItem("Source Directories...");
      setupMenu.add(miSourceDir);
      statMenu = new MenuItem("Statistics...");
      setupMenu.add(statMenu);
      miOptions = new MenuItem("Options...");
      setupMenu.add(miOptions);
      mainMenuBar.add(setupMenu);
      helpMenu = new Menu("Help");
      mainMenuBar.setHelpMenu(helpMenu);
      miIntro = new MenuItem("Contents, Index, and Find");
      helpMenu.add(miIntro);
      miGettingStarted = new MenuItem("Getting Started");
      helpMenu.add(miGettingStarted);
      miBasicTasks = new MenuItem("Basic Tasks");
      helpMenu.add(miBasicTasks);
      miGlossary = new MenuItem("Glossary and Concepts");
      helpMenu.add(miGlossary);
      miAbout = new MenuItem("About Visual Threads");
      helpMenu.add(miAbout);
      mainMenuBar.add(helpMenu);
      setMenuBar(mainMenuBar);
      //}}

	//{{REGISTER_LISTENERS

	    addWindowListener( new SymWindow( this ) );
	    // A single SymAction serves every button, slider and menu item; it routes by comparing the
	    // event source with each field.
	    SymAction lSymAction = new SymAction();
	    miAbout.addActionListener(lSymAction);
	    miBasicTasks.addActionListener(lSymAction);
	    miGettingStarted.addActionListener(lSymAction);
	    miGlossary.addActionListener(lSymAction);
	    miIntro.addActionListener(lSymAction);
	    miCleanup.addActionListener(lSymAction);
	    miExit.addActionListener(lSymAction);
	    miRun.addActionListener(lSymAction);
	    miAttach.addActionListener(lSymAction);
	    miReplay.addActionListener(lSymAction);
	    miRuleSetup.addActionListener(lSymAction);
	    miEventWindow.addActionListener(lSymAction);
	    playButton.addActionListener(lSymAction);
	    stopButton.addActionListener(lSymAction);
	    speedSlider.addActionListener(lSymAction);
	    SymItem lSymItem = new SymItem();
	    miOptions.addActionListener(lSymAction);
	    miSourceDir.addActionListener(lSymAction);
	    objectBrowserMenu.addActionListener(lSymAction);
	    MonitorMenu.addActionListener(lSymAction);
	    summaryView.addActionListener(lSymAction);
	    miTerminate.addActionListener(lSymAction);
	    miDebug.addActionListener(lSymAction);
	    statMenu.addActionListener(lSymAction);
	//}}

	m_viewHandler = ViewHandler.getInstance();
	m_programModel = ProgramModel.getInstance();
	m_state = STATE_NONE;
	m_firstMove = true;
	m_globalState = GlobalState.getInstance();
	
	// A second construction shows an error dialog but still goes on and replaces m_instance, so
	// getInstance then returns the newer frame.
	if (m_instance!=null)
		ErrorDialog.show(this, "Programming Error: ControlPanel created multiple times.");
	m_instance = this;
	m_vtb = new VTDatabase();
	
	m_logfile = new LogFile();
	
	LogDialog lg = new LogDialog(this);
		
    // Util needs a component for image loading; if none is installed yet, the play button becomes
    // that component before the first getImage call.
    if (Util.m_mediaTrackerComponent == null)
        Util.m_mediaTrackerComponent = playButton;
    playButton.setImage(Util.getImage(Util.PLAY));
    if (Util.m_mediaTrackerComponent == null)
        Util.m_mediaTrackerComponent = stopButton;
    stopButton.setImage(Util.getImage(Util.PAUSE));

    m_numEvents = 0;
    // Swaps the placeholder canvas for the live graph inside the bevelled panel.
    borderPanel1.remove(canvas1);
    
    m_graph = new RunningGraph();
    borderPanel1.add("Center", m_graph);
	setBackground(ColorDatabase.getInstance().getBackground());
	setForeground(ColorDatabase.getInstance().getForeground());
	logFileLabel.setText("Reading File:");
	
	setFont(Util.getDefaultFont());
	StateLabel.setFont(Util.getBoldFont());
    programLabel.setFont(Util.getBoldFont());
    EventsLabel.setFont(Util.getBoldFont());
    logFileLabel.setFont(Util.getBoldFont());
	fileMenu.setFont(Util.getBoldFont());
	miRun.setFont(Util.getBoldFont());
	miAttach.setFont(Util.getBoldFont());
	miReplay.setFont(Util.getBoldFont());
	miDebug.setFont(Util.getBoldFont());
	miTerminate.setFont(Util.getBoldFont());
	miCleanup.setFont(Util.getBoldFont());
	miExit.setFont(Util.getBoldFont());
	timeLabel.setFont(Util.getBoldFont());
	View.setFont(Util.getBoldFont());
	miEventWindow.setFont(Util.getBoldFont());
	MonitorMenu.setFont(Util.getBoldFont());
	objectBrowserMenu.setFont(Util.getBoldFont());
	summaryView.setFont(Util.getBoldFont());
	setupMenu.setFont(Util.getBoldFont());
	miOptions.setFont(Util.getBoldFont());
	miRuleSetup.setFont(Util.getBoldFont());
	miSourceDir.setFont(Util.getBoldFont());
	statMenu.setFont(Util.getBoldFont());
	helpMenu.setFont(Util.getBoldFont());
	miIntro.setFont(Util.getBoldFont());
	miAbout.setFont(Util.getBoldFont());
	miBasicTasks.setFont(Util.getBoldFont());
	miGettingStarted.setFont(Util.getBoldFont());
	miGlossary.setFont(Util.getBoldFont());
	
	// Clears every status label and disables play, stop, Terminate and Debug, so nothing can start
	// until a session is loaded or a dialog starts one.
	setState(STATE_NONE);
	
	m_userTerminated = false;
	intervalChoice.addItemListener(m_graph); 
	
	// Speed
	
	int speed = m_globalState.m_savedState.getIntProperty("Speed", -1);
	// A missing Speed property reads as -1 and becomes speed 1. UpdateInterval is read in seconds
	// and handed to the model multiplied by 1000, so a saved 2 is passed as 2000.
	int updateInterval = m_globalState.m_savedState.getIntProperty("UpdateInterval", -1);
	if (speed== -1)
		speed = 1;
	m_programModel.setSpeed(speed);

	try {
		speedSlider.setValue(speed);
		}
	catch (PropertyVetoException pe) {}
	
	m_programModel.setUpdateTime(updateInterval*1000);
	
	//  EventDb stuff
	
	m_eventDB =   m_programModel.getEventDB();
	
	// The saved cache size is applied only when it is above 1000. A missing property (-1) or any
	// smaller value leaves the EventDB's own size.
	int cacheSize = m_globalState.m_savedState.getIntProperty("EventCacheSize", -1);
	
	if (cacheSize> 1000)
		m_eventDB.SetCacheSize(cacheSize);
	
	// Start with every event class enabled, then mask out the ones switched off
	int eventMask = 65535;
	
	// Worked example: with DoesTSE, DoesOnce, DoesKey and DoesLibc all false or missing, 65535
	// loses 0x40, 0x20, 0x4 and 0x1000 and becomes 61339 before ProcessEnableEvents receives it.
	if (!m_globalState.m_savedState.getBooleanProperty("DoesTSE", false))
			eventMask &= ~0x40;
		
	if (!m_globalState.m_savedState.getBooleanProperty("DoesOnce", false))
		eventMask &= ~0x20;
		
	if (!m_globalState.m_savedState.getBooleanProperty("DoesKey", false))
		eventMask &=  ~4;
		
	if (!m_globalState.m_savedState.getBooleanProperty("DoesLibc", false))
		eventMask &=  ~0x1000;
	
	
	
	// All three process settings share one try, so a VTException from enabling events skips the
	// call depth and disk buffer settings. A single NoOptions error is then reported.
	try {
		m_eventDB.ProcessEnableEvents(eventMask);
		
		int callDepth = GlobalState.getInstance().m_savedState.getIntProperty("CallDepth", -1);
		// A missing CallDepth defaults to 1 and a missing DiskSpace to 4; the EventDB receives the
		// values as they stand.
		if (callDepth == -1)
			callDepth = 1;
		
		m_eventDB.ProcessSetCollectedCalls(callDepth);
		
		int disk = m_globalState.m_savedState.getIntProperty("DiskSpace", -1);
		if (disk == -1)
			disk = 4;
		
		m_eventDB.ProcessSetDiskBufferSize(disk);
		
		
	}
	catch (VTException e) {
		MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR,"NoOptions"),e,-1L);
		}
	
	m_viewHandler.register(this);
	
	// Must follow the EventDB fetch, because it reads statistic names from m_eventDB.
	loadStatSettings();
	
	// Both flags are cleared first, so only a successful loadForReplay or loadForRun below can
	// leave one of them set.
	m_firstLoadReplay =  false;
	m_firstLoadRun =  false;
	
	// RunType is written when the window closes. A saved replay reopens the last trace file, and a
	// saved run sets up the last program image. Either way the frame ends up paused with a
	// first-load flag set, so Play starts the session afresh.
	m_runType = m_globalState.m_savedState.getIntProperty("RunType",STATE_NONE);
	
	if (m_runType == STATE_REPLAYING)
		loadForReplay();
	else
		if (m_runType == STATE_RUN_PROGRAM)
			loadForRun();
		
	m_isExiting = false;
		
		
	
		
	m_useage = new Useage();
	
	RuleSetupDialog lrsd = new RuleSetupDialog(this);
	
		
	// Auto-load classes on a separate thread.
	
	
	AutoLoader al = new AutoLoader(this);
	// Started last, so the dialogs it builds see a fully set-up frame; it runs at minimum priority
	// and first waits one second.
	al.start();

}

/**
 * Current session state, one of the STATE_ constants. Only setState should change it after
 * construction, because setState keeps the controls in step with it.
 */
private int m_state;
private LogFile m_logfile;
private static final String m_readLabel = "Reading File:";
private static final String m_writeLabel = "Writing File:";

/**
 * RunType is saved as the integer value of these constants and compared with them on the next
 * start, so renumbering them changes how saved settings are read back.
 */
public static final int STATE_NONE = 1;
public static final int STATE_REPLAYING = 2;
public static final int STATE_RUN_PROGRAM = 3;
public static final int STATE_PAUSED_REPLAY = 7;
public static final int STATE_PAUSED_RUN = 4;
public static final int STATE_EOF = 5;
public static final int STATE_TERMINATED = 6;

/**
 * STATE_REPLAYING after replay(), STATE_RUN_PROGRAM after runProgram() or attachProgram(),
 * otherwise what the RunType property held. updateNow uses it to choose which first-load flag to
 * set at the end of a session.
 */
private int m_runType = STATE_NONE;
/**
 * True when a session has been loaded from saved settings or has just ended. The play button then
 * restarts it through the run or replay dialog instead of resuming the model.
 */
private boolean m_firstLoadReplay;
private boolean m_firstLoadRun;
/**
 * Set just before shutdown terminates the program, so the end notification that follows is ignored
 * instead of changing state or opening the summary.
 */
private boolean m_isExiting;
private ViewHandler m_viewHandler;
private RunDialog m_runDialog;
private AttachDialog m_attachDialog;

private  ReplayDialog m_replayDialog;

/**
 * Built lazily by getProgramFileDialog and getLogFileDialog, either on first use or by the
 * AutoLoader.
 */
private java.awt.FileDialog m_programOpenFileDialog;
private java.awt.FileDialog m_logOpenFileDialog;
private ObjectBrowser m_browser;
private SummaryView m_summary;
private CleanupDialog m_cleanupDialog;

public int getState() {
	return m_state; }

/**
 * Reads the status label itself, so it returns "" in STATE_NONE and the text chosen by setState
 * otherwise.
 */
public String getStateString() {
	return State.getText(); }

public boolean isReadyToReplayOrRun() {
	return 		m_firstLoadReplay || m_firstLoadRun; }

public int getRunType() {
	return m_runType; }

public void setWritingFile(String fileName) {
	logfileNameLabel.setText(fileName);
	logFileLabel.setText(m_writeLabel);
}

public void setWritingFileEnable(boolean enable) {
	logfileNameLabel.setEnabled(enable);
	logFileLabel.setEnabled(enable);
}

/**
 * Returns false while a program runs, or while it is paused after really being started. Example:
 * right after loadForRun the state is STATE_PAUSED_RUN with m_firstLoadRun true, so this returns
 * true.
 */
public boolean isNotRunning() {
	if (m_state == STATE_RUN_PROGRAM ||
		(m_state == STATE_PAUSED_RUN && !m_firstLoadRun))
		return false;
	return true;
}

/**
 * A missing ReplayFile property leaves everything untouched. A LogFileException is ignored and
 * loading goes on; any other VTException returns before labels or state change.
 */
public void loadForReplay() {
	String logFile = m_globalState.m_savedState.getProperty("ReplayFile");	
	if (logFile == null)
		return;
	
	try {
		m_eventDB.FileOpen(logFile);
		}
	catch (LogFileException e)  {  }
	catch (VTException e) {
		return;
		}
	logfileNameLabel.setText(logFile);
	logFileLabel.setText(m_readLabel);
	m_firstLoadReplay = true;
	// Paused, with m_firstLoadReplay set, so the play button sends the replay through ReplayDialog
	// instead of calling go().
	setState(STATE_PAUSED_REPLAY);
}


/**
 * Mirrors loadForReplay for a program image: a NoSymbolException is ignored, any other VTException
 * aborts, and a saved LogFile name is handed to m_logfile before the frame pauses with
 * m_firstLoadRun set.
 */
public void  loadForRun()	 {
	String imageFile = m_globalState.m_savedState.getProperty("RunFile");
	if (imageFile == null)
		return;
	
	try {
		m_eventDB.ProcessSetImage(imageFile);
		}
	catch (NoSymbolException e)  {  }
	catch (VTException e) {
		return;
		}
	
	String logFile = m_globalState.m_savedState.getProperty("LogFile");
	if (logFile != null)
		m_logfile.setFilename(logFile);
	
	// The run dialogs' Cancel restores the program the model holds.
	m_programModel.setProgramFile(imageFile);
	programNameLabel.setText(imageFile);
	// Only the caption is switched to the writing label; the file name label keeps its text until
	// setState shows an open log.
	logFileLabel.setText(m_writeLabel);
	m_firstLoadRun = true;
	setState(STATE_PAUSED_RUN);
}

/**
 * Statistic names map to saved properties with spaces turned into underscores. For a name "A B",
 * the property "A_B" picks the option and "A_B_INTRVL" the interval. A null or empty name list
 * returns early, and a VTException on one name is reported while the loop goes on.
 */
private void loadStatSettings() {
	String[] names;
	try {
		
		names = m_eventDB.ObjectGetStatisticNames(0, 0);
		}
		
	catch (BadValueException e) {
		names = null;
	}
	
	if (names == null || names.length == 0) {
		Debug.out.println("names.length == 0");
		return;
		}
	for (int i=0; i < names.length; i++)
		try {
			// Property keys use underscores in place of spaces
			String sName = names[i].replace(' ','_');
			
			Debug.out.println("Checking " + sName);
			
			String savedSetting = m_globalState.m_savedState.getProperty(sName);
				if (savedSetting!=null) {
					// Any value that begins with "true" sets option 1; any other saved value, such
					// as "false", sets 0. A missing property leaves the option alone.
					if (savedSetting.startsWith("true"))
						m_eventDB.ObjectSetStatisticOptions(0, names[i], 1);
					else
						m_eventDB.ObjectSetStatisticOptions(0, names[i], 0);
					}
			
			String intName = sName + "_INTRVL";
			int interval = m_globalState.m_savedState.getIntProperty(intName, -1);
			// -1 marks a missing interval property, so a saved interval of -1 cannot be applied.
			if (interval != -1) {
				Debug.out.println("Found Interval");
				m_eventDB.ObjectSetStatisticInterval(names[i], interval);
				}
			}
			
		catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR,e));
			}
	}
		

	
		

/**
 * Receives event notifications. EVENT_EOF and EVENT_PROCESS_TERMINATED end the session;
 * EVENT_VALID is a normal event whose mask bits select the extra actions. Any other mode only
 * updates the time counter and the graph.
 */
public void updateNow(int newMask, EventData eventData, int mode) {
	// The end cases return early, while EVENT_VALID and any unlisted mode go on to the time
	// counter and graph update after the switch. Those steps dereference eventData, so they need
	// it non-null.
	switch (mode) {
		case ProgramModel.EVENT_EOF:
		case ProgramModel.EVENT_PROCESS_TERMINATED:
			Debug.out.println("End of File");
			// During shutdown the end notification is dropped, so no state change or summary
			// window appears while the frame is being disposed.
			if (m_isExiting)
				return;
			
			if (mode == ProgramModel.EVENT_EOF) {
				setState(STATE_EOF);
				}
			else if (mode == ProgramModel.EVENT_PROCESS_TERMINATED)
				setState(STATE_TERMINATED);
			
			// End events may carry no data. In that case the graph is not updated and the Events
			// label repeats the last counted number.
			if (eventData != null) {
				m_numEvents = eventData.m_eventNum;
				m_graph.updateNow(newMask, eventData,mode);
				}

			
			Events.setText(Long.toString(m_numEvents));
			if (!m_userTerminated) {
				if (m_summary == null)
					m_summary = new SummaryView(this);
				
				m_summary.setVisible(true);
				}
				// This step does not depend on m_userTerminated. Every end sets the first-load
				// flag matching m_runType, so the next Play restarts through a dialog.
				if (m_runType == STATE_REPLAYING)
					m_firstLoadReplay = true;
				else
					m_firstLoadRun = true;
		
			return;
 		
		case ProgramModel.EVENT_VALID:
				// For EVENT_VALID, eventData must be non-null; it is dereferenced here and again
				// after the switch.
				Events.setText(Long.toString(eventData.m_eventNum));
				// Kept in m_numEvents so that an end event with no data can still show the final
				// count.
				m_numEvents = eventData.m_eventNum;
				
				// A violated-rule value of 0 means no rule fired, so only the generic mask
				// handling below runs.
				if (eventData.m_violatedRule != 0) {
					RuleSetupDialog rsd = RuleSetupDialog.getInstance();
					
					// The rule number is used directly as a position in the rule list. A null
					// entry is handled below, but a number past the end of the list makes
					// elementAt throw.
					Rule r = (Rule) rsd.getRules().elementAt(eventData.m_violatedRule);
					
					if (r==null) {
						Debug.out.println("ControlPanel:updateNow cannot find a rule defintion which matches m_violatedRule.");
						// Returning here also skips the time counter and graph update for this
						// event.
						return;
						}
					// Mask bits 1, 2 and 4 are exclusive in that order. An alarm (1) takes
					// precedence over starting (2) or stopping (4) logging. The alarm also stops
					// the program model, before it shows, so that its OK or Debug resumes it.
					if ((newMask & 1)!=0) {
						m_alarmDialog = new AlarmDialog(this,false,eventData,r);
						m_programModel.stop();
						m_alarmDialog.show();
						}
					else if ((newMask & 2)!=0) {
						// Log switching applies only to a live program; in either replay state the
						// start and stop bits are ignored.
						if (m_state!= STATE_REPLAYING && m_state != STATE_PAUSED_REPLAY) {
							switch (m_logfile.getState()) {
								// NOT_VERIFIED and NOT_OPEN open the log file before enabling
								// logging. OPEN_OFF already has a name, so logging is only
								// re-enabled. Other states are left alone.
								case LogFile.NOT_VERIFIED:
								case LogFile.NOT_OPEN:
									// The file is opened before logging is enabled, and the labels
									// change only if both calls succeed. If openFile throws,
									// logging is not enabled and the labels stay as they were.
									try {
										m_logfile.openFile();
										m_logfile.setLogging(true);
										this.setWritingFile(m_logfile.getFilename());
										this.setWritingFileEnable(true);
										}
									catch (VTException e) {
										MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR,e));
										}
									break;
								case LogFile.OPEN_OFF:
										// Log file name is already set
										setWritingFileEnable(true);
										m_logfile.setLogging(true);
									break;
								
								default:
									break;
				        		}
							}
						}
					else if ((newMask & 4)!=0) {
						// Only OPEN_ON is turned off, by greying the file labels and then
						// disabling logging; every other log state is left as it is.
						if (m_state!= STATE_REPLAYING && m_state != STATE_PAUSED_REPLAY) {
							switch (m_logfile.getState()) {
								case LogFile.OPEN_ON:
									this.setWritingFileEnable(false);
									m_logfile.setLogging(false);
								default:
									break;
								}
							}
						}
					}
				// A zero mask means a plain event, so the checks below are skipped and only the
				// clock and graph change.
				if (newMask != 0) {
				
				// End if rule violation (if any)
				
				if ((newMask & 0x10)!=0) {
					try {
						// String argument 2 becomes the program image: it is shown, stored in the
						// model and saved as ImageName, with a null saved as "". Any exception on
						// this path is reported rather than ending the update.
						String image = m_eventDB.EventGetStringArg(eventData,2);
						programNameLabel.setText(image);
						m_programModel.setProgramFile(image);
						m_globalState.m_savedState.put("ImageName",image != null ? image : "");
						
						Debug.out.println("Image name " + image);
						}
					catch (Exception e) {
						MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR,e));
						}
					}	
				
				// The 0x40 and 0x20 bits only raise warnings, using the message keys OutOfMemory
				// and TimeMapAlert.
				if ((newMask & 0x40)!=0) {
					MessageHandler.getInstance().handleMessage(this, new Message(Message.WARNING,"OutOfMemory"));
					}
				if ((newMask & 0x20)!=0){
					MessageHandler.getInstance().handleMessage(this, new Message(Message.WARNING,"TimeMapAlert"));
					}
				
				if ((newMask & 0x80)!=0) {
					// The object is found by its id and type in the local VTDatabase. If it is not
					// there, the rename from argument 2 is skipped without a message.
					BaseData o = m_vtb.lookupObject(eventData.m_object,eventData.m_objectType);
					if (o != null)
						try {
							o.setName(m_eventDB.EventGetStringArg(eventData,2));
							}
						catch (VTException e) {
							MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR,e));
							
							}
					}
				// Argument 1 names the image. If reading it fails, the dialog is shown with ""
				// instead. Once show returns, the program label is refreshed from the model's
				// program file.
				if ((newMask & 8) != 0) {
					ImageMissingDialog imd = new ImageMissingDialog(this,true);
					String image = "";
					try {
						image = m_eventDB.EventGetStringArg(eventData,1);
						Debug.out.println("Image not found " + image);
						}
					catch(Exception e) {}
					imd.setImageName(image);
					imd.show();
					programNameLabel.setText(m_programModel.getProgramFile());
					}
				}
		   
		
		// Time is formatted with 4 passed to Util.formatTime. invalidate and validate make the
		// label lay out again when the text gets wider.
		m_timeCounter.setText(Util.formatTime(eventData.m_time,4));
		m_timeCounter.invalidate();
		m_timeCounter.validate();
		
		m_graph.updateNow(newMask, eventData,mode);
	}
}

/**
 * Dropping the reference stops setStarted and terminateProgram from calling remove on a dialog
 * that is already gone.
 */
public void clearAlarmDialog() {
	m_alarmDialog = null;
}

/**
 * Refreshes the summary only if one exists; nothing is created here.
 */
public void updateSummaryView() {
	if (m_summary!= null)
		m_summary.update_Action(null);
}

/**
 * After this, the next Summary action or end of session builds a new SummaryView.
 */
public void clearSummaryView() {
	m_summary = null;
	
}

public void clearBrowser() {
	m_browser = null;
}

/**
 * Returns to STATE_NONE and clears both first-load flags, so Play stays disabled until a new
 * session is loaded or started.
 */
public void reset() {
	setState(STATE_NONE);
	
	m_graph.reset();
	m_firstLoadReplay = false;
	m_firstLoadRun = false;
}

public Window getWindowComponent() { return this; }
public long getNumEvents() { return m_numEvents; }


/**
 * A running program is terminated first only when it was really started; a just-loaded one is
 * reused. The state is set before go(), so the controls are already in running mode when the first
 * events arrive.
 */
public void runProgram() {
	
	if (m_state == STATE_RUN_PROGRAM && !m_firstLoadRun)
		terminateProgram();
	
	m_userTerminated = false;
	m_firstLoadRun = false;
	m_firstLoadReplay = false;
	
	m_runType = STATE_RUN_PROGRAM;
	setState(STATE_RUN_PROGRAM);
	m_programModel.go();
	
}

/**
 * Only a running program is terminated; one paused in STATE_PAUSED_RUN is left as it is when the
 * replay starts.
 */
public void replay() {
	
	if (m_state == STATE_RUN_PROGRAM)
		terminateProgram();
	
	m_userTerminated = false;
	m_firstLoadRun = false;
	m_firstLoadReplay = false;
	m_runType = STATE_REPLAYING;
	setState(STATE_REPLAYING);
	m_programModel.go();
	
}

/**
 * Called when the model starts. Any open alarm is removed, and each paused state moves to its
 * running counterpart while other states stay. The summary, if present, gets a null update.
 */
public void setStarted() {
	if (m_alarmDialog != null)
		m_alarmDialog.remove();
	if (m_state == STATE_PAUSED_RUN)
		setState(STATE_RUN_PROGRAM);
	else if (m_state == STATE_PAUSED_REPLAY)
		setState(STATE_REPLAYING);
	
	if (m_summary!=null)
		m_summary.updateNow(0,null,0);
}

/**
 * Reverse of setStarted: each running state moves to its paused counterpart. STATE_EOF and
 * STATE_TERMINATED are left alone.
 */
public void setStopped() {
	if (m_state == STATE_RUN_PROGRAM)
		setState(STATE_PAUSED_RUN);
	else
		if (m_state == STATE_REPLAYING)
			setState(STATE_PAUSED_REPLAY);
	
	if (m_summary!=null)
		m_summary.updateNow(0,null,0);
}

/**
 * Only the two buttons change; the status labels and menus keep what the last setState gave them.
 */
public void setInvalid() {
	stopButton.setEnabled(false);
	playButton.setEnabled(true);
}

/**
 * Same sequence as runProgram, except that a running program is terminated even if it was only
 * just loaded.
 */
public void attachProgram() {
	if (m_state == STATE_RUN_PROGRAM)
		terminateProgram();
	m_userTerminated = false;
	m_firstLoadRun = false;
	m_firstLoadReplay = false;
	m_runType = STATE_RUN_PROGRAM;
	setState(STATE_RUN_PROGRAM);
	m_programModel.go();
	
}

/**
 * Each branch returns after setting only the controls it lists, so anything not named keeps its
 * previous setting. For example, the two paused states leave the speed slider enabled. Unlisted
 * state values only store m_state.
 */
public void setState(int state) {
	
	int oldState = m_state;
	m_state = state;
	
	EventWindow evw = m_viewHandler.getCurrentEventWindow();

	// Menus such as Run and Replay are not touched here, so they keep whatever the previous state
	// gave them.
	if (m_state == STATE_NONE) {
		State.setText("");
		Events.setText("");
		programNameLabel.setText("");
		logfileNameLabel.setText("");
		miTerminate.setEnabled(false);
		miDebug.setEnabled(false);
		stopButton.setEnabled(false);
		playButton.setEnabled(false);
		if (evw != null)
			evw.setInvalid();
		return;
		}
	
	if (m_state == STATE_REPLAYING) {
		State.setText("Playing");
		// The file and program names are read from the model, so they must be set there before the
		// replay state is entered.
		logfileNameLabel.setText(m_programModel.getLogFile());
		logFileLabel.setText(m_readLabel);
		programNameLabel.setText(m_programModel.getProgramFile());
		speedSlider.setEnabled(true);
		fastLabel.setEnabled(true);
		slowLabel.setEnabled(true);
		stopButton.setEnabled(true);
		playButton.setEnabled(false);
		miRun.setEnabled(false);
		miAttach.setEnabled(false);
		miTerminate.setEnabled(false);
		miReplay.setEnabled(false);
		miDebug.setEnabled(false);
		if (evw != null)
			evw.setStarted();
		return;
		}
	if (m_state == STATE_RUN_PROGRAM) {
		State.setText("Running");
		
		// The log file name is shown only in log states OPEN_ON and OPEN_OFF. Otherwise the last
		// shown name stays.
		if (m_logfile.getState() == LogFile.OPEN_ON ||
			 m_logfile.getState() == LogFile.OPEN_OFF)
			logfileNameLabel.setText(m_logfile.getFilename());
		programNameLabel.setText(m_programModel.getProgramFile());
		logFileLabel.setText(m_writeLabel);
		speedSlider.setEnabled(true);
		fastLabel.setEnabled(true);
		slowLabel.setEnabled(true);
		stopButton.setEnabled(true);
		playButton.setEnabled(false);
		miRun.setEnabled(false);
		miAttach.setEnabled(false);
		miReplay.setEnabled(false);
		miTerminate.setEnabled(true);
		miDebug.setEnabled(true);
		
		if (evw != null)
			evw.setStarted();
		return;
		}
	if (m_state == STATE_PAUSED_REPLAY) {
		
		State.setText("Paused");
		
		stopButton.setEnabled(false);
		
		playButton.setEnabled(true);
		miRun.setEnabled(true);
		miAttach.setEnabled(true);
		miReplay.setEnabled(true);
		miTerminate.setEnabled(false);
		miDebug.setEnabled(false);
		if (evw != null)
			evw.setStopped();
		return;
		}
	if (m_state == STATE_PAUSED_RUN) {
		
		State.setText("Paused");
		
		stopButton.setEnabled(false);
		
		playButton.setEnabled(true);
		miRun.setEnabled(true);
		miAttach.setEnabled(true);
		miReplay.setEnabled(true);
		// Terminate and Debug are offered only when a program was really started. A session that
		// was only restored from settings has no process to end or debug.
		if (!m_firstLoadRun) {
			miDebug.setEnabled(true);
			miTerminate.setEnabled(true); }
		else {
			miDebug.setEnabled(false);
			miTerminate.setEnabled(false);
			}
		if (evw != null)
			evw.setStopped();
		return;
		}
	// Example: terminateProgram sets STATE_TERMINATED, and when the model then reports EOF the
	// text stays "Terminated" instead of turning into "Completed".
	if (m_state == STATE_EOF) {
		if ((oldState == STATE_TERMINATED))
			State.setText("Terminated");
		else
			State.setText("Completed");
		stopButton.setEnabled(false);
		playButton.setEnabled(false);
		miRun.setEnabled(true);
		miAttach.setEnabled(true);
		miTerminate.setEnabled(false);
		miReplay.setEnabled(true);
		miDebug.setEnabled(false);
		
		RuleSetupDialog rsd = RuleSetupDialog.getInstance();
		// Rule suppressions last for one session and are cleared whenever one completes or is
		// terminated.
		rsd.resetSuppressedRules();
		
		if (evw != null)
			evw.setInvalid();
		return;
		}
	
	if (m_state == STATE_TERMINATED) {
		State.setText("Terminated");
		stopButton.setEnabled(false);
		playButton.setEnabled(true);
		miRun.setEnabled(true);
		miAttach.setEnabled(true);
		miTerminate.setEnabled(false);
		miReplay.setEnabled(true);
		miDebug.setEnabled(false);
		
		RuleSetupDialog rsd = RuleSetupDialog.getInstance();
		rsd.resetSuppressedRules();
		
		if (evw != null)
			evw.setInvalid();
		return;
		}
	}

	
	
	/**
	 * Returns null before the first construction, so callers that run early must check for null.
	 */
	public static ControlPanel getInstance() {
		return m_instance;
		}
	

	




	/**
	 * Runs the full no-argument construction first, so the title given here replaces the one set
	 * there.
	 */
	public ControlPanel(String title) {
		this();
		setTitle(title);
	}


	public synchronized void show() {
		
		if (m_firstMove) {
		
			int x =  m_globalState.m_savedState.getIntProperty("CPCoordX", -1);
			int y =  m_globalState.m_savedState.getIntProperty("CPCoordY", -1);
			
			// Keep the window at least at (100, 100)
			if (x<100)
				x = 100;
			// Example: saved coordinates (40, 250) give (100, 250), and missing ones (-1, -1) give
			// (100, 100).
			if (y<100)
				y = 100;
			
			
			setLocation(x,y);
			m_firstMove = false;
		}
		// The stored position is applied before the superclass shows the frame, so the window
		// appears already in place.
		super.show();
		setLocationReference(this);
	}
	
	public static void main(String[] args) {
		new ControlPanel().show();
	}
	
	//{{DECLARE_MENUS
	MenuBar mainMenuBar;
	Menu fileMenu;
	MenuItem miRun;
	MenuItem miAttach;
	MenuItem miReplay;
	MenuItem miTerminate;
	MenuItem miDebug;
	MenuItem miCleanup;
	MenuItem miExit;
	Menu View;
	MenuItem objectBrowserMenu;
	MenuItem miEventWindow;
	MenuItem MonitorMenu;
	MenuItem summaryView;
	Menu setupMenu;
	MenuItem miRuleSetup;
	MenuItem miSourceDir;
	MenuItem statMenu;
	MenuItem miOptions;
	Menu helpMenu;
	MenuItem miIntro;
	MenuItem miBasicTasks;
	MenuItem miGettingStarted;
	MenuItem miGlossary;
	MenuItem miAbout;
	//}}
	//{{DECLARE_PANELS
	Panel programPanel;
	Label StateLabel;
	Label State;
	Label programLabel;
	Label programNameLabel;
	Label EventsLabel;
	Label Events;
	Label logFileLabel;
	Label logfileNameLabel;
	Label timeLabel;
	BorderPanel borderPanel1;
	Canvas canvas1;
	Panel buttonPanel;
	Canvas timeDummyCanvas;
	VTImageButton playButton;
	VTImageButton stopButton;
	Panel sliderPanel;
	Label slowLabel;
	HorizontalSlider speedSlider;
	Label fastLabel;
	Panel intervalPanel;
	Label intervalLabel;
	Choice intervalChoice;
	Panel timePanel;
	//}}
	public FileDialog getProgramFileDialog() {
		// Created once and reused, so the last chosen directory and file stay in the dialog
		// between uses.
		if (m_programOpenFileDialog == null) {
			m_programOpenFileDialog = new FileDialog(this);
			m_programOpenFileDialog.setFont(Util.getDefaultFont());
			m_programOpenFileDialog.setTitle("Program to Run");
			}
		return m_programOpenFileDialog;
	}
	
	public FileDialog getLogFileDialog() {
		if (m_logOpenFileDialog == null) {
			m_logOpenFileDialog = new FileDialog(this);
			m_logOpenFileDialog.setFont(Util.getDefaultFont());
			m_logOpenFileDialog.setTitle("Trace File");
			// The filename filter limits the listing to names ending in .trc.
			m_logOpenFileDialog.setFilenameFilter(new FilenameFilterBySuffix(".trc"));
			}
		return m_logOpenFileDialog;
	}
	
	static class SymWindow extends WindowAdapter
	   {
	      private ControlPanel owner;
	      /**
	       * Only closes coming from the owning frame are passed on to the shutdown routine.
	       */
	      public void windowClosing(WindowEvent e)
	      {
	         if (e.getSource() == owner) 
	            owner.ControlPanel_WindowClosing(e);
	      }
	      SymWindow(ControlPanel adaptee)
	      { 
	         owner = adaptee;
	      }
	   }
	   /**
	    * Also called with a null event by the Exit action, so the event is never read. Settings
	    * are stored before terminateProgram and saveState, so they are included in what is written
	    * out.
	    */
	   void ControlPanel_WindowClosing(WindowEvent event)
	   {
	      	Rectangle cpBounds = getBounds();
	      	cpBounds.width -= getInsets().left + getInsets().right;
	      	cpBounds.height -= getInsets().top + getInsets().bottom;
	      	m_globalState.m_savedState.put("CPCoordX",Integer.toString(cpBounds.x));
	      	m_globalState.m_savedState.put("CPCoordY",Integer.toString(cpBounds.y));
	      	
			
	      	m_globalState.m_savedState.put("RunType",Integer.toString(m_runType));
	      	
		    String name = m_logfile.getFilename();
		    
	      	m_globalState.m_savedState.put("LogFile",name != null ? name : "");
	      	
			// Must be set before terminateProgram, so that the end notification it causes is
			// ignored by updateNow.
			m_isExiting = true;
			
			if (m_state == STATE_RUN_PROGRAM || m_state == STATE_PAUSED_RUN)
				terminateProgram();
			
			
			
			// Written only after every put above, so position, run type and log name are all
			// saved.
			m_globalState.m_savedState.saveState();
			
			RuleSetupDialog.getInstance().saveDefaultRuleFile();
			
			VTHelp.getInstance().shutDown();
			
			setVisible(false);


			dispose();
			
			
			
			
			// Ends the whole JVM, including the AutoLoader thread if it is still sleeping or
			// building dialogs.
			System.exit(0);
	      

	   }
	   class SymItem implements ItemListener
	   {
	      public void itemStateChanged(ItemEvent event)
	      {
	         Object object = event.getSource();
	         
	      }
	   }
	   
	   class SymAction implements ActionListener
	   {
	      /**
	       * Compares the source with each field in turn and calls the first match; a source not
	       * listed is ignored.
	       */
	      public void actionPerformed(ActionEvent event)
	      {
	         Object object = event.getSource();
	         if (object == miAbout)
	            miAbout_Action(event);
	         else if (object == miExit)
	            miExit_Action(event);
	         else if (object == miCleanup)
	            miCleanup_Action(event);
	         else if (object == miRun)
	            miRun_Action(event);
	         else if (object == miAttach)
	            miAttach_Action(event);
	         else if (object == miReplay)
	            miReplay_Action(event);
	         else if (object == miRuleSetup)
	            miRuleSetup_Action(event);
	         else if (object == miEventWindow)
	            miEventWindow_Action(event);
	         else if (object == playButton)
	            playButton_actionPerformed(event);
	         else if (object == stopButton)
	            stopButton_actionPerformed(event);
	         else if (object == speedSlider)
	            speedSlider_actionPerformed(event);
	         else if (object == miOptions)
	            miOptions_Action(event);
	         else if (object == miSourceDir)
	            miSourceDir_Action(event);
	         else if (object == objectBrowserMenu)
	            objectBrowser_Action(event);
	         else if (object == MonitorMenu)
	            Monitor_Action(event);
	         else if (object == summaryView)
	            Summary_Action(event);
	         else if (object == miTerminate)
	            terminate_Action(event);
	         else if (object == miIntro)
	            intro_Action(event);
	         else if (object == miDebug)
	            debugMenu_Action(event);
	         else if (object == statMenu)
	            statMenu_Action(event);
	         else if (object == miBasicTasks)
	            miBasicTasks_Action(event);
	         else if (object == miGettingStarted)
	            miGettingStarted_Action(event);
	         else if (object == miGlossary)
	            miGlossary_Action(event);
	      }
	   }
	   void miAbout_Action(ActionEvent event)
	   {
	      AboutDialog ad = new AboutDialog(this,true);
	      ad.show();
	      
	   }
	   void intro_Action(ActionEvent event) {
	      // The numbered display calls in the help actions pass fixed topic identifiers to the
	      // same help object.
	      m_vtHelp.display(VTHelp.HELP_CONTENTS);
	   }
	   
	   void miBasicTasks_Action(ActionEvent event) {
		   m_vtHelp.display(3L);
		}
	   
	   void miGettingStarted_Action(ActionEvent event) {
		   m_vtHelp.display(1L);
		}
	   void miGlossary_Action(ActionEvent event) {
		   m_vtHelp.display(24L);
		}
	   
	   void miExit_Action(ActionEvent event)
	   {
	      boolean doExit = true;
	      
	      // Confirmation is asked only while a program runs. A paused program closes without
	      // asking, but the shutdown routine still terminates it.
	      if (m_state == STATE_RUN_PROGRAM) {
	      	YesNoDialog ynd = new YesNoDialog(this, "Really Exit?",null,
	                                      "Exiting will terminate your program. Exit anyway?",null,null,null,null, 19L);
	      	ynd.setVisible(true);
	      	doExit = ynd.getAnswer();
	      	ynd.dispose();
	      }
	      if (doExit)
	      	ControlPanel_WindowClosing(null);
	   }
	   
	   void miCleanup_Action(ActionEvent event)
	   {
	      if (m_cleanupDialog == null)
	      	m_cleanupDialog = new CleanupDialog(this);
	      m_cleanupDialog.show();
	   }
	   
	   void miRun_Action(ActionEvent event)
	   {
			// Return if already in use.
		if (m_useage.inUse(Useage.RUN_DIALOG)) return;
			// m_showAtomResults is cleared before the dialog is shown and checked after show
			// returns. showAtomResultsLater sets it together with the image, arguments and command
			// that showAtomResultsNow uses.
			m_useage.setInUse(Useage.RUN_DIALOG);
			m_showAtomResults = false;
			if (m_runDialog == null)
	      		m_runDialog = new RunDialog(this);
	    
	    m_runDialog.show();
	    				if (m_showAtomResults)
								showAtomResultsNow();
	   }
	   
	   void miAttach_Action(ActionEvent event)
	   {
	   	// Return if already in use.
		if (m_useage.inUse(Useage.ATTACH_DIALOG)) return;
		// The Attach and Replay actions follow the same pattern: return if the slot is in use,
		// otherwise mark it and reuse or build the dialog.
		m_useage.setInUse(Useage.ATTACH_DIALOG);
	   	
		if (m_attachDialog == null)
	      		m_attachDialog = new AttachDialog(this);
	    m_attachDialog.show();  
	   }
	   
	   void miReplay_Action(ActionEvent event)
	   {
	     
	   	// Return if already in use.
		if (m_useage.inUse(Useage.REPLAY_DIALOG)) return;
		m_useage.setInUse(Useage.REPLAY_DIALOG);
	   	
		if (m_replayDialog == null)
	      		m_replayDialog = new ReplayDialog(this);
	    m_replayDialog.show();  
	   }
	   
	   
	   void miRuleSetup_Action(ActionEvent event)
	   {
	      // Return if already in use.
		
	    if (m_useage.inUse(Useage.EDIT_RULES)) return;

	    // The rule dialog is a singleton, so only the use mark stops it from being opened twice.
	    m_useage.setInUse(Useage.EDIT_RULES);
	    
	    RuleSetupDialog rsd = RuleSetupDialog.getInstance();
	    
	    rsd.show();
	   }
	   
	   void miEventWindow_Action(ActionEvent event)
	   {
	      // Reuses the event window the ViewHandler reports as current, and builds a new one only
	      // when there is none.
	      FrameView f = m_viewHandler.getCurrentEventWindow();
	      if (f==null)
	      	f = new EventWindow();
	      	
	      	f.setVisible(true);
	   }
	   
	   void playButton_actionPerformed(ActionEvent event)
	   {
	   	// Three cases: a loaded replay goes through ReplayDialog, a loaded run goes through
	   	// RunDialog.runCurrentProgram, and otherwise the paused model simply resumes.
	   	if (m_firstLoadReplay) {
	   			if (m_replayDialog == null)
	      			m_replayDialog = new ReplayDialog(this);
	      			// Cleared before the replay starts, so the next Play press resumes the model
	      			// instead of starting the replay again.
	      			m_firstLoadReplay = false;
	   			m_replayDialog.replayButton_Action(null);
	   			}
	   
	   	else
	      if (m_firstLoadRun) {
	      	playButton.setEnabled(false);
	      	m_firstLoadRun = false;
			
			m_showAtomResults = false;
		    // Built here when Play comes before the AutoLoader or an earlier use of Run made it.
		    if (m_runDialog == null)
		    	m_runDialog = new RunDialog(this);
		    // Results are shown only when the run started and showAtomResultsLater was called
		    // during it.
		    if (m_runDialog.runCurrentProgram() &&
				m_showAtomResults)
				showAtomResultsNow();
	      	}
	      else
	      	m_programModel.go();
	   }
	   
	   void stopButton_actionPerformed(ActionEvent event)
	   {
	   		m_programModel.stop();
	   }
	   
	   void speedSlider_actionPerformed(ActionEvent event)
	   {
	      // The speed is saved so it is restored next time
	      int speed = speedSlider.getValue();
		
		  // Saved as a string property so the constructor can restore it on the next start before
		  // passing it to the model.
		  m_globalState.m_savedState.put("Speed",Integer.toString(speed));

	      m_programModel.setSpeed(speed);
	   }

	   /**
	    * m_showAtomResults, m_atomCommand, m_image, m_argv and m_envp are filled by
	    * showAtomResultsLater and read by showAtomResultsNow.
	    */
	   boolean m_showAtomResults = false;
		String m_atomCommand;
		String m_image,m_argv[],m_envp[];
		
		void miOptions_Action(ActionEvent event)
	   {
	   	// Return if already in use.
		if (m_useage.inUse(Useage.OPTIONS_DIALOG)) return;
		// A new OptionsDialog is built on every use; only the use mark prevents two at once.
		m_useage.setInUse(Useage.OPTIONS_DIALOG);
	   	
	   	
	   	OptionsDialog op = new OptionsDialog(this);
	   	op.show();
	   }
	   
	   void miSourceDir_Action(ActionEvent event)
	   {
	      SourceDirList sdl = SourceDirList.getInstance();
	      sdl.showDialog(this);
	   }
	   
	   void objectBrowser_Action(ActionEvent event)
	   {
		  if (m_browser == null)
		  	m_browser = new ObjectBrowser("Object Browser");
		  m_browser.setVisible(true);
	   }
	   
	   public void shutdown() {
	   }

	   void Monitor_Action(ActionEvent event)
	   {
	     Monitor m = new Monitor(false,0);
	     
	     m.setVisible(true);
	   }
	   
	   /**
	    * If proposedFile names an existing file, the dialog opens in its parent with that file
	    * selected. Otherwise the whole string is used as the directory and the file name is "".
	    * For example, an existing /tmp/a.trc gives directory /tmp and file a.trc. proposedFile
	    * must not be null, or new File throws NullPointerException.
	    */
	   public static void initFileBrowser(FileDialog f, String proposedFile) {
	   	String name = "";
	   		File file = new File(proposedFile);
	   		if (file.isFile()) {
	   			proposedFile = file.getParent();
	   			name = file.getName();
	   			}
	   		
	   		f.setDirectory(proposedFile);
			f.setFile(name);
	   	}
	   	
		public void Summary_Action(ActionEvent event)
	   {
	    if (m_summary==null)
	    	m_summary = new SummaryView(this);
	    
	    m_summary.setVisible(true);
	   }
	   
	   
	   void terminate_Action(ActionEvent event)
	   {
	   	// Marking the stop as user-requested keeps the summary view from popping up when the end
	   	// event arrives.
	   	m_userTerminated = true;
	    terminateProgram();
	   }
	   
	   				/**
	   				 * Removes any open alarm and asks the model to end the process. The state
	   				 * becomes STATE_TERMINATED even when that request fails with a
	   				 * ProcessException, which is reported.
	   				 */
	   				public void terminateProgram() {
				if (m_alarmDialog != null)
						m_alarmDialog.remove();
								try {			
									m_programModel.terminateProgram();
			    }
			    catch (ProcessException e) {
					MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR,"ProcessCommError"),e,-1L);
				 	}
			setState(STATE_TERMINATED);
			}
	   
	   void debugMenu_Action(ActionEvent event)
		{
		
			Point p = getLocation();
			// The debugger window is placed 100 pixels right of and below this frame's current
			// location.
			m_programModel.getEventDB().ProcessSetWindow(p.x + 100, p.y + 100);
			
			try {
				// Bit 1 is always set on the saved DebugGUIFlag. A missing flag reads as -1, and
				// -1 | 1 is still -1, so every bit is passed.
				m_programModel.getEventDB().ProcessDisplayDebug( 1 |  m_globalState.m_savedState.getIntProperty("DebugGUIFlag", -1));
			}
			catch (ProcessException e) {
				MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR,"DebugFailed"),e,-1L);
			}
					
		}
	   	
		/**
		 * Only stores the values; the results dialog is shown later by the action that started the
		 * run, once its dialog returns.
		 */
		void showAtomResultsLater(String image, String argv[], String envp[], String command) {
			m_showAtomResults = true;
			m_atomCommand = command;
			m_image = image;
			m_argv = argv;
			m_envp = envp;
		}

		private void showAtomResultsNow() {
			// The dialog is also a Runnable. It gets its own thread, which is handed to it and
			// started before show, so it can work while the dialog is on screen.
			InstResultsDialog resultsDialog = new InstResultsDialog(this,true,m_image,m_argv,m_envp,m_atomCommand);
			
			Thread t= new Thread(resultsDialog,"AtomInst Results");
			
			resultsDialog.setThread(t);
			
			t.start();
			
			resultsDialog.show();			

			}
	   	
			void statMenu_Action(ActionEvent event) {
			
			
		 		StatDialog sd = new StatDialog(this,true);
				sd.show();
			}
			
			// AutoLoader
			// ====================================
			
			static class AutoLoader extends Thread {
				/**
				 * Low-priority background thread that builds each dialog only if no menu action
				 * built it first. It sleeps one second before the run and replay dialogs and ten
				 * more seconds before the browser, summary, attach and file dialogs.
				 */
				private ControlPanel owner;
				public AutoLoader(ControlPanel c) {
				owner = c;
				this.owner = c;
				setName("VT Class Auto-Loader");
				setPriority(Thread.MIN_PRIORITY);
				}
				
				public void run() {
					try {
						Thread.sleep(1000);
						}
					catch (InterruptedException ie) {}
					
					if (owner.m_runDialog == null) {
	      				owner.m_runDialog = new RunDialog(owner);
	      				// The result of isDisplayable is ignored; the call only touches the new
	      				// dialog after construction.
	      				owner.m_runDialog.isDisplayable();
	      				}
	      				
	      			Debug.out.println("RunDialog loaded");		
	      				
	      			// Gives other threads a turn between building the run and replay dialogs.
	      			yield();
      				
      				
      				if (owner.m_replayDialog == null) {
	      				owner.m_replayDialog = new ReplayDialog(owner);
	      				owner.m_replayDialog.isDisplayable();
	      				}
	      			
	      			Debug.out.println("ReplayDialog loaded");	
	      			
	      			try {
						Thread.sleep(10000);
						}
					catch (InterruptedException ie) {}
      				
	      			
	      			if (owner.m_browser == null) {
		  				owner.m_browser = new ObjectBrowser("Object Browser");
		  				owner.m_browser.isDisplayable();
		  				}
		  				
		  			Debug.out.println("ObjectBrowser loaded");	
	      			
	      			if (owner.m_summary == null) {
	    					owner.m_summary = new SummaryView(owner);
	    					owner.m_summary.isDisplayable();
	    					}
	      			Debug.out.println("Summary loaded");	
	      			
	      				
					if (owner.m_attachDialog == null) {
	      				owner.m_attachDialog = new AttachDialog(owner);
	      				owner.m_attachDialog.isDisplayable();
	      				}
					Debug.out.println("AttachDialog loaded");	
					
					// These calls run only for their side effect of creating and caching the two
					// file dialogs on the frame.
					owner.getProgramFileDialog();
					Debug.out.println("ProgramFileDialog loaded");	
						
					owner.getLogFileDialog();
					Debug.out.println("LogFileDialog loaded");	
					}
				}
}
