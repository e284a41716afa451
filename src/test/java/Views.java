import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import jclass.table.JCCellPosition;
import jclass.table.JCTable;

/** What the view tests share: the trace they replay, clicks on tables, what tables and windows show. */
class Views {
	/**
	 * In AWT these two masks are the same bit, so checks for either one see this as a right-button
	 * press.
	 */
	static final int RIGHT = InputEvent.META_MASK | InputEvent.BUTTON3_MASK;
	static ControlPanel cp;

	/** The program "bank" (threads main, teller, auditor, clerk, helper) and its source bank.c. */
	static File trace() throws Exception {
		// The trace names src/bank under the user's home directory. The empty file created there
		// makes that path an existing file, so the replay does not queue a trace.image event
		// asking for the image.
		File src = new File(System.getProperty("user.home"), "src");
		src.mkdirs();
		StringBuilder b = new StringBuilder();
		// Eighty lines, so every bank.c line the trace cites (up to 76) exists.
		for (int i = 1; i <= 80; i++)
			b.append("/* bank.c line ").append(i).append(" */\n");
		Files.write(new File(src, "bank.c").toPath(), b.toString().getBytes());
		new File(src, "bank").createNewFile();
		// Each line is a time in microseconds, then a thread number. Thread 0 creates mutex:9,
		// which makes it a system object.
		return VTTestSupport.file("bank.trc",
			"0 0 trace.create - 4242 \"" + new File(src, "bank").getPath() + "\"",
			"100000 1 thread.create thread:1 \"main\" - main | main bank.c 10",
			"150000 0 mutex.init mutex:9 \"heap lock\" 0x7000 internal",
			"200000 1 mutex.init mutex:1 \"account lock\" acct_lock normal | main bank.c 12",
			"250000 1 mutex.init mutex:2 \"log lock\" log_lock recursive | main bank.c 13",
			"300000 1 cond.init cond:1 \"funds ready\" funds_cv | main bank.c 14",
			"350000 1 rwlock.init rwlock:1 \"rates\" rates_lock | main bank.c 15",
			"400000 1 key.create key:1 \"session\" sess_key free_session | main bank.c 16",
			"450000 1 mutex.init mutex:3 \"temp lock\" tmp_lock normal | main bank.c 17",
			"500000 1 thread.create thread:2 \"teller\" tid_t teller | main bank.c 18",
			"550000 1 thread.create thread:3 \"auditor\" tid_a auditor | main bank.c 19",
			"600000 1 thread.create thread:4 \"clerk\" tid_c clerk | main bank.c 20",
			"700000 2 thread.start thread:2 | teller bank.c 30",
			"750000 3 thread.start thread:3 | auditor bank.c 50",
			"800000 4 thread.start thread:4 | clerk bank.c 70",
			"850000 2 key.set key:1 0x9000 | teller bank.c 31",
			"900000 3 rwlock.lock.read rwlock:1 | read_rates bank.c 60 | auditor bank.c 51",
			"1000000 2 rwlock.block.write rwlock:1 | set_rates bank.c 35 | teller bank.c 32",
			"1100000 3 rwlock.unlock.read rwlock:1 | read_rates bank.c 61 | auditor bank.c 51",
			"1200000 2 rwlock.lock.write rwlock:1 | set_rates bank.c 35 | teller bank.c 32",
			"1300000 2 rwlock.unlock.write rwlock:1 | set_rates bank.c 36 | teller bank.c 32",
			// clerk waits on "funds ready" to the end, auditor holds "account lock", teller waits for it
			"1400000 4 mutex.lock mutex:2 | clerk bank.c 71",
			"1500000 4 cond.wait cond:1 mutex:2 | clerk bank.c 72",
			"1600000 3 mutex.lock mutex:1 | audit bank.c 55 | auditor bank.c 52",
			"1700000 2 mutex.block mutex:1 | deposit bank.c 40 | teller bank.c 33",
			"1800000 3 mutex.lock mutex:3 | audit bank.c 56 | auditor bank.c 52",
			"1800000 3 analysis.Deadlock.LockOrder mutex:3 thread:3 mutex:3 mutex:1 #26 #24 | audit bank.c 56 | auditor bank.c 52",
			"1900000 3 mutex.unlock mutex:3 | audit bank.c 57 | auditor bank.c 52",
			// auditor read-locks "rates" to the end
			"2000000 3 rwlock.lock.read rwlock:1 | read_rates bank.c 60 | auditor bank.c 53",
			"2100000 3 key.set key:1 0x9100 | audit lib/missing.c 58 | auditor bank.c 54",
			"2200000 1 mutex.destroy mutex:3 | main bank.c 22",
			"2300000 1 thread.create thread:5 \"helper\" tid_h helper | main bank.c 23",
			"2400000 5 thread.start thread:5 | helper bank.c 75",
			"2500000 5 thread.exit thread:5 0 | helper bank.c 76",
			"2600000 1 mutex.lock mutex:2 | main bank.c 24",
			"3050000 1 trace.destroy -");
	}

	/** Starts the program and plays the trace to its end, through the alarm of its violation (OK resumes). */
	static void startAndPlay() throws Exception {
		cp = VTTestSupport.start();
		play();
	}

	static void play() throws Exception {
		File t = trace();
		VTTestSupport.play(t.getPath());
		// The trace's one analysis event brings up the alarm. Without this OK the replay stays
		// paused and never reaches "Completed".
		VTTestSupport.press(AlarmDialog.class, "OK");
		VTTestSupport.waitFor("completed", () -> "Completed".equals(cp.getStateString()));
		VTTestSupport.sync();
	}

	/** The showing window of class k whose title is title. */
	static <T extends Frame> T frame(Class<T> k, String title) throws Exception {
		// A one-element array, because the lambda may only capture effectively final locals.
		Frame[] f = new Frame[1];
		VTTestSupport.waitFor(title, () -> {
			// If several windows match, the last one found wins.
			for (Window w : Window.getWindows())
				if (k.isInstance(w) && w.isShowing() && ((Frame) w).getTitle().equals(title))
					f[0] = (Frame) w;
			return f[0] != null;
		});
		return k.cast(f[0]);
	}

	static boolean in(JCTable t, int x, int y, int r, int c) {
		// eventToCell takes an old-style AWT Event. A point outside every cell gives null.
		JCCellPosition p = t.eventToCell(new Event(t, 0, Event.MOUSE_DOWN, x, y, 0, 0));
		return p != null && p.row == r && p.column == c;
	}

	/** The area of the cell as the table shows it. */
	static Rectangle cell(JCTable t, int r, int c) {
		// The coarse scan moves 10 pixels across and 3 down, so a cell narrower or shorter than
		// that can be missed. The first hit is then grown one pixel at a time to the cell's edges.
		for (int y = 0; y < t.getHeight(); y += 3)
			for (int x = 0; x < t.getWidth(); x += 10)
				if (in(t, x, y, r, c)) {
					Rectangle a = new Rectangle(x, y, 1, 1);
					while (in(t, a.x - 1, y, r, c))
						a.x--;
					while (in(t, a.x + a.width, y, r, c))
						a.width++;
					while (in(t, x, a.y - 1, r, c))
						a.y--;
					while (in(t, x, a.y + a.height, r, c))
						a.height++;
					return a;
				}
		throw new AssertionError("cell " + r + "," + c + " not shown");
	}

	/** A mouse press on the cell, as the user clicks it (mods RIGHT for the popup click). */
	static void click(JCTable t, int r, int c, int mods) throws Exception {
		Rectangle a = cell(t, r, c);
		// Pressing two pixels in from the corner keeps the press off the cell border.
		mouse(t, MouseEvent.MOUSE_PRESSED, a.x + 2, a.y + 2, mods);
	}

	static void mouse(Component c, int id, int x, int y, int mods) throws Exception {
		// The event is dispatched on the event thread, and sync waits until it has been handled.
		VTTestSupport.later(() -> c.dispatchEvent(new MouseEvent(c, id, 0, mods, x, y, 1, false)));
		VTTestSupport.sync();
	}

	/** The text of the cell as the table draws it (its stored value or the one its listener gives). */
	static String text(JCTable t, int r, int c) throws Exception {
		java.lang.reflect.Method m = JCTable.class.getDeclaredMethod("value", int.class, int.class);
		m.setAccessible(true);
		Object v = m.invoke(t, r, c);
		return v == null ? null : v.toString();
	}

	static String row(JCTable t, int r, int n) throws Exception {
		// Joins columns 0 to n-1 with " | ". An empty cell shows as "null".
		String s = text(t, r, 0);
		for (int c = 1; c < n; c++)
			s += " | " + text(t, r, c);
		return s;
	}

	/** A private field of the program's own classes (the popup menus they keep). */
	static Object field(Object o, String name) throws Exception {
		// Walks up the superclasses. A name that no class declares ends in a NullPointerException
		// once the walk passes Object.
		for (Class<?> k = o.getClass(); ; k = k.getSuperclass())
			try {
				java.lang.reflect.Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e) {
			}
	}

	/** Chooses the item (labels: the path through submenus) of the popup menu kept in the field of o, as the user does. */
	static void choose(Object o, String field, String... labels) throws Exception {
		// Each label goes one submenu deeper, so every label but the last must name a Menu. Among
		// duplicate labels the last one counts.
		MenuItem m = (Menu) field(o, field);
		for (String l : labels) {
			Menu p = (Menu) m;
			m = null;
			for (int i = 0; i < p.getItemCount(); i++)
				if (p.getItem(i).getLabel().equals(l))
					m = p.getItem(i);
			assertTrue(l, m != null && m.isEnabled());
		}
		VTTestSupport.act(m);
	}

	static String items(Object o, String field) throws Exception {
		Menu m = (Menu) field(o, field);
		String s = "";
		for (int i = 0; i < m.getItemCount(); i++)
			s += m.getItem(i).getLabel() + (m.getItem(i).isEnabled() ? "" : "(off)") + ",";
		return s;
	}

	static BufferedImage image(Component c) throws Exception {
		// A zero width or height makes BufferedImage throw IllegalArgumentException. The paint
		// happens on the event thread.
		BufferedImage b = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> c.paint(b.getGraphics()));
		return b;
	}

	/** True when some pixel of the area of c is drawn in colour k. */
	static boolean drawn(Component c, Rectangle area, Color k) throws Exception {
		BufferedImage b = image(c);
		// An area reaching outside the component makes getRGB throw
		// ArrayIndexOutOfBoundsException.
		for (int x = area.x; x < area.x + area.width; x++)
			for (int y = area.y; y < area.y + area.height; y++)
				if ((b.getRGB(x, y) & 0xffffff) == (k.getRGB() & 0xffffff))
					return true;
		return false;
	}

	/** The texts of the labels below c, in order, joined with '|'. */
	static String labels(Container c) {
		String s = "";
		for (Component x : c.getComponents()) {
			// Depth first, in component order, with each text followed by '|'.
			if (x instanceof Label)
				s += ((Label) x).getText() + "|";
			if (x instanceof jclass.bwt.JCLabel)
				s += ((jclass.bwt.JCLabel) x).getLabel() + "|";
			if (x instanceof Container)
				s += labels((Container) x);
		}
		return s;
	}
}
