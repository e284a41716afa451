/*
 * Drives the Statistics dialog. Unchecking a statistic and setting an interval reach EventDB, the
 * saved state and a reopened dialog. A non-number or an interval that is too large shows a problem
 * message, leaves EventDB unchanged and keeps the dialog open.
 */
import static org.junit.Assert.*;

import java.awt.event.ItemEvent;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatisticsTest {
	static ControlPanel cp;

	@BeforeClass
	public static void start() throws Exception {
		cp = VTTestSupport.start();
	}

	static StatDialog open() throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(cp, "Statistics..."));
		return VTTestSupport.window(StatDialog.class);
	}

	/**
	 * The dialog's index is also used on EventDB's arrays, so both are taken to list the
	 * statistics in one order.
	 */
	static int index(StatDialog d, String name) {
		return Arrays.asList(d.m_names).indexOf(name);
	}

	/** Unchecking a statistic and changing an interval reach EventDB and are saved under the statistic's key. */
	@Test
	public void enableAndInterval() throws Exception {
		com.dec.vt.lib.EventDB db = ProgramModel.getInstance().getEventDB();
		StatDialog d = open();
		int events = index(d, "Events"), rate = index(d, "Event Rate");
		// Events has no interval field.
		assertNull(d.m_textField[events]);
		VTTestSupport.later(() -> {
			d.m_checkbox[events].setState(false);
			// setState fires no ItemEvent, so one is dispatched for the dialog to see the change.
			d.m_checkbox[events].dispatchEvent(new ItemEvent(d.m_checkbox[events], ItemEvent.ITEM_STATE_CHANGED, "Events", ItemEvent.DESELECTED));
			d.m_textField[rate].setText("2.5");
		});
		VTTestSupport.press(StatDialog.class, "OK");
		assertFalse(d.isShowing());
		// The low bit of a flag holds the checkbox state.
		assertEquals(0, db.ObjectGetStatisticFlags()[events] & 1);
		assertEquals(1, db.ObjectGetStatisticFlags()[rate] & 1);
		// Intervals are typed in seconds and kept in microseconds: 2.5 gives 2500000.
		assertEquals(2500000, db.ObjectGetStatisticIntervals()[rate]);
		SavedState s = GlobalState.getInstance().m_savedState;
		// Keys use the statistic's name with spaces turned to underscores, with _INTRVL added for
		// the interval; Event Rate's unchanged flag gets no key.
		assertEquals("false", s.getProperty("Events"));
		assertEquals("2500000", s.getProperty("Event_Rate_INTRVL"));
		assertNull(s.getProperty("Event_Rate"));

		StatDialog again = open();
		assertFalse(again.m_checkbox[events].getState());
		assertEquals("2.5", again.m_textField[rate].getText());
		VTTestSupport.press(StatDialog.class, "Cancel");
	}

	/** A bad interval gives NotNumber, one past an int of microseconds InvalidParameter; either changes nothing and leaves the dialog open. */
	@Test
	public void badIntervals() throws Exception {
		long[] before = ProgramModel.getInstance().getEventDB().ObjectGetStatisticIntervals();
		StatDialog d = open();
		VTTestSupport.later(() -> {
			d.m_textField[index(d, "Event Rate")].setText("7");
			// Event Rate's 7 is valid, yet nothing is applied when any field fails.
			d.m_textField[index(d, "Lock Rate")].setText("fast");
		});
		VTTestSupport.press(StatDialog.class, "OK");
		ProblemDialog p = VTTestSupport.window(ProblemDialog.class);
		String text = java.util.ResourceBundle.getBundle("MessageBundle").getString("NotNumber").replace("%s", "fast");
		assertEquals(text, p.m_errorLabel.getLabel());
		VTTestSupport.press(ProblemDialog.class, "OK");
		assertTrue(d.isShowing());
		assertArrayEquals(before, ProgramModel.getInstance().getEventDB().ObjectGetStatisticIntervals());

		VTTestSupport.later(() -> {
			// 3600 seconds is 3600000000 microseconds, past Integer.MAX_VALUE of 2147483647; the
			// message takes the statistic's name first, then the value.
			d.m_textField[index(d, "Event Rate")].setText("3600");
			d.m_textField[index(d, "Lock Rate")].setText("1");
		});
		VTTestSupport.press(StatDialog.class, "OK");
		p = VTTestSupport.window(ProblemDialog.class);
		text = java.util.ResourceBundle.getBundle("MessageBundle").getString("InvalidParameter").replaceFirst("%s", "Event Rate").replace("%s", "3600");
		assertEquals(text, p.m_errorLabel.getLabel());
		VTTestSupport.press(ProblemDialog.class, "OK");
		assertTrue(d.isShowing());
		assertArrayEquals(before, ProgramModel.getInstance().getEventDB().ObjectGetStatisticIntervals());
		VTTestSupport.press(StatDialog.class, "Cancel");
		VTTestSupport.waitFor("closed", () -> !d.isShowing());
	}
}
