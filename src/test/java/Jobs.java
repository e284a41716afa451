import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;

/** What the job tests share: clicks on the main window's image buttons and slider, replays, messages. */
class Jobs {
	static ControlPanel cp;
	static ResourceBundle bundle = ResourceBundle.getBundle("MessageBundle");

	/** Starts the program and waits for the auto-loader's Run and Replay dialogs, so that the menus use those. */
	static ControlPanel start() throws Exception {
		cp = VTTestSupport.start();
		// Both the Run and Replay dialogs must exist before the menus are used.
		VTTestSupport.waitFor("dialogs loaded", () -> {
			boolean run = false, replay = false;
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				run |= w instanceof RunDialog;
				replay |= w instanceof ReplayDialog;
			}
			return run && replay;
		});
		return cp;
	}

	/** An executable shell script of these lines in the home folder; instrumented (name.inst made) when inst. */
	static File script(String name, boolean inst, String... lines) throws Exception {
		String[] l = new String[lines.length + 1];
		l[0] = "#!/bin/sh";
		System.arraycopy(lines, 0, l, 1, lines.length);
		File f = VTTestSupport.file(name, l);
		f.setExecutable(true);
		if (inst)
			java.nio.file.Files.copy(f.toPath(), new File(f.getPath() + ".inst").toPath(), java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
		return f;
	}

	/** A mouse click at x (the middle when x is -1), as on the play and stop buttons or the speed slider. */
	static void click(Component c, int x) throws Exception {
		VTTestSupport.click(c, x < 0 ? c.getWidth() / 2 : x, c.getHeight() / 2);
	}

	/** Moves the speed slider to v (1 slow .. 10 fast). */
	static void speed(int v) throws Exception {
		// The slider track runs from 6 px to width - 6 px in 9 steps. For example, with width 102,
		// v = 1 gives 6 and v = 10 gives 96. The multiply comes before the integer divide.
		click(cp.speedSlider, 6 + (v - 1) * (cp.speedSlider.getWidth() - 12) / 9);
	}

	/** File > Run... with these fields (the others as they are) and Run. */
	static RunDialog run(String prog, String args, String wd) throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Run..."));
		RunDialog rd = VTTestSupport.window(RunDialog.class);
		VTTestSupport.later(() -> {
			rd.programComboBox.setText(prog);
			rd.argsComboBox.setText(args);
			rd.wdComboBox.setText(wd);
		});
		VTTestSupport.press(RunDialog.class, "Run");
		return rd;
	}

	/** The process id that a script of pidScript() wrote, once it has. */
	static String pid() throws Exception {
		File f = new File(System.getProperty("user.home"), "pid");
		VTTestSupport.waitFor("pid", () -> f.length() > 0);
		// trim drops the newline that echo writes.
		return new String(java.nio.file.Files.readAllBytes(f.toPath())).trim();
	}

	static String pidScript() {
		return "echo $$ > " + System.getProperty("user.home") + "/pid";
	}

	/** Whether some process has this command line start (arguments joined by spaces). */
	static boolean process(String start) {
		// Entries without a readable cmdline, such as non-process files or processes that have
		// exited, throw and are skipped.
		for (File f : new File("/proc").listFiles())
			try {
				// cmdline separates arguments with NUL, and the replace turns them into spaces,
				// including a trailing one.
				if (new String(java.nio.file.Files.readAllBytes(new File(f, "cmdline").toPath())).replace('\0', ' ').startsWith(start))
					return true;
			}
			catch (Exception e) {}
		return false;
	}

	/** A trace of a mutex locked and unlocked n times, 1 ms apart. */
	static File trace(String name, int n) throws Exception {
		// The trace has 2n + 3 lines: create, init, 2n lock/unlock lines, and destroy.
		String[] l = new String[n * 2 + 3];
		l[0] = "0 1 trace.create - 1 \"" + name + "\"";
		l[1] = "1000 1 mutex.init mutex:1 \"m1\" m1 normal";
		for (int i = 2; i < l.length - 1; i++)
			l[i] = i * 1000 + " 1 mutex." + (i % 2 == 0 ? "lock" : "unlock") + " mutex:1";
		// destroy comes one line-step after the last unlock's time plus 1000 µs. For example, n =
		// 2 gives 7000.
		l[l.length - 1] = l.length * 1000 + " 1 trace.destroy -";
		return VTTestSupport.file(name + ".trc", l);
	}

	static int events() {
		return Integer.parseInt(cp.Events.getText().trim());
	}

	/** Waits for the summary that opens at the end of a session and closes it. */
	static void closeSummary() throws Exception {
		SummaryView s = VTTestSupport.window(SummaryView.class);
		// The summary is closed by hiding it, not by one of its buttons.
		VTTestSupport.later(() -> s.setVisible(false));
		VTTestSupport.waitFor("summary closed", () -> !s.isShowing());
	}

	static String text(Object label) {
		return label.toString().replaceAll("\\s+", " ").trim();
	}

	/** The message shown is the bundle's text for key (with arg for %s) and the row of the exception's class; OK closes it. */
	static void problem(String key, String arg, String exceptionClass) throws Exception {
		ProblemDialog p = VTTestSupport.window(ProblemDialog.class);
		// A null arg removes %s. Whitespace is normalised on both sides because of label wrapping.
		assertEquals(text(bundle.getString(key).replace("%s", arg == null ? "" : arg)), text(p.m_errorLabel.getLabel()));
		if (exceptionClass != null)
			assertTrue(text(p.m_detailedLabel.getLabel()).startsWith(text(bundle.getString("class " + exceptionClass))));
		VTTestSupport.act(p.m_OKButton);
		VTTestSupport.waitFor("message closed", () -> !p.isShowing());
	}
}
