/*
 * Collects a program path, its arguments, a working directory, a synchronization flag and
 * trace-file settings, then starts the program through the process manager's event database. The
 * constructor fills the fields from saved properties and from the trace-file singleton. show()
 * takes a snapshot of them so that Cancel can put them back. The Run path sets the working
 * directory, resolves the program, splits the arguments, saves settings, enables synch events,
 * checks the rules and sets up the trace file. It then either opens an instrumentation dialog or
 * runs the program directly. Two flags, m_hideRunBox and m_actionStarted, stop a second action
 * from starting while one is in progress.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.io.File;
import java.util.StringTokenizer;

public class RunDialog extends AbstractRunDialog {
  /**
   * Set by every constructor call, so getInstance returns the most recently built dialog, or null
   * before any has been built.
   */
  static RunDialog m_instance;
  /**
   * Reset to an empty string on each run. It is filled with the previous or default
   * instrumentation command only when the event database says the process needs instrumentation,
   * and is then passed to AtomInstDialog.
   */
  String m_atomCommand;
  /**
   * While true, runButton_Action returns false at once. It starts true, so a run is refused until
   * show() or runCurrentProgram clears it. A successful run leaves it true so the finally block
   * hides the dialog, and every failure path sets it back to false.
   */
  boolean m_hideRunBox = true;
  /**
   * While true, SymAction drops every event. A run sets it and clears it on exit, Cancel sets it
   * without clearing it, and show() clears it again.
   */
  boolean m_actionStarted = false;
  /**
   * Snapshot taken by rememberInitialState when the dialog is shown; resetInitialState copies
   * these back into the controls.
   */
  String pmProgInit;
  String progInit;
  String argsInit;
  String wdInit;
  String logFileInit;
  boolean synchInit;
  boolean logInit;
  java.awt.Label programLabel;
  VTComboBox programComboBox;
  java.awt.Button programDotsButton;
  java.awt.Label argsLabel;
  VTComboBox argsComboBox;
  java.awt.Label wdLabel;
  VTComboBox wdComboBox;
  java.awt.Button wdDotsButton;
  java.awt.Checkbox synchCheckbox;
  java.awt.Checkbox logCheckbox;
  java.awt.Label logLabel;
  java.awt.Button logDotsButton;

  java.awt.Panel buttonPanel;
  java.awt.Button runButton;
  java.awt.Button ruleButton;
  java.awt.Button cancelButton;
  java.awt.Button helpButton;
  /**
   * Created on the first click of the working-directory button and reused after that.
   */
  VTUnixDirectoryDialog filechooser;
  /**
   * Closing the window follows exactly the same path as pressing Cancel.
   */
  void RunDialog_WindowClosing(java.awt.event.WindowEvent event) {
    CancelButton_Action(null);
  }

  /**
   * Each control gets both setBounds and GridBag constraints. Under GridBagLayout the bounds are
   * only starting values, which the layout replaces when the dialog is laid out.
   */
  public RunDialog(java.awt.Frame parent) {
    super(parent);
    m_instance = this;
    setLayout(new java.awt.GridBagLayout());
    setVisible(false);
    setSize(430, 300);
    programLabel = new java.awt.Label("Program");
    programLabel.setBounds(10, 122, 62, 23);
    java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.fill = java.awt.GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(10, 10, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(programLabel, gbc);
    add(programLabel);

    programComboBox = new VTComboBox();
    programComboBox.setBounds(88, 122, 207, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.weightx = 1;
    gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gbc.insets = new java.awt.Insets(10, 0, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(programComboBox, gbc);
    add(programComboBox);

    programDotsButton = new java.awt.Button();
    programDotsButton.setLabel("...");
    programDotsButton.setBounds(305, 122, 23, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.fill = java.awt.GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(10, 10, 0, 10);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(programDotsButton, gbc);
    add(programDotsButton);

    argsLabel = new java.awt.Label("Arguments");
    argsLabel.setBounds(10, 155, 74, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.fill = java.awt.GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(10, 10, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(argsLabel, gbc);
    add(argsLabel);
    argsComboBox = new VTComboBox();
    argsComboBox.setBounds(88, 155, 207, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.weightx = 1;
    gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gbc.insets = new java.awt.Insets(10, 0, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(argsComboBox, gbc);
    add(argsComboBox);
    wdLabel = new java.awt.Label("Working Dir");
    wdLabel.setBounds(10, 188, 78, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.fill = java.awt.GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(10, 10, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(wdLabel, gbc);
    add(wdLabel);
    wdComboBox = new VTComboBox();
    wdComboBox.setBounds(88, 188, 207, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 2;
    gbc.weightx = 1;
    gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gbc.insets = new java.awt.Insets(10, 0, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(wdComboBox, gbc);
    add(wdComboBox);
    wdDotsButton = new java.awt.Button();
    wdDotsButton.setLabel("...");
    wdDotsButton.setBounds(305, 188, 23, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 2;
    gbc.fill = java.awt.GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(10, 10, 0, 10);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(wdDotsButton, gbc);
    add(wdDotsButton);
    synchCheckbox = new java.awt.Checkbox("Synchronize tool with application");
    synchCheckbox.setBounds(10, 221, 207, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.gridwidth = 4;
    gbc.weightx = 1;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.fill = java.awt.GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(10, 10, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(synchCheckbox, gbc);
    add(synchCheckbox);
    // This ticked default is overwritten at the end of the constructor by the saved IsSynched
    // property.
    synchCheckbox.setState(true);
    logCheckbox = new java.awt.Checkbox("Record a trace file");
    logCheckbox.setBounds(10, 254, 129, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 4;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.fill = java.awt.GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(10, 10, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(logCheckbox, gbc);
    add(logCheckbox);
    logLabel = new java.awt.Label("Trace File");
    logLabel.setBounds(10, 282, 68, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 5;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.fill = java.awt.GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(5, 10, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(logLabel, gbc);
    add(logLabel);
    logComboBox = new VTComboBox();
    logComboBox.setBounds(88, 282, 207, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 5;
    gbc.gridwidth = 2;
    gbc.weightx = 1;
    gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gbc.insets = new java.awt.Insets(5, 0, 0, 0);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(logComboBox, gbc);
    add(logComboBox);
    logDotsButton = new java.awt.Button();
    logDotsButton.setLabel("...");
    logDotsButton.setBounds(305, 282, 23, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 5;
    gbc.fill = java.awt.GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(5, 10, 0, 10);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(logDotsButton, gbc);
    add(logDotsButton);

    buttonPanel = new java.awt.Panel();
    // One row of four equal cells with 30-pixel gaps, so the layout sizes every button alike
    // whatever its setBounds says.
    buttonPanel.setLayout(new java.awt.GridLayout(1, 4, 30, 0));
    buttonPanel.setBounds(10, 315, 318, 23);
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 7;
    gbc.gridwidth = 4;
    gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gbc.insets = new java.awt.Insets(25, 10, 10, 10);
    ((java.awt.GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
    add(buttonPanel);
    runButton = new java.awt.Button();
    // SymAction routes events by their source object, so this command string plays no part in
    // dispatch.
    runButton.setActionCommand("button");
    runButton.setLabel("Run");
    runButton.setBounds(0, 0, 318, 23);
    buttonPanel.add(runButton);

    ruleButton = new java.awt.Button();
    ruleButton.setLabel("Edit Rules...");
    ruleButton.setBounds(0, 0, 0, 0);
    buttonPanel.add(ruleButton);
    cancelButton = new java.awt.Button();
    cancelButton.setActionCommand("button");
    cancelButton.setLabel("Cancel");
    cancelButton.setBounds(116, 0, 86, 23);
    buttonPanel.add(cancelButton);
    helpButton = new java.awt.Button();
    helpButton.setActionCommand("button");
    helpButton.setLabel("Help");
    helpButton.setBounds(232, 0, 86, 23);
    buttonPanel.add(helpButton);
    setTitle("Run Program");
    addWindowListener(new SymWindow(this));
    // One listener serves every button except Help, and every combo box. Pressing Enter in any
    // combo box runs the program, the same as the Run button.
    SymAction lSymAction = new SymAction();

    cancelButton.addActionListener(lSymAction);
    programDotsButton.addActionListener(lSymAction);
    wdDotsButton.addActionListener(lSymAction);
    logDotsButton.addActionListener(lSymAction);
    runButton.addActionListener(lSymAction);
    ruleButton.addActionListener(lSymAction);
    programComboBox.addActionListener(lSymAction);
    argsComboBox.addActionListener(lSymAction);
    wdComboBox.addActionListener(lSymAction);
    logComboBox.addActionListener(lSymAction);
    addComponentListener(new SymComponent(this));
    helpButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent event) {
        VTHelp.getInstance().display(500L);
      }
    });
    // These three boxes use the RunFile, RunArgs and RunWD keys, which runButton_Action writes
    // back once a run is set up, so the last values come back the next time the dialog opens.
    programComboBox.setPropertyMgr("RunFile", GlobalState.getInstance());
    programComboBox.setText(GlobalState.getInstance().m_savedState.getProperty("RunFile"));
    argsComboBox.setPropertyMgr("RunArgs", GlobalState.getInstance());
    argsComboBox.setText(GlobalState.getInstance().m_savedState.getProperty("RunArgs"));
    wdComboBox.setPropertyMgr("RunWD", GlobalState.getInstance());
    wdComboBox.setText(GlobalState.getInstance().m_savedState.getProperty("RunWD"));

    // With no saved program, the box starts at the JVM's current directory, so the file browser
    // has somewhere to open.
    if (programComboBox.getText().length() == 0) {
        programComboBox.setText(System.getProperty("user.dir"));
    }
    // The trace checkbox is ticked only when LogFile is in state OPEN_ON; any state but EMPTY still
    // fills in the current file name.
    if (LogFile.m_instance.getState() == LogFile.OPEN_ON) {
        logCheckbox.setState(true);
    } else {
      logCheckbox.setState(false);
    }
    if (LogFile.m_instance.getState() != LogFile.EMPTY) {

      // An empty name leaves the trace box as it was.
      String curLogFile = LogFile.m_instance.getFilename();
      if (curLogFile.length() > 0) {
        logComboBox.setText(curLogFile);
      }
    }
    // Reads the saved synch choice, defaulting to unticked when the key is absent.
    synchCheckbox.setState(GlobalState.getInstance().m_savedState.getBooleanProperty("IsSynched", false));
  }

  static public RunDialog getInstance() {
    return m_instance;
  }

  /**
   * Shows a wait cursor on the parent while the native peer is created, then restores the default
   * cursor.
   */
  public void addNotify() {
    getParent().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    super.addNotify();
    getParent().setCursor(java.awt.Cursor.getDefaultCursor());
  }

  /**
   * Clears both guard flags so a new run can start, reloads the saved synch state, then takes the
   * snapshot.
   */
  public void show() {
    FrameView.autoPosition(this);
    m_hideRunBox = false;
    m_actionStarted = false;
    synchCheckbox.setState(GlobalState.getInstance().m_savedState.getBooleanProperty("IsSynched", false));
    programComboBox.setSelected();
    // The snapshot is taken after the synch checkbox is reloaded, so Cancel restores what the user
    // actually saw on opening.
    rememberInitialState();
    super.show();
  }
  /**
   * Marks an action as started so SymAction ignores further events while the dialog closes, and
   * clears the RUN_DIALOG in-use slot.
   */
  void CancelButton_Action(java.awt.event.ActionEvent event) {
    m_actionStarted = true;
    Useage.getInstance().clearInUse(Useage.RUN_DIALOG);
    resetInitialState();
    setVisible(false);
  }
  protected void rememberInitialState() {
    super.rememberInitialState();
    pmProgInit = m_pm.getProgramFile();
    progInit = programComboBox.getText();
    argsInit = argsComboBox.getText();
    wdInit = wdComboBox.getText();
    logFileInit = logComboBox.getText();
    logInit = logCheckbox.getState();
    synchInit = synchCheckbox.getState();
  }
  protected void resetInitialState() {
    // The superclass receives the program text as currently edited, before the box is reverted to
    // progInit.
    super.resetInitialState(programComboBox.getText());
    programComboBox.setText(progInit);
    argsComboBox.setText(argsInit);
    wdComboBox.setText(wdInit);
    logComboBox.setText(logFileInit);
    synchCheckbox.setState(synchInit);
    logCheckbox.setState(logInit);
  }
  /**
   * Opens the shared program file dialog at the current program path. A chosen file becomes
   * directory plus file name; for example, "/home/u/" and "app" give "/home/u/app".
   */
  void programDotsButton_Action(java.awt.event.ActionEvent event) {
    java.awt.FileDialog dialog = m_cp.getProgramFileDialog();
    ControlPanel.initFileBrowser(dialog, programComboBox.getText().trim());
    FrameView.autoPosition(dialog, this);
    dialog.setVisible(true);
    if (dialog.getFile() != null) {
      String file = dialog.getFile();
      if (file != null) {
        programComboBox.setText(new StringBuffer(String.valueOf(dialog.getDirectory())).append(file).toString());
      }
      // The working directory is filled from the chosen file's directory only when the box is
      // empty, so a directory the user typed is kept.
      if (wdComboBox.getText().length() == 0) {
        wdComboBox.setText(dialog.getDirectory());
      }
    }
  }
  /**
   * Walks up the parent chain to the nearest Frame to own the directory chooser. The owner is null
   * if no Frame is found. A null result from the chooser leaves the box unchanged.
   */
  void wdDotsButton_Action(java.awt.event.ActionEvent event) {
    if (filechooser == null) {
      java.awt.Component c = this;
      java.awt.Frame frame = null;
      while (c != null) {
        if (c instanceof java.awt.Frame) {
          frame = (java.awt.Frame) c;
          break;
        }
        c = c.getParent();
      }
      filechooser = new VTUnixDirectoryDialog("Working Directory", frame, true);
    }
    String wd = filechooser.displayDialog(wdComboBox.getText());
    if (wd != null) {
      wdComboBox.setText(wd);
    }
  }
  /**
   * When the trace box is empty, the browser starts from the program path instead.
   */
  void logDotsButton_Action(java.awt.event.ActionEvent event) {
    String logFile = logComboBox.getText().trim();
    if (logFile.length() == 0) {
      logFile = programComboBox.getText().trim();
    }
    java.awt.FileDialog dialog = m_cp.getLogFileDialog();
    FrameView.autoPosition(dialog, this);
    ControlPanel.initFileBrowser(dialog, logFile);
    dialog.setVisible(true);
    String file = dialog.getFile();
    if (file != null) {
      logComboBox.setText(new StringBuffer(String.valueOf(dialog.getDirectory())).append(file).toString());
    }
  }
  /**
   * Clears the guard first, so a run requested from code goes ahead even if the dialog was never
   * shown.
   */
  boolean runCurrentProgram() {
    m_hideRunBox = false;
    return runButton_Action(null);
  }
  /**
   * Returns true only when the program was started or handed to the instrumentation dialog without
   * error. Every early return clears both flags, which keeps the dialog open for another try.
   */
  boolean runButton_Action(java.awt.event.ActionEvent event) {
    if (m_hideRunBox) {
      return false;
    }
    m_hideRunBox = true;
    m_actionStarted = true;

    EventDB eventDB = m_pm.getEventDB();
    m_atomCommand = "";
    boolean returnVal = true;
    // An empty working directory falls back to the JVM's current directory, and that value is also
    // what gets saved as RunWD.
    String wd = new String(wdComboBox.getText().trim());
    wdComboBox.saveState();
    if (wd.length() == 0) {
        wd = System.getProperty("user.dir");
    }
    try {
      eventDB.ProcessSetWorkingDir(wd);
    } catch (com.dec.vt.lib.FileNotFoundException ex) {
      MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR, "UnknownWD", wd),
              ex, 1500L);
      m_actionStarted = false;
      m_hideRunBox = false;
      return false;
    } catch (com.dec.vt.lib.SecurityException ex) {
      MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR, "ProtectedDir", wd),
              ex, -1);
      m_actionStarted = false;
      m_hideRunBox = false;
      return false;
    }
    // setProgram returns null when the program cannot be set; it resolves a relative name against
    // the working-directory box text, not against the fallback above.
    String program = setProgram();
    if (program == null) {
      m_actionStarted = false;
      m_hideRunBox = false;
      return false;
    }
    programComboBox.saveState();
    String argstring = new String(argsComboBox.getText());
    argsComboBox.saveState();
    // The default tokenizer splits on whitespace and ignores quotes, so -o "a b" becomes three
    // arguments: -o, "a and b".
    StringTokenizer sToken = new StringTokenizer(argstring);
    int i, count = sToken.countTokens();
    String args[] = new String[count];

    for (i = 0; i < count; i++) {
      args[i] = sToken.nextToken();
    }

    // The RUN_DIALOG in-use slot is cleared and the settings are saved before the rule and trace
    // checks, so they persist even if the run is later abandoned.
    Useage.getInstance().clearInUse(Useage.RUN_DIALOG);
    GlobalState.getInstance().m_savedState.put("RunFile", (program == null) ? "" : program);
    GlobalState.getInstance().m_savedState.put("RunArgs", (argstring == null) ? "" : argstring);
    GlobalState.getInstance().m_savedState.put("RunWD", (wd == null) ? "" : wd);
    java.awt.Point viewerLoc = m_cp.getLocation();
    // Places the program's window 100 pixels right of and below the control panel's top-left
    // corner.
    eventDB.ProcessSetWindow(viewerLoc.x + 100, viewerLoc.y + 100);

    // The child environment has a single entry that sets XAPPLRESDIR to an empty value.
    String envArr[] = {"XAPPLRESDIR="};

    try {
        GlobalState gs = GlobalState.getInstance();
        // Passes 65535 when the checkbox is ticked and 0 when it is not; the choice is saved as
        // IsSynched only if this call succeeds.
        eventDB.ProcessEnableSynchEvents(
            synchCheckbox.getState() ? 65535 : 0);
        gs.m_savedState.put("IsSynched", synchCheckbox.getState());
    } catch (VTException ex) {
        MessageHandler.getInstance().handleMessage(
                this, new Message(Message.ERROR, "NoOptions"), ex, -1);
        // A failure here is reported, but the run continues. Only m_actionStarted is cleared, and
        // m_hideRunBox stays true.
        m_actionStarted = false;
    }
    // A nonzero result opens InvalidRuleDialog, and the run carries on only if the user chooses to
    // proceed.
    int res = RuleSetupDialog.getInstance().validateRulesByTable();
    if (res != 0) {
      InvalidRuleDialog ird = new InvalidRuleDialog((java.awt.Frame) getParent(), res, program);
      ird.setVisible(true);
      if (!ird.proceedWithRun()) {
        m_actionStarted = false;
        m_hideRunBox = false;
        return false;
      }
    }

    // Verify or open the trace file, depending on whether one is to be recorded.
    LogDialog logDialog = LogDialog.m_instance;
    String filename =  logComboBox.getText().trim();
    boolean recordLogFile = logCheckbox.getState();

    // Note that the check for needLogFile() must be done before
    // setAndOpen/Verify get called because those functions
    // have the side effect of setting the log file.
    if (RuleSetupDialog.getInstance().needLogFile() &&
      (filename == null || filename.length() < 1)) {
        MessageHandler.getInstance().handleMessage(
            this, new Message(Message.ERROR, "NeedLogForRule"), null, -1);
        m_actionStarted = false;
        m_hideRunBox = false;
        return false;
    }

    // With recording off, the trace file name is only set and verified; with it on, the file is
    // opened and logging is switched on. Either failure aborts the run.
    if (!recordLogFile) {
      if (!logDialog.setAndVerifyFile(filename)) {
        m_actionStarted = false;
        m_hideRunBox = false;
        return false;
      }
    }
    else if (!logDialog.setAndOpenFile(filename)) {
        m_actionStarted = false;
        m_hideRunBox = false;
        return false;
    }
    else {
      LogFile.m_instance.setLogging(true);
    }
    try {
      // On the instrumentation path, the value returned by AtomInstDialog decides whether this
      // dialog is hidden in the finally block.
      if (eventDB.ProcessNeedsInstrumentation()) {
        boolean alreadyInst = false;

        if (eventDB.ProcessAlreadyInstrumented()) {
          m_atomCommand = eventDB.ProcessGetPreviousInstrumentation();
          alreadyInst = true;
        } else {
          m_atomCommand = eventDB.ProcessGetDefaultInstrumentation();
        }
        m_hideRunBox = new AtomInstDialog((java.awt.Frame) getParent(), this, true,
                alreadyInst, m_atomCommand, program, wd, args, envArr).displayDialog();
      } else {
        // Without instrumentation, the process manager starts the program and the control panel is
        // told about it, under a wait cursor.
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        m_pm.runProgram(program, args, envArr);
        m_cp.runProgram();
        setCursor(java.awt.Cursor.getDefaultCursor());
      }
    } catch (BadValueException ex) {
        MessageHandler.getInstance().handleMessage(this,
        new Message(Message.ERROR, "InternalError", "RunDialog.runButton_Action()", "Image not set."),
          ex, -1);
      setCursor(java.awt.Cursor.getDefaultCursor());
      m_hideRunBox = false;
      returnVal = false;
    } catch (ProcessException ex) {
      MessageHandler.getInstance().handleMessage(this,
          new Message(Message.ERROR, "CannotRun", program),
          ex, 1501L);
      setCursor(java.awt.Cursor.getDefaultCursor());
      m_hideRunBox = false;
      returnVal = false;
    } catch (com.dec.vt.lib.FileNotFoundException ex) {
        MessageHandler.getInstance().handleMessage(this,
          new Message(Message.ERROR, "CannotRun", program),
           ex, 1501L);
        setCursor(java.awt.Cursor.getDefaultCursor());
        m_hideRunBox = false;
        returnVal = false;
    } finally {
      // Hides the dialog only after a successful direct run, or when the instrumentation dialog
      // returned true.
      if (m_hideRunBox) {
        this.setVisible(false);
      }
    }
    // Reached on every path past the guard checks above, so events are accepted again once the run
    // completes.
    m_actionStarted = false;
    return returnVal;
  }
  /**
   * Enter in any combo box takes the same path as the Run button; its boolean result is discarded.
   */
  void EnterHit(java.awt.event.ActionEvent event) {
    runButton_Action(event);
  }
  void RunDialog_ComponentShown(java.awt.event.ComponentEvent event) {
    programComboBox.requestFocus();
  }
  /**
   * Forwards window closing to the dialog, ignoring events from any other window.
   */
  static class SymWindow extends java.awt.event.WindowAdapter {
    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == owner) {
        owner.RunDialog_WindowClosing(event);
      }
    }
    SymWindow(RunDialog adaptee) {
      owner = adaptee;
    }
    private RunDialog owner;
  }

  /**
   * An inner class, so it reads the dialog's m_actionStarted and controls directly and sends each
   * event to its handler by comparing the source object.
   */
  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      if (m_actionStarted) {
        return;
      }
      Object object = event.getSource();
      if (object == cancelButton) {
        CancelButton_Action(event);
      } else if (object == programDotsButton) {
        programDotsButton_Action(event);
      } else if (object == wdDotsButton) {
        wdDotsButton_Action(event);
      } else if (object == logDotsButton) {
        logDotsButton_Action(event);
      } else if (object == runButton) {
        runButton_Action(event);
      } else if (object == ruleButton) {
        ruleButton_Action(event);
      } else if (object == programComboBox) {
        EnterHit(event);
      } else if (object == argsComboBox) {
        EnterHit(event);
      } else if (object == wdComboBox) {
        EnterHit(event);
      } else if (object == logComboBox) {
        EnterHit(event);
      }
    }
  }

  /**
   * A relative program name is joined to the working-directory text; for example, "bin/app" with
   * "/home/u" gives "/home/u/bin/app" on Unix. An absolute name, or an empty working directory,
   * passes the name through unchanged.
   */
  public String setProgram() {
    String prog = new String(programComboBox.getText().trim());
    File f = new File(prog);
    if (!f.isAbsolute()) {
      String wd = new String(wdComboBox.getText().trim());
      if (wd.length() > 0) {
        prog = wd + File.separator + prog;
      }
    }
    return super.setProgram(prog);
  }

  /**
   * Moves keyboard focus to the program box each time the dialog becomes visible.
   */
  static class SymComponent extends java.awt.event.ComponentAdapter {
    public void componentShown(java.awt.event.ComponentEvent event) {
      Object object = event.getSource();
      if (object == owner) {
        owner.RunDialog_ComponentShown(event);
      }
    }
    SymComponent(RunDialog adaptee) {
      owner = adaptee;
    }
    private RunDialog owner;
  }
}
