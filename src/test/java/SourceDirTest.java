/*
 * Edits the source-directory list through its dialog: an unknown directory is added only after
 * Yes, and rows can be moved and removed. Dismiss saves the list, and the source view then takes
 * prog.c from the first listed directory that holds it. A second test fills the path field from
 * the ... directory browser. Fixtures go under the home folder that VTTestSupport makes for each
 * JVM.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;

public class SourceDirTest {
	static ControlPanel cp;
	static String home;

	@BeforeClass
	public static void start() throws Exception {
		cp = VTTestSupport.start();
		home = System.getProperty("user.home");
	}

	static SourceDirGUI open() throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Source Directories..."));
		return VTTestSupport.window(SourceDirGUI.class);
	}

	static void type(SourceDirGUI g, String path) throws Exception {
		VTTestSupport.later(() -> g.textField.setText(path));
		VTTestSupport.press(SourceDirGUI.class, "Add");
	}

	/** A user's click on a list row. */
	static void pick(List l, int i) throws Exception {
		// List.select fires no ItemEvent, so one is dispatched to reach the dialog's listener;
		// sync then waits until it has been handled.
		VTTestSupport.later(() -> {
			l.select(i);
			l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, i, ItemEvent.SELECTED));
		});
		VTTestSupport.sync();
	}

	static String dir(String name, String source) throws Exception {
		File d = new File(home, name);
		// The folder must exist before VTTestSupport.file can write prog.c into it.
		d.mkdirs();
		VTTestSupport.file(name + "/prog.c", source);
		return d.getPath();
	}

	/** Add (an unknown directory asks first), up, down, remove; Dismiss saves the list, which the source view searches in order. */
	@Test
	public void editSaveAndUse() throws Exception {
		String a = dir("a", "from a"), b = dir("b", "from b"), unknown = home + "/none";
		SourceDirGUI g = open();
		type(g, unknown);
		VTTestSupport.press(YesNoDialog.class, "No");
		assertEquals(0, g.dirList.getItemCount());
		type(g, unknown);
		VTTestSupport.press(YesNoDialog.class, "Yes");
		type(g, a);
		type(g, b);
		// New paths are appended in the order they are added.
		assertArrayEquals(new String[] {unknown, a, b}, g.dirList.getItems());
		pick(g.dirList, 2);
		VTTestSupport.click(g.upButton, 3, 3);
		assertArrayEquals(new String[] {unknown, b, a}, g.dirList.getItems());
		// The moved row stays selected: down then up puts b back at index 1, which the list after
		// Remove confirms.
		VTTestSupport.click(g.downButton, 3, 3);
		VTTestSupport.click(g.upButton, 3, 3);
		pick(g.dirList, 0);
		VTTestSupport.press(SourceDirGUI.class, "Remove");
		assertArrayEquals(new String[] {b, a}, g.dirList.getItems());
		VTTestSupport.later(() -> g.textField.setText(""));
		VTTestSupport.press(SourceDirGUI.class, "Dismiss");
		assertFalse(g.isShowing());
		SavedState s = GlobalState.getInstance().m_savedState;
		// The list is saved as a count plus zero-based keys in list order, with no key past the
		// count.
		assertEquals("2", s.getProperty("SourceDirectoryCount"));
		assertEquals(b, s.getProperty("SourceDirectory_0"));
		assertEquals(a, s.getProperty("SourceDirectory_1"));
		assertNull(s.getProperty("SourceDirectory_2"));

		// showSource runs on the AWT thread, and its checked exception is wrapped because a
		// Runnable cannot throw one.
		VTTestSupport.later(() -> {
			try {
				SourceView.getInstance().showSource("prog.c", 1);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		VTTestSupport.waitFor("source", () -> SourceView.getInstance().isShowing());
		// Both a and b hold prog.c, so "from b" shows that the first listed directory is searched
		// first.
		assertEquals("from b", SourceView.getInstance().sourceText.getText().trim());
	}

	/** The ... button's directory dialog lists the folders of the filter path; a picked one fills the field. */
	@Test
	public void directoryDialog() throws Exception {
		new File(home, "src").mkdirs();
		SourceDirGUI g = open();
		VTTestSupport.press(SourceDirGUI.class, "...");
		VTUnixDirectoryDialog d = VTTestSupport.window(VTUnixDirectoryDialog.class);
		VTTestSupport.later(() -> d.textfield_filter.setText(home));
		VTTestSupport.press(VTUnixDirectoryDialog.class, "Filter");
		// The list holds bare folder names, while OK puts the full path in the field.
		assertTrue(java.util.Arrays.asList(d.dir_list.getItems()).contains("src"));
		pick(d.dir_list, java.util.Arrays.asList(d.dir_list.getItems()).indexOf("src"));
		VTTestSupport.press(VTUnixDirectoryDialog.class, "OK");
		VTTestSupport.waitFor("path", () -> g.textField.getText().equals(home + "/src"));
		VTTestSupport.later(() -> g.textField.setText(""));
		VTTestSupport.press(SourceDirGUI.class, "Dismiss");
	}
}
