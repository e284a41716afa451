/*
 * Runs a script that writes two trace lines and then sleeps, and ends it from File > Terminate
 * Program. It then checks the state, the process, the menu item and that no summary opens.
 */
import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class TerminateTest {
	/** File > Terminate Program during a run ends the process; the state shows Terminated and no summary opens. */
	@Test
	public void terminateTheProgram() throws Exception {
		ControlPanel cp = Jobs.start();
		File p = Jobs.script("loop", true, Jobs.pidScript(), "echo '0 1 trace.create - 1 \"loop\"'",
			"echo '100 1 thread.create thread:1 \"main\" - main'", "exec sleep 60");
		Jobs.run(p.getPath(), "", "");
		String pid = Jobs.pid();
		VTTestSupport.waitFor("events", () -> Jobs.events() == 2);
		assertTrue(VTTestSupport.menuItem(cp, "Terminate Program").isEnabled());
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Terminate Program"));
		assertEquals("Terminated", cp.getStateString());
		// The process is looked for under /proc, so this check relies on a Linux process table.
		VTTestSupport.waitFor("process ended", () -> !new File("/proc/" + pid).exists());
		assertFalse(VTTestSupport.menuItem(cp, "Terminate Program").isEnabled());
		// Gives any late end-of-run handling time to change the state or open a summary before
		// both are checked again.
		Thread.sleep(500);
		assertEquals("Terminated", cp.getStateString());
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertFalse(w instanceof SummaryView && w.isShowing());
	}
}
