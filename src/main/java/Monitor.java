/*
 * Displays objects whose chosen statistic passes a comparison against a typed value, with each
 * object's wait relation or state and its time. The selection controls only change the pending
 * "Temp" fields. startButton_Action copies those fields into the live ones under the restart lock,
 * rebuilds the table and refills it through updateNow, updateTable and updateTableRow. In select
 * mode there are no controls, and rows come only from addObject. Clicking cells opens attribute
 * windows or a popup.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.util.Vector;

import jclass.table.JCCellPosition;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCTable;
import jclass.util.JCString;

import symantec.itools.awt.BorderPanel;

public class Monitor extends FrameView implements ViewInterface, JCSelectListener, ItemListener
{
	protected EventDB	m_edb;
	protected VTDatabase	m_vtdb;

	//	20 = thread
	protected	int	m_type = 20;

	/**
	 * Pending object type from the combo; it reaches m_type only in startButton_Action.
	 */
	protected	int	m_typeTemp = 20;

	/**
	 * Names for the applied type; the Temp fields hold the pending list filled by
	 * populateStatPanel.
	 */
	String[] m_statNames;
	String[] m_statNamesTemp;
	private int m_numStats;
	private int m_numStatsTemp;
	/**
	 * Index into m_statNames; updateTable returns early if it exceeds m_numStats.
	 */
	protected int m_statIndex = 0;
	protected int m_statIndexTemp = 0;

	//	4 = ">="
	protected byte m_operator = 4;
	/**
	 * Pending comparison code; itemStateChanged maps combo indexes 0 to 4 onto codes 3, 4, 2, 5,
	 * 1.
	 */
	protected byte m_operatorTemp = 4;

    private VTHelp m_vtHelp = VTHelp.getInstance();

	/**
	 * Every table row is drawn from this list; in non-select mode updateTable merges query results
	 * into it.
	 */
	DisplayList m_displayList;

	Choice m_objectCombo;
	Choice m_statCombo;
	Choice m_operCombo;
	TextField m_text;

	int m_width;
	int m_height;

	ResizeableJCTable	m_table;
	BorderPanel m_centerPanel;
	/**
	 * True means no selection controls, so m_text and the combos stay null and the table has no
	 * statistic column.
	 */
	boolean m_isSelect;

	ObjectPopup	m_popup;

	/**
	 * Makes addNotify adjust for insets only once.
	 */
	boolean fComponentsAdjusted = false;

	BorderPanel buttonPanel;
	Button helpButton;
	Button newButton;
	Button dismissButton;
	Button startButton;

	public Monitor(boolean isSelect, int selectedType)
	{
		m_isSelect = isSelect;
		// A selectedType of 0 keeps the default thread type 20.
		if (selectedType != 0)
		{
			m_type = selectedType;
			m_typeTemp = selectedType;
		}
		ColorDatabase cdb = ColorDatabase.getInstance();
		m_edb = ProgramModel.getInstance().getEventDB();
		m_vtdb = VTDatabase.getInstance();
		m_table = null;

		setLayout(new BorderLayout(0,0));
		setVisible(false);
		m_width = 750;
		m_height = 325;
		setSize(m_width, m_height);

		BorderPanel p;
		p = new BorderPanel();
		// The selection controls are built only outside select mode.
		if (!m_isSelect)
		{
			p.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			try {
				p.setBevelStyle(2);
				p.setLabel("Selection");
				p.setAlignStyle(0);
				p.setPaddingRight(2);
				p.setPaddingBottom(0);
				p.setPaddingTop(10);
				p.setPaddingLeft(2);
			} catch (PropertyVetoException e) { }
			p.setBounds(2,5,590,70);
			add("North", p);

			// Zeroing this first stops populateStatPanel calling removeAll on the still empty
			// statistic combo.
			m_numStatsTemp = 0;

			p.add(createObjectPanel());

    			// Fills m_statNamesTemp and m_numStatsTemp for m_type, which are copied to the
    			// live fields next so the statistic column can be labelled.
    			createStatPanel(p, m_type);

			p.add(createOperPanel());
			p.add(createValuePanel());

			m_statNames = m_statNamesTemp;
			m_numStats = m_numStatsTemp;

		}

		m_centerPanel = new BorderPanel();
		m_centerPanel.setLayout(new BorderLayout(0,0));
		try {
			m_centerPanel.setBevelStyle(0);
		} catch (PropertyVetoException e) { }

		add("Center", m_centerPanel);

		buttonPanel = new BorderPanel();
		try {
			buttonPanel.setBevelStyle(3);

			buttonPanel.setPaddingRight(220);
			buttonPanel.setPaddingBottom(0);
			buttonPanel.setPaddingTop(0);
			buttonPanel.setPaddingLeft(220);
		} catch (PropertyVetoException e) { }

		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,40,5));
		add("South",buttonPanel);

		dismissButton = new Button();
		dismissButton.setActionCommand("button");
		dismissButton.setLabel("Dismiss");
		buttonPanel.add(dismissButton);

		newButton = new Button();
		newButton.setActionCommand("new");
		newButton.setLabel("New View");
		buttonPanel.add(newButton);

             helpButton = new Button();
             helpButton.setActionCommand("button");
             helpButton.setLabel("Help");
             buttonPanel.add(helpButton);

		setBackground(cdb.getBackground());
		setForeground(cdb.getForeground());
		setFont(Util.getDefaultFont());
		setTitle("Monitor");

		// Builds the first table; startButton_Action at the end of the constructor replaces it
		// after applying the pending settings.
		if (m_isSelect)
			createCenterTable();
		else
			createCenterTable();


		addWindowListener(new SymWindow(this));

		SymAction lSymAction = new SymAction();
 		// One SymAction routes New View, Dismiss and Enter in the value field by event source.
 		newButton.addActionListener(lSymAction);
		dismissButton.addActionListener(lSymAction);
		// m_text exists only when m_isSelect is false.
		if (!m_isSelect)
			m_text.addActionListener(lSymAction);


              helpButton.addActionListener(new ActionListener()
                {
                       public void actionPerformed(ActionEvent e)
                      {
                                VTHelp.getInstance().display(540L);
                       }
                });
		// Must exist before startButton_Action, because updateNow sorts and fills this list.
		m_displayList = new DisplayList();
		// Registered here; shutdown unregisters it.
		ViewHandler.getInstance().register(this);
		// Applies the initial settings and fills the table, so the window opens showing results.
		startButton_Action(null);
	}

	/*
	 * Return true if this is the select dialog.
	 */
	boolean getIsSelect()
	{
		return m_isSelect;
	}

	/**
	 * Returns the applied type, not the pending combo choice.
	 */
	int getObjectType()
	{
		return m_type;
	}


    void setTableColors(ResizeableJCTable table)
    {
        table.setBackground(-998, -998, ColorDatabase.getInstance().getTableBackground());
		table.setBackground(-998, -998, ColorDatabase.getInstance().getTableBackground());
        table.setBackground(-1, -998, ColorDatabase.getInstance().getTableLabel());
        table.setForeground(-998, -998, ColorDatabase.getInstance().getTableForeground());
        table.setSelectedBackground(null);
        table.setSelectedForeground(null);

    }

	/*
	 * Adds an object to the DisplayList.
	 */
	void addObject(BaseData o)
	{
		//	Just add the object to the list of selected objects.

		if (!m_displayList.contains(o))
		{
			// The contains check above keeps an object from being listed twice; the new node takes
			// the next free row.
			DisplayListNode item = new DisplayListNode(o, true);
			item.m_row = m_displayList.getNextRow();
			m_displayList.append(item);
			updateNow(0, null, 0);
		}
	}

    /**
     * Ignores its arguments; it returns if no table exists yet, otherwise passes the current table
     * to sortFromTable before rebuilding every row.
     */
    public void updateNow(int mask, EventData ed, int eventState)
    {
		Debug.out.println("Monitor: updateNow called");
	    if (m_table == null)
	    {
		return;
	    }

        m_displayList.sortFromTable(m_table);
        updateTable();
    }

	/**
	 * Empties the list, so the redraw leaves an empty table.
	 */
	public void reset()
	{
		m_displayList.removeAll();
		updateTable();
	}

	public void refresh()
	{
		updateTable();
	}

	/**
	 * The column set depends on m_type and the statistic, so the table is replaced, not edited;
	 * the popup is rebuilt because it is bound to the table.
	 */
	void createCenterTable()
	{
	    if (m_table != null)
	    {
			m_centerPanel.remove(m_table);
	    }

	    m_table = createTable();
	    m_centerPanel.add("Center", m_table);
	    // Invalidating, then validating, lays the panel out again so the new table gets a size.
	    m_centerPanel.invalidate();
	    m_table.invalidate();
	    m_centerPanel.validate();

		m_popup = new ObjectPopup(m_table, true, false, false);
	}

	ResizeableJCTable createTable()
	{
	    ResizeableJCTable t;

	    t = new ResizeableJCTable();

		// For example, a non-select thread monitor with statistics gets Object, the statistic
		// name, State, Time; other types get Held by in place of State.
		Vector columnNames = new Vector(4);
		columnNames.addElement("Object");
		if (! m_isSelect && m_numStats != 0)
			columnNames.addElement(m_statNames[m_statIndex]);
		if (m_type == 20)
		 	columnNames.addElement("State");
	    else
			columnNames.addElement("Held by");
		columnNames.addElement("Time");


		t.setNumColumns(4);
		t.setColumnLabels(columnNames);

        setTableColors(t);

		t.setBorderSides(-998, -998, 8);
		t.setHorizSBDisplay(2);

		t.setTraversable(-998, -998, false);
		t.setTrackCursor(false);
		t.setVertSBDisplay(0);
		t.setEditable(-998, -998, false);

		t.setAllowCellResize(2);
		t.setColumnLabelSort(true);
		// Sorts by column 1 from the start.
		t.sortByColumn(1, null, 1);
		t.setDoubleBuffer(true);

		// Widths go in column order; the 80-pixel statistic column exists only outside select
		// mode.
		int col = 0;
		t.setPixelWidth(col++, 100);
		if (!m_isSelect)
			t.setPixelWidth(col++, 80);
		t.setPixelWidth(col++, 100);
		t.setPixelWidth(col++, 40);

		t.setSelectionPolicy(1);
		t.addSelectListener(this);

	    return t;
	}

   /**
    * Outside select mode, queries the event database for objects of m_type whose statistic
    * compares to the trimmed value text, merges them into the list, then rewrites every row.
    */
   void updateTable()
    {
		if (!m_isSelect && m_numStats == 0)
			return;

		if (m_statIndex > m_numStats){
			return;
		}

		BaseData[] dataset = null;
		if (!m_isSelect)
		{
			long[] seqArray;

			//	1 = show system events, 2 = show deleted objects
			int flags = 0;
			// Both preferences default to false, giving flags 0; with both set, flags is 3.
			if (GlobalState.getInstance().m_savedState.getBooleanProperty("ShowSystemEvents", false))
			{
				flags |= 1;
			}
			if (GlobalState.getInstance().m_savedState.getBooleanProperty("ShowDeletedObjects", false))
			{
				flags |= 2;
			}

			try {
				// If the event database rejects the value, the method returns and the table is
				// left as it was.
				seqArray = m_edb.ObjectGetAllByStatistic(m_type, m_statNames[m_statIndex], m_operator, m_text.getText().trim(), flags);
			}
			catch (BadValueException badvalue) {
				return;
			}

			dataset = new BaseData[seqArray.length];
			for (int i = 0; i < seqArray.length; i++)
			{
				try {
					// An object that cannot be found leaves a null slot in dataset, which is still
					// passed to merge.
					dataset[i] = m_vtdb.getObject(seqArray[i],m_type);
				}
				catch (NoSuchObjectException noso) {

				}
			}

			m_displayList.merge(dataset);
		}

		// Repainting is off while cells are rewritten and is restored at the end.
		m_table.setRepaint(false);

		m_table.clearCells();

		DisplayListNode item;

		Debug.out.println("numElements = " + m_displayList.numElements());

		// Row count equals the list size; each node writes to its own m_row.
		m_table.setNumRows(m_displayList.numElements());

		// reset rewinds the list, and next returns null after the last node.
		for (m_displayList.reset(), item = m_displayList.next(); item != null ; item = m_displayList.next())
		{
			updateTableRow(item);
		}

		// Re-sorting is skipped for an empty table.
		if (m_displayList.numElements() > 0)
			m_table.sortByColumn(1, null, 1);
		m_table.setRepaint(true);
    }

	/**
	 * Column 0 gets the name, with the object as user data so a click can open it; outside select
	 * mode column 1 gets the statistic; the next column gets the first wait relation or the state.
	 */
	void updateTableRow(DisplayListNode item)
	{
		BaseData row_data = item.m_object;

		m_table.setUserdata(item.m_row, 0, row_data);
		m_table.setCell(item.m_row, 0, row_data.bestName());

		boolean waitShown = false;

		// The wait or state column is 1 in select mode and 2 otherwise; selectBegin's userColumn
		// mirrors this.
		int colIndex = 1;

		if (!m_isSelect)
		{
			//	The statistic takes column 1, so the state column moves right.
			colIndex++;

			Attribute a;
			try {
					a = m_edb.ObjectGetStat(row_data, m_statNames[m_statIndex]);
				}
			catch (NoSuchObjectException e){
					a = null;
				}

			if (a != null)
			{
				// The column's datatype is set once, on row 0; for example type -6 with m_long
				// 250000 shows 2.5, and type -5 with m_long 250 also shows 2.5.
				switch(a.m_type)
				{
					case -6:
						if (item.m_row == 0)
						{
							m_table.setDatatype(-998, 1, 2);
						}
						m_table.setCell(item.m_row, 1, new Double((double)a.m_long / 100000.0));
						break;

					case -5:
						double d = (double)a.m_long / 100.0;
						if (item.m_row == 0)
						{
							m_table.setDatatype(-998, 1, 2);
						}
						m_table.setCell(item.m_row, 1, new Double((double)a.m_long / 100.0));
						break;

					case 4:
					case 5:
						if (item.m_row == 0)
						{
							m_table.setDatatype(-998, 1, 4);
						}
						m_table.setCell(item.m_row, 1, new Long(a.m_long));
						break;

					default:
						if (item.m_row == 0)
						{
							m_table.setDatatype(-998, 1, 5);
						}
						m_table.setCell(item.m_row, 1, a.m_string);
						break;
				}
			}
		}

		Relationship[] relations;
		try {
			relations = row_data.getRelations();
			}
		catch (NoSuchObjectException e){
			relations = null;
			}

		// Only the first wait relationship is shown, because the loop breaks after writing it.
		if (relations != null && relations.length > 0)
		{
			BaseData relatedObject = null;
			String thread_name = null;
			Color thread_color = null;

			String thread_time_string = null;

			for (int i = 0;  i < relations.length; i++)
			{
				try {
					relatedObject = m_vtdb.getObject(relations[i].m_seqNum, relations[i].m_type);
					thread_name = relatedObject.name();
					thread_color = relatedObject.color();
					}
				catch (NoSuchObjectException nosuchobj) {
					// If the related object is missing, its name becomes Unknown Object with no
					// color; for a kernel relation the label is Kernel, or the row object's state
					// if the database supplies one.
					relatedObject = null;
					thread_color = null;
					thread_name = "Unknown Object";
					//	-8 = kernel
					if (relations[i].m_type == -8)
					{
						thread_name = "Kernel";
						try {
							thread_name = m_edb.ObjectGetState(row_data);
						}
						catch (NoSuchObjectException e) { }
					}
				}
				// The time is formatted for every relation, but only written when a wait is found.
				thread_time_string = Util.formatTime(relations[i].m_time, 1);

				if (isWaitRelationship(relations[i].m_relationType))
				{
					// For threads the text begins "Blocked on "; the object's color is added
					// before its name.
					JCString thread_strings = new JCString();
					if (m_type == 20)
						thread_strings.add("Blocked on ");
					if (thread_color != null)
						thread_strings.add(thread_color);
					thread_strings.add(thread_name);
						// The related object, which may be null, is stored so clicking this cell
						// can open it.
						m_table.setUserdata(item.m_row, colIndex, relatedObject);
					// The post-increment puts the time in the following column.
					m_table.setCell(item.m_row, colIndex++, thread_strings);
					m_table.setCell(item.m_row, colIndex, thread_time_string);
					waitShown = true;
					break;
				}
			}
		}

		// With no wait shown, the state goes in the same column and the user data is cleared, so a
		// click there opens nothing.
		if (!waitShown)
		{
			try {
				m_table.setCell(item.m_row, colIndex, m_edb.ObjectGetState(row_data));
				m_table.setUserdata(item.m_row, colIndex, null);
			}

			catch (VTException e) { }
		}
	}

	/**
	 * For threads only relation 8 counts as a wait; for the other types, 2 or 4.
	 */
	boolean isWaitRelationship(int relationship)
	{
		boolean is_wait = false;

		if (m_type == 20)
		{
			if (relationship == 8)
				is_wait = true;
		}
		else
		{
			if (relationship == 2 || relationship == 4)
			{
				is_wait = true;
			}
		}

		return is_wait;
	}

    /**
     * Item order must match itemStateChanged, where indexes 0 to 3 become types 20, 18, 19, 22.
     */
    private Panel createObjectPanel()
    {
		Panel p = new Panel();

		p.setLayout(new FlowLayout(FlowLayout.CENTER,1,0));
		p.add(new Label("Object:", Label.RIGHT));
		m_objectCombo = new Choice();
		m_objectCombo.addItem("Thread");
		m_objectCombo.addItem("Mutex");
		m_objectCombo.addItem("Cond Variable");
		m_objectCombo.addItem("Read-Write Lock");
		m_objectCombo.addItemListener(this);
		try {
			m_objectCombo.select(0);
		}
		catch (IllegalArgumentException e){}

		p.add(m_objectCombo);
		return p;
    }

    /**
     * Every selection updates the pending fields and then calls startButton_Action at once, so the
     * table follows each change; a statistic choice also sets options for that statistic, and
     * errors go to MessageHandler.
     */
    public void itemStateChanged(ItemEvent e)
    {
		if(e.getStateChange() == ItemEvent.DESELECTED)
			return;		//	Don't process deselections.

		Choice c = (Choice)e.getSource();
		int index = c.getSelectedIndex();

		if (c == m_objectCombo)
		{
			switch (index)
			{
			case 0:
				m_typeTemp = 20;
				break;
			case 1:
				m_typeTemp = 18;
				break;
			case 2:
				m_typeTemp = 19;
				break;
			case 3:
				m_typeTemp = 22;
				break;
			}
			// A new type resets the statistic index before repopulating, which may then select the
			// last statistic.
			m_statIndexTemp = 0;
			populateStatPanel(m_typeTemp);
		}
		else if (c == m_statCombo)
		{
			m_statIndexTemp = index;
			try {
				m_edb.ObjectSetStatisticOptions(m_typeTemp, m_statNamesTemp[m_statIndexTemp], 1);
			}
			catch (VTException ev) {
				Debug.out.println("deprecated handleMessage called -- please use new one");
				MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR, ev), null, -1L);
			}
		}
		else if (c == m_operCombo)
		{
			// >, >=, <, <=, ==

			switch (index)
			{
			case 0:
				m_operatorTemp = 3;
				break;
			case 1:
				m_operatorTemp = 4;
				break;
			case 2:
				m_operatorTemp = 2;
				break;
			case 3:
				m_operatorTemp = 5;
				break;
			case 4:
				m_operatorTemp = 1;
				break;
			}
		}

		startButton_Action(null);
    }

	/**
	 * Fetches the statistic names for type into the combo and the Temp fields; with none, it
	 * returns early, so m_statNamesTemp keeps the older list while the count is 0, and updateTable
	 * then does nothing.
	 */
	private void populateStatPanel(int type)
	{
		String stats[] = null;

		if (m_numStatsTemp != 0)
			m_statCombo.removeAll();

		try {
			stats = m_edb.ObjectGetStatisticNames(type, 2);
		}
		catch (BadValueException e) { }

		m_numStatsTemp = stats.length;

		if (m_numStatsTemp == 0)
			return;		//	Don't do anything, nothing to see here

		int i;
		for (i = 0; i < stats.length;  i++)
		{
			m_statCombo.addItem(stats[i]);
		}
		// With 3 statistics, i ends at 3, so stats[2] is selected and the index becomes 2; a
		// single statistic keeps the index already set.
		if (i > 1)	//	Select the last statistic.
		{
			try {
				m_statCombo.select(stats[i-1]);
				m_statIndexTemp = i-1;
			}
			catch (IllegalArgumentException e){}
		}

		m_statNamesTemp = stats;

		// Keeps the combo in its parent's font once it has a parent.
		if (m_statCombo.getParent() != null)
			m_statCombo.setFont(m_statCombo.getParent().getFont());
   }


  private void createStatPanel(Panel p, int type)
	{
		p.add(new Label("Statistic:", Label.RIGHT));
		m_statCombo = new Choice();
		m_statCombo.addItemListener(this);

		populateStatPanel(type);

		//	Add a long entry while the combo is added to the panel, then take it out again.
		m_statCombo.add("Number of trylock failures");
		p.add(m_statCombo);
		m_statCombo.remove("Number of trylock failures");
   }

    /**
     * Item order must match the code mapping in itemStateChanged; the default index 1 (>=) agrees
     * with the initial operator code 4.
     */
    private Panel createOperPanel()
    {
		Panel p = new Panel();

		p.setLayout(new FlowLayout(FlowLayout.CENTER,1,0));
		p.add(new Label("  Comparison:", Label.RIGHT));
		m_operCombo = new Choice();
		m_operCombo.addItem(">");
		m_operCombo.addItem(">=");
		m_operCombo.addItem("<");
		m_operCombo.addItem("<=");
		m_operCombo.addItem("==");
		m_operCombo.addItemListener(this);
		p.add(m_operCombo);
		try {
			m_operCombo.select(1);
		}
		catch (IllegalArgumentException e){}

		return p;
    }

    private Panel createValuePanel()
    {
		Panel p = new Panel();

		p.setLayout(new FlowLayout(FlowLayout.CENTER,1,0));
		p.add(new Label("Value:", Label.RIGHT));
		// With the default >= and value 0, the first query asks for a statistic of at least 0.
		m_text = new TextField("0", 6);
		m_text.setBackground(ColorDatabase.getInstance().getTextBackground());
		m_text.setForeground(ColorDatabase.getInstance().getTextForeground());
		p.add(m_text);

		return p;
	}

    synchronized public void show()
    {
		super.show();
    }

	/**
	 * A meta click on any cell opens the popup for that cell's object; a plain click on column 0
	 * or on the wait column opens that object's attribute window, reusing an existing one.
	 */
	public void selectBegin(JCSelectEvent e)
	{
		//	2 = deselect
		if (e.getStateChange() == 2)
			return;

		JCTable t = (ResizeableJCTable)e.getSource();
		Event evt = e.getEvent();
		JCCellPosition cp = t.eventToCell(evt);

		if (cp == null)
			return;

		int row = cp.row;
		int column = cp.column;

		// Clicks below the last row are ignored.
		if(cp.row >= t.getNumRows())
			return;

		// The modifiers must equal META_MASK exactly; meta with other keys falls through to
		// plain-click handling.
		if ((evt.modifiers == Event.META_MASK) && (e.getStateChange() != 2))
		{
			BaseData o = getObject(m_table, row, column);
			if (o != null)
				m_popup.show(m_table, evt.x, evt.y, o);
			return;
		}
		else if(column == 0 && e.getStateChange() != 2)
		{

			BaseData o = (BaseData)m_table.getUserdata(row, 0);

			if (o != null)
			{
				FrameView fv = o.getAttributeWindow();
				if (fv == null)
					fv = o.createAttributeWindow();
				fv.setVisible(true);
			}

		}

		int userColumn = 2;
		if (m_isSelect)
			userColumn = 1;

		if(column == userColumn && e.getStateChange() != 2)
		{
			BaseData o = (BaseData)m_table.getUserdata(row, userColumn);

			if (o != null)
			{
				FrameView fv = o.getAttributeWindow();
				if (fv == null)
					fv = o.createAttributeWindow();
				fv.setVisible(true);
			}
		}
	}

	/**
	 * Returns null for cells that store no object.
	 */
	BaseData getObject(ResizeableJCTable table, int row, int col)
	{
		return (BaseData)table.getUserdata(row, col);
	}

	public void selectEnd(JCSelectEvent e)
	{	}

	public void addNotify()
	{
		// The size is read before super.addNotify, and the insets are used after it, when the
		// frame has a peer.
		Dimension d = getSize();
		super.addNotify();

		if (fComponentsAdjusted)
			return;

		// Adjust size of Frame
		setSize(insets().left + insets().right + d.width, insets().top + insets().bottom + d.height);
		Component components[] = this.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets().left, insets().top);
			components[i].setLocation(p);
		}

		fComponentsAdjusted = true;
	}

	class SymWindow extends java.awt.event.WindowAdapter
	{
		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			// Only closing this monitor's own window is handled.
			if (object == monitor)
			monitor.FrameView1_WindowClosing(event);
		}

		private Monitor monitor;

		SymWindow(Monitor adaptee)
		{
			monitor = adaptee;
		}
	}

	void FrameView1_WindowClosing(java.awt.event.WindowEvent event)
	{
		this.shutdown();
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == newButton)
				 newButton_Action(event);
			else if (object == startButton)
				 startButton_Action(event);
			else if (object == m_text)
				 startButton_Action(event);
			else if (object == dismissButton)
				 cancelButton_Action(event);
		}
	}

	void cancelButton_Action(java.awt.event.ActionEvent event)
	{
		this.shutdown();
	}

	/**
	 * Copies every pending field into the live fields, rebuilds the table for the new columns and
	 * refills it, all while holding ProgramModel's restart lock.
	 */
	void startButton_Action(java.awt.event.ActionEvent event)
	{
		ProgramModel.getInstance().obtainRestartLock();

		m_statIndex = m_statIndexTemp;
		m_operator = m_operatorTemp;
		m_type = m_typeTemp;
		m_numStats = m_numStatsTemp;
		m_statNames = m_statNamesTemp;

		createCenterTable();

		updateNow(0, null, 0);

		ProgramModel.getInstance().releaseRestartLock();
	}

	void newButton_Action(java.awt.event.ActionEvent event)
	{
		// Opens a separate non-select monitor with the default thread type.
		new Monitor(false, 0).setVisible(true);
	}

    /**
     * Reached from Dismiss and from closing the window; it unregisters from both registries before
     * disposing.
     */
    public void shutdown()
    {
		Debug.out.println("Monitor shutdown");
        ViewHandler.getInstance().unregister(this);
		ProgramModel.getInstance().unregister(this);
		dispose();
    }
}
