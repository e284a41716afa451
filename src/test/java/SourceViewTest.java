import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.ResourceBundle;
import jclass.bwt.JCTextArea;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests depend on this order. a_ renames bank.c to "gone", b_ relies on it being missing, and
 * c_ moves it into a source directory.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SourceViewTest {
	static EventTable t;
	static File src;

	@BeforeClass
	public static void start() throws Exception {
		Views.startAndPlay();
		src = new File(System.getProperty("user.home"), "src/bank.c");
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Events"));
		t = VTTestSupport.find(VTTestSupport.window(EventWindow.class), EventTable.class, null);
		// The played trace has 36 events.
		VTTestSupport.waitFor("events", () -> t.getNumRows() == 36);
	}

	static void problem(String key, String arg) throws Exception {
		String text = ResourceBundle.getBundle("MessageBundle").getString(key);
		String shown = VTTestSupport.window(ProblemDialog.class).m_errorLabel.getLabel().toString();
		// The dialog breaks long messages over lines, so newlines are compared as spaces.
		assertEquals(arg == null ? text : text.replace("%s", arg), shown.replace('\n', ' '));
		VTTestSupport.press(ProblemDialog.class, "OK");
	}

	static void eventSource(int row) throws Exception {
		Views.click(t, row, 4, Views.RIGHT);
		Views.choose(Views.field(VTTestSupport.window(EventWindow.class), "m_popup"), "m_eventPopup", "Event Source");
	}

	/** A frame whose file is gone when it is chosen in the call stack popup gives SourceNotFound. */
	@Test
	public void a_sourceNotFound() throws Exception {
		Views.click(t, 29, 3, Views.RIGHT);
		Object popup = Views.field(t, "m_callStackPopup");
		// The popup is already open when the file is renamed, so the file is missing only when the
		// frame is chosen.
		assertTrue(src.renameTo(new File(src.getParentFile(), "gone")));
		Views.choose(popup, "m_callStackPopup", "auditor");
		problem("SourceNotFound", "bank.c");
	}

	/** Event Source: no file of the stack found, or no file in it at all. */
	@Test
	public void b_eventSourceWithoutFile() throws Exception {
		eventSource(29);
		// bank.c is still renamed from a_, so no file of row 29's stack is found.
		problem("UnfoundFilenameInStack", "lib/missing.c");
		eventSource(35);
		problem("NoFilenamesInStack", null);
	}

	/** A file found in a directory of the source directory list is shown at the event's line. */
	@Test
	public void c_foundInSourceDirectory() throws Exception {
		File dir = new File(System.getProperty("user.home"), "sources");
		dir.mkdirs();
		// bank.c is no longer in src, so only the source directory list can find it.
		assertTrue(new File(src.getParentFile(), "gone").renameTo(new File(dir, "bank.c")));
		SourceDirList.getInstance().addDirectory(dir.getPath());
		eventSource(29);
		SourceView s = Views.frame(SourceView.class, "bank.c");
		JCTextArea a = VTTestSupport.find(s, JCTextArea.class, null);
		VTTestSupport.waitFor("line 54", () -> a.getSelectedText().equals("/* bank.c line 54 */\n"));
		assertTrue(a.getText().startsWith("/* bank.c line 1 */\n/* bank.c line 2 */\n"));
	}

	/** A source shown at a line near its top starts at the first row: line 3, the only long one, is in sight. */
	@Test
	public void d_lineNearTheTop() throws Exception {
		String[] lines = new String[40];
		Arrays.fill(lines, "x");
		lines[2] = new String(new char[70]).replace('\0', '#');
		File f = VTTestSupport.file("top.c", lines);
		VTTestSupport.later(() -> {
			try {
				SourceView.getInstance().showSource(f.getPath(), 3);
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		JCTextArea a = VTTestSupport.find(Views.frame(SourceView.class, f.getPath()), JCTextArea.class, null);
		VTTestSupport.waitFor("line 3 in sight", () -> {
			Point p = a.getLocationOnScreen();
			BufferedImage i = new Robot().createScreenCapture(new Rectangle(p.x + a.getWidth() / 2, p.y + 5, a.getWidth() / 4, a.getHeight() / 2));
			for (int x = 0; x < i.getWidth(); x++)
				for (int y = 0; y < i.getHeight(); y++)
					if (i.getRGB(x, y) != i.getRGB(0, 0))
						return true;
			return false;
		});
	}
}
