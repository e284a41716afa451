/*
 * Calls MessageHandler.handleMessage directly and checks the ProblemDialog it opens for each of
 * the three severities: title, bundle text, exception detail and the Help button's state.
 * internalError registers a view that throws on its first event, then plays a short trace. The
 * internal error dialog must appear, and Continue must let the replay reach its end. The class
 * setup waits for the auto-loader's Replay dialog, so Play Trace File uses that dialog.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.ResourceBundle;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessageTest {
	static ControlPanel cp;
	static ResourceBundle bundle;

	@BeforeClass
	public static void start() throws Exception {
		cp = VTTestSupport.start();
		// Play Trace File is used once the auto-loader has built its dialog
		VTTestSupport.waitFor("replay dialog loaded", () -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof ReplayDialog));
		bundle = ResourceBundle.getBundle("MessageBundle");
	}

	/**
	 * Severity here only picks the expected title, with 0 as Error, 1 as Warning and 2 as
	 * Information. The handler learns the severity from the Message itself.
	 */
	static ProblemDialog show(int severity, Message m, Exception e, long help) throws Exception {
		VTTestSupport.later(() -> MessageHandler.getInstance().handleMessage(cp, m, e, help));
		ProblemDialog p = VTTestSupport.window(ProblemDialog.class);
		assertEquals(new String[] {"Error", "Warning", "Information"}[severity], p.getTitle());
		return p;
	}

	/** Error, warning and info: bundle text, exception detail, Help when there is a help id (which goes to VTHelp). */
	@Test
	public void problemMessages() throws Exception {
		ProblemDialog p = show(0, new Message(0, "NoRun"), new com.dec.vt.lib.ProcessException("Error: cannot exec"), -1);
		assertEquals(Jobs.text(bundle.getString("NoRun")), Jobs.text(p.m_errorLabel.getLabel()));
		assertEquals(Jobs.text(bundle.getString("class com.dec.vt.lib.ProcessException") + " Error: cannot exec"),
			Jobs.text(p.m_detailedLabel.getLabel()));
		assertTrue(p.m_helpButton.isEnabled());
		// Here Help is enabled and must open topic 1501.
		VTTestSupport.act(p.m_helpButton);
		HelpTest.expectHelp(1501);
		VTTestSupport.act(p.m_OKButton);
		VTTestSupport.waitFor("closed", () -> !p.isShowing());

		// The message text is given literally here, and the label must show it unchanged.
		ProblemDialog warn = show(1, new Message(1, "Unable to display the callstack.", false), null, -1);
		assertEquals("Unable to display the callstack.", warn.m_errorLabel.getLabel());
		assertEquals("", Jobs.text(warn.m_detailedLabel.getLabel()));
		assertFalse(warn.m_helpButton.isEnabled());
		VTTestSupport.press(ProblemDialog.class, "OK");

		ProblemDialog info = show(2, new Message(2, "CantReadFile", "/x"), null, -2);
		// The bundle text has its %s replaced, so for "/x" the label shows the path in place of
		// %s.
		assertEquals(bundle.getString("CantReadFile").replace("%s", "/x"), info.m_errorLabel.getLabel());
		assertFalse(info.m_helpButton.isVisible());
		VTTestSupport.press(ProblemDialog.class, "OK");
	}

	/** An exception in a view shows the internal error dialog; Continue goes on with the replay. */
	@Test
	public void internalError() throws Exception {
		// An array so the anonymous class can set the flag. The view throws only on its first
		// updateNow, so later events pass and the replay can reach the end of the trace.
		boolean[] thrown = {false};
		ViewInterface broken = new ViewInterface() {
			public void reset() {}
			public void shutdown() {}
			public void refresh() {}
			public void updateNow(int id, com.dec.vt.lib.EventData ev, int thread) {
				if (!thrown[0]) {
					thrown[0] = true;
					throw new IllegalStateException("view broke");
				}
			}
		};
		// Registered before the replay so it receives the events, and unregistered at the end so
		// later tests are not affected.
		ProgramModel.getInstance().register(broken);
		File t = VTTestSupport.file("i.trc", "0 1 trace.create - 1 \"i\"", "100 1 thread.create thread:1 \"main\" - main",
			"200 1 mutex.init mutex:1 \"m1\" m1 normal", "300 1 trace.destroy -");
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Play Trace File..."));
		ReplayDialog rd = VTTestSupport.window(ReplayDialog.class);
		VTTestSupport.later(() -> rd.logComboBox.setText(t.getPath()));
		VTTestSupport.press(ReplayDialog.class, "Play");
		InternalErrorDialog d = VTTestSupport.window(InternalErrorDialog.class);
		assertTrue(d.errorText.getText().startsWith("view broke\n\njava.lang.IllegalStateException: view broke"));
		// The internal error dialog's Help is disabled.
		assertFalse(d.helpButton.isEnabled());
		VTTestSupport.press(InternalErrorDialog.class, "Continue");
		VTTestSupport.waitFor("end of trace", () -> cp.getState() == ControlPanel.STATE_EOF);
		assertFalse(d.isShowing());
		ProgramModel.getInstance().unregister(broken);
	}
}
