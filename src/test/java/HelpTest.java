/*
 * Opens help from the Help menu items, from the Help buttons of four dialogs and from About,
 * checking the topic number each one asks for. expectHelp has two outcomes. If the help viewer
 * program is installed, it waits for a showing "Help" dialog labelled with the topic. Otherwise it
 * expects the NoHelp problem message and closes it. MessageTest reuses expectHelp.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {
	static ControlPanel cp;

	@BeforeClass
	public static void start() throws Exception {
		// Set before start, since the About dialog is expected to show this exact value.
		System.setProperty("VERSION", "V9.9-7");
		cp = VTTestSupport.start();
	}

	/** What VTHelp shows for a topic: the viewer's window naming it, or, without the viewer program, the NoHelp message. */
	static void expectHelp(long topic) throws Exception {
		// Only the presence of this file decides which of the two outcomes is expected.
		if (new File("/usr/bin/X11/hyperhelp").exists()) {
			VTTestSupport.waitFor("help topic " + topic, () -> {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && "Help".equals(((Dialog) w).getTitle()) && w.isShowing()
						&& VTTestSupport.find(w, Label.class, "  Topic: " + topic) != null)
						return true;
				return false;
			});
			return;
		}
		ProblemDialog p = VTTestSupport.window(ProblemDialog.class);
		String noHelp = java.util.ResourceBundle.getBundle("MessageBundle").getString("NoHelp");
		// Whitespace runs are collapsed on both sides, so line breaks in the label do not affect
		// the comparison.
		assertEquals(noHelp.replaceAll("\\s+", " "), p.m_errorLabel.getLabel().toString().replaceAll("\\s+", " "));
		VTTestSupport.act(p.m_OKButton);
		VTTestSupport.waitFor("message closed", () -> !p.isShowing());
	}

	/** Help > Contents, Getting Started, Basic Tasks, Glossary. */
	@Test
	public void helpMenu() throws Exception {
		String[] items = {"Contents, Index, and Find", "Getting Started", "Basic Tasks", "Glossary and Concepts"};
		// Matched to items by index: the i-th menu item must open topic topics[i].
		long[] topics = {0, 1, 3, 24};
		for (int i = 0; i < items.length; i++) {
			VTTestSupport.act(VTTestSupport.menuItem(cp, items[i]));
			expectHelp(topics[i]);
		}
	}

	/** The Help buttons of the Setup dialogs and of Cleanup, each with its topic. */
	@Test
	public void dialogHelpButtons() throws Exception {
		// Each row holds the menu label, the dialog class, the expected help topic and the button
		// that closes the dialog.
		Object[][] dialogs = {{"Options...", OptionsDialog.class, 552L, "Cancel"}, {"Statistics...", StatDialog.class, 579L, "Cancel"},
			{"Source Directories...", SourceDirGUI.class, 551L, "Dismiss"}, {"Cleanup Files...", CleanupDialog.class, 49L, "Dismiss"}};
		for (Object[] d : dialogs) {
			// The cast from Object cannot be checked, hence the suppression.
			@SuppressWarnings("unchecked")
			Class<Window> k = (Class<Window>) d[1];
			VTTestSupport.act(VTTestSupport.menuItem(cp, (String) d[0]));
			Window w = VTTestSupport.press(k, "Help");
			expectHelp((Long) d[2]);
			// The dialog must stay open after its Help is handled.
			assertTrue(w.isShowing());
			VTTestSupport.press(k, (String) d[3]);
			VTTestSupport.waitFor("closed", () -> !w.isShowing());
		}
	}

	/** Help > About shows the VERSION the program was started with; OK closes it. */
	@Test
	public void about() throws Exception {
		// Help is taken as the fourth menu, and About as its last item; the label check guards
		// that choice.
		Menu help = cp.getMenuBar().getMenu(3);
		MenuItem about = help.getItem(help.getItemCount() - 1);
		assertTrue(about.getLabel().startsWith("About "));
		VTTestSupport.act(about);
		AboutDialog a = VTTestSupport.window(AboutDialog.class);
		assertEquals("V9.9-7", a.versionLabel.getText());
		VTTestSupport.press(AboutDialog.class, "OK");
		assertFalse(a.isShowing());
	}
}
