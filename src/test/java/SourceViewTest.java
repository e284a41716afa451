import static org.junit.Assert.*;

import java.io.File;
import java.util.ResourceBundle;
import jclass.bwt.JCTextArea;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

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
		VTTestSupport.waitFor("events", () -> t.getNumRows() == 36);
	}

	static void problem(String key, String arg) throws Exception {
		String text = ResourceBundle.getBundle("MessageBundle").getString(key);
		String shown = VTTestSupport.window(ProblemDialog.class).m_errorLabel.getLabel().toString();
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
		assertTrue(src.renameTo(new File(src.getParentFile(), "gone")));
		Views.choose(popup, "m_callStackPopup", "auditor");
		problem("SourceNotFound", "bank.c");
	}

	/** Event Source: no file of the stack found, or no file in it at all. */
	@Test
	public void b_eventSourceWithoutFile() throws Exception {
		eventSource(29);
		problem("UnfoundFilenameInStack", "lib/missing.c");
		eventSource(35);
		problem("NoFilenamesInStack", null);
	}

	/** A file found in a directory of the source directory list is shown at the event's line. */
	@Test
	public void c_foundInSourceDirectory() throws Exception {
		File dir = new File(System.getProperty("user.home"), "sources");
		dir.mkdirs();
		assertTrue(new File(src.getParentFile(), "gone").renameTo(new File(dir, "bank.c")));
		SourceDirList.getInstance().addDirectory(dir.getPath());
		eventSource(29);
		SourceView s = Views.frame(SourceView.class, "bank.c");
		JCTextArea a = VTTestSupport.find(s, JCTextArea.class, null);
		VTTestSupport.waitFor("line 54", () -> a.getSelectedText().equals("/* bank.c line 54 */\n"));
		assertTrue(a.getText().startsWith("/* bank.c line 1 */\n/* bank.c line 2 */\n"));
	}
}
