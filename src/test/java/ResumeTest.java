import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class ResumeTest {
	/** With RunType 2 saved, the start loads the last trace paused; Play replays it, and Play again after the end replays it anew. */
	@Test
	public void resumesTheLastTrace() throws Exception {
		File t = Jobs.trace("last", 3);
		// .vtini has to be written before Jobs.start so that start-up reads it.
		VTTestSupport.file(".vtini", "Version=", "Speed=10", "RunType=2", "ReplayFile=" + t.getPath());
		ControlPanel cp = Jobs.start();
		assertEquals("Paused", cp.getStateString());
		assertEquals(t.getPath(), cp.logfileNameLabel.getText());
		assertTrue(cp.playButton.isEnabled() && !cp.stopButton.isEnabled());

		Jobs.click(cp.playButton, -1);
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		// A trace made with 3 gives 9 events.
		assertEquals(9, Jobs.events());
		Jobs.closeSummary();

		// Play becomes enabled again only after the summary has been closed.
		VTTestSupport.waitFor("play enabled", () -> cp.playButton.isEnabled());
		Jobs.click(cp.playButton, -1);
		Jobs.closeSummary();
		assertEquals("Completed", cp.getStateString());
		// The second Play replays from the start, so the count is 9 again, not 18.
		assertEquals(9, Jobs.events());
	}
}
