/*
 * Writes a .vtini before starting and then checks EventDB. Lock Rate and Key Sets, saved as false,
 * get flag 0, while Events, which is absent from the file, keeps 1. Lock Rate's interval is the
 * stored 3000000.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class StatisticsStartTest {
	/** Statistic settings saved in .vtini by an earlier run reach EventDB at the next start. */
	@Test
	public void savedSettingsApplied() throws Exception {
		VTTestSupport.file(".vtini", "Version=1", "Lock_Rate=false", "Lock_Rate_INTRVL=3000000", "Key_Sets=false");
		VTTestSupport.start();
		com.dec.vt.lib.EventDB db = ProgramModel.getInstance().getEventDB();
		// Flags and intervals are read at each name's position in this list.
		java.util.List<String> names = Arrays.asList(db.ObjectGetStatisticNames(0, 0));
		int rate = names.indexOf("Lock Rate");
		assertEquals(0, db.ObjectGetStatisticFlags()[rate]);
		assertEquals(0, db.ObjectGetStatisticFlags()[names.indexOf("Key Sets")]);
		assertEquals(1, db.ObjectGetStatisticFlags()[names.indexOf("Events")]);
		assertEquals(3000000, db.ObjectGetStatisticIntervals()[rate]);
	}
}
