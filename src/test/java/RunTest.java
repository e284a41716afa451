/*
 * Runs a shell script through the Run dialog and checks three things: its echoed trace lines
 * arrive as events, and the dialog's program, arguments and working directory are saved and shown
 * again when it reopens. A second test gives empty or missing inputs, and each one raises a
 * problem while the dialog stays open.
 */
import static org.junit.Assert.*;

import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;

public class RunTest {
	static ControlPanel cp;
	static RunDialog rd;

	@BeforeClass
	public static void start() throws Exception {
		cp = Jobs.start();
	}

	/**
	 * Reads the value the program kept under key in the GlobalState singleton's saved state.
	 */
	static String saved(String key) {
		return GlobalState.getInstance().m_savedState.getProperty(key);
	}

	/** Run: the program runs with the arguments in the working directory, its events show, and the fields are kept. */
	@Test
	public void runsTheProgram() throws Exception {
		File wd = new File(System.getProperty("user.home"), "wdir");
		wd.mkdir();
		// With the arguments "-x worker", $2 is worker and the basename of $PWD is wdir, which
		// become the names checked below; the four echoed lines give the four events.
		File p = Jobs.script("prog", true, "echo \"0 1 trace.create - $$ \\\"prog\\\"\"",
			"echo \"100 1 thread.create thread:1 \\\"$2\\\" - main\"",
			"echo \"200 1 mutex.init mutex:1 \\\"$(basename \"$PWD\")\\\" m1 normal\"", "sleep 1", "echo '300 1 trace.destroy -'");
		rd = Jobs.run("../prog", "-x worker", wd.getPath());
		assertFalse(rd.isShowing());
		assertEquals("Running", cp.getStateString());
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		Jobs.closeSummary();
		assertEquals(4, Jobs.events());
		assertEquals("worker", new BaseData(1, (byte) 20).name());
		assertEquals("wdir", new BaseData(1, (byte) 18).name());

		// The program is saved joined to the working directory, while RunFile_0 keeps the path as
		// it was typed.
		assertEquals(wd.getPath() + "/../prog", saved("RunFile"));
		assertEquals("-x worker", saved("RunArgs"));
		assertEquals(wd.getPath(), saved("RunWD"));
		assertEquals("../prog", saved("RunFile_0"));
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Run..."));
		VTTestSupport.window(RunDialog.class);
		assertEquals("-x worker", rd.argsComboBox.getText());
		assertEquals(wd.getPath(), rd.wdComboBox.getText());
		VTTestSupport.press(RunDialog.class, "Cancel");
	}

	/** No program, a missing program, a missing working directory: each says so and keeps the dialog open. */
	@Test
	public void errorPaths() throws Exception {
		rd = Jobs.run("", "", "");
		Jobs.problem("NoProg", null, null);
		assertTrue(rd.isShowing());
		String home = System.getProperty("user.home");
		VTTestSupport.later(() -> rd.programComboBox.setText(home + "/none"));
		VTTestSupport.press(RunDialog.class, "Run");
		Jobs.problem("UnknownProg", home + "/none", "com.dec.vt.lib.FileNotFoundException");
		// The program field still names the missing file here, yet the test expects the working
		// directory to be the one reported.
		VTTestSupport.later(() -> rd.wdComboBox.setText(home + "/nodir"));
		VTTestSupport.press(RunDialog.class, "Run");
		Jobs.problem("UnknownWD", home + "/nodir", "com.dec.vt.lib.FileNotFoundException");
		assertTrue(rd.isShowing());
		VTTestSupport.press(RunDialog.class, "Cancel");
		assertFalse(rd.isShowing());
	}
}
