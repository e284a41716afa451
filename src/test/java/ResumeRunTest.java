import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class ResumeRunTest {
	/** With RunType 3 saved, the start loads the last program paused; Play, even before the auto-loader has built
	 *  the Run dialog, runs it with the saved arguments. */
	@Test
	public void resumesTheLastProgram() throws Exception {
		File p = Jobs.script("lastprog", true, "echo \"0 1 trace.create - 1 \\\"lastprog\\\"\"",
			"echo \"100 1 thread.create thread:1 \\\"$1\\\" - main\"", "echo '200 1 trace.destroy -'");
		// Written before start-up. Speed=10 lets the run finish quickly, and RunArgs becomes the
		// script's $1, the thread's name.
		VTTestSupport.file(".vtini", "Version=", "Speed=10", "RunType=3", "RunFile=" + p.getPath(), "RunArgs=saved");
		ControlPanel cp = Jobs.cp = VTTestSupport.start();
		assertEquals("Paused", cp.getStateString());
		assertEquals(p.getPath(), cp.programNameLabel.getText());
		// A program only loaded paused has nothing to terminate yet.
		assertFalse(VTTestSupport.menuItem(cp, "Terminate Program").isEnabled());

		Jobs.click(cp.playButton, -1);
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		assertEquals(3, Jobs.events());
		// The saved argument reached the program and named its thread.
		assertEquals("saved", new BaseData(1, (byte) 20).name());
		Jobs.closeSummary();
	}
}
