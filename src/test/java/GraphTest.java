import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The methods run in name order. rateScaleFollowsAShorterInterval and ticksFollowTheInterval
 * change the interval, so they come after the tests that read the 1 s plot.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GraphTest {
	/**
	 * The graph's state colours map to the letters R, Y, B and T in bands().
	 */
	static final Color RUN = new Color(0, 130, 0), READY = Color.yellow, BLOCKED = new Color(220, 0, 0), DONE = new Color(255, 130, 0);
	static RunningGraph g;
	static int bottom;

	@BeforeClass
	public static void start() throws Exception {
		Views.startAndPlay();
		g = VTTestSupport.find(Views.cp, RunningGraph.class, null);
		// The baseline sits 30 px above the bottom edge. The violation icons sit in the strip
		// below it, at bottom + 15.
		bottom = g.getHeight() - 30;
	}

	static int x(int tick) {
		// Tick t's column starts at 51 px and is 20 px wide. For example, tick 2 starts at 91.
		return 51 + tick * 20;
	}

	/** The colours of the tick from the baseline up, one per thread of the 8-thread scale. */
	static String bands(BufferedImage b, int tick, int n) {
		// The height of one band out of 8. For example, bottom 210 gives (4 * 50 + 5) / 8 = 25.625
		// px.
		double unit = (4 * ((bottom - 10) / 4) + 5) / 8.0;
		Color bg = ColorDatabase.getInstance().getTableBackground();
		String s = "";
		for (int k = 0; k < n; k++) {
			// Each band is sampled half a unit above its lower edge, near the column's right side.
			// Alpha is masked off so only RGB is compared.
			int rgb = b.getRGB(x(tick) + 19, (int) (bottom - (k + 0.5) * unit)) & 0xffffff;
			Color c = new Color(rgb);
			// "-" means the background colour, and "?" means any colour that is not a state
			// colour.
			s += c.equals(RUN) ? "R" : c.equals(READY) ? "Y" : c.equals(BLOCKED) ? "B" : c.equals(DONE) ? "T" : rgb == (bg.getRGB() & 0xffffff) ? "-" : "?";
		}
		return s;
	}

	/** Each 1 s tick shows the running, ready, blocked and terminated threads of the trace at that time; the violation its icon. */
	@Test
	public void graphPlotsTheTrace() throws Exception {
		BufferedImage b = Views.image(g);
		assertEquals("------", bands(b, 0, 6));
		// 1.0 s: teller blocked on rates; main, auditor and clerk ready
		assertEquals("YYYB--", bands(b, 1, 6));
		// 2.0 s: auditor running, main ready, teller and clerk blocked
		assertEquals("RYBB--", bands(b, 2, 6));
		// 3.05 s (end): main running, helper terminated; the main window's time
		assertNotNull(VTTestSupport.find(Views.cp, Label.class, "3.05"));
		// The lowest band of tick 3 is left unchecked.
		assertEquals("YBBT-", bands(b, 3, 6).substring(1));
		assertEquals("RYBBT-", bands(b, 4, 6));
		assertEquals("------", bands(b, 5, 6));
		Color bg = ColorDatabase.getInstance().getTableBackground();
		// Tick 2 has a violation icon below the baseline, and tick 1 has none.
		assertNotEquals(bg.getRGB(), b.getRGB(x(2) + 10, bottom + 15));
		assertEquals(bg.getRGB(), b.getRGB(x(1) + 10, bottom + 15));
	}

	/** A click on the violation icon opens the small alarm dialog of the violation, a click on the plot the details of the tick's last event. */
	@Test
	public void iconAndPlotClicksOpenTheAlarmAndTheEvent() throws Exception {
		Views.mouse(g, MouseEvent.MOUSE_CLICKED, x(2) + 10, bottom + 15, InputEvent.BUTTON1_MASK);
		AlarmDialog a = VTTestSupport.window(AlarmDialog.class);
		assertEquals("Warning: Deadlock.LockOrder", a.nameLabel.getText());
		assertFalse(a.okButton.isShowing());
		VTTestSupport.press(AlarmDialog.class, "Dismiss");

		Views.mouse(g, MouseEvent.MOUSE_CLICKED, x(1) + 10, bottom - 5, InputEvent.BUTTON1_MASK);
		EventAttributes e = Views.frame(EventAttributes.class, "Event 18");
		assertTrue(Views.labels(e).startsWith("Event:|18|Time:|1.000000|Name:|rwlock.block.write|Thread:|teller|Object:|rates|"));
		Views.mouse(g, MouseEvent.MOUSE_CLICKED, x(3) + 10, bottom - 5, InputEvent.BUTTON3_MASK);
		Views.choose(g.m_eventPopup, "m_eventPopup", "Event Details");
		assertEquals("Event 36", e.getTitle());
		VTTestSupport.press(EventAttributes.class, "Dismiss");
	}

	/** The tick labels of the 0.1 s and 0.01 s intervals keep the leading zeros of hundredths and milliseconds. */
	@Test
	public void fineTickLabelsKeepLeadingZeros() {
		// The second argument selects the precision. 1 gives hundredths and 2 gives thousandths,
		// with times in microseconds.
		assertEquals("3.05", Util.shortFormatTime(3050000, 1));
		assertEquals("3.005", Util.shortFormatTime(3005000, 2));
		assertEquals("3.050", Util.shortFormatTime(3050000, 2));
	}

	static void interval(String label) throws Exception {
		Choice c = VTTestSupport.find(Views.cp, Choice.class, null);
		VTTestSupport.later(() -> {
			c.select(label);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, label, ItemEvent.SELECTED));
		});
		VTTestSupport.sync();
	}

	/** Events fed as the main window feeds them: after 2000 or more events in a 1 s tick, at 0.01 s a rate of 1500 raises the lowered scale to 2000. */
	@Test
	public void rateScaleFollowsAShorterInterval() throws Exception {
		com.dec.vt.lib.EventData e = new com.dec.vt.lib.EventData();
		// 4000 events within one 1 s tick, at 5.5 s.
		e.m_eventNum = Views.cp.getNumEvents() + 4000;
		e.m_time = 5500000;
		g.updateNow(0, e, 0);
		interval("0.01 sec");
		e.m_eventNum += 1500;
		// 1500 events in 5000 µs, one 0.01 s tick.
		e.m_time += 5000;
		g.updateNow(0, e, 0);
		// m_rightMax is private, so it is read through reflection.
		java.lang.reflect.Field max = RunningGraph.class.getDeclaredField("m_rightMax");
		max.setAccessible(true);
		assertEquals(2000, max.getInt(g));
	}

	/** The interval choice clears the graph; at 0.1 s the replay fills every tick. */
	@Test
	public void ticksFollowTheInterval() throws Exception {
		interval("0.1 sec");
		assertEquals("-", bands(Views.image(g), 2, 1));
		Views.play();
		BufferedImage b = Views.image(g);
		// The number of 20 px ticks that fit once 100 px of margins are taken off the width.
		int ticks = (g.getWidth() - 100) / 20;
		assertEquals("RYBBT-", bands(b, ticks - 1, 6));
		for (int i = 0; i < ticks; i++)
			assertNotEquals("tick " + i, "-", bands(b, i, 1));
	}
}
