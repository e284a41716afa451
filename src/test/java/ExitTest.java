/*
 * Checks that leaving the program while a traced script runs asks for confirmation first, and that
 * confirming ends the script's process, saves .vtini and .vtrules and calls System.exit with
 * status 0. blockExit installs a security manager whose checkExit stores the status in the shared
 * exitStatus and throws, so the test JVM keeps running. exiting runs the exit action on the AWT
 * thread and swallows that exception, and allowExit removes the manager after the class.
 * ExitWindowTest reuses blockExit, exiting, move, saved and exitStatus.
 */
import static org.junit.Assert.*;

import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.Test;

public class ExitTest {
	/**
	 * Written on the AWT thread by checkExit and polled from the test thread by waitFor, hence
	 * volatile. It stays null until some exit is attempted.
	 */
	static volatile Integer exitStatus;

	/** System.exit records its status and throws instead of ending the test JVM. */
	static void blockExit() {
		System.setSecurityManager(new SecurityManager() {
			// Left empty so that every other permission check passes and the rest of the program
			// keeps working under this manager.
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				exitStatus = status;
				// Throwing is what stops the exit from halting the JVM; the status is recorded
				// first so the test can still assert on it.
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void allowExit() {
		// Null removes the manager, so later test classes in the same JVM can exit normally again.
		System.setSecurityManager(null);
	}

	/** Runs r on the AWT thread, where the program's exit ends in the SecurityException of blockExit. */
	static void exiting(Runnable r) {
		// Only SecurityException is swallowed; any other exception from r still propagates on the
		// AWT thread.
		VTTestSupport.later(() -> {
			try {
				r.run();
			}
			catch (SecurityException e) {
			}
		});
	}

	/** Moves the main window as a user would; the window system may still be placing it, so until it stays. */
	static void move(ControlPanel cp, int x, int y) throws Exception {
		VTTestSupport.waitFor("window moved", () -> {
			VTTestSupport.later(() -> cp.setLocation(x, y));
			// The pause lets the window system apply or undo the move before the check. The loop
			// repeats setLocation until the location reads back as (x, y).
			Thread.sleep(200);
			return cp.getLocation().equals(new java.awt.Point(x, y));
		});
	}

	static Properties saved() throws Exception {
		Properties p = new Properties();
		// Reads .vtini from the home folder; if the program did not write it, the FileInputStream
		// throws and the test fails.
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".vtini"))) {
			p.load(in);
		}
		return p;
	}

	/** File > Exit while a program runs asks first; Yes terminates it, saves .vtini (with the window position) and .vtrules, exits. */
	@Test
	public void exitWhileRunning() throws Exception {
		ControlPanel cp = VTTestSupport.start();
		// The script writes its own PID, prints two trace lines, then execs sleep so that the same
		// PID stays alive as the process to be killed.
		File prog = VTTestSupport.file("loop", "#!/bin/sh", "echo $$ > " + System.getProperty("user.home") + "/pid",
			"echo '0 1 trace.create - 1 \"loop\"'", "echo '100 1 thread.create thread:1 \"main\" - main'", "exec sleep 60");
		File inst = new File(prog.getPath() + ".inst");
		// An identical .inst copy beside the program, as Jobs.script makes for an instrumented
		// program; without one, Run opens the instrumentation dialog (see InstrumentTest).
		java.nio.file.Files.copy(prog.toPath(), inst.toPath());
		prog.setExecutable(true);
		inst.setExecutable(true);
		VTTestSupport.waitFor("run dialog loaded", () -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof RunDialog));
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Run..."));
		RunDialog r = VTTestSupport.window(RunDialog.class);
		VTTestSupport.later(() -> r.programComboBox.setText(prog.getPath()));
		VTTestSupport.press(RunDialog.class, "Run");
		VTTestSupport.waitFor("running", () -> cp.getState() == ControlPanel.STATE_RUN_PROGRAM);
		File pid = new File(System.getProperty("user.home"), "pid");
		VTTestSupport.waitFor("pid", () -> pid.length() > 0);
		// The /proc entry exists only while the process lives, so its disappearance later shows
		// the program was killed.
		File proc = new File("/proc/" + new String(java.nio.file.Files.readAllBytes(pid.toPath())).trim());
		assertTrue(proc.exists());
		move(cp, 321, 234);

		MenuItem exit = VTTestSupport.menuItem(cp, "Exit");
		VTTestSupport.act(exit);
		// The No path comes first: the window must stay up and the run state must not change.
		VTTestSupport.press(YesNoDialog.class, "No");
		VTTestSupport.sync();
		assertTrue(cp.isShowing());
		assertEquals(ControlPanel.STATE_RUN_PROGRAM, cp.getState());

		// Installed only before the Yes path, because that path calls System.exit and would
		// otherwise end the test JVM.
		blockExit();
		// The exit happens inside this AWT-thread action, so the event is dispatched within
		// exiting, which catches the SecurityException.
		exiting(() -> exit.dispatchEvent(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, "Exit")));
		YesNoDialog q = VTTestSupport.press(YesNoDialog.class, "Yes");
		assertEquals("Really Exit?", q.getTitle());
		VTTestSupport.waitFor("exit", () -> exitStatus != null);
		assertEquals(0, (int) exitStatus);
		// Not displayable means the window was disposed before exit was called.
		assertFalse(cp.isDisplayable());
		VTTestSupport.waitFor("program killed", () -> !proc.exists());
		Properties p = saved();
		assertEquals("321", p.getProperty("CPCoordX"));
		assertEquals("234", p.getProperty("CPCoordY"));
		// RunType is saved as the numeric state constant, written as a decimal string.
		assertEquals(Integer.toString(ControlPanel.STATE_RUN_PROGRAM), p.getProperty("RunType"));
		assertEquals(prog.getPath(), p.getProperty("RunFile"));
		assertTrue(new File(System.getProperty("user.home"), ".vtrules").length() > 0);
	}
}
