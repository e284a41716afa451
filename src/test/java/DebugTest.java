import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class DebugTest {
	/** The debugger runs on the process until it has printed the stacks. */
	static void debuggerRuns(String pid) throws Exception {
		// The debugger is found by its command line. The trailing space keeps pid 12 from matching
		// 123.
		VTTestSupport.waitFor("debugger started", () -> Jobs.process("gdb -batch -p " + pid + " "));
		VTTestSupport.waitFor("debugger done", () -> !Jobs.process("gdb -batch -p " + pid + " "));
	}

	/**
	 * Debug from the alarm of a synchronized run (then OK on "Debugger ready?" lets the run go on)
	 * and from File > Debug Program; DebugFailed when the program has died meanwhile.
	 */
	@Test
	public void debugTheProgram() throws Exception {
		ControlPanel cp = Jobs.start();
		// Event 7 is the LockOrder violation that raises the alarm; the unlock is event 8. exec
		// keeps the same pid alive for the debugger.
		File p = Jobs.script("dbg", true, Jobs.pidScript(), "echo '0 1 trace.create - 1 \"dbg\"'",
			"echo '100 1 thread.create thread:1 \"main\" - main'", "echo '200 1 mutex.init mutex:1 \"ma\" va normal'",
			"echo '300 1 mutex.init mutex:2 \"mb\" vb normal'", "echo '400 1 mutex.lock mutex:1'", "echo '500 1 mutex.lock mutex:2'",
			"echo '600 1 analysis.Deadlock.LockOrder mutex:2 thread:1 mutex:2 mutex:1 #5 #6'", "echo '700 1 mutex.unlock mutex:2'",
			"exec sleep 60");
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Run..."));
		RunDialog rd = VTTestSupport.window(RunDialog.class);
		VTTestSupport.later(() -> rd.synchCheckbox.setState(true));
		Jobs.run(p.getPath(), "", "");
		String pid = Jobs.pid();
		VTTestSupport.window(AlarmDialog.class);
		// The synchronized run stops at the alarm, and the unlock is not read yet.
		assertEquals(7, Jobs.events());
		VTTestSupport.press(AlarmDialog.class, "Debug");
		debuggerRuns(pid);
		VTTestSupport.press(DebuggerDialog.class, "OK");
		// OK in the debugger dialog lets the eighth event through.
		VTTestSupport.waitFor("the run goes on", () -> Jobs.events() == 8);
		assertEquals("Running", cp.getStateString());

		VTTestSupport.act(VTTestSupport.menuItem(cp, "Debug Program"));
		debuggerRuns(pid);

		Jobs.click(cp.stopButton, -1);
		VTTestSupport.waitFor("paused", () -> "Paused".equals(cp.getStateString()));
		new ProcessBuilder("kill", "-9", pid).start().waitFor();
		// Wait until the process's /proc entry is gone, so Debug Program sees a dead process.
		VTTestSupport.waitFor("program gone", () -> !new File("/proc/" + pid).exists());
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Debug Program"));
		Jobs.problem("DebugFailed", null, "com.dec.vt.lib.ProcessException");
	}
}
