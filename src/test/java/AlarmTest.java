import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import jclass.bwt.JCLabel;
import jclass.util.JCString;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests must run in name order: b_ and c_ use the ControlPanel that a_ starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlarmTest {
	static boolean alarmShowing() {
		for (Window w : Window.getWindows())
			if (w instanceof AlarmDialog && w.isShowing())
				return true;
		return false;
	}

	/** The labels of the alarm's message. */
	static java.util.List<JCLabel> messages(AlarmDialog ad) {
		java.util.List<JCLabel> m = new java.util.ArrayList<>();
		// Only labels holding a JCString carry message text and its links.
		for (java.awt.Component c : ad.topBorderPanel.getComponents())
			if (c instanceof JCLabel && ((JCLabel) c).getLabel() instanceof JCString)
				m.add((JCLabel) c);
		return m;
	}

	/** Presses the alarm's link with that href in its message, as a mouse click would. */
	static void clickLink(AlarmDialog ad, String href) throws Exception {
		int[] at = new int[2];
		JCLabel[] on = new JCLabel[1];
		VTTestSupport.waitFor("link " + href, () -> {
			// Scans every pixel of every message label until one maps to href. The label and point
			// found are recorded for the click.
			for (JCLabel l : messages(ad))
				for (at[1] = 0; at[1] < l.getHeight(); at[1]++)
					for (at[0] = 0; at[0] < l.getWidth(); at[0]++)
						if (href.equals(((JCString) l.getLabel()).getURL(at[0], at[1])))
							return (on[0] = l) != null;
			return false;
		});
		// The click goes to the found point so that the label resolves the same link.
		VTTestSupport.click(on[0], at[0], at[1]);
	}

	/** A trace in which thread main locks mb while holding ma: n LockOrder violations, each followed by a mark. */
	static File trace(int n) throws Exception {
		// 7 header lines, 2 lines per violation and the closing line. For n=3 that is 14 lines,
		// the last at index 13.
		String[] l = new String[8 + 2 * n];
		String[] h = {"0 1 trace.create - 1 \"prog\"", "100 1 thread.create thread:1 \"main\" - main | main p.c 5",
			"200 1 mutex.init mutex:1 \"ma\" va normal", "300 1 mutex.init mutex:2 \"mb\" vb normal",
			"400 1 mutex.lock mutex:1", "500 1 mutex.lock mutex:2", "550 1 cond.init cond:1 \"cv\" vcv"};
		System.arraycopy(h, 0, l, 0, 7);
		for (int i = 0; i < n; i++) {
			// Violations fall at 600, 700, ..., each with a mark 50 later.
			l[7 + 2 * i] = (600 + 100 * i) + " 1 analysis.Deadlock.LockOrder mutex:2 thread:1 mutex:2 mutex:1 #5 #6 | main p.c 9";
			l[8 + 2 * i] = (650 + 100 * i) + " 1 user.mark -";
		}
		l[l.length - 1] = "5000 1 trace.destroy -";
		return VTTestSupport.file("lockorder" + n + ".trc", l);
	}

	/**
	 * A violation of a Stop rule pauses the replay and shows the alarm: severity and template, the
	 * message with its object links, View Events, its help; OK without Resume stays paused;
	 * "Suppress" stops the rule's later alarms until the end of the run, and the next run alarms again.
	 */
	@Test
	public void a_alarmStopsReplay() throws Exception {
		File f = trace(3);
		ControlPanel cp = VTTestSupport.start();
		VTTestSupport.play(f.getPath());
		AlarmDialog ad = VTTestSupport.window(AlarmDialog.class);
		VTTestSupport.waitFor("paused", () -> cp.getState() == ControlPanel.STATE_PAUSED_REPLAY);
		assertEquals("Warning: Deadlock.LockOrder", ad.nameLabel.getText());
		String text = "";
		for (JCLabel l : messages(ad))
			text += l.getLabel();
		assertTrue(text, text.startsWith("Thread main locked mutex mb while holding mutex ma; another"));
		assertFalse(ad.logCheckbox.isEnabled());
		assertEquals("Resume trace file play.", ad.resumeCheckbox.getLabel());
		clickLink(ad, "1");
		VTTestSupport.window(ThreadAttributeWindow.class);
		VTTestSupport.press(AlarmDialog.class, "View Events");
		VTTestSupport.window(EventWindow.class);
		VTTestSupport.press(AlarmDialog.class, "Help about this violation");
		HelpTest.expectHelp(602);

		ad.resumeCheckbox.setState(false);
		VTTestSupport.press(AlarmDialog.class, "OK");
		// This gives time for the replay to move on if OK had resumed it, so the paused state is
		// really checked.
		Thread.sleep(1500);
		assertFalse(alarmShowing());
		assertEquals(ControlPanel.STATE_PAUSED_REPLAY, cp.getState());
		RuleSetupTest.click(cp.playButton);
		ad = VTTestSupport.window(AlarmDialog.class);
		ad.suppressCheckbox.setState(true);
		VTTestSupport.press(AlarmDialog.class, "OK");
		VTTestSupport.waitFor("end of trace", () -> cp.getState() == ControlPanel.STATE_EOF);
		assertFalse(alarmShowing());

		// Suppression ended with the last run, so this run alarms again.
		VTTestSupport.play(f.getPath());
		VTTestSupport.window(AlarmDialog.class).suppressCheckbox.setState(true);
		VTTestSupport.press(AlarmDialog.class, "OK");
		VTTestSupport.waitFor("end of trace", () -> cp.getState() == ControlPanel.STATE_EOF);
	}

	/** In a run, the alarm's trace checkbox starts recording (asking for a file), and at the next alarm stops it. */
	@Test
	public void b_recordingCheckboxes() throws Exception {
		ControlPanel cp = ControlPanel.getInstance();
		File rec = new File(System.getProperty("user.home"), "rec.trc");
		RuleSetupTest.run(cp, Jobs.script("prog", true, "cat " + trace(2)).getPath(), null);
		AlarmDialog ad = VTTestSupport.window(AlarmDialog.class);
		VTTestSupport.waitFor("paused", () -> cp.getState() == ControlPanel.STATE_PAUSED_RUN);
		assertEquals("Resume program execution.", ad.resumeCheckbox.getLabel());
		assertEquals("Start recording a trace file.", ad.logCheckbox.getLabel());
		ad.logCheckbox.setState(true);
		VTTestSupport.press(AlarmDialog.class, "OK");
		VTTestSupport.window(LogDialog.class).logTextField.setText(rec.getPath());
		VTTestSupport.press(LogDialog.class, "OK");
		VTTestSupport.waitFor("second alarm", () -> alarmShowing() && VTTestSupport.window(AlarmDialog.class) != ad);
		AlarmDialog ad2 = VTTestSupport.window(AlarmDialog.class);
		assertEquals("Stop recording the trace file.", ad2.logCheckbox.getLabel());
		ad2.logCheckbox.setState(true);
		VTTestSupport.press(AlarmDialog.class, "OK");
		VTTestSupport.waitFor("end", () -> cp.getState() == ControlPanel.STATE_EOF);
		String r = new String(java.nio.file.Files.readAllBytes(rec.toPath()));
		// Recording starts at the first alarm (600), so the mark at 650 is recorded and the lock
		// at 500 is not. It stops at the second alarm (700), so 750 is left out.
		assertTrue(r, r.contains("\n650 1 user.mark") && !r.contains("500 1") && !r.contains("750 1"));
	}

	/** A code address in the message links to its source: a click shows the file in the Source view. */
	@Test
	public void c_sourceLink() throws Exception {
		ControlPanel cp = DefineRuleTest.cp = ControlPanel.getInstance();
		DefineRule r = DefineRuleTest.add(1, 0);
		((TemplateArgPanelProgRef) r.m_argPanels[1]).funcPanel.textField.setText("main");
		VTTestSupport.press(DefineRule.class, "OK");
		RuleSetupTest.click(RuleSetupDialog.getInstance().okButton);
		File src = VTTestSupport.file("q.c", "void other()", "{", "  lock();", "}");
		VTTestSupport.play(VTTestSupport.file("q.trc", "0 1 thread.create thread:1 \"main\" - main",
			"1 1 mutex.init mutex:1 \"ma\" va normal", "2 1 mutex.lock mutex:1 | other " + src + " 3 0x400b00",
			"3 1 trace.destroy -").getPath());
		AlarmDialog ad = VTTestSupport.window(AlarmDialog.class);
		assertEquals("Warning: DataProtection.LockedOnlyIn", ad.nameLabel.getText());
		clickLink(ad, "3");
		VTTestSupport.waitFor("source", () -> SourceView.getInstance().isShowing());
		assertEquals(src.getPath(), SourceView.getInstance().getTitle());
	}
}
