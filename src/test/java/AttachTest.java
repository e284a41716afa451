/*
 * Checks the Attach dialog against a shell process the test starts itself. The script loops until
 * a "go" file appears in the home directory, then writes four trace events, with a one-second
 * pause before the last. The control panel and the script are built once in the class setup and
 * shared by both tests.
 */
import static org.junit.Assert.*;

import java.awt.TextField;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;

public class AttachTest {
	static ControlPanel cp;
	static File prog;

	@BeforeClass
	public static void start() throws Exception {
		cp = Jobs.start();
		String home = System.getProperty("user.home");
		prog = Jobs.script("bg", false, Jobs.pidScript(), "while [ ! -f " + home + "/go ]; do sleep 0.1; done",
			"echo '0 1 trace.create - 1 \"bg\"'", "echo '100 1 thread.create thread:1 \"main\" - main'",
			"echo '200 1 mutex.init mutex:1 \"m1\" m1 normal'", "sleep 1", "echo '300 1 trace.destroy -'");
	}

	static AttachDialog open(String pid) throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Attach..."));
		AttachDialog ad = VTTestSupport.window(AttachDialog.class);
		VTTestSupport.later(() -> {
			ad.programComboBox.setText(prog.getPath());
			ad.processComboBox.setText(pid);
		});
		return ad;
	}

	/** Attach to a process by its id: the events it writes from then on appear, to its end. */
	@Test
	public void attachToTheProcess() throws Exception {
		File out = new File(prog.getParent(), "out.txt");
		// The process is started outside the tool, so attaching by its id finds it already
		// running; its output goes to out.txt beside the script.
		new ProcessBuilder(prog.getPath()).redirectOutput(out).start();
		AttachDialog ad = open(Jobs.pid());
		VTTestSupport.press(AttachDialog.class, "Attach");
		assertFalse(ad.isShowing());
		assertEquals("Running", cp.getStateString());
		// Only now can the script leave its wait loop. So every event it writes comes after the
		// attach: three before the sleep, then trace.destroy, which ends the run as Completed.
		new File(prog.getParent(), "go").createNewFile();
		VTTestSupport.waitFor("events", () -> Jobs.events() == 3);
		assertEquals("m1", new BaseData(1, (byte) 18).name());
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		Jobs.closeSummary();
	}

	/** Enter in the Process Id field attaches; a process id that is not a number says so. */
	@Test
	public void invalidPid() throws Exception {
		AttachDialog ad = open("12a");
		// Acting on the TextField inside the process combo box stands for pressing Enter there.
		VTTestSupport.act(VTTestSupport.find(ad.processComboBox, TextField.class, null));
		Jobs.problem("InvalidPid", "12a", null);
		// After the InvalidPid problem the dialog is still open, so Cancel is needed to close it.
		assertTrue(ad.isShowing());
		VTTestSupport.press(AttachDialog.class, "Cancel");
	}
}
