/*
 * Checks the Options dialog against three places where a setting lands: the saved .vtini
 * properties in GlobalState's m_savedState, private fields of the engine's EventDB read by
 * reflection, and visible effects such as the rows of the object browser. Class setup waits for
 * the auto-loaded Play Trace File dialog before any test uses that menu. The second test runs in
 * the same session as the first, so it sees the options the first one saved.
 */
import static org.junit.Assert.*;

import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {
	static ControlPanel cp;

	@BeforeClass
	public static void start() throws Exception {
		cp = VTTestSupport.start();
		// Play Trace File is used once the auto-loader has built its dialog
		VTTestSupport.waitFor("replay dialog loaded", () -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof ReplayDialog));
	}

	/**
	 * Returns the saved property, or null when the key was never saved, as Properties.getProperty
	 * does.
	 */
	static String saved(String key) {
		return GlobalState.getInstance().m_savedState.getProperty(key);
	}

	/** A setting as the engine holds it. */
	static int engine(String field) throws Exception {
		// setAccessible lets the test read a non-public EventDB field, and getInt throws if the
		// field cannot widen to an int.
		java.lang.reflect.Field f = com.dec.vt.lib.EventDB.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.getInt(ProgramModel.getInstance().getEventDB());
	}

	static OptionsDialog open() throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Options..."));
		return VTTestSupport.window(OptionsDialog.class);
	}

	/** General: synchronize, system and deleted objects, interval, debugger reach EventDB, .vtini and the object browser. */
	@Test
	public void generalOptions() throws Exception {
		// The trace has the thread's mutex m1, a mutex "sys" owned by thread 0, and m2, which is
		// destroyed at time 500. Only m1 is listed before system and deleted objects are shown.
		File t = VTTestSupport.file("o.trc", "0 1 trace.create - 1 \"o\"", "100 1 thread.create thread:1 \"main\" - main",
			"200 1 mutex.init mutex:1 \"m1\" m1 normal", "300 0 mutex.init mutex:3 \"sys\" s normal",
			"400 1 mutex.init mutex:2 \"m2\" m2 normal", "500 1 mutex.destroy mutex:2", "600 1 trace.destroy -");
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Play Trace File..."));
		ReplayDialog rd = VTTestSupport.window(ReplayDialog.class);
		VTTestSupport.later(() -> rd.logComboBox.setText(t.getPath()));
		VTTestSupport.press(ReplayDialog.class, "Play");
		VTTestSupport.waitFor("end of trace", () -> cp.getState() == ControlPanel.STATE_EOF);
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Object Browser"));
		ObjectBrowser ob = VTTestSupport.window(ObjectBrowser.class);
		// With the default options the browser lists only m1.
		assertEquals(1, ob.MutexTable.getNumRows());

		OptionsDialog od = open();
		VTTestSupport.later(() -> {
			od.SynchCheckbox.setState(true);
			od.SystemEventsCheckbox.setState(true);
			od.DeletedObjectsBox.setState(true);
			od.DynamicIntervalChoice.select("5");
			od.DebugGUIButton.setState(true);
		});
		VTTestSupport.press(OptionsDialog.class, "OK");
		assertFalse(od.isShowing());
		assertEquals("true", saved("IsSynched"));
		assertEquals("true", saved("ShowSystemEvents"));
		assertEquals("true", saved("ShowDeletedObjects"));
		assertEquals("5", saved("UpdateInterval"));
		// The debugger checkbox is saved as a number rather than as true or false.
		assertEquals("4", saved("DebugGUIFlag"));
		// The interval choice "5" is held by the model as 5000.
		assertEquals(5000, ProgramModel.getInstance().getUpdateTime());
		assertEquals(0xFFFF, engine("m_synchMask"));
		VTTestSupport.press(ObjectBrowser.class, "Update");
		// After Update the browser lists m1, sys and the destroyed m2, which is three rows.
		assertEquals(3, ob.MutexTable.getNumRows());
		VTTestSupport.press(ObjectBrowser.class, "Dismiss");

		// the dialog shows the saved values again
		OptionsDialog again = open();
		assertTrue(again.DeletedObjectsBox.getState() && again.DebugGUIButton.getState());
		assertEquals("5", again.DynamicIntervalChoice.getSelectedItem());
		VTTestSupport.press(OptionsDialog.class, "Cancel");
	}

	/** Data Collection: event classes, call-stack depth and disk space reach EventDB and .vtini; Cancel keeps them. */
	@Test
	public void dataCollection() throws Exception {
		OptionsDialog od = open();
		// The tab switch happens on the event thread, so the test waits until a checkbox of the
		// data tab is actually showing.
		VTTestSupport.later(() -> od.tabManager.setCurrentTab(1, true));
		VTTestSupport.waitFor("data tab", () -> od.TSECheckbox.isShowing());
		assertTrue(od.libCheckbox.getState());
		VTTestSupport.later(() -> {
			od.TSECheckbox.setState(true);
			od.keyCheckbox.setState(true);
			od.libCheckbox.setState(false);
			od.CallStackChoice.select("32");
			od.diskSpaceChoice.select("16 MB");
		});
		VTTestSupport.press(OptionsDialog.class, "OK");
		// The expected mask is 0xFFFF with 0x20 and 0x1000 cleared, which is 0xEFDF, the result of
		// the checkbox changes above.
		assertEquals(0xFFFF & ~0x20 & ~0x1000, engine("m_eventMask"));
		assertEquals(32, engine("m_callDepth"));
		assertEquals(16, engine("m_diskMB"));
		assertEquals("true", saved("DoesTSE"));
		assertEquals("true", saved("DoesKey"));
		// DoesOnce is not touched by this test and is saved as false.
		assertEquals("false", saved("DoesOnce"));
		assertEquals("false", saved("DoesLibc"));
		assertEquals("32", saved("CallDepth"));
		assertEquals("16", saved("DiskSpace"));

		OptionsDialog again = open();
		// The choice is changed to 64 and then cancelled, so the engine and .vtini must both still
		// hold 32.
		VTTestSupport.later(() -> again.CallStackChoice.select("64"));
		VTTestSupport.press(OptionsDialog.class, "Cancel");
		assertEquals(32, engine("m_callDepth"));
		assertEquals("32", saved("CallDepth"));
	}
}
