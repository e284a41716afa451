/*
 * Checks that rules persist across sessions and through the rule-file commands. Class setup runs
 * main in a second JVM whose user.home is the test directory; there the rules are changed and
 * saved by File > Exit. It then appends a ContendedLock rule to .vtrules and starts the
 * application in this JVM, which reads the result. Tests run in name order: the next start, save
 * and load, then defaults and bad files. The later tests rely on my.rules having been written by
 * b_saveAndLoad.
 */
import static org.junit.Assert.*;

import com.dec.vt.lib.Rule;
import java.awt.FileDialog;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RuleFileTest {
	static ControlPanel cp;
	static RuleSetupDialog d;
	static File home;

	/**
	 * The first session, in a JVM of its own: LockOrder off, Deadlock's action Start recording, an
	 * event watch on a condition variable, then File > Exit.
	 */
	public static void main(String[] a) throws Exception {
		// Forces VTTestSupport to load and initialise before user.home is replaced by the
		// argument.
		Class.forName("VTTestSupport");
		System.setProperty("user.home", a[0]);
		// Sharing the control panel with DefineRuleTest lets its helpers act on this session.
		cp = DefineRuleTest.cp = VTTestSupport.start();
		RuleTable dl = RuleSetupTest.rules(cp, 2).deadlockRuleAndTemplatePanel.getRuleTable();
		// Row 1, column 0 toggles LockOrder off, and row 0, column 1 opens that rule's action
		// popup.
		RuleSetupTest.cell(dl, 1, 0);
		RuleSetupTest.cell(dl, 0, 1);
		// Popup item 3 stores action value 2, which a_nextStart checks after the restart.
		VTTestSupport.act(dl.m_actionsPopup.getItem(3));
		TemplateArgPanelEvent e = (TemplateArgPanelEvent) DefineRuleTest.add(5, 0).m_argPanels[0];
		// Object-type choice 3 is saved as object type 19, as a_nextStart asserts.
		DefineRuleTest.choose(e.objPanel.objTypeChoice, 3);
		DefineRuleTest.choose(e.objPanel.expChoice, 1);
		e.objPanel.textField.setText("not empty");
		VTTestSupport.press(DefineRule.class, "OK");
		RuleSetupTest.click(RuleSetupDialog.getInstance().okButton);
		// Exit saves the rules, and the child JVM must then end with status 0.
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Exit"));
	}

	/** Picks a file in the shown FileDialog as a user would, and confirms it. */
	static void pick(String name) throws Exception {
		// Setting the directory and file and then hiding the dialog ends its modal show with that
		// file chosen.
		FileDialog f = VTTestSupport.window(FileDialog.class);
		VTTestSupport.later(() -> {
			f.setDirectory(home.getPath() + File.separator);
			f.setFile(name);
			f.setVisible(false);
		});
	}

	static Rule rule(int tab, int row) throws Exception {
		return RuleSetupTest.rule(DefineRuleTest.panel(tab).getRuleTable(), row);
	}

	static boolean on(Rule r) throws Exception {
		return ProgramModel.getInstance().getEventDB().RuleIsEnabled(r.m_ruleSeq);
	}

	@BeforeClass
	public static void start() throws Exception {
		home = VTTestSupport.file("my.rules").getParentFile();
		// The child uses this JVM's java binary and class path and runs this class's main with the
		// home directory.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home,
			"-cp", System.getProperty("java.class.path"), "RuleFileTest", home.getPath()).inheritIO().start();
		// The test fails if the child takes longer than 60 seconds or exits with a nonzero status.
		assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		// Opening the FileWriter in append mode keeps the saved rules. The count after the action
		// matches the two indented argument lines that follow it.
		try (FileWriter w = new FileWriter(new File(home, ".vtrules"), true)) {
			w.write("Performance ContendedLock On Report 2\n    objectRef *\n    longScaledBy100 12.5\n");
		}
		cp = DefineRuleTest.cp = VTTestSupport.start();
		d = RuleSetupTest.rules(cp, 0);
	}

	/** The rules saved at exit come back at the next start: on/off states, actions, arguments. */
	@Test
	public void a_nextStart() throws Exception {
		// After the restart the first session's deadlock changes are present: row 0 has action 2,
		// row 1 is off and row 2 is on.
		assertEquals(3, DefineRuleTest.table(2).countRules(false));
		assertEquals(2, rule(2, 0).m_actions);
		assertFalse(on(rule(2, 1)));
		assertTrue(on(rule(2, 2)));
		Rule w = rule(5, 0);
		assertEquals(19, w.m_parameters[0].m_eventRef.m_object.m_objectType);
		assertEquals("not empty", w.m_parameters[0].m_eventRef.m_object.m_expression);
		RuleAndTemplatePanel perf = DefineRuleTest.panel(4);
		// The appended ContendedLock rule is row 2 of tab 4 and carries action value 0.
		assertEquals(0, rule(4, 2).m_actions);
		RuleSetupTest.cell(perf.getRuleTable(), 2, 2);
		RuleSetupTest.click(perf.modifyButton);
		DefineRule r = VTTestSupport.window(DefineRule.class);
		// The argument written as longScaledBy100 12.5 is shown as "12.5".
		assertEquals("12.5", ((TemplateArgPanelFloat) r.m_argPanels[1]).getText());
		VTTestSupport.press(DefineRule.class, "Cancel");
	}

	/** Save Rule File... writes the rules (over an old file when confirmed); Load Rule File... brings them back. */
	@Test
	public void b_saveAndLoad() throws Exception {
		RuleSetupTest.rules(cp, 0);
		RuleSetupTest.click(d.saveButton);
		pick("my.rules");
		// my.rules already exists from class setup, so overwriting it must be confirmed.
		VTTestSupport.press(YesNoDialog.class, "Yes");
		VTTestSupport.waitFor("saved", () -> d.statusLabel1.getText().equals("Saved rules in:"));
		String saved = new String(Files.readAllBytes(new File(home, "my.rules").toPath()));
		assertTrue(saved, saved.contains(" \"condition variable\" name \"not empty\""));

		// Turning LockOrder back on after the save shows that the load really restores the saved
		// off state.
		RuleSetupTest.cell(DefineRuleTest.table(2), 1, 0);
		assertTrue(on(rule(2, 1)));
		RuleSetupTest.rules(cp, 0);
		RuleSetupTest.click(d.loadButton);
		// Continue confirms that the current rules are replaced.
		VTTestSupport.press(YesNoDialog.class, "Continue");
		pick("my.rules");
		VTTestSupport.waitFor("loaded", () -> d.statusLabel1.getText().equals("Loaded rules from:"));
		assertFalse(on(rule(2, 1)));
		assertEquals(2, rule(2, 0).m_actions);
		assertEquals(19, rule(5, 0).m_parameters[0].m_eventRef.m_object.m_objectType);
	}

	/**
	 * Use Defaults resets the rules; a rule the engine rejects is reported and left out; a bad rule file
	 * gives RuleFileError and the defaults (alone) come back.
	 */
	@Test
	public void c_defaultsAndBadFile() throws Exception {
		RuleSetupTest.rules(cp, 0);
		RuleSetupTest.click(d.resetButton);
		VTTestSupport.press(YesNoDialog.class, "Continue");
		assertEquals("have been reset.", d.statusLabel2.getText());
		// After the reset there are no event-watch rules, LockOrder is on and deadlock row 0 has
		// action 1.
		assertEquals(0, DefineRuleTest.table(5).countRules(false));
		assertTrue(on(rule(2, 1)));
		assertEquals(1, rule(2, 0).m_actions);

		String head = Files.readAllLines(new File(home, "my.rules").toPath()).get(0);
		// The ContendedLock line gives 0 arguments where 2 are needed, so the engine rejects it
		// and only LockOrder loads.
		VTTestSupport.file("short.rules", head, "Deadlock LockOrder On Alarm 0", "Performance ContendedLock Off Alarm 0");
		RuleSetupTest.rules(cp, 0);
		RuleSetupTest.click(d.loadButton);
		pick("short.rules");
		ProblemDialog p = VTTestSupport.window(ProblemDialog.class);
		assertTrue(String.valueOf(p.m_detailedLabel.getLabel()).contains("ContendedLock takes 2"));
		VTTestSupport.press(ProblemDialog.class, "OK");
		VTTestSupport.waitFor("loaded", () -> d.statusLabel1.getText().equals("Loaded rules from:"));
		assertEquals(0, DefineRuleTest.table(4).countRules(false));
		assertEquals(1, DefineRuleTest.table(2).countRules(true));
		VTTestSupport.file("bad.rules", head, "Deadlock LockOrder On Report 0", "Nowhere NoSuchRule On Alarm 0");
		RuleSetupTest.rules(cp, 0);
		RuleSetupTest.click(d.loadButton);
		pick("bad.rules");
		RuleSetupTest.problem("RuleFileError", new File(home, "bad.rules").getPath(), "3");
		VTTestSupport.waitFor("defaults", () -> d.statusLabel1.getText().equals("Using default rule settings"));
		// The defaults return alone: two performance rules and three deadlock rules, all on.
		assertEquals(2, DefineRuleTest.table(4).countRules(false));
		assertEquals(3, DefineRuleTest.table(2).countRules(true));
		RuleSetupTest.click(d.okButton);
		// With the defaults active, replaying the alarm trace opens the alarm dialog.
		VTTestSupport.play(AlarmTest.trace(1).getPath());
		VTTestSupport.window(AlarmDialog.class);
	}
}
