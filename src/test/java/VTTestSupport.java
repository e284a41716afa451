import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Starts the program as VTApp.main does and drives its windows from the tests.
 */
public class VTTestSupport {
	/**
	 * A RuntimeException counts as not yet met. Other exceptions end the wait.
	 */
	public interface Cond { boolean ok() throws Exception; }

	static {
		// a home folder (.vtini, .vtrules) of this test JVM's own
		File home = new File(System.getProperty("user.home"), "t" + System.nanoTime());
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
	}

	/** Starts the program (VTApp.main without its catch) and waits for the main window. */
	public static ControlPanel start() throws Exception {
		// Exceptions from starting reach the test instead of being caught.
		new VTApp(new String[0]).runVT();
		waitFor("main window", () -> ControlPanel.getInstance().isShowing());
		return ControlPanel.getInstance();
	}

	public static void waitFor(String what, Cond c) throws Exception {
		// Polls every 50 ms for up to 30 s, then fails with what was awaited.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				if (c.ok())
					return;
			}
			catch (RuntimeException e) {}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** The showing window of that class, once there is one. */
	public static <T extends Window> T window(Class<T> k) throws Exception {
		// An array lets the lambda hand out its result. When several windows match, the last one
		// wins.
		Window[] w = new Window[1];
		waitFor(k.getName(), () -> {
			for (Window x : Window.getWindows())
				if (k.isInstance(x) && x.isShowing())
					w[0] = x;
			return w[0] != null;
		});
		return k.cast(w[0]);
	}

	/** Runs r on the AWT thread without waiting, so that a modal dialog it opens does not stop the test. */
	public static void later(Runnable r) {
		EventQueue.invokeLater(r);
	}

	/** Waits until the AWT thread has handled what is queued. */
	public static void sync() throws Exception {
		// invokeAndWait throws an Error on the AWT thread, so this must not be called there.
		EventQueue.invokeAndWait(() -> {});
	}

	/** Sends an action event from a button, menu item or field, on the AWT thread. */
	public static void act(Object source) throws Exception {
		// The handler runs on the AWT thread. A modal dialog it opens keeps the queue running, so
		// the sync still returns.
		later(() -> {
			if (source instanceof MenuItem)
				((MenuItem) source).dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ((MenuItem) source).getActionCommand()));
			else
				((Component) source).dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
		});
		sync();
	}

	/** The menu item of the frame's menu bar with that label. */
	public static MenuItem menuItem(Frame f, String label) {
		MenuBar mb = f.getMenuBar();
		for (int i = 0; i < mb.getMenuCount(); i++)
			for (int j = 0; j < mb.getMenu(i).getItemCount(); j++)
				if (mb.getMenu(i).getItem(j).getLabel().equals(label))
					return mb.getMenu(i).getItem(j);
		throw new AssertionError("no menu item " + label);
	}

	/** The first component below c of class k whose label or text is text (any, when text is null). */
	public static <T extends Component> T find(Container c, Class<T> k, String text) {
		// Depth first: a match is returned before its own children are searched.
		for (Component x : c.getComponents()) {
			if (k.isInstance(x) && (text == null || text.equals(labelOf(x))))
				return k.cast(x);
			if (x instanceof Container) {
				T t = find((Container) x, k, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static String labelOf(Component x) {
		if (x instanceof Button)
			return ((Button) x).getLabel();
		if (x instanceof Checkbox)
			return ((Checkbox) x).getLabel();
		if (x instanceof Label)
			return ((Label) x).getText();
		if (x instanceof TextComponent)
			return ((TextComponent) x).getText();
		// Other components have no text, so they match only when text is null.
		return null;
	}

	/** Presses the button with that label in a showing window of class k, once there is one. */
	public static <T extends Window> T press(Class<T> k, String label) throws Exception {
		Object[] wb = new Object[2];
		waitFor(label + " in " + k.getName(), () -> {
			for (Window x : Window.getWindows()) {
				Button b = k.isInstance(x) && x.isShowing() ? find(x, Button.class, label) : null;
				if (b != null) {
					wb[0] = x;
					wb[1] = b;
				}
			}
			return wb[0] != null;
		});
		// Pressed once, outside the wait, even though the lookup is retried.
		act(wb[1]);
		return k.cast(wb[0]);
	}

	/** A mouse press and release at x, y of c, as a click. */
	public static void click(Component c, int x, int y) throws Exception {
		later(() -> {
			// Only a press and a release are sent, with no MOUSE_CLICKED event, one click and no
			// modifiers.
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		sync();
	}

	/** File > Play Trace File... with that file and Play. */
	public static ReplayDialog play(String file) throws Exception {
		act(menuItem(ControlPanel.getInstance(), "Play Trace File..."));
		ReplayDialog rd = window(ReplayDialog.class);
		later(() -> rd.logComboBox.setText(file));
		press(ReplayDialog.class, "Play");
		return rd;
	}

	/** A file in the build's folder made of these lines. */
	public static File file(String name, String... lines) throws IOException {
		// The name may hold a folder, which must already exist. An existing file is overwritten,
		// and each line ends in a newline.
		File f = new File(System.getProperty("user.home"), name);
		try (FileWriter w = new FileWriter(f)) {
			for (String l : lines)
				w.write(l + "\n");
		}
		return f;
	}
}
