/*
 * Replays the shared trace once through Views.startAndPlay, then drives the Monitor window.
 * Methods run in name order, so b_ works on the Monitor that a_ opened. choose selects an entry
 * and also dispatches the ItemEvent, because Choice.select alone notifies no listener; sync then
 * waits for the update.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Window;
import java.awt.event.ItemEvent;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonitorTest {
	@BeforeClass
	public static void start() throws Exception {
		Views.startAndPlay();
	}

	static void choose(Choice c, String item) throws Exception {
		VTTestSupport.later(() -> {
			c.select(item);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
		VTTestSupport.sync();
	}

	/** View > Monitor lists the threads whose Time Blocked is >= 0 with the statistic and the state; clicks open the objects' windows. */
	@Test
	public void a_threadsByTimeBlocked() throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Monitor"));
		Monitor m = VTTestSupport.window(Monitor.class);
		assertEquals("Time Blocked", m.m_statCombo.getSelectedItem());
		// With the default statistic and a >= 0 filter, all four threads are listed, in the row
		// order asserted below.
		assertEquals(4, m.m_table.getNumRows());
		assertEquals("teller | 0.2 | Blocked on account lock | 1.700000", Views.row(m.m_table, 0, 4));
		assertEquals("main | 0.0 | Running | null", Views.row(m.m_table, 1, 4));
		assertEquals("auditor | 0.0 | Ready | null", Views.row(m.m_table, 2, 4));
		assertEquals("clerk | 0.0 | Blocked on funds ready | 1.500000", Views.row(m.m_table, 3, 4));
		// A click on the name cell opens the thread's window; a click on the state cell of the
		// blocked clerk opens the window of the CV it waits on.
		Views.click(m.m_table, 0, 0, 0);
		Views.frame(ThreadAttributeWindow.class, "Thread: teller");
		Views.click(m.m_table, 3, 2, 0);
		Views.frame(CVAttributeWindow.class, "CV: funds ready");
	}

	/** Mutexes whose Mutex Locks is > 1: the log lock, held by main; New View opens another monitor. */
	@Test
	public void b_otherTypeStatisticAndComparison() throws Exception {
		Monitor m = VTTestSupport.window(Monitor.class);
		choose(m.m_objectCombo, "Mutex");
		// Switching the object type to Mutex first lists both mutexes, before any filter applies.
		assertEquals(2, m.m_table.getNumRows());
		choose(m.m_statCombo, "Mutex Locks");
		choose(m.m_operCombo, ">");
		VTTestSupport.later(() -> m.m_text.setText("1"));
		// Acting on the text field applies the typed value, so the > 1 filter keeps only the log
		// lock with its 2 locks.
		VTTestSupport.act(m.m_text);
		assertEquals(1, m.m_table.getNumRows());
		assertEquals("log lock | 2 | main | 2.600000", Views.row(m.m_table, 0, 4));
		VTTestSupport.press(Monitor.class, "New View");
		// Counts the showing Monitor windows; exactly two means New View opened another without
		// closing the first.
		VTTestSupport.waitFor("second monitor", () -> {
			int n = 0;
			for (Window w : Window.getWindows())
				n += w instanceof Monitor && w.isShowing() ? 1 : 0;
			return n == 2;
		});
	}
}
