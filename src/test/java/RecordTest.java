/*
 * Covers three ways a trace recording starts: the alarm dialog's checkbox for an attached process,
 * the Run dialog's checkbox, and rule actions. Class setup writes a .vtrules file with the header
 * line of the default file and loads it as start-up would, which fixes the rule actions for every
 * test. Each test feeds event lines from a shell script and compares the recorded file, without
 * its '#' lines, against the lines expected after recording began. Tests run in name order and
 * share the control panel.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordTest {
	static ControlPanel cp;
	static String home;
	/**
	 * These opening lines create the trace, one thread and the mutex m1 that later events refer
	 * to.
	 */
	static final String[] START = {"0 1 trace.create - 1 \"rec\"", "100 1 thread.create thread:1 \"main\" - main",
		"200 1 mutex.init mutex:1 \"m1\" m1 normal"};

	/** Rules loaded as at start-up: start recording on LockOrder, stop on RelockOwned, alarm on ExitHoldingLock. */
	@BeforeClass
	public static void start() throws Exception {
		cp = Jobs.start();
		home = System.getProperty("user.home");
		RuleSetupDialog rsd = RuleSetupDialog.getInstance();
		// Saving the default rules first gives a valid header line, which the replacement file
		// then reuses.
		rsd.saveDefaultRuleFile();
		String header = Files.readAllLines(new File(home, ".vtrules").toPath()).get(0);
		VTTestSupport.file(".vtrules", header, "Deadlock LockOrder On StartTrace 0",
			"ProgErr RelockOwned On StopTrace 0", "Deadlock ExitHoldingLock On Alarm 0");
		// The old rules are cleared, the new .vtrules file is read, and putRulesInTables makes the
		// dialog's tables show them.
		rsd.deleteRules();
		assertTrue(new SavedRules(cp, rsd).loadDefaultFile());
		rsd.putRulesInTables();
	}

	/** A script that writes these event lines. */
	static File script(String name, String... lines) throws Exception {
		List<String> l = new ArrayList<>();
		// Each line is wrapped in single quotes for echo, so an event line must not itself contain
		// a single quote.
		for (String s : lines)
			l.add("echo '" + s + "'");
		return Jobs.script(name, true, l.toArray(new String[0]));
	}

	/** The event lines of a recorded trace. */
	static List<String> recorded(String file) throws Exception {
		List<String> l = new ArrayList<>(Files.readAllLines(new File(file).toPath()));
		// Dropping '#' lines leaves only event lines to compare.
		l.removeIf(s -> s.startsWith("#"));
		return l;
	}

	static void writing(String file) {
		assertEquals("Writing File:", cp.logFileLabel.getText());
		assertEquals(file, cp.logfileNameLabel.getText());
	}

	/** In an attached process, the alarm's "Start recording" asks for the file (LogDialog; closing it cancels) and records what follows. */
	@Test
	public void alarmCheckboxAsksForTheFile() throws Exception {
		String[] after = {"600 1 mutex.lock mutex:1", "700 1 mutex.unlock mutex:1", "800 1 trace.destroy -"};
		List<String> l = new ArrayList<>(Arrays.asList(START));
		l.add("500 1 analysis.Deadlock.ExitHoldingLock thread:1 thread:1 mutex:1 #3");
		l.addAll(Arrays.asList(after));
		// The background script writes its pid for Jobs.pid, waits for the go file and then prints
		// every line.
		File p = Jobs.script("bg", false, Jobs.pidScript(), "while [ ! -f " + home + "/go ]; do sleep 0.1; done",
			"cat " + VTTestSupport.file("lines", l.toArray(new String[0])));
		// The process is started outside the application so that it can be attached to, and its
		// output goes to a file.
		new ProcessBuilder(p.getPath()).redirectOutput(new File(home, "out")).start();
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Attach..."));
		AttachDialog ad = VTTestSupport.window(AttachDialog.class);
		String pid = Jobs.pid();
		VTTestSupport.later(() -> {
			ad.programComboBox.setText(p.getPath());
			ad.processComboBox.setText(pid);
		});
		VTTestSupport.press(AttachDialog.class, "Attach");
		// The go file is created only after Attach is pressed, so no event is printed before the
		// attach.
		new File(home, "go").createNewFile();

		AlarmDialog a = VTTestSupport.window(AlarmDialog.class);
		assertEquals("Start recording a trace file.", a.logCheckbox.getLabel());
		VTTestSupport.later(() -> a.logCheckbox.setState(true));
		VTTestSupport.press(AlarmDialog.class, "OK");
		LogDialog ld = VTTestSupport.window(LogDialog.class);
		String rec = home + "/rec1.trc";
		// Closing the file dialog's window is Cancel: nothing is recorded and the alarm stays
		VTTestSupport.later(() -> {
			ld.logTextField.setText(rec);
			// Sending WINDOW_CLOSING acts like closing the window, which the dialog treats as
			// Cancel.
			ld.dispatchEvent(new java.awt.event.WindowEvent(ld, java.awt.event.WindowEvent.WINDOW_CLOSING));
		});
		VTTestSupport.sync();
		assertFalse(new File(rec).exists());
		assertTrue(a.isShowing());
		// The alarm is still open, so pressing OK again brings the same LogDialog back.
		VTTestSupport.press(AlarmDialog.class, "OK");
		VTTestSupport.window(LogDialog.class);
		VTTestSupport.later(() -> ld.logTextField.setText(rec));
		VTTestSupport.press(LogDialog.class, "OK");
		writing(rec);
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		Jobs.closeSummary();
		// The alarm line and everything before it are absent from the recording.
		assertEquals(Arrays.asList(after), recorded(rec));

		VTTestSupport.play(rec);
		// Replaying the recording yields its three events.
		VTTestSupport.waitFor("replayed", () -> "Completed".equals(cp.getStateString()) && Jobs.events() == 3);
		Jobs.closeSummary();
	}

	/** "Record a trace file" in the Run dialog records the whole run; the file replays with the same events. */
	@Test
	public void recordFromTheRunDialog() throws Exception {
		String[] lines = {START[0], START[1], START[2], "300 1 mutex.lock mutex:1", "400 1 trace.destroy -"};
		String rec = home + "/rec2.trc";
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Run..."));
		RunDialog rd = VTTestSupport.window(RunDialog.class);
		VTTestSupport.later(() -> {
			rd.logCheckbox.setState(true);
			rd.logComboBox.setText(rec);
		});
		Jobs.run(script("prog", lines).getPath(), "", "");
		writing(rec);
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		Jobs.closeSummary();
		// Recording from the start of the run keeps all five lines.
		assertEquals(Arrays.asList(lines), recorded(rec));

		VTTestSupport.play(rec);
		VTTestSupport.waitFor("replayed", () -> "Completed".equals(cp.getStateString()));
		Jobs.closeSummary();
		assertEquals(5, Jobs.events());
		assertEquals("m1", new BaseData(1, (byte) 18).name());
	}

	/** A start-trace rule needs a trace file (NeedLogForRule); its violation starts recording, a stop-trace one stops it. */
	@Test
	public void ruleActionsStartAndStop() throws Exception {
		String[] between = {"400 1 mutex.lock mutex:1", "500 1 mutex.unlock mutex:1",
			"600 1 analysis.ProgErr.RelockOwned thread:1 mutex:1 #5"};
		List<String> l = new ArrayList<>(Arrays.asList(START));
		// The LockOrder violation at 300 starts recording and the RelockOwned one at 600 stops it.
		// So the file holds the lines from 400 to 600, but not the line at 300 or the one at 700.
		l.add("300 1 analysis.Deadlock.LockOrder mutex:1 thread:1 mutex:1 mutex:1 #3 #3");
		l.addAll(Arrays.asList(between));
		l.add("700 1 mutex.lock mutex:1");
		l.add("800 1 trace.destroy -");
		File p = script("rules", l.toArray(new String[0]));
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Run..."));
		RunDialog rd = VTTestSupport.window(RunDialog.class);
		VTTestSupport.later(() -> {
			// Clearing both log fields leaves the start-trace rule without a file, which raises
			// NeedLogForRule.
			rd.logCheckbox.setState(false);
			rd.logComboBox.setText("");
		});
		Jobs.run(p.getPath(), "", "");
		Jobs.problem("NeedLogForRule", null, null);
		String rec = home + "/rec3.trc";
		// The Run dialog stays open after that message, so a file name is given and Run is pressed
		// again.
		VTTestSupport.later(() -> rd.logComboBox.setText(rec));
		VTTestSupport.press(RunDialog.class, "Run");
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		Jobs.closeSummary();
		assertEquals(Arrays.asList(between), recorded(rec));
		assertEquals(rec, cp.logfileNameLabel.getText());
		// The label still names the file, but it is disabled once recording has stopped.
		assertFalse(cp.logfileNameLabel.isEnabled());
	}
}
