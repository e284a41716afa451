import static org.junit.Assert.*;

import java.io.File;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * b_ uses the Summary window that a_ leaves open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SummaryTest {
	@BeforeClass
	public static void start() throws Exception {
		Views.startAndPlay();
	}

	/** View > Summary, after the one the end of the replay opened is dismissed: the trace's counts, statistics and files. */
	@Test
	public void summaryShowsTheTrace() throws Exception {
		SummaryView auto = VTTestSupport.window(SummaryView.class);
		VTTestSupport.press(SummaryView.class, "Dismiss");
		// Dismiss disposes the window, so the menu opens a new one.
		assertFalse(auto.isDisplayable());
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Summary"));
		SummaryView s = VTTestSupport.window(SummaryView.class);
		assertNotSame(auto, s);
		// now: teller and clerk blocked, temp lock destroyed, helper exited, heap lock the runtime's
		assertEquals("State:|Completed|Threads:|4|NonBlocked Threads:|2|Mutexes:|2|Condition Variables:|1|R-W Locks:|1|",
			Views.labels(s.summaryPanel));
		assertEquals("State:|Completed|Events:|36|Threads:|5|Mutexes:|3|Condition Variables:|1|R-W Locks:|1|Violations Detected:|1|",
			Views.labels(s.totalPanel));
		// one row per statistic of the run; the rate is that of the last whole second (2.0-3.0 s: 7 events)
		assertEquals("Events|36|Violations|1|Event Rate|7.00|", Views.labels(s.statPanel));
		File home = new File(System.getProperty("user.home"));
		assertEquals("Program:|" + new File(home, "src/bank") + "|Trace File:|" + new File(home, "bank.trc") + "|",
			Views.labels(s.m_attributePanel));
	}

	/** Update reads the counts again: with the runtime's objects shown, the heap lock counts. */
	@Test
	public void updateReadsAgain() throws Exception {
		SummaryView s = VTTestSupport.window(SummaryView.class);
		SavedState saved = GlobalState.getInstance().m_savedState;
		// The setting is read on each Update. The runtime's heap lock raises the mutexes from 2 to
		// 3 and the total from 3 to 4.
		saved.put("ShowSystemEvents", "true");
		VTTestSupport.press(SummaryView.class, "Update");
		assertEquals("3", s.m_mutexes.getText());
		assertEquals("4", s.m_tmutexes.getText());
		// Turning it back off shows the count follows the setting both ways.
		saved.put("ShowSystemEvents", "false");
		VTTestSupport.press(SummaryView.class, "Update");
		assertEquals("2", s.m_mutexes.getText());
	}
}
