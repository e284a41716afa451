import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jclass.table.JCCellRange;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;

/**
 * The events of the run, one row per event. FillEventList loads LIST_SIZE events around a
 * position; while the rows reach the newest event, the events ProgramModel hands over are
 * appended. Columns 0-3 are drawn and clicked by EventTable; a click on the number or time
 * column shows the event's details, a right click there the event popup. Hilighted events are
 * drawn in the first object colour; the positioned one is the selected row.
 */
public class EventWindow extends FrameView
	implements ViewInterface, VCRInterface, FillListener, JCSelectListener
{
	/**
	 * Events loaded per fill, and the count kept when the rows are trimmed.
	 */
	private static final int LIST_SIZE = 500;
	// more appended rows than this drop the oldest down to LIST_SIZE
	private static final int MAX_ROWS = 1000;
	/**
	 * These follow EventTable's columns 0 to 3.
	 */
	private static final int NUMBER_COLUMN = 4;
	private static final int TIME_COLUMN = 5;

	private EventTable		m_table;
	private EventPopup		m_popup;
	private FillEventList	m_fill;
	private Label			m_status;
	private String			m_stateText = "";
	Button					dismissButton;

	// shown events, oldest first; also the lock for the rows
	private Vector			m_events = new Vector();
	// numbers (Long) of the hilighted events
	private Vector			m_hilights = new Vector();
	// the list the running fill fills; null when none is running
	private EventList		m_pending;
	// newest event number seen
	private long			m_lastEvent;
	// event to keep visible; 0 = the newest
	private long			m_position;
	// the rows reach the newest event, so new events are appended
	private boolean			m_following = true;

	public EventWindow()
	{
		setLayout(new BorderLayout(0,0));
		setVisible(false);
		setSize(760, 400);
		setTitle("Events");

		m_table = new EventTable(0);
		m_table.setNumColumns(6);
		Vector labels = new Vector(6);
		labels.addElement("Thread");
		labels.addElement("Event");
		labels.addElement("Object");
		labels.addElement("Function");
		labels.addElement("Number");
		labels.addElement("Time");
		m_table.setColumnLabels(labels);
		m_table.setPixelWidth(0, 120);
		m_table.setPixelWidth(1, 120);
		m_table.setPixelWidth(2, 120);
		m_table.setPixelWidth(3, 170);
		m_table.setPixelWidth(NUMBER_COLUMN, 60);
		m_table.setPixelWidth(TIME_COLUMN, 110);
		m_table.setSelectedBackground(ColorDatabase.getInstance().getTableHighLight());
		m_table.addSelectListener(this);
		add("Center", m_table);
		m_popup = new EventPopup(m_table, this, false, false);

		Panel p = new Panel();
		p.setLayout(new BorderLayout(0,0));
		add("South", p);
		m_status = new Label("");
		p.add("Center", m_status);
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,15,3));
		p.add("East", buttonPanel);
		dismissButton = new Button();
		dismissButton.setLabel("Dismiss");
		buttonPanel.add(dismissButton);

		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		setFont(Util.getDefaultFont());

		dismissButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				setVisible(false);
				shutdown();
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				shutdown();
			}
		});

		m_fill = new FillEventList();
		m_fill.addFillListener(this);
		ViewHandler.getInstance().register(this);
		// updateNow may have run since register
		m_lastEvent = Math.max(m_lastEvent, ControlPanel.getInstance().getNumEvents());
		startFill(0);
	}

	/**
	 * Loads the events around position (0 = the newest). The caller must not hold m_events:
	 * the worker may be waiting for it in fillDone.
	 */
	private void startFill(long position)
	{
		// The worker is stopped before taking the lock: it may be blocked on m_events in fillDone,
		// and waiting for it while holding the lock would never end.
		m_fill.stopFilteringWait();
		synchronized (m_events)
		{
			m_position = position;
			long start = m_lastEvent;
			// Keeps the position mid-list. With position 2000 and m_lastEvent 5000, start is 2250,
			// and loading back 500 gives 1751..2250. Near the newest event, start stays
			// m_lastEvent.
			if (position != 0 && position + LIST_SIZE / 2 < start)
				start = position + LIST_SIZE / 2;
			// No events yet means there is nothing to load. m_pending is null so updateNow appends
			// from the first event.
			if (start <= 0)
			{
				m_pending = null;
				return;
			}
			// filter 0 = every event; direction 1 = back from start, then on if not full
			m_fill.filter(start, LIST_SIZE, 0, 1, 0, m_lastEvent);
			// m_pending names this fill; fillDone drops lists of fills that were replaced or
			// reset.
			m_pending = m_fill.m_eventList;
		}
	}

	public void fillStarted()
	{
		m_status.setText("Loading events...");
	}

	public void fillUpdate(int percentDone, long startingEvent, int displayStartIndex,
		EventList eventList)
	{
	}

	// a stopped fill or a bad value: show what was loaded
	public void fillPaused()
	{
		// The list is shown only if it still belongs to the fill that is pending.
		fillDone(0, m_fill.m_eventList);
	}

	public void fillDone(int displayStartIndex, EventList eventList)
	{
		synchronized (m_events)
		{
			// A list from a fill that startFill replaced or reset cleared is ignored.
			if (eventList != m_pending)
				return;
			m_pending = null;
			m_events.removeAllElements();
			// the list holds the newest event at the lowest index
			for (int i = eventList.length() - 1; i >= 0; i--)
			{
				EventData ed = eventList.getEventAt(i);
				if (ed != null)
					m_events.addElement(ed);
			}
			long last = lastShown();
			// Rows follow the newest event when they reach the fill's m_maxEvent, or when nothing
			// was loaded.
			m_following = m_events.isEmpty() || last >= m_fill.m_maxEvent;
			// add the events that came while loading
			if (m_following)
			{
				// Events numbered after the last row up to m_lastEvent arrived during loading. One
				// the cache cannot retrieve is skipped, leaving a gap.
				for (long n = last + 1; n <= m_lastEvent; n++)
				{
					try
					{
						m_events.addElement(EventCache.getInstance().retrieve(n));
					}
					catch (VTException e)
					{
					}
				}
			}
			fillTable();
			showPosition();
		}
		// This replaces "Loading events..." with the run state.
		m_status.setText(m_stateText);
	}

	private long lastShown()
	{
		if (m_events.isEmpty())
			return 0;
		return ((EventData)m_events.lastElement()).m_eventNum;
	}

	private int rowOf(long eventNum)
	{
		for (int i = 0; i < m_events.size(); i++)
		{
			if (((EventData)m_events.elementAt(i)).m_eventNum == eventNum)
				return i;
		}
		return -1;
	}

	private void fillTable()
	{
		// Repainting is off during the rebuild so the table is drawn once, not once per row.
		m_table.setRepaint(false);
		m_table.clearCells();
		m_table.setNumRows(m_events.size());
		for (int i = 0; i < m_events.size(); i++)
			fillRow(i);
		m_table.setRepaint(true);
	}

	private void fillRow(int row)
	{
		EventData ed = (EventData)m_events.elementAt(row);
		m_table.setUserdata(row, -998, null);
		m_table.constructOneEvent(ed, row);
		m_table.setCell(row, NUMBER_COLUMN, Long.toString(ed.m_eventNum));
		m_table.setCell(row, TIME_COLUMN, Util.formatTime(ed.m_time, 1));
		colorRow(row);
	}

	private void colorRow(int row)
	{
		Long n = new Long(((EventData)m_events.elementAt(row)).m_eventNum);
		if (m_hilights.contains(n))
			m_table.setForeground(row, -998, ColorDatabase.getInstance().getColor(0));
		else
			m_table.setForeground(row, -998, null);
	}

	// selects the row of m_position and scrolls to it, or to the newest row
	private void showPosition()
	{
		// If m_position is not among the rows, nothing is selected and the newest row is scrolled
		// to. An empty table leaves row at -1.
		int row = rowOf(m_position);
		if (row >= 0)
			m_table.setSelectedCells(new JCCellRange(row, -998, row, -998));
		else
			row = m_events.size() - 1;
		if (row >= 0)
			m_table.makeRowVisible(row);
	}

	public void hilightEvent(EventData ed)
	{
		// Only ed is hilighted; earlier hilights are cleared.
		hilight(ed, new long[0]);
	}

	/**
	 * Hilights ed and the events EventDB relates to it (those of a violation).
	 */
	public void hilightEvents(EventData ed)
	{
		long related[];
		try
		{
			related = ProgramModel.getInstance().getEventDB().EventGetRelatedEvents(ed);
		}
		catch (VTException e)
		{
			related = new long[0];
		}
		hilight(ed, related);
	}

	private void hilight(EventData ed, long related[])
	{
		synchronized (m_events)
		{
			m_hilights.removeAllElements();
			m_hilights.addElement(new Long(ed.m_eventNum));
			for (int i = 0; i < related.length; i++)
				m_hilights.addElement(new Long(related[i]));
		}
		// This is called outside the lock because it may call startFill.
		positionToEvent(ed.m_eventNum);
	}

	public void positionToEvent(long eventNum)
	{
		synchronized (m_events)
		{
			// A fill already loading this position is not restarted.
			if (m_pending != null && m_position == eventNum)
				return;
			// Rows are reused only when no fill is running; a running fill is about to replace
			// them.
			if (m_pending == null && rowOf(eventNum) >= 0)
			{
				m_position = eventNum;
				// Every row is recoloured, since the hilight set may have changed.
				for (int i = 0; i < m_events.size(); i++)
					colorRow(i);
				showPosition();
				return;
			}
		}
		// This is outside the lock, as startFill requires.
		startFill(eventNum);
	}

	public void updateNow(int mask, EventData ed, int eventState)
	{
		if (eventState != ProgramModel.EVENT_VALID)
			return;
		synchronized (m_events)
		{
			// m_lastEvent is updated even when ed is not appended, so the next fill and fillDone
			// reach this event.
			m_lastEvent = ed.m_eventNum;
			// While loading, fillDone adds this event later. When not following, the rows end
			// before it.
			if (m_pending != null || !m_following)
				return;
			// ed is refilled by the engine for the next event
			m_events.addElement((EventData)ed.clone());
			// At 1001 rows, the oldest 501 are dropped, leaving 500, and the table is rebuilt.
			if (m_events.size() > MAX_ROWS)
			{
				while (m_events.size() > LIST_SIZE)
					m_events.removeElementAt(0);
				fillTable();
			}
			else
			{
				m_table.setNumRows(m_events.size());
				fillRow(m_events.size() - 1);
			}
			// The view scrolls only when positioned at the newest event; a chosen position stays
			// in view.
			if (m_position == 0)
				m_table.makeRowVisible(m_events.size() - 1);
		}
	}

	public void reset()
	{
		// The worker is stopped outside the lock, as in startFill.
		m_fill.stopFilteringWait();
		synchronized (m_events)
		{
			m_pending = null;
			m_events.removeAllElements();
			m_hilights.removeAllElements();
			m_lastEvent = 0;
			m_position = 0;
			m_following = true;
			fillTable();
		}
		m_status.setText(m_stateText);
	}

	public void refresh()
	{
		synchronized (m_events)
		{
			fillTable();
		}
	}

	public void shutdown()
	{
		// The fill worker is ended before the window is disposed, so no fill reports to a closed
		// view.
		m_fill.exit();
		ViewHandler.getInstance().unregister(this);
		ProgramModel.getInstance().unregister(this);
		dispose();
	}

	public void setStarted()
	{
		setStateText("Running");
	}

	public void setStopped()
	{
		setStateText("Stopped");
	}

	public void setInvalid()
	{
		setStateText("");
	}

	private void setStateText(String s)
	{
		m_stateText = s;
		m_status.setText(s);
	}

	public void selectBegin(JCSelectEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();
		// the click selects the whole row
		e.setColumn(-998);
		if (e.getStateChange() != 1 || (col != NUMBER_COLUMN && col != TIME_COLUMN))
			return;
		EventData ed;
		synchronized (m_events)
		{
			// The row is checked under the lock, since a fill may have replaced the rows since the
			// click.
			if (row < 0 || row >= m_events.size())
				return;
			ed = (EventData)m_events.elementAt(row);
		}
		Event evt = e.getEvent();
		// Modifiers equal to META_MASK alone is how AWT's event model reports a right click.
		if (evt.modifiers == Event.META_MASK)
			m_popup.show(m_table, evt.x, evt.y, ed);
		else
			EventAttributesFactory.getInstance().getEventAttributes(ed).setVisible(true);
	}

	public void selectEnd(JCSelectEvent e)
	{
	}
}
