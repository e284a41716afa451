import static org.junit.Assert.*;

import java.awt.List;
import jclass.bwt.JCTextArea;
import jclass.table.JCCellRange;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order matters: the tests share one event list, d_ runs before e_, and f_ runs last because
 * it plays a new trace.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventViewsTest {
	static EventWindow w;
	static EventTable t;

	/** View > Events is open while the trace plays; the engine keeps the last 1100 events. */
	@BeforeClass
	public static void start() throws Exception {
		// The cache limit is smaller than the 1200 events of f_, so that trace overflows it.
		VTTestSupport.file(".vtini", "EventCacheSize=1100");
		Views.cp = VTTestSupport.start();
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Events"));
		w = VTTestSupport.window(EventWindow.class);
		t = VTTestSupport.find(w, EventTable.class, null);
		Views.play();
	}

	static boolean hilighted(int row) throws Exception {
		// A row is hilighted when colour 0 is drawn in its number cell.
		return Views.drawn(t, Views.cell(t, row, 4), ColorDatabase.getInstance().getColor(0));
	}

	/** The events arrive in order with their thread, event, object, innermost function, number and time. */
	@Test
	public void a_eventsInOrder() throws Exception {
		assertEquals(36, t.getNumRows());
		for (int r = 0; r < 36; r++)
			assertEquals(Integer.toString(r + 1), Views.text(t, r, 4));
		assertEquals("main | thread.create | main | main | 2 | 0.100000", Views.row(t, 1, 6));
		assertEquals("teller | mutex.block | account lock | deposit | 25 | 1.700000", Views.row(t, 24, 6));
		assertEquals("auditor | lock | temp lock | audit | 26 | 1.800000", Views.row(t, 25, 6));
		assertEquals("auditor | LockOrder | temp lock | audit | 27 | 1.800000", Views.row(t, 26, 6));
		assertEquals("helper | thread.exit | helper | helper | 34 | 2.500000", Views.row(t, 33, 6));
	}

	/** A click on the number opens the event's details: its arguments and call stack. */
	@Test
	public void b_eventDetails() throws Exception {
		Views.click(t, 26, 4, 0);
		EventAttributes e = Views.frame(EventAttributes.class, "Event 27");
		assertTrue(Views.labels(e).startsWith("Event:|27|Time:|1.800000|Name:|analysis.Deadlock.LockOrder|Thread:|auditor|Object:|temp lock|"));
		// The violation names events 26 and 24, which c_ expects hilighted at rows 25 and 23.
		assertArrayEquals(new String[] {"auditor", "temp lock", "account lock", "event 26", "event 24"}, ((List) Views.field(e, "m_args")).getItems());
		assertArrayEquals(new String[] {"audit   bank.c:56", "auditor   bank.c:52"}, ((List) Views.field(e, "m_stack")).getItems());
		VTTestSupport.press(EventAttributes.class, "Dismiss");
	}

	/** The popup's Show Related Events hilights the violation and the events it names; Event Details and Event Source. */
	@Test
	public void c_eventPopup() throws Exception {
		Views.click(t, 26, 4, Views.RIGHT);
		EventPopup p = (EventPopup) Views.field(w, "m_popup");
		assertEquals("Event Details,Event Source,Show Related Events,", Views.items(p, "m_eventPopup"));
		Views.choose(p, "m_eventPopup", "Show Related Events");
		assertTrue(hilighted(23) && hilighted(25));
		// The rows around the related events stay plain.
		assertFalse(hilighted(24) || hilighted(27));
		// the violation itself is the selected row
		assertEquals(26, ((JCCellRange) t.getSelectedCells().elementAt(0)).start_row);
		Views.click(t, 24, 5, Views.RIGHT);
		Views.choose(p, "m_eventPopup", "Event Details");
		Views.frame(EventAttributes.class, "Event 25");
		Views.choose(p, "m_eventPopup", "Event Source");
		JCTextArea a = VTTestSupport.find(Views.frame(SourceView.class, "bank.c"), JCTextArea.class, null);
		VTTestSupport.waitFor("line 40", () -> a.getSelectedText().equals("/* bank.c line 40 */\n"));
	}

	/** View Events in another view's event popup positions the list to that event. */
	@Test
	public void e_positionToEvent() throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Object Browser"));
		ObjectBrowser b = VTTestSupport.window(ObjectBrowser.class);
		Views.click(b.ThreadTable, 1, 0, 0);
		AttributeWindow teller = Views.frame(ThreadAttributeWindow.class, "Thread: teller");
		Views.click(teller.m_relTable, 1, 2, Views.RIGHT);
		Views.choose(teller.m_eventPopup, "m_eventPopup", "View Events");
		// Rows are 0-based, so event 10 is row 9.
		VTTestSupport.waitFor("event 10", () -> ((JCCellRange) t.getSelectedCells().elementAt(0)).start_row == 9);
		assertEquals("main | thread.create | teller | main | 10 | 0.500000", Views.row(t, 9, 6));
	}

	/** The call stack popup of the function column: a frame whose file is not found is off, the other opens the source at its line. */
	@Test
	public void d_callStack() throws Exception {
		Views.click(t, 29, 3, Views.RIGHT);
		Object popup = Views.field(t, "m_callStackPopup");
		// "(off)" marks a disabled item: audit's file is not found.
		assertEquals("audit(off),auditor,", Views.items(popup, "m_callStackPopup"));
		Views.choose(popup, "m_callStackPopup", "auditor");
		JCTextArea a = VTTestSupport.find(Views.frame(SourceView.class, "bank.c"), JCTextArea.class, null);
		VTTestSupport.waitFor("line 54", () -> a.getSelectedText().equals("/* bank.c line 54 */\n"));
	}

	/**
	 * A trace of 1200 events: a frame without a line shows its function and file; the list still
	 * shows events from 502 on, which the engine no longer keeps, and those have no call stack popup.
	 */
	@Test
	public void f_longTrace() throws Exception {
		String[] l = new String[1200];
		l[0] = "0 0 trace.create - 1 \"long\"";
		l[1] = "1000 1 mutex.init mutex:1 \"m\" m normal";
		for (int i = 2; i < l.length - 1; i++)
			l[i] = i * 1000 + " 1 mutex." + (i % 2 == 0 ? "lock" : "unlock") + " mutex:1 | main bank.c";
		// The destroy comes after the last event's time of 1198000.
		l[l.length - 1] = "1300000 1 trace.destroy -";
		VTTestSupport.play(VTTestSupport.file("long.trc", l).getPath());
		// the warning that the engine dropped the oldest events, answered once the engine thread waits on it
		VTTestSupport.window(ProblemDialog.class);
		// OK is pressed only once the engine thread waits, so the answer reaches it.
		VTTestSupport.waitFor("engine waits", () -> Thread.getAllStackTraces().keySet().stream()
			.anyMatch(x -> x.getName().equals("VT Engine") && x.getState() == Thread.State.WAITING));
		VTTestSupport.press(ProblemDialog.class, "OK");
		VTTestSupport.waitFor("completed", () -> "Completed".equals(Views.cp.getStateString()));
		VTTestSupport.sync();
		// The first row left is event 502, shown with its function and file.
		assertEquals("502", Views.text(t, 0, 4));
		assertEquals("main in bank.c", Views.text(t, 0, 3));
		// scrolled back to the first row
		VTTestSupport.later(() -> t.makeRowVisible(0));
		VTTestSupport.sync();
		Views.click(t, 0, 3, Views.RIGHT);
		// Events the engine no longer keeps have no valid call stack.
		assertFalse(((CallStackPopup) Views.field(t, "m_callStackPopup")).validStack());
	}
}
