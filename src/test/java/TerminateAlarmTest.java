import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class TerminateAlarmTest {
	/** Terminate Program while a violation's alarm is open: the engine thread must not wait on the AWT thread to close it. */
	@Test(timeout = 30000)
	public void terminateWhileTheAlarmShows() throws Exception {
		ControlPanel cp = Jobs.start();
		File p = Jobs.script("loop", true, Jobs.pidScript(), "echo '0 1 trace.create - 1 \"loop\"'",
			"echo '100 1 thread.create thread:1 \"main\" - main'", "echo '150 1 mutex.init mutex:1 \"m\" m normal'",
			"echo '200 1 analysis.Deadlock.LockOrder mutex:1 thread:1 mutex:1 mutex:1 #2 #2'", "exec sleep 60");
		Jobs.run(p.getPath(), "", "");
		AlarmDialog a = VTTestSupport.window(AlarmDialog.class);
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Terminate Program"));
		// The state is read without waiting: Terminate must finish while the alarm is still open.
		assertEquals("Terminated", cp.getStateString());
		assertFalse(a.isShowing());
	}
}
