/*
 * Checks the Cleanup Files dialog. It starts with no generated files, and both delete buttons are
 * off. The test then makes two working directories under home and runs a missing program in each
 * so they are remembered. After that the dialog lists the trace-related files of both, and Delete
 * and Delete All remove them from disk.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import org.junit.Test;

public class CleanupTest {
	/** Lists the generated files of the Run dialog's working directories (RunWD_n); Delete and Delete All remove them. */
	@Test
	public void listAndDelete() throws Exception {
		ControlPanel cp = VTTestSupport.start();
		VTTestSupport.waitFor("run dialog loaded", () -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof RunDialog));
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Cleanup Files..."));
		CleanupDialog c = VTTestSupport.window(CleanupDialog.class);
		assertArrayEquals(new String[] {"No generated files"}, c.fileList.getItems());
		assertFalse(c.deleteButton.isEnabled() || c.deleteAllButton.isEnabled());
		VTTestSupport.press(CleanupDialog.class, "Dismiss");

		String home = System.getProperty("user.home");
		String[] dirs = {home + "/w1", home + "/w2"};
		for (String d : dirs) {
			new File(d).mkdirs();
			// The path is passed relative to home: the substring strips the home prefix, giving
			// "/w1/p.vti".
			for (String f : new String[] {"p.vti", "p.vti.vtlast", "p.vtilog", "p.c"})
				VTTestSupport.file(d.substring(home.length()) + "/" + f);
			// the user runs a program in that working directory (the program is missing: the run stops with a message)
			VTTestSupport.act(VTTestSupport.menuItem(cp, "Run..."));
			RunDialog r = VTTestSupport.window(RunDialog.class);
			VTTestSupport.later(() -> {
				r.programComboBox.setText("missing");
				r.wdComboBox.setText(d);
			});
			VTTestSupport.press(RunDialog.class, "Run");
			VTTestSupport.press(ProblemDialog.class, "OK");
			VTTestSupport.press(RunDialog.class, "Cancel");
		}
		// The directory used last, w2, is remembered first as RunWD_0.
		assertEquals(dirs[1], GlobalState.getInstance().getString("RunWD_0"));
		assertEquals(dirs[0], GlobalState.getInstance().getString("RunWD_1"));

		VTTestSupport.act(VTTestSupport.menuItem(cp, "Cleanup Files..."));
		String[] files = {dirs[0] + "/p.vti", dirs[0] + "/p.vti.vtlast", dirs[0] + "/p.vtilog",
			dirs[1] + "/p.vti", dirs[1] + "/p.vti.vtlast", dirs[1] + "/p.vtilog"};
		// The expected list puts w1's files before w2's, although w2 is RunWD_0. p.c is not
		// listed.
		assertArrayEquals(files, VTTestSupport.window(CleanupDialog.class).fileList.getItems());
		// c from the first opening is used after reopening, so the reopened dialog is the same
		// object. Index 1 is w1's p.vti.vtlast.
		VTTestSupport.later(() -> c.fileList.select(1));
		VTTestSupport.press(CleanupDialog.class, "Delete");
		assertFalse(new File(files[1]).exists());
		assertTrue(new File(files[0]).exists());
		// The list shrinks from six files to five.
		assertEquals(5, c.fileList.getItemCount());
		VTTestSupport.press(CleanupDialog.class, "Delete All");
		assertEquals(0, c.fileList.getItemCount());
		for (String f : files)
			assertFalse(new File(f).exists());
		// Delete All leaves the source file alone.
		assertTrue(new File(dirs[0], "p.c").exists());
		assertFalse(c.deleteButton.isEnabled());
		VTTestSupport.press(CleanupDialog.class, "Dismiss");
	}
}
