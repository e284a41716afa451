import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.BrokenConnectException;
import com.dec.vt.lib.EOFException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.InvalidDataException;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.util.Enumeration;
import java.util.Vector;

//     ProgramModel is a Singleton.  additionally, access to it's internals are synchronized from the restartLock (a BinarySemphore).  the restartLock should be acquired before any state is accessed and released after all state has been adjusted  (there are some convenience functions in ProgramModel to deal with this, but they are the exception)

// the ProgramModel can be in one of 5 states: STATE_INVALID, STATE_AT_BOF, STATE_RUNNING_LOG, STATE_RUNNING_PROGRAM and STATE_AT_EOF.
// in addition, it can be in a paused state.  while a program is running, pausing also pauses the target program.

public final class ProgramModel implements Runnable {
    
    //
    // Constants

    //
    // possible console modes that the thread can be in
    //
    public final static int STATE_INVALID = 0;
    public final static int STATE_AT_BOF = 1;
    public final static int STATE_RUNNING_LOG = 2;
    public final static int STATE_RUNNING_PROGRAM = 3;
    public final static int STATE_AT_EOF = 4;

    //
    // kinds of event passed to the views
    //
    public final static int EVENT_VALID = 1;
    public final static int EVENT_INVALID = 2;
    public final static int EVENT_EOF = 3;
    public final static int EVENT_PROCESS_TERMINATED = 4;

    // scaled by the speed when fetching the next event
    private static long TIME_INCREMENT = 60;

    //
    // Global Members
    //
 
    // only one of these - pointer to singleton "this"
    private static ProgramModel m_pmInstance = new ProgramModel();

    // guards the state shared with the gather events thread
    private BinarySemaphore m_restartLock;

    // thread for gathering events
    private Thread m_thread;

    // database of events
    private EventDB m_eventDB;

    //
    // latch for pausing operation of the gather events thread
    //
    private Latch m_pauseLatch;

    //
    // latch for pausing the gather events thread when the gather events thread is shutdown (eof or running unknown program)
    //
    private Latch m_runningLatch;

    //
    // list of names of active log files or files currently being executed
    //
    private String m_logFile;
    private String m_programFile;
    private String m_runningProgramFile;

    //
    // flags that indicate:  paused, playback of a log file, attached to a running process.
    //
    private boolean m_isPaused;
    private boolean m_isReplay;
    private boolean m_isAttached;

    //
    // members that track a objects interested in the progress of the process (usually model / view objects from the MVC design).
    //
    private Vector m_views;

    //
    // speed of the VT console: 1 - 10  higher numbers being fast.
    //
    private int m_speed;

    //
    // milliseconds after which a full update of the views is forced
    //
    private int m_timedSleep;

    //
    // state of VT and target program
    //
    private int m_state;
    private boolean m_terminationRequested;

    //
    // Window that tries to display exceptions (if possible)
    //
    private InternalErrorDialog m_internalError;

    //
    // shared view handler
    //
    private ViewHandler m_viewHandler;

    private long m_lastFullUpdate;

    //
    // Constructor for singleton
    //
    private ProgramModel() {
    m_internalError = new InternalErrorDialog();

    m_eventDB = new EventDB();

    m_terminationRequested = false;

    m_runningLatch = new Latch();
    m_pauseLatch = new Latch();
    m_views = new Vector();

    m_viewHandler = ViewHandler.getInstance();

    m_programFile = "";
    m_logFile = "";

    m_thread = new Thread(this,"VT Engine");
    int defaultPriority = m_thread.getPriority();
    m_thread.setPriority(defaultPriority - 1);
    m_thread.start();

    m_speed = 1;

    m_timedSleep = 5000; // ms

    m_state = STATE_INVALID;

    m_restartLock = new BinarySemaphore();
    m_restartLock.V();

    m_lastFullUpdate = 0;
    }

    public static ProgramModel getInstance() {
	return m_pmInstance;
    }

    public void obtainRestartLock() {
	m_restartLock.P();
    }

    public void obtainRestartLockInterruptable() throws InterruptedException {
	m_restartLock.interruptableP();
    }

    public void releaseRestartLock() {
	if (m_restartLock.V() == BinarySemaphore.THREAD_WAITING) {
	    Debug.out.println("a thread was waiting, sleeping for a bit");
	    try {
		Thread.currentThread().sleep(10);
	    } catch (InterruptedException e) {
	}
	}
    }

    public EventData getEventData(long eventNum) throws OutOfScopeException, IOException {
	return m_eventDB.EventGetData(eventNum);
    }

    public EventDB getEventDB() {
	return m_eventDB;
    }

    public void go() {
	m_isPaused = false;
	m_runningLatch.open();
	m_pauseLatch.open();
    }

    public void ready() {
	m_isPaused = false;
	m_runningLatch.open();
	m_pauseLatch.open();
    }

    public void stop() {
	m_isPaused = true;
	m_pauseLatch.close();
	if (m_speed < 10) {
		m_thread.interrupt();
	}
    }

    public void setCurrent() {
    }

    private void setViewVCR(VCRInterface view) {
	switch(m_state) {
	case STATE_INVALID:
	case STATE_AT_EOF:
		view.setInvalid();
		break;
	case STATE_AT_BOF:
	case STATE_RUNNING_LOG:
	case STATE_RUNNING_PROGRAM:
		view.setStarted();
		break;
	default:
		Debug.out.println("unknown state " + m_state);
	}
    }

    public void register(ViewInterface lvi) {
	m_views.addElement(lvi); 
	if (lvi instanceof VCRInterface) {
		setViewVCR((VCRInterface) lvi);
	} 
    }

    public void unregister(ViewInterface lvi){
	m_restartLock.P();
	m_views.removeElement(lvi); 
	releaseRestartLock();
    }

    //
    // gather events loop, updating views appropriately at the time interval
    //
    // runs while the state is running log or running program
    //
    private void handleEvents() {
	EventData ed = new EventData();
	boolean fullUpdate = true;
	ed.m_eventNum = 0;
 
	int eventAvailable = 0;

	Debug.out.println("thread running");

	// Runs only while the state is a running state; another thread changing m_state ends the loop
	// after at most one more pass.
	while((m_state == STATE_RUNNING_LOG) || (m_state == STATE_RUNNING_PROGRAM)) {

	int eventState = EVENT_INVALID;

	// The sleep happens outside the restart lock, so other threads can change state meanwhile. At
	// speed 1 it is 900 ms, at speed 9 100 ms, and at speed 10 there is none; stop() interrupts it
	// so a pause takes effect at once.
	if (m_speed < 10 && !m_isPaused) {
	    try {
		Thread.currentThread().sleep((10-m_speed)*100);
	    } catch(InterruptedException e) {
	    }
	}

	// The state is checked again under the lock because it may have changed during the sleep or
	// while waiting for the lock.
	m_restartLock.P();
	// state was changed out from under us
	if (m_state != STATE_RUNNING_LOG && m_state != STATE_RUNNING_PROGRAM) {
		releaseRestartLock();
		return;
	}

	// Set by terminateProgram(). The loop turns it into a terminated event and moves to
	// STATE_AT_EOF, which ends the wait in terminateProgram().
	if (m_terminationRequested) {
		m_terminationRequested = false;
		m_state = STATE_AT_EOF;
		eventAvailable = -1;
		eventState = EVENT_PROCESS_TERMINATED;
		// A terminated event carries no event data; views must accept a null ed with
		// EVENT_PROCESS_TERMINATED.
		ed = null;
		fullUpdate = true;
	} else if (!m_isPaused) {
		try {
		// The time window grows with speed: speed 1 gives 0, speed 10 gives 60 * 9 = 540. A result
		// of -1 means no event yet, and eventState stays EVENT_INVALID.
		eventAvailable = m_eventDB.EventGetNext(ed,TIME_INCREMENT * (m_speed - 1));
		if (eventAvailable == -1) {
					Thread.currentThread().yield();
		} else {
			eventState = EVENT_VALID;
		}

		} catch(EOFException e) {

		fullUpdate = true;

		Debug.out.println("at EOF");

		// An event number of 0 means no event was read yet, so the end of input is a plain EOF.
		// Otherwise the last event's name decides between EOF and a terminated process.
		if (ed.m_eventNum != 0) {
			try {
			m_eventDB.EventGetCurrent(ed);
			if (!ed.m_eventName.equals("trace.destroy")) {
				eventState = EVENT_PROCESS_TERMINATED;
			} else {
				eventState = EVENT_EOF;
			}
			} catch(BadValueException be) {
				// if it's still invalid, just make something up
				eventState = EVENT_PROCESS_TERMINATED;
			}

		} else {
			eventState = EVENT_EOF;
		}
		// Entering STATE_AT_EOF ends the loop after this pass, and the views still get this final
		// update.
		m_state = STATE_AT_EOF;

		} catch(IOException e) {
		    // assume that the process terminated.  in case
		    // it's a log file, perform the same action.
		    Debug.out.println("unexpected IO Exception -- process terminated");
		    m_state = STATE_AT_EOF;

		    fullUpdate = true;

		    eventState = EVENT_PROCESS_TERMINATED;
		} catch(VTException e) {
		    // report the error and keep going
		    Debug.out.println("unexpected VTException");
		    fullUpdate = true;
		    // A dialog result of SELECTION_TERMINATE ends the whole application; any other result
		    // keeps the loop going.
		    if (m_internalError.displayError(e) == InternalErrorDialog.SELECTION_TERMINATE) {
			System.exit(1);
		    }
		}
	}

	// The flag is copied under the lock so the pause handling below acts on the same value that
	// the view update used.
	boolean paused = m_isPaused;

	if (paused) {
		fullUpdate = true;
	}

	updateViews(fullUpdate,eventAvailable,ed,eventState);
	fullUpdate = false;

	// The lock is released before blocking on the pause latch so other threads can change state or
	// resume while this one waits.
	releaseRestartLock();

	if (paused) {

	//
	// while paused, the target program is paused as well and the views show the stopped state
	//
	if (m_state == STATE_RUNNING_PROGRAM) {
		try {
		m_eventDB.ProcessPause();
		} catch(VTException e) {
		// this is perfectly fine, we'll be stopped on the next pass
		}
	}

	Enumeration views = m_views.elements();
	while(views.hasMoreElements()) {
		ViewInterface vi = (ViewInterface) views.nextElement();
		if (vi instanceof VCRInterface) {
			((VCRInterface) vi).setStopped();
		}
	}

	// Blocks until go(), ready() or terminateProgram() opens the pause latch.
	m_pauseLatch.enter();

	views = m_views.elements();
	while(views.hasMoreElements()) {
		ViewInterface vi = (ViewInterface) views.nextElement();
		if (vi instanceof VCRInterface) {
			((VCRInterface) vi).setStarted();
		}
	}

	if (m_state == STATE_RUNNING_PROGRAM) {
		try {
		m_eventDB.ProcessContinue();
		} catch(VTException e) {
		// ignored
		}
	}

	}

	}

    }

    // Update Views
    // ===============
    //
    // Updates the registered views.  The event window and control panel are updated on every call, the other views only on a full
    // update, which is forced once m_timedSleep milliseconds have passed since the last one.  Errors from a view are shown in the
    // internal error dialog.
    //
    private void updateViews(boolean fullUpdate,int eventAvailable,EventData ed,int eventState) {

	long now = System.currentTimeMillis();

	// A full update is forced once m_timedSleep ms pass without one. With the default 5000, a
	// partial update 6 s after the last full one becomes full.
	if (now-m_lastFullUpdate > m_timedSleep) {
		fullUpdate = true;
	}

	if (fullUpdate) {
		m_lastFullUpdate = now;
	}

	Enumeration views = m_views.elements();
	while(views.hasMoreElements()) {
		ViewInterface vi = (ViewInterface) views.nextElement();
		try {
			// The event window and control panel see every event; the other views only see full
			// updates.
			if ((fullUpdate) || ((vi instanceof EventWindow) || (vi instanceof ControlPanel))) {
				vi.updateNow(eventAvailable,ed,eventState);
			}
		} catch(Exception e) {
			// A failing view does not stop the others; a dialog result of SELECTION_TERMINATE exits
			// the application.
			if (m_internalError.displayError(e) == InternalErrorDialog.SELECTION_TERMINATE) {
			    System.exit(1);
			}
		}
	}

    }

    public void run() {
	while(true) {
	    try {
		// Waits here between runs until a log is opened or a program is started or attached. The
		// latch is closed before the state is read, so an open that a new run makes after this
		// point is kept and the next pass runs it.
		m_runningLatch.enter();
		m_runningLatch.close();
		handleEvents();
	    } catch(Throwable t) {
		if (m_internalError.displayError(t) == InternalErrorDialog.SELECTION_TERMINATE) {
		    System.exit(1);
		}
		Debug.out.println("Event gathering thread took exception " + t);
		if (Debug.m_debugMode) {
		    t.printStackTrace();
		}
		// The exception may come while the restart lock is held, so it is released before being
		// taken again for the terminated update.
		releaseRestartLock();
		m_restartLock.P();
		updateViews(true,-1,null,EVENT_PROCESS_TERMINATED);
		releaseRestartLock();
	    }

	Enumeration views = m_views.elements();
	while(views.hasMoreElements()) {

		ViewInterface vi = (ViewInterface) views.nextElement();
		if (vi instanceof VCRInterface) {
			((VCRInterface) vi).setInvalid();
		}
	}
	}

    }

    private void reset() {
	m_restartLock.P();
	ViewHandler.getInstance().reset();
	VTDatabase.getInstance().reset();
	EventCache.getInstance().reset();
	releaseRestartLock();
    }

    public void openLogfile(String logFile) throws FileNotFoundException,com.dec.vt.lib.SecurityException,LogFileException,IOException {
	openLogfile(logFile,true);
    }

    //
    // Open Logfile
    // ===============
    //
    // Usage
    // ------------
    //
    // Opens a log file for replay.  If runForward is false, replay stays paused at the beginning of the log;
    // otherwise it runs forward from the next go().
    //
    public void openLogfile(String logFile,boolean runForward) throws FileNotFoundException,com.dec.vt.lib.SecurityException,LogFileException,IOException {
	// This lock is taken twice more below. Release calls must stay paired with every P() on each
	// path, including the finally block.
	m_restartLock.P();
	try {
	m_eventDB.FileOpen(logFile);
	} catch(FileNotFoundException e) {
		throw e;
	} catch(com.dec.vt.lib.SecurityException e) {
		throw e;
	} catch(IOException e) {
		throw e;
	} catch(LogFileException e) {
		// A LogFileException still leaves the file open: replay is set up paused in
		// STATE_RUNNING_LOG, and then the exception is thrown to the caller.
		m_logFile = logFile;
		m_isAttached = false;

		// undo everything that the gather events thread did
		m_restartLock.P();
       		ViewHandler.getInstance().reset();
       		VTDatabase.getInstance().reset();
       		EventCache.getInstance().reset();
		releaseRestartLock();

		m_state = STATE_RUNNING_LOG;
		m_isPaused = true;
		m_pauseLatch.close();
		// At speed 10 the thread never sleeps, so there is nothing to interrupt.
		if (m_speed < 10) {
			m_thread.interrupt();
		}
		// blow the exception out of this function
		throw e;
	} finally {
		releaseRestartLock();
	}

	// opened ok -- no exception thrown

	m_logFile = logFile;
	m_isAttached = false;

	m_restartLock.P();
	ViewHandler.getInstance().reset();
	VTDatabase.getInstance().reset();
	EventCache.getInstance().reset();
	releaseRestartLock();

	// The latch is opened in both branches so the gather thread enters handleEvents(). In the
	// paused branch handleEvents() returns at once because STATE_AT_BOF is not a running state.
	m_runningLatch.open();

	// Forward replay is set up paused in STATE_RUNNING_LOG, as after a LogFileException, so that
	// it starts at the caller's go(), once the control panel is in its playing state.
	if (runForward) {
	    m_state = STATE_RUNNING_LOG;
	    m_isPaused = true;
	    m_runningLatch.open();
	    m_pauseLatch.close();
	} else {
	    m_state = STATE_AT_BOF;
	    m_isPaused = true;
	    m_pauseLatch.close();
	    if (m_speed < 10) {
	    	m_thread.interrupt();
	    }
	}

    }
 
    //
    // Run Program
    // ===============
    //
    // Usage
    // ------------
    //
    // Starts the program with the given arguments and environment and begins gathering its events.
    //
    public void runProgram(String programFile,String[] args,String[] env) throws ProcessException,FileNotFoundException {
	m_restartLock.P();
	// args and env must not be null; their lengths are read before the process starts.
	for (int i=0;i<args.length;i++) {
	   Debug.out.println("argv[" + i + "] = " + args[i]);
	}
	for (int i=0;i<env.length;i++) {
	   Debug.out.println("envp[" + i + "] = " + env[i]);
	}
	try {
	m_eventDB.ProcessStart(args,env);
	} catch(ProcessException e) {
		throw e;
	} catch(FileNotFoundException e) {
		throw e;
	} finally {
		releaseRestartLock();
	}

	m_programFile = programFile;
	m_runningProgramFile = programFile;
	m_isAttached = false;

	m_restartLock.P();
	ViewHandler.getInstance().reset();
	VTDatabase.getInstance().reset();
	EventCache.getInstance().reset();
	releaseRestartLock();

	// The state is set before the latches open, so the gather thread sees a running state when it
	// wakes.
	m_state = STATE_RUNNING_PROGRAM;
	m_runningLatch.open();
	m_isPaused = false;
	m_runningLatch.open();
	m_pauseLatch.open();
    }

    //
    // Attach Program
    // ===============
    //
    // Usage
    // ------------
    //
    // Attaches to the running process with the given pid and begins gathering its events.
    //
    public void attachProgram(String programFile,int pid) throws VTException {
	m_restartLock.P();
	try {
	m_eventDB.ProcessAttach(pid);
	} catch(BrokenConnectException e) {
		m_programFile = programFile;
		m_runningProgramFile = programFile;
	
		m_restartLock.P();
		ViewHandler.getInstance().reset();
		VTDatabase.getInstance().reset();
		EventCache.getInstance().reset();
		releaseRestartLock();

		// at least yell at the user
		throw e;
	} catch(InvalidDataException e) {
		// at least yell at the user
		throw e;
	} catch(VTException e) {
		throw e;
	} finally {
		releaseRestartLock();
	}

	m_programFile = programFile;
	m_runningProgramFile = programFile;
	m_isAttached = true;

	m_restartLock.P();
	ViewHandler.getInstance().reset();
	VTDatabase.getInstance().reset();
	EventCache.getInstance().reset();
	releaseRestartLock();

	m_state = STATE_RUNNING_PROGRAM;
	m_runningLatch.open();
	m_isPaused = false;
	m_runningLatch.open();
	m_pauseLatch.open();
    }
 

    //
    // Terminate Program
    // ===============
    //
    // Usage
    // ------------
    //
    // Terminates the running program and waits until the gather events thread has left the running state.
    //
    public void terminateProgram() throws ProcessException {
	// no point in brining the thing to a grinding halt like that
	if (m_state != STATE_RUNNING_PROGRAM) {
		return;
	}

	m_restartLock.P();
	try {
	m_eventDB.ProcessTerminate();
	} catch(ProcessException e) {
		// at least yell at the user
		Debug.out.println("looks like the process wasn't running");
		throw e;
	} finally {
		releaseRestartLock();
	}

	// Set outside the lock and polled by the gather thread. Opening the pause latch wakes it if
	// paused, and the loop spins until the thread leaves the running states.
	m_terminationRequested = true;
	while((m_state == STATE_RUNNING_LOG) || (m_state == STATE_RUNNING_PROGRAM)) {
		m_pauseLatch.open();
		Thread.currentThread().yield();
	}
	// Cleared again here in case the gather thread left the loop by another path before handling
	// the flag.
	m_terminationRequested = false;
    }

    //
    // Set Time Update
    // ===============
    //
    // Usage
    // ------------
    //
    // Set's the time to update milliseconds.  If updateTime is reached before a full update (all lines processed) then an update takes place anyway.  Always starts with a full update.
    //
    public void setUpdateTime(int millis) {
	m_timedSleep = millis;

	Debug.out.println("update time is now " + m_timedSleep);
    }

    public int getUpdateTime() {
	return m_timedSleep;
    }

    //
    // Set Speed Increment
    // ===============
    //
    // Usage
    // ------------
    //
    // Sets the speed (1 - 10).  Below 10 the gather events thread sleeps between events.
    //
    public void setSpeed(int val) {
	// No range check here; the sleep formula in handleEvents() expects 1 to 10.
	m_speed = val;
    }

    public int getSpeed() {
	return m_speed;
    }

    //
    // Methods to get the log file, the program file being run under vt
    // ===============
    //
    // Usage
    // ------------
    //
    // Return the file name as a String.
    //
    public String getLogFile() {
	return m_logFile;
    }

    public String getProgramFile() {
	// This is the running program file, which setProgramFile() may change;
	// getStartingProgramFile() returns the file as it was started.
	return m_runningProgramFile;
    }

    public String getStartingProgramFile() {
	return m_programFile;
    }

    public void setProgramFile(String runningFile) {
	m_runningProgramFile = runningFile;
    }

    public int getState() {
	return m_state;
    }

    public boolean isStopped() {
	return m_isPaused;
    }

    public boolean isAttached() {
	// Set by attachProgram() and cleared by runProgram() and openLogfile().
	return m_isAttached;
    }

}
