/*
 * Checks the attribute windows opened from the Object Browser once the shared trace has played.
 * The tests run in name order because each one reuses windows left open by an earlier one. open
 * switches the browser tab and clicks a row's name, then finds the window by its title. check
 * compares the relation rows, the statistic labels and the detail labels. Later tests find windows
 * by class and title instead of opening them again.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import jclass.bwt.JCTextArea;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required: b_ starts from the teller window of a_, c_ from the auditor window that
 * b_ leaves behind, and d_ dismisses the key window opened in a_.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AttributeWindowTest {
	static ObjectBrowser b;

	@BeforeClass
	public static void start() throws Exception {
		Views.startAndPlay();
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Object Browser"));
		b = VTTestSupport.window(ObjectBrowser.class);
	}

	/** Opens the attribute window of the browser's row on that tab. */
	static AttributeWindow open(int tab, ResizeableJCTable t, int row, String title) throws Exception {
		VTTestSupport.later(() -> b.tabPanel.setCurrentTab(tab, true));
		// The sync follows the tab switch, so the click comes after it.
		VTTestSupport.sync();
		Views.click(t, row, 0, 0);
		return Views.frame(AttributeWindow.class, title);
	}

	/**
	 * Each relation is a table row of three columns joined by " | ". Header rows count too: their
	 * third cell reads null, as in "Waiter | Time Waiting | null". Labels are joined with a
	 * trailing "|", e.g. "Name:|teller|".
	 */
	static void check(AttributeWindow w, String stats, String details, String... relations) throws Exception {
		assertEquals(relations.length, w.m_relTable.getNumRows());
		for (int r = 0; r < relations.length; r++)
			assertEquals(relations[r], Views.row(w.m_relTable, r, 3));
		assertEquals(stats, Views.labels(w.statPanel));
		assertEquals(details, Views.labels(w.detailTabPanel));
	}

	/** The windows of a thread, mutex, CV, R/W lock and key: initializer, last activity, relations, statistics and details of the trace. */
	@Test
	public void a_windowOfEachObjectType() throws Exception {
		// Row 1 of the thread table is teller, because main is row 0.
		check(open(0, b.ThreadTable, 1, "Thread: teller"),
			"Thread Events|6|Locks Acquired|1|Times Blocked|2|Time Blocked|0.20|", "Name:|teller|Start Routine:|teller|",
			"Intialized By | Time | null", "main | 0.500000 | thread.create", "Last Activity | Time | null",
			"account lock | 1.700000 | mutex.block", "Waiting On | Time Waiting | null", "account lock | 1.700000 | mutex.block");
		check(open(1, b.MutexTable, 0, "Mutex: account lock"),
			"Mutex Locks|1|Mutex Contentions|0|Contention Percent|0.00|Lock Rate|1.00|", "Name:|account lock|Type:|normal|",
			"Intialized By | Time | null", "main | 0.200000 | mutex.init", "Last Activity | Time | null",
			"account lock | 1.700000 | mutex.block", "Waiter | Time Waiting | null", "teller | 1.700000 | mutex.block",
			"Owner | Time Owned | null", "auditor | 1.600000 | mutex.lock");
		check(open(2, b.CvTable, 0, "CV: funds ready"), "CV Waits|1|CV Signals|0|", "Name:|funds ready|",
			"Intialized By | Time | null", "main | 0.300000 | cond.init", "Last Activity | Time | null",
			"funds ready | 1.500000 | cond.wait", "Waiter | Time Waiting | null", "clerk | 1.500000 | cond.wait");
		check(open(3, b.RwTable, 0, "R/W Lock: rates"), "Read Locks|2|Write Locks|1|RW Contentions|1|", "Name:|rates|",
			"Intialized By | Time | null", "main | 0.350000 | rwlock.init", "Last Activity | Time | null",
			"rates | 2.000000 | rwlock.lock.read", "Reader | Time Owned | null", "auditor | 2.000000 | rwlock.lock.read");
		check(open(4, b.KeyTable, 0, "Key: session"), "Key Sets|2|", "Name:|session|Destructor:|free_session|",
			"Intialized By | Time | null", "main | 0.400000 | key.create", "Last Activity | Time | null",
			"session | 2.100000 | key.set");
	}

	/** In the relations: a click on an object opens its window (reusing the unpinned one of its type), on a time the event, on an event its source. */
	@Test
	public void b_relationClicks() throws Exception {
		AttributeWindow t = Views.frame(ThreadAttributeWindow.class, "Thread: teller");
		Views.click(t.m_relTable, 5, 1, 0);
		Views.frame(EventAttributes.class, "Event 25");
		Views.click(t.m_relTable, 5, 2, 0);
		SourceView s = Views.frame(SourceView.class, "bank.c");
		JCTextArea a = VTTestSupport.find(s, JCTextArea.class, null);
		VTTestSupport.waitFor("line 40", () -> a.getSelectedText().equals("/* bank.c line 40 */\n"));
		Views.click(t.m_relTable, 5, 0, 0);
		AttributeWindow m = Views.frame(MutexAttributeWindow.class, "Mutex: account lock");
		// Row 7 of the mutex window is its owner, auditor. The unpinned thread window t is reused
		// and retitled, and its relations now show an Owns header at row 4.
		Views.click(m.m_relTable, 7, 0, 0);
		assertSame(t, Views.frame(ThreadAttributeWindow.class, "Thread: auditor"));
		assertEquals("Owns | Time Owned | null", Views.row(t.m_relTable, 4, 3));
	}

	/** A pinned window is not reused: the next thread gets a window of its own. */
	@Test
	public void c_pinKeepsTheWindow() throws Exception {
		AttributeWindow t = Views.frame(ThreadAttributeWindow.class, "Thread: auditor");
		// A press followed by a release with button 1 on pinnedButton pins the window.
		Views.mouse(t.pinnedButton, MouseEvent.MOUSE_PRESSED, 3, 3, MouseEvent.BUTTON1_MASK);
		Views.mouse(t.pinnedButton, MouseEvent.MOUSE_RELEASED, 3, 3, MouseEvent.BUTTON1_MASK);
		AttributeWindow cv = Views.frame(CVAttributeWindow.class, "CV: funds ready");
		// Row 5 of the CV window is its waiter, clerk.
		Views.click(cv.m_relTable, 5, 0, 0);
		assertNotSame(t, Views.frame(ThreadAttributeWindow.class, "Thread: clerk"));
		assertEquals("Thread: auditor", t.getTitle());
	}

	/** A statistic turned off in Setup > Statistics has no row in the windows opened after. */
	@Test
	public void d_rowPerEnabledStatistic() throws Exception {
		// Dismissing the key window from a_ forces open below to build a new window after the
		// statistics change.
		VTTestSupport.press(KeyAttributeWindow.class, "Dismiss");
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Statistics..."));
		StatDialog d = VTTestSupport.window(StatDialog.class);
		int i = Arrays.asList(d.m_names).indexOf("Key Sets");
		// Checkbox.setState fires no ItemEvent, so the deselect event is dispatched by hand for
		// the dialog to see it.
		VTTestSupport.later(() -> {
			d.m_checkbox[i].setState(false);
			d.m_checkbox[i].dispatchEvent(new ItemEvent(d.m_checkbox[i], ItemEvent.ITEM_STATE_CHANGED, "Key Sets", ItemEvent.DESELECTED));
		});
		VTTestSupport.press(StatDialog.class, "OK");
		// Key Sets was the key window's only statistic, so no label is left.
		assertEquals("", Views.labels(open(4, b.KeyTable, 0, "Key: session").statPanel));
	}

	/** The updates a running program sends keep one relation entry per table row. */
	@Test
	public void e_updatesKeepOneEntryPerRow() throws Exception {
		AttributeWindow t = Views.frame(ThreadAttributeWindow.class, "Thread: auditor");
		// Both updates run on the AWT event thread. The second repeats the first to show that
		// entries are not duplicated.
		EventQueue.invokeAndWait(() -> {
			t.updateNow(0, null, 0);
			t.updateNow(0, null, 0);
		});
		assertEquals(t.m_relTable.getNumRows(), t.m_indexRel.size());
	}
}
