/*
 * Runs a shell-script program that prints two events and then waits for a "go" file, and pauses
 * that run. It then turns on trace recording in the Options dialog, releases the script and checks
 * what was recorded. The order matters: recording is switched on while the run is paused, so the
 * file must hold only the events read after Play. The thread.create line read before the pause
 * must be absent from it.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class OptionsRecordTest {
	/** In a paused run, Options records the events that follow into a trace file; a data collection change tells it applies next run. */
	@Test
	public void recordFromPausedRun() throws Exception {
		ControlPanel cp = VTTestSupport.start();
		String home = System.getProperty("user.home");
		File prog = VTTestSupport.file("prog", "#!/bin/sh", "echo '0 1 trace.create - 1 \"prog\"'",
			"echo '100 1 thread.create thread:1 \"main\" - main'", "while [ ! -f go ]; do sleep 0.1; done",
			"echo '300 1 mutex.init mutex:1 \"m1\" m1 normal'", "echo '400 1 trace.destroy -'");
		// The run also needs a copy of the script at the program's path plus ".inst", made
		// executable like the original.
		File inst = new File(prog.getPath() + ".inst");
		Files.copy(prog.toPath(), inst.toPath());
		inst.setExecutable(true);
		prog.setExecutable(true);
		// Waits until a RunDialog has been built, so the Run... menu item opens a dialog that is
		// ready to fill in.
		VTTestSupport.waitFor("run dialog loaded", () -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof RunDialog));
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Run..."));
		RunDialog r = VTTestSupport.window(RunDialog.class);
		VTTestSupport.later(() -> {
			r.programComboBox.setText(prog.getPath());
			r.wdComboBox.setText(home);
		});
		VTTestSupport.press(RunDialog.class, "Run");
		// Two events means trace.create and thread.create have been read, and the script is now
		// looping until the go file exists.
		VTTestSupport.waitFor("two events read", () -> cp.getState() == ControlPanel.STATE_RUN_PROGRAM && cp.Events.getText().equals("2"));
		VTTestSupport.click(cp.stopButton, 3, 3);
		VTTestSupport.waitFor("paused", () -> cp.getState() == ControlPanel.STATE_PAUSED_RUN);

		// Options is opened while the run is paused, and the log checkbox must be usable in that
		// state.
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Options..."));
		OptionsDialog od = VTTestSupport.window(OptionsDialog.class);
		assertTrue(od.LogCheckbox.isEnabled());
		VTTestSupport.later(() -> {
			od.LogCheckbox.setState(true);
			od.LogFileTextField.setText(home + "/rec.trc");
			od.TSECheckbox.setState(true);
		});
		VTTestSupport.press(OptionsDialog.class, "OK");
		ProblemDialog info = VTTestSupport.window(ProblemDialog.class);
		assertEquals("Information", info.getTitle());
		assertEquals("Data Collection changes take effect on the next program run.", info.m_errorLabel.getLabel());
		VTTestSupport.act(info.m_OKButton);
		assertEquals(home + "/rec.trc", cp.logfileNameLabel.getText());

		// The script tests a relative "go" path, and its working directory was set to the home
		// directory, so this file lets it print the remaining lines.
		new File(home, "go").createNewFile();
		VTTestSupport.click(cp.playButton, 3, 3);
		VTTestSupport.waitFor("end of run", () -> cp.getState() == ControlPanel.STATE_EOF);
		VTTestSupport.waitFor("recorded", () -> new String(Files.readAllBytes(new File(home, "rec.trc").toPath())).contains(
			"300 1 mutex.init mutex:1 \"m1\" m1 normal\n400 1 trace.destroy -"));
		// Nothing from before the pause may appear in the recording.
		assertFalse(new String(Files.readAllBytes(new File(home, "rec.trc").toPath())).contains("thread.create"));
	}
}
