import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides a "convenience" interface for windows to determine
 * what other windows currently exist.
 */

class ViewHandler
{
	/**
	 * Every registered view, in registration order. Lookups return the first match.
	 */
	private Vector m_views;
	/**
	 * Created eagerly, when the class is initialized.
	 */
	private static ViewHandler vhInstance = new ViewHandler();
	private Vector m_unpinned;

	/**
	 * Singleton constructor.
	 */
	private ViewHandler()
	{
		m_views = new Vector();
		// Unpinned attribute windows, with no duplicates. Capacity starts at 5 and grows by one.
		m_unpinned = new Vector(5, 1);
	}

	/**
	 * Get the singleton instance of the ViewHandler.
	 * 
	 * @return the singleton
	 */
	public static ViewHandler getInstance()
	{
		return vhInstance;
	}

	/**
	 * A window registers with us so that we may determine which
	 * windows currently exist.
	 * 
	 * @param v view to register
	 */
	public void register(FrameView v)
	{
		m_views.addElement(v);

		// do not register EventAttributes.
		if (!(v instanceof EventAttributes))
		{
			// The cast throws ClassCastException if v does not implement ViewInterface.
			ProgramModel.getInstance().register((ViewInterface)v);
		}
	}

	/**
	 * Return an unpinned window of the given type. Types 18 to 22 select
	 * mutex, CV, thread, key and RW-lock windows.
	 * 
	 * @param type type of unpinned window
	 * @return the unpinned window
	 */
	public AttributeWindow getUnpinnedWindow(int type)
	{
		// Returns the first match in insertion order. Types outside 18 to 22 always give null.
		Enumeration e = m_unpinned.elements();
		while (e.hasMoreElements())
		{
			AttributeWindow v = (AttributeWindow)e.nextElement();
			switch (type)
			{
				case 18:
					if (v instanceof MutexAttributeWindow) return v;
					break;
				case 22:
					if (v instanceof RWLockAttributeWindow) return v;
					break;
				case 20:
					if (v instanceof ThreadAttributeWindow) return v;
					break;
				case 21:
					if (v instanceof KeyAttributeWindow) return v;
					break;
				case 19:
					if (v instanceof CVAttributeWindow) return v;
					break;
			}
		}
		
		return null;
	}
	
	/**
	 * An unpinned window will add itself to this list.
	 * 
	 * @param v unpinned window to add
	 */
	public void addUnpinned(AttributeWindow v)
	{
		if (m_unpinned.contains(v)) return;
		m_unpinned.addElement(v);
	}

	/**
	 * Called when an unpinned window is closing to remove itself from the
	 * list.
	 * 
	 * @param v unpinned window that is closing
	 */
	public void removeUnpinned(AttributeWindow v)
	{
		m_unpinned.removeElement(v);		
	}
	
	/**
	 * A window unregisters by calling this function.
	 *
	 * @param v view to unregister.
	 */
	public void unregister(FrameView v)
	{
		m_views.removeElement(v);
	}
	
	/**
	 * Tell all regular views to update the data they are displaying.
	 */
	public void refresh()
	{
		// Iterates the live list, so a view registering or unregistering during refresh can shift
		// the enumeration.
		Enumeration e = m_views.elements();
		while (e.hasMoreElements())
		{
			Debug.out.println("Refresh");
			FrameView v = (FrameView)e.nextElement();
			v.refresh();
		}
	}

	/**
	 * Tell all regular views to reset.
	 */
	public void reset()
	{
		// Snapshot taken so a view that unregisters itself in reset() does not make the loop skip
		// the next view.
		Vector v = new Vector();
		Enumeration e = m_views.elements();
		while (e.hasMoreElements())
		{
			v.addElement((ViewInterface)e.nextElement());
		}

		e = v.elements();
		while (e.hasMoreElements())
		{
			Debug.out.println("Reset");
			ViewInterface vi = (ViewInterface)e.nextElement();
			vi.reset();
		}
	}

	/**
	 * Get the current event window.
	 * 
	 * @return the current event window, or null if there is none
	 */
	public EventWindow getCurrentEventWindow()
	{
		Enumeration e = m_views.elements();
		while (e.hasMoreElements())
		{
			FrameView v = (FrameView)e.nextElement();
			if (v instanceof EventWindow)
			{
				return (EventWindow)v;
			}
		}
		return null;
	}

	public Monitor getSelectMonitor(int type)
	{
		Enumeration e = m_views.elements();
		while (e.hasMoreElements())
		{
			FrameView v = (FrameView)e.nextElement();
			if (v instanceof Monitor)
			{
				Monitor m = (Monitor)v;
				// Only a Monitor that is a select monitor and has a matching type qualifies.
				if (m.getIsSelect() && m.getObjectType() == type) return m;
			}
		}
		
		return null;
	}

	/**
	 * Signals all views that we are doing a long operation.
	 */
	public void setWaitCursor(boolean wait)
	{
		// Frame.DEFAULT_CURSOR restores the normal cursor when wait is false.
		int c = Frame.DEFAULT_CURSOR;
		if (wait) c = Frame.WAIT_CURSOR;
		Enumeration e = m_views.elements();
		while (e.hasMoreElements())
		{
			((Frame)e.nextElement()).setCursor(c);
		}
	}
}
