/*
 * Builds an AWT popup menu of actions for one BaseData object and dispatches each chosen item to
 * that object, a color database or a monitor. The constructor builds the menu once; each show call
 * then records which object later actions apply to, so a menu item acts on the object from the
 * most recent show. Most items are matched by their label text. Color items are matched by their
 * index, which is stored as the action command.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
 * Popup menu to display number of options pertaining to an Object
 * 
 */

public class ObjectPopup implements ActionListener
{

	/** parent component for popup menu */
	private Component m_parent;
	/** The popup menu */
	private PopupMenu m_objectPopup;
	/**
	 * Target of every menu action; it stays null until the first show call.
	 */
	private BaseData m_object;
	/**
	 * Event id passed to the relation display calls; it is reset to 0 when the menu is built and
	 * changed only by setRelationEvent.
	 */
	private long m_relationEvent;

	/**
	 * Order must match the index fields at the end of the class, since items are built and matched
	 * through those indices.
	 */
	final static String[] m_menus =
	{
		"Object Details", 
		"Initialization Call Stack", 
		"Initialization Source", 
		"Last Event Call Stack", 
		"Last Event Source", 
		"Set the Color", 
		"Add to Monitor", 
		"Filter ... NYI",
		"Relation Call Stack",
		"Relation Source"
	};

	public ObjectPopup(
		Component attachTo, 
		boolean objectHasSavedEvents, 
		boolean objectHasSavedLastEvent,
		boolean objectHasSavedRelation)
	{
		// Must be set before createPopup, which attaches the popup to this component.
		m_parent = attachTo;
		createPopup(objectHasSavedEvents, objectHasSavedLastEvent, objectHasSavedRelation);
	}

	private void createPopup(
			boolean objectHasSavedEvents, 
			boolean objectHasSavedLastEvent,
			boolean objectHasSavedRelation)
	{
		ColorDatabase cdb = ColorDatabase.getInstance();
		
		int num = 1;
		boolean nyi = false;
		MenuItem mi;
		Menu colorMenu;
		
		m_objectPopup = new PopupMenu();
		m_parent.add(m_objectPopup);

		mi = new MenuItem(m_menus[DetailsMenu]);
		mi.addActionListener(this);
		m_objectPopup.add(mi);
		m_objectPopup.addSeparator();
		
		// call stack and source entries for initialization and last event
		for (int i=num; i<4+num ; i++)
		{
			// With num 1 this adds indices 1 through 4: the initialization and last-event call
			// stack and source items.
			mi = new MenuItem(m_menus[i]);
			mi.addActionListener(this);
			m_objectPopup.add(mi);
		}
		
		// Relation items appear only when the object has a saved relation; otherwise they can
		// never be chosen.
		if (objectHasSavedRelation)
		{
			mi = new MenuItem(m_menus[RelCall]);
			mi.addActionListener(this);
			m_objectPopup.add(mi);
			
			mi = new MenuItem(m_menus[RelSource]);
			mi.addActionListener(this);
			m_objectPopup.add(mi);
		}

		m_objectPopup.addSeparator();
		
		colorMenu = new Menu(m_menus[ColorMenu], true);
		m_objectPopup.add(colorMenu);

		for (int i=0; i<cdb.getNumColors(); i++)
		{
			mi = new MenuItem(cdb.getColorName(i));
			mi.addActionListener(this);
			// The index string, not the color name, becomes the action command, so actionPerformed
			// can parse it back into a color database index.
			mi.setActionCommand(Integer.toString(i));
			colorMenu.add(mi);
		}

		mi = new MenuItem(m_menus[MonitorMenu]);
		mi.addActionListener(this);
		m_objectPopup.add(mi);

		// nyi is always false here, so the filter item is not added.
		if (nyi == true)
		{
			mi = new MenuItem(m_menus[FilterMenu]);
			mi.setEnabled(false);
			mi.addActionListener(this);
			m_objectPopup.add(mi);
		}

		m_relationEvent = 0;
	}

	public void show(Component source, int x, int y, BaseData object)
	{
		m_object = object;
		m_objectPopup.show(source, x, y);
	}

	public void show(Component mainCanvas, Component source, int x, int y, BaseData object)
	{
		m_object = object;
		int x1 = x;
		int y1 = y;
		// translate the coordinates up to the main canvas, at most five levels
		for (int i=0; source != mainCanvas && i < 5; i++)
		{
			// Adds each ancestor's offset within its parent, for up to five levels. For example, a
			// click at (5,5) in a source at (10,20) inside a panel at (100,50) on the main canvas
			// shows the menu at (115,75).
			Point p = source.getLocation();
			x1 += p.x;
			y1 += p.y;
			source = source.getParent();
		}
		m_objectPopup.show(mainCanvas, x1, y1);
	}

	public void setRelationEvent(long relEvent)
	{
		m_relationEvent = relEvent;
	}

	public void actionPerformed(ActionEvent ae)
	{
		Debug.out.println("action performed");
		if (ae.getActionCommand().equals(m_menus[DetailsMenu]))
		{
			showDetails();
		}
		else if (ae.getActionCommand().equals(m_menus[MonitorMenu]))
		{
			addToMonitor();
		}
		else if (ae.getActionCommand().equals(m_menus[FilterMenu]))
		{
			filter();
		}
		else if (ae.getActionCommand().equals(m_menus[CESource]))
		{
			creationSource();
		}
		else if (ae.getActionCommand().equals(m_menus[CECall]))
		{
			creationCallStack();
		}
		else if (ae.getActionCommand().equals(m_menus[LECall]))
		{
			lastEventCallStack();
		}
		else if (ae.getActionCommand().equals(m_menus[LESource]))
		{
			lastEventSource();
		}
		else if (ae.getActionCommand().equals(m_menus[RelCall]))
		{
			relationCallStack();
		}
		else if (ae.getActionCommand().equals(m_menus[RelSource]))
		{
			relationSource();
		}
		else
		{
			// Anything not matched by label is taken as a color index; an unparsable command
			// leaves selectedColor at 0.
			Debug.out.println("actionPerformed for color");
			int selectedColor = 0;
			try
			{
				selectedColor = Integer.parseInt(ae.getActionCommand());
			}
			catch (NumberFormatException e)
			{
    		}
			setColor(selectedColor);
		}
	}


	public void filter()
	{
	}

	public void showDetails()
	{
		// Reuses the object's existing attribute window and creates one only if none exists.
		FrameView fv = m_object.getAttributeWindow();
		
		if (fv == null)
		{
			fv = m_object.createAttributeWindow();
		}
		fv.setVisible(true);
	}

	public void setColor(int color)
	{
		m_object.setColor(ColorDatabase.getInstance().getColor(color));
		ViewHandler.getInstance().refresh();
	}

	public void addToMonitor()
	{
		// Adds the object to the monitor selected for its type, or to a new monitor when none is
		// selected, then shows that monitor and refreshes it at once.
		Monitor monitor = ViewHandler.getInstance().getSelectMonitor(m_object.type());
        if (monitor == null)
        {
        	monitor = new Monitor(true, m_object.type());
        }
        monitor.addObject(m_object);
        monitor.setVisible(true);
        monitor.updateNow();
	}

	public void creationSource()
	{
		m_object.displayCreationSource();
	}
	public void creationCallStack()
	{
		m_object.displayCreationCallStack();
	}

	public void lastEventSource()
	{
		m_object.displayLastEventSource();
	}
	public void lastEventCallStack()
	{
		m_object.displayLastEventCallStack();
	}


	public void relationSource()
	{
		m_object.displayRelationSource(m_relationEvent);
	}
	public void relationCallStack()
	{
		m_object.displayRelationCallStack(m_relationEvent);
	}

	/**
	 * Indices into m_menus that link the built items to the labels actionPerformed compares
	 * against.
	 */
	int DetailsMenu = 0;
	int CECall = 1;
	int CESource = 2;
	int LECall = 3;
	int LESource = 4;
	int ColorMenu = 5;
	int MonitorMenu = 6;
	int FilterMenu = 7;
	int RelCall = 8;
	int RelSource = 9;
}
