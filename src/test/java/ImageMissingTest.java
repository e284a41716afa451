import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;

public class ImageMissingTest {
	/** A trace whose program image is not there asks for it: Yes takes a file and adds its symbols; No just closes. */
	@Test
	public void missingImage() throws Exception {
		ControlPanel cp = Jobs.start();
		File t = VTTestSupport.file("m.trc", "0 1 trace.create - 1 \"/nonexistent/img\"",
			"100 1 thread.create thread:1 \"main\" - main", "200 1 trace.destroy -");
		// The running JVM's own shared library gives a real image with symbols to choose.
		File lib = new File(System.getProperty("java.home"), "lib/libjava.so");
		VTTestSupport.play(t.getPath());
		ImageMissingDialog d = VTTestSupport.window(ImageMissingDialog.class);
		assertEquals("/nonexistent/img", d.imageName.getText());
		VTTestSupport.press(ImageMissingDialog.class, "Yes");
		FileDialog f = VTTestSupport.window(FileDialog.class);
		assertEquals("Program to Run", f.getTitle());
		Thread.sleep(500); // the GTK file dialog misses a hide that comes before it is up
		VTTestSupport.later(() -> {
			f.setDirectory(lib.getParent() + File.separator);
			f.setFile(lib.getName());
			// Hiding the dialog with a directory and file set counts as choosing that file.
			f.setVisible(false);
		});
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		assertFalse(d.isShowing());
		assertEquals(lib.getPath(), cp.programNameLabel.getText());
		// Finding this symbol shows that the chosen image's symbols were loaded.
		String[] found = ProgramModel.getInstance().getEventDB().SymbolFind(6, "GetStringPlatformChars", "*", "*");
		assertEquals("[GetStringPlatformChars]", Arrays.toString(found));
		Jobs.closeSummary();

		VTTestSupport.play(t.getPath());
		ImageMissingDialog d2 = VTTestSupport.window(ImageMissingDialog.class);
		VTTestSupport.press(ImageMissingDialog.class, "No");
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()) && !d2.isShowing());
		// No keeps the image name that the trace gives.
		assertEquals("/nonexistent/img", cp.programNameLabel.getText());
		Jobs.closeSummary();
	}
}
