import static org.junit.Assert.*;

import jclass.table.JCTable;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order matters: b_ and c_ use the browser opened in a_, and d_ dismisses it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserTest {
	static SavedState saved;

	@BeforeClass
	public static void start() throws Exception {
		Views.startAndPlay();
		// Values put into the saved state take effect on the next Update or refresh, with no
		// dialog.
		saved = GlobalState.getInstance().m_savedState;
	}

	static ObjectBrowser open() throws Exception {
		VTTestSupport.act(VTTestSupport.menuItem(Views.cp, "Object Browser"));
		return VTTestSupport.window(ObjectBrowser.class);
	}

	/**
	 * cols columns of each row are joined with " | " and compared.
	 */
	static void rows(JCTable t, int cols, String... rows) throws Exception {
		assertEquals(rows.length, t.getNumRows());
		for (int r = 0; r < rows.length; r++)
			assertEquals(rows[r], Views.row(t, r, cols));
	}

	/** View > Object Browser: each tab lists the trace's live objects of the program with id, variable and start routine or type. */
	@Test
	public void a_listsTheObjects() throws Exception {
		ObjectBrowser b = open();
		rows(b.ThreadTable, 4, "main | 1 | 0x0 | main", "teller | 2 | tid_t | teller", "auditor | 3 | tid_a | auditor", "clerk | 4 | tid_c | clerk");
		rows(b.MutexTable, 4, "account lock | 1 | acct_lock | normal", "log lock | 2 | log_lock | recursive");
		rows(b.CvTable, 3, "funds ready | 1 | funds_cv");
		rows(b.RwTable, 3, "rates | 1 | rates_lock");
		rows(b.KeyTable, 2, "session | 1");
	}

	/** With the deleted and the system objects shown, Update adds the exited helper, the destroyed temp lock and the runtime's heap lock. */
	@Test
	public void b_showsDeletedAndSystemObjects() throws Exception {
		ObjectBrowser b = VTTestSupport.window(ObjectBrowser.class);
		saved.put("ShowDeletedObjects", "true");
		VTTestSupport.press(ObjectBrowser.class, "Update");
		assertEquals("helper | 5 | tid_h | helper", Views.row(b.ThreadTable, 4, 4));
		rows(b.MutexTable, 4, "account lock | 1 | acct_lock | normal", "log lock | 2 | log_lock | recursive", "temp lock | 3 | tmp_lock | normal");
		saved.put("ShowSystemEvents", "true");
		VTTestSupport.press(ObjectBrowser.class, "Update");
		// With system objects shown, the runtime's heap lock is the first mutex row.
		assertEquals("heap lock | 9 | 0x7000 | internal", Views.row(b.MutexTable, 0, 4));
		// Both settings are reset so the later tests see the default lists.
		saved.put("ShowDeletedObjects", "false");
		saved.put("ShowSystemEvents", "false");
		VTTestSupport.press(ObjectBrowser.class, "Update");
		assertEquals(2, b.MutexTable.getNumRows());
	}

	/** A click on an object's name opens its attribute window, a click on its other cells does not. */
	@Test
	public void c_clickOpensTheAttributeWindow() throws Exception {
		ObjectBrowser b = VTTestSupport.window(ObjectBrowser.class);
		VTTestSupport.later(() -> b.tabPanel.setCurrentTab(3, true));
		VTTestSupport.sync();
		Views.click(b.RwTable, 0, 2, 0);
		// A click on a cell other than the name leaves no unpinned attribute window.
		assertNull(ViewHandler.getInstance().getUnpinnedWindow(22));
		Views.click(b.RwTable, 0, 0, 0);
		Views.frame(RWLockAttributeWindow.class, "R/W Lock: rates");
	}

	/** After Dismiss, View > Object Browser shows a new browser, which is registered: the views' refresh reaches it. */
	@Test
	public void d_reopenedAfterDismiss() throws Exception {
		ObjectBrowser old = VTTestSupport.window(ObjectBrowser.class);
		VTTestSupport.press(ObjectBrowser.class, "Dismiss");
		assertFalse(old.isDisplayable());
		ObjectBrowser b = open();
		assertNotSame(old, b);
		saved.put("ShowDeletedObjects", "true");
		// Only the registered browser is refreshed: the new one gains helper (5 rows), while the
		// dismissed one keeps 4.
		ViewHandler.getInstance().refresh();
		assertEquals(5, b.ThreadTable.getNumRows());
		assertEquals(4, old.ThreadTable.getNumRows());
		// Reset so the deleted objects are hidden again.
		saved.put("ShowDeletedObjects", "false");
	}
}
