/*
 * Drives the Rules dialog: category checkboxes, per-rule on/off and action popups, changes while a
 * program runs, and validation before a run. Other tests reuse its helpers. cell() finds a cell by
 * probing every pixel, rules() opens the dialog on a tab, and problem() checks a ProblemDialog
 * against the message bundle. Tests run in name order, and each inherits the rule changes of the
 * earlier ones through the shared cp, d and db.
 */
import static org.junit.Assert.*;

import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Rule;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Event;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import jclass.table.JCCellPosition;
import jclass.table.JCTable;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RuleSetupTest {
	static ControlPanel cp;
	static RuleSetupDialog d;
	static EventDB db;

	static void click(Component c) throws Exception {
		VTTestSupport.click(c, 2, 2);
	}

	/** Clicks the middle of a table cell. */
	static void cell(JCTable t, int row, int col) throws Exception {
		// Every pixel of the table is mapped to a cell, and the pixels that hit the wanted cell
		// are averaged. For example, a cell spanning x 10 to 19 and y 0 to 9 sums to 145 and 45
		// over 100 hits, giving the click point (14, 4) by integer division.
		int n = 0, sx = 0, sy = 0;
		for (int y = 0; y < t.getHeight(); y++)
			for (int x = 0; x < t.getWidth(); x++) {
				JCCellPosition p = t.eventToCell(new Event(t, 0, Event.MOUSE_DOWN, x, y, 0, 0));
				if (p != null && p.row == row && p.column == col) {
					n++;
					sx += x;
					sy += y;
				}
			}
		// Fails when no pixel maps to the cell, for example when the cell is scrolled out of view.
		assertTrue("no cell " + row + "," + col, n > 0);
		VTTestSupport.click(t, sx / n, sy / n);
	}

	/** Setup > Rules..., on the tab given. */
	static RuleSetupDialog rules(ControlPanel cp, int tab) throws Exception {
		// An already open dialog is reused, not reopened.
		if (!RuleSetupDialog.getInstance().isShowing())
			VTTestSupport.act(VTTestSupport.menuItem(cp, "Rules..."));
		RuleSetupDialog d = VTTestSupport.window(RuleSetupDialog.class);
		// The tab change is queued on the event thread, and sync waits until it has run.
		VTTestSupport.later(() -> d.tabPanel.setCurrentTab(tab, true));
		VTTestSupport.sync();
		return d;
	}

	/** File > Play Trace File... on f. */
	/** File > Run... on prog, with that trace file name unless log is null. */
	static RunDialog run(ControlPanel cp, String prog, String log) throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Run..."));
		RunDialog r = VTTestSupport.window(RunDialog.class);
		r.programComboBox.setText(prog);
		if (log != null)
			r.logComboBox.setText(log);
		VTTestSupport.press(RunDialog.class, "Run");
		return r;
	}

	static void toggle(Checkbox c) throws Exception {
		// Checkbox.setState does not notify item listeners, so a matching ItemEvent is dispatched
		// by hand.
		VTTestSupport.later(() -> {
			c.setState(!c.getState());
			int on = c.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED;
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, on));
		});
		VTTestSupport.sync();
	}

	/** Checks the shown ProblemDialog's message (bundle key, arguments) and presses its OK. */
	static void problem(String key, String... args) throws Exception {
		ProblemDialog p = VTTestSupport.window(ProblemDialog.class);
		// Each %s is replaced in turn by an argument, and quoteReplacement keeps any $ or \ in it
		// literal. The shown text must start with the part before the first %s still left, with
		// newlines turned into spaces. With no arguments, only the text before the first %s is
		// compared.
		String t = java.util.ResourceBundle.getBundle("MessageBundle").getString(key);
		for (String a : args)
			t = t.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(a));
		String shown = String.valueOf(p.m_errorLabel.getLabel()).replace('\n', ' ');
		assertTrue(shown, shown.startsWith(t.replace('\n', ' ').split("%s")[0]));
		VTTestSupport.press(ProblemDialog.class, "OK");
		VTTestSupport.waitFor("message closed", () -> !p.isShowing());
	}

	static Rule rule(RuleTable t, int row) {
		// Column 2 of each row keeps the row's data, which carries the rule.
		return ((RuleOrTemplateTable.RowData) t.getUserdata(row, 2)).m_rule;
	}

	@BeforeClass
	public static void start() throws Exception {
		cp = VTTestSupport.start();
		d = rules(cp, 0);
		db = ProgramModel.getInstance().getEventDB();
	}

	/** Overview: a category's checkbox turns all its rules on or off; its label counts the rules on. */
	@Test
	public void a_overview() throws Exception {
		// Data Protection has no rules, so its checkbox stays unchecked even after a toggle.
		assertTrue(d.dataProtCheckbox.getLabel().startsWith("Data Protection (0 rules)"));
		assertFalse(d.dataProtCheckbox.getState());
		toggle(d.dataProtCheckbox);
		assertFalse(d.dataProtCheckbox.getState());
		RuleTable pe = d.progErrRuleAndTemplatePanel.getRuleTable();
		// The category checkbox switches all four programming-error rules off in the engine and
		// then back on.
		assertEquals(4, pe.countRules(true));
		toggle(d.progErrCheckbox);
		assertEquals(0, pe.countRules(true));
		assertFalse(db.RuleIsEnabled(rule(pe, 0).m_ruleSeq));
		toggle(d.progErrCheckbox);
		assertEquals(4, pe.countRules(true));

		RuleTable dl = rules(cp, 2).deadlockRuleAndTemplatePanel.getRuleTable();
		cell(dl, 1, 0);
		assertFalse(db.RuleIsEnabled(rule(dl, 1).m_ruleSeq));
		rules(cp, 0);
		// With one of the three deadlock rules off, the label counts two and the checkbox stays
		// checked.
		assertEquals("Deadlock (2 rules out of 3 are on.)", d.deadlockCheckbox.getLabel());
		assertTrue(d.deadlockCheckbox.getState());
		// Turns the rule back on so that later tests start with it enabled.
		cell(rules(cp, 2).deadlockRuleAndTemplatePanel.getRuleTable(), 1, 0);
		assertTrue(db.RuleIsEnabled(rule(dl, 1).m_ruleSeq));
	}

	/** The action popup sets a rule's action (Stop, Report, Stop or Start recording); the next violation follows it. */
	@Test
	public void b_action() throws Exception {
		File f = AlarmTest.trace(1);
		RuleTable dl = rules(cp, 2).deadlockRuleAndTemplatePanel.getRuleTable();
		cell(dl, 1, 1);
		// Item 1 stores action value 0, and the following replay shows no alarm but counts the
		// violation in the summary.
		VTTestSupport.act(dl.m_actionsPopup.getItem(1));
		assertEquals(0, rule(dl, 1).m_actions);
		click(d.okButton);
		VTTestSupport.play(f.getPath());
		VTTestSupport.waitFor("end of trace", () -> cp.getState() == ControlPanel.STATE_EOF);
		assertFalse(AlarmTest.alarmShowing());
		assertEquals(1, db.SummaryGet(3, 1)[6]);

		rules(cp, 2);
		// Items 3 down to 0 store 2, 4, 0 and 1; the loop ends on item 0, so the rule's action is
		// 1.
		for (int i = 3; i >= 0; i--) {
			cell(dl, 1, 1);
			VTTestSupport.act(dl.m_actionsPopup.getItem(i));
			assertEquals(new int[] {1, 0, 4, 2}[i], rule(dl, 1).m_actions);
		}
		click(d.okButton);
		VTTestSupport.play(f.getPath());
		// With action value 1 the next violation opens the alarm dialog.
		VTTestSupport.window(AlarmDialog.class);
	}

	/** While a program runs, a rule of a template without flag 4 cannot be turned on (CannotTurnOnNow); one with it can. */
	@Test
	public void c_whileRunning() throws Exception {
		// The script prints the first seven trace lines and then sleeps for 30 seconds, which
		// keeps the program in the running state.
		run(cp, Jobs.script("slow", true, "head -n 7 " + AlarmTest.trace(1), "sleep 30").getPath(), null);
		VTTestSupport.waitFor("running", () -> cp.getState() == ControlPanel.STATE_RUN_PROGRAM);
		RuleTable dl = rules(cp, 2).deadlockRuleAndTemplatePanel.getRuleTable();
		// Turning the rule off is allowed, but turning it back on during the run raises
		// CannotTurnOnNow.
		cell(dl, 1, 0);
		assertFalse(db.RuleIsEnabled(rule(dl, 1).m_ruleSeq));
		cell(dl, 1, 0);
		problem("CannotTurnOnNow");
		assertFalse(db.RuleIsEnabled(rule(dl, 1).m_ruleSeq));
		RuleTable perf = rules(cp, 4).perfRuleAndTemplatePanel.getRuleTable();
		// A performance rule can be turned off and on again while the program runs.
		cell(perf, 1, 0);
		cell(perf, 1, 0);
		assertTrue(db.RuleIsEnabled(rule(perf, 1).m_ruleSeq));
		click(d.okButton);
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Terminate Program"));
		VTTestSupport.waitFor("terminated", () -> cp.getState() == ControlPanel.STATE_TERMINATED);
		// After termination the same deadlock rule can be turned on again.
		cell(rules(cp, 2).deadlockRuleAndTemplatePanel.getRuleTable(), 1, 0);
		assertTrue(db.RuleIsEnabled(rule(dl, 1).m_ruleSeq));
	}

	/** A rule failing validation against the program opens InvalidRuleDialog before a run: Cancel does not run, Run Now does. */
	@Test
	public void d_invalidRules() throws Exception {
		DefineRuleTest.cp = cp;
		// Adds a rule from template 0 of tab 4, with an object expression of "ma" and the value
		// 50.
		DefineRule r = DefineRuleTest.add(4, 0);
		TemplateArgPanelObject o = (TemplateArgPanelObject) r.m_argPanels[0];
		DefineRuleTest.choose(o.objTypeChoice, 0);
		DefineRuleTest.choose(o.expChoice, 1);
		o.textField.setText("ma");
		((TemplateArgPanelFloat) r.m_argPanels[1]).textField.setText("50");
		VTTestSupport.press(DefineRule.class, "OK");
		click(d.okButton);
		File ran = new File(System.getProperty("user.home"), "ran");
		String other = Jobs.script("other", true, "echo '0 1 mutex.init mutex:1 \"m1\" m1 normal'", "touch " + ran,
			"echo '9 1 trace.destroy -'").getPath();
		run(cp, other, null);
		// Waiting on delete both confirms that the script ran and removes the marker, so the file
		// shows only a later run.
		VTTestSupport.waitFor("first run", () -> ran.delete());
		VTTestSupport.waitFor("end", () -> cp.getState() == ControlPanel.STATE_EOF);
		RunDialog rd = run(cp, other, null);
		InvalidRuleDialog ird = VTTestSupport.window(InvalidRuleDialog.class);
		assertEquals("One rule fails validation against this program:", ird.label1.getText());
		assertEquals(other, ird.label2.getText());
		VTTestSupport.press(InvalidRuleDialog.class, "Cancel");
		assertTrue(rd.isShowing());
		// One second without the marker shows that Cancel did not start the program.
		Thread.sleep(1000);
		assertFalse(ran.exists());
		VTTestSupport.press(RunDialog.class, "Run");
		VTTestSupport.press(InvalidRuleDialog.class, "Run Now");
		VTTestSupport.waitFor("run", () -> ran.exists());
	}
}
