import static org.junit.Assert.*;

import java.awt.Label;
import java.awt.MenuBar;
import org.junit.Test;

public class StartTest {
	/** VTApp reaches its main window: state and program labels, graph, play/stop, slider, interval, menus. */
	@Test
	public void mainWindowShows() throws Exception {
		ControlPanel cp = VTTestSupport.start();
		assertNotNull(VTTestSupport.find(cp, Label.class, "State:"));
		assertNotNull(VTTestSupport.find(cp, Label.class, "Program:"));
		assertNotNull(VTTestSupport.find(cp, RunningGraph.class, null));
		assertTrue(cp.playButton.isShowing() && cp.stopButton.isShowing() && cp.speedSlider.isShowing());
		assertEquals("1 sec", VTTestSupport.find(cp, java.awt.Choice.class, null).getSelectedItem());
		MenuBar mb = cp.getMenuBar();
		String menus = "";
		for (int i = 0; i < mb.getMenuCount(); i++)
			menus += mb.getMenu(i).getLabel() + " ";
		assertEquals("File View Setup Help ", menus);
		// the auto-loader builds the dialogs in the background without failing
		VTTestSupport.waitFor("dialogs loaded", () -> {
			boolean run = false, replay = false;
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				run |= w instanceof RunDialog;
				replay |= w instanceof ReplayDialog;
			}
			return run && replay;
		});
	}
}
