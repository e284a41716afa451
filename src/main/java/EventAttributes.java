/*
 * Shows one event's fields, arguments and call stack in a grid of labels and two lists.
 * displayEvent reads everything from the ProgramModel's EventDB and keeps m_stackEntries row for
 * row in step with m_stack, so a double click can map a row to its file and line. Source lookups
 * share one path: displayEventSource and the stack double click both end in showSource. Each
 * lookup failure is reported through MessageHandler. The constructor fills the window before
 * registering with ViewHandler, and shutdown unregisters it before disposing.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

/**
 * Details of one event: number, time, name, thread, object, arguments and call stack. Only
 * EventAttributesFactory makes it; it registers with ViewHandler (not with ProgramModel) so a
 * reset closes it. A double click on a stack frame shows that frame's source.
 */
public class EventAttributes extends FrameView implements ViewInterface
{
	private EventData	m_event;
	private Label		m_number;
	private Label		m_time;
	private Label		m_name;
	private Label		m_thread;
	private Label		m_object;
	private List		m_args;
	private List		m_stack;
	// one StackEntry per frame of m_stack, null for a frame without a file
	private Vector		m_stackEntries = new Vector();
	Button				sourceButton;
	Button				dismissButton;

	public EventAttributes(EventData ed)
	{
		setLayout(new GridBagLayout());
		setVisible(false);
		setSize(460, 460);
		m_number = addField(0, "Event:");
		m_time = addField(1, "Time:");
		m_name = addField(2, "Name:");
		m_thread = addField(3, "Thread:");
		m_object = addField(4, "Object:");
		addLabel(5, "Arguments:");
		m_args = new List(4);
		// The two lists take weighty 1.0 and 2.0, so extra height is split one part to the
		// arguments and two parts to the stack.
		place(m_args, 0, 6, 2, 1.0);
		addLabel(7, "Call Stack:");
		m_stack = new List(8);
		place(m_stack, 0, 8, 2, 2.0);
		Panel p = new Panel();
		p.setLayout(new FlowLayout(FlowLayout.CENTER,15,3));
		place(p, 0, 9, 2, 0.0);
		sourceButton = new Button();
		sourceButton.setLabel("Event Source");
		p.add(sourceButton);
		dismissButton = new Button();
		dismissButton.setLabel("Dismiss");
		p.add(dismissButton);

		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		setFont(Util.getDefaultFont());
		m_args.setBackground(ColorDatabase.getInstance().getTextBackground());
		m_args.setForeground(ColorDatabase.getInstance().getTextForeground());
		m_stack.setBackground(ColorDatabase.getInstance().getTextBackground());
		m_stack.setForeground(ColorDatabase.getInstance().getTextForeground());

		sourceButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// m_event is read at click time, so the button follows whichever event
				// displayEvent set last.
				displayEventSource(m_event.m_eventNum);
			}
		});
		dismissButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				shutdown();
			}
		});
		m_stack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				int i = m_stack.getSelectedIndex();
				// A row index below zero means nothing is selected, and a null entry is a frame
				// without a file name.
				if (i < 0 || m_stackEntries.elementAt(i) == null)
					return;
				StackEntry se = (StackEntry)m_stackEntries.elementAt(i);
				showSource(se.m_fileName, se.m_lineNumber);
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				shutdown();
			}
		});

		// Filling before registering means refresh, which redisplays m_event, has an event once
		// ViewHandler can call it.
		displayEvent(ed);
		ViewHandler.getInstance().register(this);
	}

	private void addLabel(int y, String text)
	{
		Label l = new Label(text);
		l.setFont(Util.getBoldFont());
		place(l, 0, y, 1, 0.0);
	}

	private Label addField(int y, String name)
	{
		addLabel(y, name);
		Label value = new Label("");
		place(value, 1, y, 1, 0.0);
		return value;
	}

	private void place(Component c, int x, int y, int width, double weighty)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x; gbc.gridy = y; gbc.gridwidth = width;
		// Only cells reaching past column 0 stretch. A label at x=0, width 1 gives 0+1=1, so 0.0;
		// a value at x=1 gives 2, so 1.0; the lists spanning width 2 give 1.0.
		gbc.weightx = (x + width > 1) ? 1.0 : 0.0;
		gbc.weighty = weighty;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2,5,2,5);
		((GridBagLayout)getLayout()).setConstraints(c, gbc);
		add(c);
	}

	public void displayEvent(EventData ed)
	{
		EventDB db = ProgramModel.getInstance().getEventDB();
		m_event = ed;
		setTitle("Event " + ed.m_eventNum);
		m_number.setText(Long.toString(ed.m_eventNum));
		m_time.setText(Util.formatTime(ed.m_time, 1));
		m_name.setText(ed.m_eventName);
		m_thread.setText(objectName(ed.m_thread, 20));
		m_object.setText(objectName(ed.m_object, ed.m_objectType));

		m_args.removeAll();
		try
		{
			// Arguments are numbered from 1. A VTException ends the loop, leaving the arguments
			// read so far in the list.
			int n = db.EventGetArgCount(ed);
			for (int i = 1; i <= n; i++)
			{
				int type = db.EventGetArgType(ed, i);
				// 18..22: an object of that type; anything else is shown as text
				if (type >= 18 && type <= 22)
					m_args.add(objectName(db.EventGetLongArg(ed, i), type));
				else
					m_args.add(db.EventGetStringArg(ed, i));
			}
		}
		catch (VTException e)
		{
		}

		m_stack.removeAll();
		m_stackEntries.removeAllElements();
		Location locs[];
		try
		{
			// The lists were cleared above, so a failed lookup leaves an empty stack rather than
			// the previous event's frames.
			locs = db.EventGetLocation(ed);
		}
		catch (VTException e)
		{
			locs = new Location[0];
		}
		for (int i = 0; i < locs.length; i++)
		{
			String text = locs[i].m_name;
			// A frame with no name shows its address in hex; address 4197120 becomes "0x400b00".
			if (text.equals(""))
				text = "0x" + Long.toHexString(locs[i].m_address);
			StackEntry se = null;
			if (locs[i].m_filename != null && !locs[i].m_filename.equals(""))
			{
				text = text + "   " + locs[i].m_filename;
				// A negative line number is left out of the text but is still passed into the
				// StackEntry.
				if (locs[i].m_lineno >= 0)
					text = text + ":" + locs[i].m_lineno;
				se = new StackEntry(locs[i].m_filename, locs[i].m_lineno);
			}
			m_stack.add(text);
			// The null entry is added too, so index i of m_stackEntries always matches row i of
			// m_stack.
			m_stackEntries.addElement(se);
		}
	}

	private String objectName(long id, int type)
	{
		try
		{
			// An id that names no object is shown as an empty string.
			return VTDatabase.getInstance().getObject(id, type).name();
		}
		catch (NoSuchObjectException e)
		{
			return "";
		}
	}

	/**
	 * Shows the source of the innermost frame of the event's stack whose file can be found.
	 */
	public static void displayEventSource(long eventNum)
	{
		Location locs[];
		try
		{
			// Being static, this method fetches the event by number from EventCache instead of
			// using a window's m_event.
			locs = ProgramModel.getInstance().getEventDB().EventGetLocation(
				EventCache.getInstance().retrieve(eventNum));
		}
		catch (VTException e)
		{
			locs = new Location[0];
		}
		String unfound = null;
		// Frames are tried from index 0. Those without a file name are skipped, the first whose
		// file canon resolves is shown, and the first unresolved name is kept for the error.
		for (int i = 0; i < locs.length; i++)
		{
			String f = locs[i].m_filename;
			if (f == null || f.equals(""))
				continue;
			if (SourceDirList.getInstance().canon(f) != null)
			{
				showSource(f, locs[i].m_lineno);
				return;
			}
			if (unfound == null)
				unfound = f;
		}
		// The two messages separate a stack with no file names at all from one whose named files
		// were all not found.
		if (unfound == null)
			report(new Message(Message.ERROR, "NoFilenamesInStack"));
		else
			report(new Message(Message.ERROR, "UnfoundFilenameInStack", unfound));
	}

	private static void showSource(String filename, int line)
	{
		// The stack double click reaches this method without a prior canon check, so the check is
		// made here.
		if (SourceDirList.getInstance().canon(filename) == null)
		{
			report(new Message(Message.ERROR, "UnfoundFilenameInStack", filename));
			return;
		}
		try
		{
			SourceView.getInstance().showSource(filename, line);
		}
		catch (IOException e)
		{
			report(new Message(Message.ERROR, "UnableToOpenFilename", filename));
		}
	}

	private static void report(Message m)
	{
		MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), m, null, -1L);
	}

	public void reset()
	{
		// A reset closes the window rather than redisplaying it.
		shutdown();
	}

	/**
	 * The window shows one fixed event, so new events are ignored.
	 */
	public void updateNow(int mask, EventData ed, int eventState)
	{
	}

	public void refresh()
	{
		// Rereads the same event's arguments and stack from EventDB.
		displayEvent(m_event);
	}

	public void shutdown()
	{
		// Unregistering before dispose keeps ViewHandler from resetting or refreshing a disposed
		// window.
		ViewHandler.getInstance().unregister(this);
		EventAttributesFactory.getInstance().eventAttributes_close();
		dispose();
	}
}
