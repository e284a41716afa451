import static org.junit.Assert.*;

import java.awt.Label;
import java.awt.MenuBar;
import org.junit.Test;

public class StartTest {
	/** VTApp reaches its main window: state and program labels, graph, play/stop, slider, interval, menus. */
	@Test
	public void mainWindowShows() throws Exception {
		java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(err, true));
		// started as VTApp.main does; the auto-loader then builds the Run and Replay dialogs
		ControlPanel cp = Jobs.start();
		assertFalse(err.toString(), err.toString().contains("Exception"));
		assertNotNull(VTTestSupport.find(cp, Label.class, "State:"));
		assertNotNull(VTTestSupport.find(cp, Label.class, "Program:"));
		assertNotNull(VTTestSupport.find(cp, RunningGraph.class, null));
		assertTrue(cp.playButton.isShowing() && cp.stopButton.isShowing() && cp.speedSlider.isShowing());
		// The interval choice starts at one second.
		assertEquals("1 sec", VTTestSupport.find(cp, java.awt.Choice.class, null).getSelectedItem());
		MenuBar mb = cp.getMenuBar();
		String menus = "";
		for (int i = 0; i < mb.getMenuCount(); i++)
			menus += mb.getMenu(i).getLabel() + " ";
		// Each label is followed by a space, the last one included.
		assertEquals("File View Setup Help ", menus);
	}
}
