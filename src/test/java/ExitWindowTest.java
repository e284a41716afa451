/*
 * Starts the program with a prepared .vtini at (300, 200) and checks that the window opens there.
 * It then moves the window, closes it with WINDOW_CLOSING while exit is blocked by ExitTest's
 * helpers, and checks the saved position, a .old backup and .vtrules.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.Test;

public class ExitWindowTest {
	@AfterClass
	public static void allowExit() {
		ExitTest.allowExit();
	}

	/** The window opens where the last run left it; closing it saves the new position and the settings, and exits. */
	@Test
	public void reopenAndClose() throws Exception {
		File ini = VTTestSupport.file(".vtini", "Version=1", "CPCoordX=300", "CPCoordY=200");
		ControlPanel cp = VTTestSupport.start();
		assertEquals(new Point(300, 200), cp.getLocation());
		ExitTest.move(cp, 410, 120);
		ExitTest.blockExit();
		ExitTest.exiting(() -> cp.dispatchEvent(new WindowEvent(cp, WindowEvent.WINDOW_CLOSING)));
		VTTestSupport.waitFor("exit", () -> ExitTest.exitStatus != null);
		assertEquals(0, (int) ExitTest.exitStatus);
		Properties p = ExitTest.saved();
		assertEquals("410", p.getProperty("CPCoordX"));
		assertEquals("120", p.getProperty("CPCoordY"));
		// The .vtini that was read at start is kept as .vtini.old when the new one is saved.
		assertTrue(new File(ini.getPath() + ".old").exists());
		assertTrue(new File(ini.getParent(), ".vtrules").exists());
	}
}
