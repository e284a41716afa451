/*
 * Drives the DefineRule dialog from the Rule Setup panels after a trace has played to its end. The
 * tests run in name order: b_ changes the rules a_ added, and c_ expects the count b_ leaves. add
 * selects a template row and presses the new-rule button. statement reads the formatted text of a
 * rule row. db is the engine's EventDB, which reports whether a rule sequence number still exists.
 */
import static org.junit.Assert.*;

import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Rule;
import java.awt.Choice;
import java.awt.event.ItemEvent;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DefineRuleTest {
	static ControlPanel cp;
	static EventDB db;

	static RuleAndTemplatePanel panel(int tab) throws Exception {
		// The panel is the first child of the component at index tab in the Rule Setup tab panel.
		return (RuleAndTemplatePanel) ((java.awt.Container) RuleSetupTest.rules(cp, tab).tabPanel.getComponent(tab))
			.getComponent(0);
	}

	/** Add Rule... on template row t of the category tab. */
	static DefineRule add(int tab, int t) throws Exception {
		RuleAndTemplatePanel p = panel(tab);
		RuleSetupTest.cell(VTTestSupport.find(p, TemplateTable.class, null), t, 0);
		RuleSetupTest.click(p.newRuleButton);
		return VTTestSupport.window(DefineRule.class);
	}

	/**
	 * Choice.select fires no ItemEvent, so one is dispatched so the dialog's listeners react; sync
	 * then waits for the change.
	 */
	static void choose(Choice c, int i) throws Exception {
		VTTestSupport.later(() -> {
			c.select(i);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(i), ItemEvent.SELECTED));
		});
		VTTestSupport.sync();
	}

	static String statement(RuleTable t, int row) {
		// Column 2 holds the row's RowData. Newlines in the format are turned to spaces so a
		// multi-line statement compares as one string.
		return ((RuleOrTemplateTable.RowData) t.getUserdata(row, 2)).m_format.toString().replace('\n', ' ');
	}

	static RuleTable table(int tab) throws Exception {
		return panel(tab).getRuleTable();
	}

	@BeforeClass
	public static void start() throws Exception {
		cp = VTTestSupport.start();
		db = ProgramModel.getInstance().getEventDB();
		VTTestSupport.play(AlarmTest.trace(0).getPath());
		// No test starts until the control panel reaches end of file for the trace.
		VTTestSupport.waitFor("end of trace", () -> cp.getState() == ControlPanel.STATE_EOF);
	}

	/**
	 * Add Rule... through DefineRule with each kind of argument panel: object (with the Object Select
	 * Browser) and float, statistic, operator and float, integer, string, event, library and function
	 * (with the Function Select Browser).
	 */
	@Test
	public void a_add() throws Exception {
		// Template 0 of tab 4. The new rule lands at row 2, after the two rows that tab already
		// has.
		DefineRule r = add(4, 0);
		TemplateArgPanelObject o = (TemplateArgPanelObject) r.m_argPanels[0];
		choose(o.objTypeChoice, 0);
		VTTestSupport.act(o.dotsButton);
		SelectBrowser sb = VTTestSupport.window(SelectBrowser.class);
		RuleSetupTest.cell(VTTestSupport.find(sb, ResizeableJCTable.class, null), 1, 0);
		VTTestSupport.press(SelectBrowser.class, "OK");
		// Row 1 of the Object Select Browser supplies the variable vb.
		assertEquals("vb", o.getText());
		((TemplateArgPanelFloat) r.m_argPanels[1]).textField.setText("12.5");
		VTTestSupport.press(DefineRule.class, "OK");
		RuleTable perf = table(4);
		assertEquals("variable vb is contended in at most 12.5 percent of its locks.", statement(perf, 2));

		r = add(4, 1);
		((TemplateArgPanelChoice) r.m_argPanels[0]).choice.select("Mutex Locks");
		((TemplateArgPanelChoice) r.m_argPanels[1]).choice.select("greater than");
		((TemplateArgPanelFloat) r.m_argPanels[2]).textField.setText("3");
		VTTestSupport.press(DefineRule.class, "OK");
		// "greater than" shows as ">", and the integer text "3" as 3.0.
		assertEquals("Statistic \"Mutex Locks\" of an object never becomes > 3.0.", statement(perf, 3));

		r = add(4, 2);
		((TemplateArgPanelInt) r.m_argPanels[0]).textField.setText("5");
		VTTestSupport.press(DefineRule.class, "OK");
		assertEquals("No more than 5 threads are alive at the same time.", statement(perf, 4));

		r = add(3, 0);
		((TemplateArgPanelString) r.m_argPanels[0]).textField.setText("work*");
		VTTestSupport.press(DefineRule.class, "OK");
		// Tab 3 already holds four rules, so the new one is row 4.
		assertEquals("No thread whose name matches \"work*\" is cancelled.", statement(table(3), 4));

		r = add(5, 0);
		TemplateArgPanelEvent e = (TemplateArgPanelEvent) r.m_argPanels[0];
		e.choice.select("mutex.lock");
		e.threadPanel.textField.setText("main");
		// choose is used for these two Choices so their item listeners run, while e.choice.select
		// sets the event type without an event.
		choose(e.threadPanel.expChoice, 1);
		choose(e.objPanel.objTypeChoice, 3);
		e.objPanel.textField.setText("vcv");
		VTTestSupport.press(DefineRule.class, "OK");
		assertEquals("Report each event that matches event type mutex.lock in function * by thread name main acting on"
			+ " object variable vcv.", statement(table(5), 0));
		TemplateArgPanelProgRef f = (TemplateArgPanelProgRef) add(1, 0).m_argPanels[1];
		VTTestSupport.act(f.funcPanel.dotsButton);
		functionBrowser fb = VTTestSupport.window(functionBrowser.class);
		RuleSetupTest.cell(VTTestSupport.find(fb, ResizeableJCTable.class, null), 0, 0);
		VTTestSupport.press(functionBrowser.class, "OK");
		VTTestSupport.press(DefineRule.class, "OK");
		assertEquals("* is locked only in function main in library prog.", statement(table(1), 0));

		// The rule object stored in the tab 5 row is read back, and the engine must have it
		// enabled.
		Rule w = ((RuleOrTemplateTable.RowData) table(5).getUserdata(0, 2)).m_rule;
		assertEquals(19, w.m_parameters[0].m_eventRef.m_object.m_objectType);
		assertTrue(db.RuleIsEnabled(w.m_ruleSeq));
	}

	/** Modify replaces the selected rule, Copy adds a changed copy, Delete removes it. */
	@Test
	public void b_modifyCopyDelete() throws Exception {
		RuleTable perf = table(4);
		RuleAndTemplatePanel p = panel(4);
		// The old rule is kept so its sequence can be checked once Modify has replaced it.
		Rule old = RuleSetupTest.rule(perf, 4);
		RuleSetupTest.cell(perf, 4, 2);
		RuleSetupTest.click(p.modifyButton);
		DefineRule r = VTTestSupport.window(DefineRule.class);
		assertEquals("Modify a rule.", r.getTitle());
		TemplateArgPanelInt n = (TemplateArgPanelInt) r.m_argPanels[0];
		assertEquals("5", n.getText());
		n.textField.setText("6");
		VTTestSupport.press(DefineRule.class, "OK");
		// Modify replaces in place, so the tab 4 count stays at 5: two original rows plus three
		// from a_.
		assertEquals(5, perf.countRules(false));
		assertEquals("No more than 6 threads are alive at the same time.", statement(perf, 4));
		// RuleIsEnabled throws NoSuchObjectException for a sequence the engine no longer has.
		try {
			db.RuleIsEnabled(old.m_ruleSeq);
			fail("the modified rule is kept");
		} catch (NoSuchObjectException e) {
		}

		// Copy of the 12.5 rule: the original keeps row 2 and the changed copy is added as row 5,
		// with "20" shown as 20.0.
		RuleSetupTest.cell(perf, 2, 2);
		RuleSetupTest.click(p.copyButton);
		r = VTTestSupport.window(DefineRule.class);
		assertEquals("Copy a rule and modify the copy.", r.getTitle());
		assertEquals("12.5", ((TemplateArgPanelFloat) r.m_argPanels[1]).getText());
		((TemplateArgPanelFloat) r.m_argPanels[1]).textField.setText("20");
		VTTestSupport.press(DefineRule.class, "OK");
		assertEquals(6, perf.countRules(false));
		assertTrue(statement(perf, 2).contains(" 12.5 percent"));
		assertTrue(statement(perf, 5).contains(" 20.0 percent"));

		Rule copy = RuleSetupTest.rule(perf, 5);
		// Delete removes the copy, returning the count to 5 and dropping its sequence from the
		// engine.
		RuleSetupTest.click(p.deleteRuleButton);
		assertEquals(5, perf.countRules(false));
		try {
			db.RuleIsEnabled(copy.m_ruleSeq);
			fail("the deleted rule is kept");
		} catch (NoSuchObjectException e) {
		}
	}

	/** A missing argument gives ReqTemplateParam, an invalid one InvalidParameter; no rule is kept. */
	@Test
	public void c_badArguments() throws Exception {
		// Template 2 with its integer left empty gives ReqTemplateParam, naming the template. Then
		// -3 gives InvalidParameter.
		DefineRule r = add(4, 2);
		VTTestSupport.press(DefineRule.class, "OK");
		RuleSetupTest.problem("ReqTemplateParam", "Highest number of live threads");
		((TemplateArgPanelInt) r.m_argPanels[0]).textField.setText("-3");
		VTTestSupport.press(DefineRule.class, "OK");
		RuleSetupTest.problem("InvalidParameter", "threads");
		// A rejected argument leaves the dialog open, so Cancel closes it and the tab keeps five
		// rules.
		assertTrue(r.isShowing());
		VTTestSupport.press(DefineRule.class, "Cancel");
		assertEquals(5, table(4).countRules(false));
	}
}
