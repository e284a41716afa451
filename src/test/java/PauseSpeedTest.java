/*
 * Replays a generated trace at speed 7, pauses and resumes it, then raises the speed to 10 and
 * expects the rest of the trace to finish within three seconds. The speed is checked both in
 * ProgramModel and in the saved "Speed" property.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseSpeedTest {
	/** A replay at a slow speed; stop pauses it, play continues it, and the slider at fast ends it at once. */
	@Test
	public void pauseContinueAndSpeed() throws Exception {
		ControlPanel cp = Jobs.start();
		Jobs.speed(7);
		assertEquals(7, ProgramModel.getInstance().getSpeed());
		assertEquals("7", GlobalState.getInstance().m_savedState.getProperty("Speed"));

		long t0 = System.currentTimeMillis();
		VTTestSupport.play(Jobs.trace("s", 20).getPath());
		Thread.sleep(1000);
		// Bounds the replay rate: after about 1000 ms, at most 2 + 1000/300 = 5 events may have
		// been read.
		assertTrue(Jobs.events() <= 2 + (System.currentTimeMillis() - t0) / 300);
		Jobs.click(cp.stopButton, -1);
		VTTestSupport.waitFor("paused", () -> "Paused".equals(cp.getStateString()) && cp.playButton.isEnabled()
			&& !cp.stopButton.isEnabled());
		int n = Jobs.events();
		Thread.sleep(500);
		// No events may arrive during 500 ms of pause.
		assertEquals(n, Jobs.events());

		Jobs.click(cp.playButton, -1);
		VTTestSupport.waitFor("playing", () -> "Playing".equals(cp.getStateString()));
		long t = System.currentTimeMillis();
		Jobs.speed(10);
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		assertTrue(System.currentTimeMillis() - t < 3000);
		assertEquals(43, Jobs.events());
		assertEquals("10", GlobalState.getInstance().m_savedState.getProperty("Speed"));
	}
}
