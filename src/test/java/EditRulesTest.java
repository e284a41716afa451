import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.function.Function;
import org.junit.Test;

public class EditRulesTest {
	static ControlPanel cp;

	/** The program names the engine validates rule arguments against. */
	static String images() throws Exception {
		// The result is a bracketed list, "[]" when no program is loaded.
		return Arrays.toString(ProgramModel.getInstance().getEventDB().SymbolFind(25, "*", "*", "*"));
	}

	/**
	 * Opens the dialog from its menu item, puts file into the field, presses Edit Rules...: Rule Setup
	 * shows with that file loaded; Done, then Cancel: the field and what was loaded before are back.
	 */
	static <T extends AbstractRunDialog> void editAndCancel(String menu, Class<T> k, Function<T, VTComboBox> field,
			String file, String loaded, String before) throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(cp, menu));
		T d = VTTestSupport.window(k);
		// The field's text is kept to check that Cancel restores it.
		String text = field.apply(d).getText();
		VTTestSupport.later(() -> field.apply(d).setText(file));
		VTTestSupport.press(k, "Edit Rules...");
		RuleSetupDialog rs = VTTestSupport.window(RuleSetupDialog.class);
		assertEquals(loaded, images());
		// okButton_Action is called on the event thread to press Done.
		VTTestSupport.later(() -> rs.okButton_Action());
		VTTestSupport.waitFor("rule setup closed", () -> !rs.isShowing());
		VTTestSupport.press(k, "Cancel");
		assertFalse(d.isShowing());
		// Cancel undoes the load for the other file: the previous program list is back.
		assertEquals(before, images());
		assertEquals(text, field.apply(d).getText());
	}

	/** Edit Rules... in the Replay, Run and Attach dialogs, with nothing loaded before and after a replay. */
	@Test
	public void editRulesFromTheDialogs() throws Exception {
		cp = Jobs.start();
		File a = VTTestSupport.file("a.trc", "0 1 trace.create - 1 \"aprog\"", "100 1 trace.destroy -");
		File b = VTTestSupport.file("b.trc", "0 1 trace.create - 1 \"bprog\"", "100 1 trace.destroy -");
		File p = Jobs.script("rprog", true, "true");
		// Nothing is played yet, so the list before is empty.
		editAndCancel("Play Trace File...", ReplayDialog.class, d -> d.logComboBox, b.getPath(), "[bprog]", "[]");

		VTTestSupport.play(a.getPath());
		VTTestSupport.waitFor("completed", () -> cp.getState() == ControlPanel.STATE_EOF);
		Jobs.closeSummary();
		// After replaying a.trc, aprog is what Cancel must restore.
		editAndCancel("Play Trace File...", ReplayDialog.class, d -> d.logComboBox, b.getPath(), "[bprog]", "[aprog]");
		editAndCancel("Run...", RunDialog.class, d -> d.programComboBox, p.getPath(), "[rprog]", "[aprog]");
		editAndCancel("Attach...", AttachDialog.class, d -> d.programComboBox, p.getPath(), "[rprog]", "[aprog]");
	}
}
