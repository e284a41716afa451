/*
 * Plays trace files through the Play Trace File dialog, first a whole generated trace to
 * completion. It then tries the error cases: a blank name, a missing file and a trace without
 * trace.destroy. After each error the dialog stays open, so the next attempt reuses it.
 */
import static org.junit.Assert.*;

import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReplayTest {
	static ControlPanel cp;

	@BeforeClass
	public static void start() throws Exception {
		cp = Jobs.start();
	}

	/** Play Trace File: Playing, then Completed with the event count and the last time, and the summary opens. */
	@Test
	public void replaysToTheEnd() throws Exception {
		File t = Jobs.trace("r", 100);
		ReplayDialog rd = VTTestSupport.play(t.getPath());
		assertEquals("Playing", cp.getStateString());
		assertFalse(rd.isShowing());
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		assertEquals(t.getPath(), cp.logfileNameLabel.getText());
		assertEquals(203, Jobs.events());
		// A label shows the last event time, 203000, as formatted by Util.formatTime with the
		// argument 4.
		assertNotNull(VTTestSupport.find(cp, java.awt.Label.class, Util.formatTime(203000, 4)));
		Jobs.closeSummary();
		// The played path is saved as ReplayFile.
		assertEquals(t.getPath(), GlobalState.getInstance().m_savedState.getProperty("ReplayFile"));
	}

	/** No file name, a missing file, and a trace without its end: asked, then played on Yes. */
	@Test
	public void errorPaths() throws Exception {
		// A name of one space counts as no name and gives NeedLog.
		ReplayDialog rd = VTTestSupport.play(" ");
		Jobs.problem("NeedLog", null, null);
		assertTrue(rd.isShowing());
		VTTestSupport.later(() -> rd.logComboBox.setText("/nonexistent/x.trc"));
		VTTestSupport.press(ReplayDialog.class, "Play");
		Jobs.problem("NoPlay", null, "com.dec.vt.lib.FileNotFoundException");
		assertTrue(rd.isShowing());

		// This trace has no trace.destroy line, so it is reported as having missing events.
		File t = VTTestSupport.file("part.trc", "0 1 trace.create - 1 \"p\"", "100 1 thread.create thread:1 \"main\" - main",
			"200 1 mutex.init mutex:1 \"m1\" m1 normal");
		VTTestSupport.later(() -> rd.logComboBox.setText(t.getPath()));
		VTTestSupport.press(ReplayDialog.class, "Play");
		assertEquals("Missing Events", VTTestSupport.window(YesNoDialog.class).getTitle());
		VTTestSupport.press(YesNoDialog.class, "Yes");
		// Answering Yes plays the partial trace, which ends in the terminated state instead of end
		// of file.
		VTTestSupport.waitFor("end of the partial trace", () -> cp.getState() == ControlPanel.STATE_TERMINATED);
		assertFalse(rd.isShowing());
		assertEquals(3, Jobs.events());
		Jobs.closeSummary();
	}
}
