import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Base of the program's top-level views. Its static methods place dialogs
 * against the reference frame that setLocationReference records.
 */
public class FrameView extends Frame
{
	private static Frame m_reference;

	public static void setLocationReference(Frame f)
	{
		m_reference = f;
	}

	/**
	 * Centres the window over the reference frame, or on the screen when
	 * there is none yet.
	 */
	public static void autoPosition(Window dialog)
	{
		autoPosition(dialog, m_reference);
	}

	/**
	 * Centres the window over relativeTo; a container that is not showing is
	 * replaced by the reference frame.
	 */
	public static void autoPosition(Window dialog, Container relativeTo)
	{
		// A hidden container cannot give a screen location, so the reference frame is used
		// instead.
		if (relativeTo == null || !relativeTo.isShowing())
			relativeTo = m_reference;
		Dimension d = getDialogSize(dialog);
		Rectangle r;
		if (relativeTo != null && relativeTo.isShowing())
		{
			Point p = relativeTo.getLocationOnScreen();
			r = new Rectangle(p, relativeTo.getSize());
		}
		else
		{
			r = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		}
		// With a reference at (100,100) of size 800x600 and a 200x100 dialog, the dialog goes to
		// (400,350).
		place(dialog, r.x + (r.width - d.width) / 2, r.y + (r.height - d.height) / 2, d);
	}

	/**
	 * Puts the window just below the reference frame, left edges aligned.
	 */
	public static void autoPositionBelow(Window dialog)
	{
		if (m_reference == null || !m_reference.isShowing())
		{
			autoPosition(dialog);
			return;
		}
		Rectangle r = m_reference.getBounds();
		place(dialog, r.x, r.y + r.height, getDialogSize(dialog));
	}

	private static Dimension getDialogSize(Window dialog)
	{
		Dimension d = dialog.getSize();
		// A window that has not been packed or sized reports zero, so its preferred size is used.
		if (d.width <= 0 || d.height <= 0)
			d = dialog.getPreferredSize();
		return d;
	}

	/**
	 * Moves the window to (x, y), shifted as needed to keep it on the screen.
	 */
	private static void place(Window dialog, int x, int y, Dimension d)
	{
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		// With a 1024-wide screen, a 300-wide dialog at x 900 moves to 724. A dialog wider than
		// the screen goes to 0.
		x = Math.max(0, Math.min(x, s.width - d.width));
		y = Math.max(0, Math.min(y, s.height - d.height));
		dialog.setLocation(x, y);
	}

	/**
	 * Called by ViewHandler.refresh. Views whose display depends on settings
	 * such as object colours override it.
	 */
	public void refresh()
	{
	}

	/**
	 * Brings the view up to date now.
	 */
	public void updateNow()
	{
		// By default, bringing a view up to date is a refresh.
		refresh();
	}
}
