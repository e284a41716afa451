/*
 * Runs a script that has no .inst copy, so Run opens the instrumentation dialog. The first pass
 * gives a long-running command: closing its results window asks first, Cancel keeps it, and Stop
 * Instrumentation ends it without making a .inst file. The second pass uses the default command,
 * which makes iprog.inst, and Run Program then runs that file to completion.
 */
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;
import org.junit.Test;

public class InstrumentTest {
	/**
	 * Runs p with empty arguments and working folder, and expects the dialog to open with the
	 * instrument choice already selected.
	 */
	static AtomInstDialog ask(File p) throws Exception {
		Jobs.run(p.getPath(), "", "");
		AtomInstDialog a = VTTestSupport.window(AtomInstDialog.class);
		assertTrue(a.DoInstRadioButton.getState());
		return a;
	}

	/**
	 * A program that needs instrumentation: the command runs and its output shows; closing asks first,
	 * Stop Instrumentation ends it; a finished instrumentation's Run Program runs the instrumented program.
	 */
	@Test
	public void instrumentAndRun() throws Exception {
		ControlPanel cp = Jobs.start();
		// Passing false makes no .inst copy. The trace names the program by basename $0, so the
		// main window later shows the name of whichever file actually ran.
		File p = Jobs.script("iprog", false, "echo \"0 1 trace.create - 1 \\\"$(basename $0)\\\"\"",
			"echo '100 1 thread.create thread:1 \"main\" - main'", "echo '200 1 trace.destroy -'");
		AtomInstDialog a = ask(p);
		// The sleep keeps the command running long enough for the close and stop steps.
		VTTestSupport.later(() -> a.atomCommandTextField.setText("echo instrumenting; sleep 30"));
		VTTestSupport.press(AtomInstDialog.class, "OK");
		InstResultsDialog r = VTTestSupport.window(InstResultsDialog.class);
		VTTestSupport.waitFor("output", () -> r.textArea.getText().contains("\ninstrumenting\n"));
		VTTestSupport.later(() -> r.dispatchEvent(new WindowEvent(r, WindowEvent.WINDOW_CLOSING)));
		// Cancel must leave the results window open with Stop still enabled.
		VTTestSupport.press(ConfirmInstDismissDialog.class, "Cancel");
		assertTrue(r.isShowing() && r.stopButton.isEnabled());
		VTTestSupport.press(InstResultsDialog.class, "Stop Instrumentation");
		VTTestSupport.waitFor("stopped", () -> r.textArea.getText().contains("Instrumentation not successfully completed"));
		assertFalse(r.runButton.isEnabled());
		VTTestSupport.press(InstResultsDialog.class, "Dismiss");
		// A stopped instrumentation must leave no .inst file behind.
		assertFalse(new File(p.getPath() + ".inst").exists());

		AtomInstDialog b = ask(p);
		// The second dialog shows the default command again, not the one typed on the first pass.
		assertEquals(ProgramModel.getInstance().getEventDB().ProcessGetDefaultInstrumentation(), b.atomCommandTextField.getText());
		VTTestSupport.press(AtomInstDialog.class, "OK");
		InstResultsDialog r2 = VTTestSupport.window(InstResultsDialog.class);
		VTTestSupport.waitFor("done", () -> r2.runButton.isEnabled());
		assertTrue(r2.textArea.getText().contains("-> '" + p.getPath() + ".inst'"));
		assertTrue(r2.textArea.getText().contains("Instrumentation completed for " + p.getPath()));
		VTTestSupport.press(InstResultsDialog.class, "Run Program");
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		assertFalse(r2.isShowing());
		// "iprog.inst" proves it was the instrumented copy that ran, through the name its trace
		// line reports.
		assertEquals("iprog.inst", cp.programNameLabel.getText());
		Jobs.closeSummary();
	}
}
