import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import jclass.bwt.JCTextArea;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests share one browser, event table and attribute window, so they must run in name order:
 * b_ finds the "Thread: auditor" window that a_ opened with Object Details.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ObjectPopupTest {
	static ObjectBrowser b;
	static EventTable events;

	@BeforeClass
	public static void start() throws Exception {
		Views.startAndPlay();
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Events"));
		EventWindow w = VTTestSupport.window(EventWindow.class);
		events = VTTestSupport.find(w, EventTable.class, null);
		// All 36 events must be in the table before the browser opens, because b_ reads row 29 of
		// it.
		VTTestSupport.waitFor("events", () -> events.getNumRows() == 36);
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Object Browser"));
		b = VTTestSupport.window(ObjectBrowser.class);
	}

	/** Chooses the item of the auditor's popup in the browser. */
	static void auditor(String... item) throws Exception {
		// Row 2, column 0 of ThreadTable is the auditor's row, and a right click there opens the
		// thread popup.
		Views.click(b.ThreadTable, 2, 0, Views.RIGHT);
		Views.choose(b.m_threadPopup, "m_objectPopup", item);
	}

	static void stack(EventAttributes e, String title, String... frames) throws Exception {
		assertEquals(title, e.getTitle());
		// The cast is to java.awt.List, which is the List imported in this file, and getItems
		// gives the frames top first.
		assertArrayEquals(frames, ((List) Views.field(e, "m_stack")).getItems());
	}

	static void line(int n) throws Exception {
		JCTextArea a = VTTestSupport.find(Views.frame(SourceView.class, "bank.c"), JCTextArea.class, null);
		VTTestSupport.waitFor("line " + n, () -> a.getSelectedText().equals("/* bank.c line " + n + " */\n"));
	}

	/** Object Details, the call stacks and sources of the initialization and of the last event, and of a relation. */
	@Test
	public void a_detailsStacksAndSources() throws Exception {
		auditor("Object Details");
		AttributeWindow w = Views.frame(ThreadAttributeWindow.class, "Thread: auditor");
		auditor("Initialization Call Stack");
		// Later stack checks read this same EventAttributes window, which each call-stack item
		// refills with a new title and frames.
		EventAttributes e = VTTestSupport.window(EventAttributes.class);
		stack(e, "Event 11", "main   bank.c:19");
		auditor("Initialization Source");
		line(19);
		auditor("Last Event Call Stack");
		stack(e, "Event 30", "audit   lib/missing.c:58", "auditor   bank.c:54");
		auditor("Last Event Source");
		line(54);
		// the Owns row of the account lock
		Views.click(w.m_relTable, 5, 0, Views.RIGHT);
		Views.choose(w.m_relationsPopup, "m_objectPopup", "Relation Call Stack");
		stack(e, "Event 24", "audit   bank.c:55", "auditor   bank.c:52");
		Views.choose(w.m_relationsPopup, "m_objectPopup", "Relation Source");
		line(55);
	}

	/** Set the Color, from a press on the name in the attribute window: the name shows in red in the browser, the event list and that window. */
	@Test
	public void b_setTheColor() throws Exception {
		Color red = ColorDatabase.getInstance().getColor(0);
		AttributeWindow w = Views.frame(ThreadAttributeWindow.class, "Thread: auditor");
		Rectangle c = Views.cell(b.ThreadTable, 2, 0);
		// The auditor's cell must not be red before the colour is set, or the later check would
		// prove nothing.
		assertFalse(Views.drawn(b.ThreadTable, c, red));
		Views.mouse(w.m_objectName, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3_MASK);
		Views.choose(w.m_objectPopup, "m_objectPopup", "Set the Color", "red");
		assertTrue(Views.drawn(b.ThreadTable, c, red));
		// Only the chosen thread changes colour; the teller's row, row 1, stays uncoloured.
		assertFalse(Views.drawn(b.ThreadTable, Views.cell(b.ThreadTable, 1, 0), red));
		// event 30: auditor's key.set
		assertEquals("30", Views.text(events, 29, 4));
		assertTrue(Views.drawn(events, Views.cell(events, 29, 0), red));
		assertTrue(Views.drawn(w.m_objectName, new Rectangle(w.m_objectName.getSize()), red));
	}

	/** Add to Monitor opens the threads' select monitor with the auditor; the teller joins the same one. */
	@Test
	public void c_addToMonitor() throws Exception {
		auditor("Add to Monitor");
		Monitor m = VTTestSupport.window(Monitor.class);
		// The monitor opens holding only the thread it was asked for.
		assertEquals(1, m.m_table.getNumRows());
		assertEquals("auditor | Ready", Views.row(m.m_table, 0, 2));
		Views.click(b.ThreadTable, 1, 0, Views.RIGHT);
		Views.choose(b.m_threadPopup, "m_objectPopup", "Add to Monitor");
		assertEquals(2, m.m_table.getNumRows());
		assertEquals("teller | Blocked on account lock", Views.row(m.m_table, 1, 2));
	}
}
