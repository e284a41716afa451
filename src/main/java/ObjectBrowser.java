/*
 * Presents five kinds of recorded objects, one per tab, each in a table whose rows map by index to
 * an id array fetched from the event database. A refresh asks the event database for all ids of
 * the tab's type code, filtered by two saved display options, stores them and sets the row count.
 * The table then pulls each cell through cellValue, which resolves the row's id to an object
 * through the object database and caches the last object resolved. A plain click in the first
 * column opens that object's attribute window, and a meta click opens a per-table popup. The id
 * arrays are null until the first refresh, so show, refresh or reset must run before any cell or
 * click handling.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.Vector;

import jclass.bwt.JCTabManager;
import jclass.table.JCCellPosition;
import jclass.table.JCCellValueListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCValueEvent;

import symantec.itools.awt.BorderPanel;

/**
 * Acts as the select listener and the cell-value listener for all five tables, and as a view
 * registered with ViewHandler; each event's source decides which table's array, cache and type
 * code apply.
 */
public class ObjectBrowser extends FrameView implements JCSelectListener, ViewInterface, JCCellValueListener
{
	
	// event and object databases
	protected EventDB			m_edb;
	/**
	 * Resolves an id plus a type code to a BaseData object, throwing NoSuchObjectException when no
	 * such object exists.
	 */
	protected VTDatabase		m_vtdb;
	
	/**
	 * Its m_savedState is read on every refresh for the ShowSystemEvents and ShowDeletedObjects
	 * options.
	 */
	protected GlobalState		m_global;
	/**
	 * Ids shown in the thread table, with index i matching row i; replaced as a whole on each
	 * successful refresh and null before the first one.
	 */
	protected long				m_threads[];
	/**
	 * Same row-to-id mapping for the mutex table; the cv, rw and key arrays below follow it for
	 * their tables.
	 */
	protected long				m_mutexes[];
	protected long				m_cvs[];
	protected long				m_rws[];
	protected long				m_keys[];
	
	/**
	 * Object last resolved for the thread table, paired with its id; threadCellValue compares a
	 * row's id with m_lastThreadId to skip a repeat lookup. The other four pairs do the same for
	 * their tables.
	 */
	private BaseData			m_lastThread;
	private long				m_lastThreadId;
	private BaseData			m_lastMutex;
	private long				m_lastMutexId;
	private BaseData			m_lastCV;
	private long				m_lastCVId;
	private BaseData			m_lastRW;
	private long				m_lastRWId;
	private BaseData			m_lastKey;
	private long				m_lastKeyId;
	
	/**
	 * One popup per table, built in the matching setup method and shown on a meta click.
	 */
	protected ObjectPopup		m_threadPopup;
	protected ObjectPopup		m_mutexPopup;
	protected ObjectPopup		m_cvPopup;
	protected ObjectPopup		m_rwPopup;
	protected ObjectPopup		m_keyPopup;

	/**
	 * Set in selectBegin to the event's source table before any cell checks, so it holds the last
	 * table clicked even when the click missed a cell.
	 */
	ResizeableJCTable			m_table;
	int							m_row;
	int							m_column;

	/**
	 * Builds the window, wires the listeners, fetches the singletons, then configures each table;
	 * the id arrays stay null here and every table starts with no rows.
	 */
	public ObjectBrowser()
	{
		// load the color database before the controls are built
		ColorDatabase.getInstance();
		
		setLayout(new BorderLayout(0,0));
		setVisible(false);
		setSize(500,383);
		BorderPanel borderPanel1 = new BorderPanel();
		borderPanel1.setLayout(new BorderLayout(0,0));
		// setBevelStyle declares PropertyVetoException; this and the later empty catches leave the
		// panel's style or padding as it was.
		try
		{
			borderPanel1.setBevelStyle(3);
		}
		catch(PropertyVetoException e)
		{
		}
		add("Center", borderPanel1);
		tabPanel = new JCTabManager();
		tabPanel.setInsets(new Insets(0,0,0,0));
		tabPanel.setVersion("JClass BWT 2.0.6");
		tabPanel.setTabSide(1);
		String tabLabels[] = new String[5];
		tabLabels[0] = new String("Threads");
		tabLabels[1] = new String("Mutexes");
		tabLabels[2] = new String("CVs");
		tabLabels[3] = new String("R/W Locks");
		tabLabels[4] = new String("Keys");
		tabPanel.setTabLabels(tabLabels);
		tabPanel.setBounds(0,0,443,323);
		borderPanel1.add("Center", tabPanel);
		threadPanel = new BorderPanel();
		try
		{
			threadPanel.setBevelStyle(0);
		}
		catch(PropertyVetoException e)
		{
		}
		threadPanel.setLayout(new BorderLayout(0,0));
		threadPanel.setBounds(1,1,441,315);
		// The five panels go into the tab manager in the same order as tabLabels, so panel i sits
		// under label i.
		tabPanel.add(threadPanel);
		ThreadTable = new ResizeableJCTable();
		// Zero rows until a refresh supplies the id count.
		ThreadTable.setNumRows(0);
		ThreadTable.setLayout(null);
		ThreadTable.setBounds(0,0,428,301);
		ThreadTable.setTrackCursor(true);
		threadPanel.add("Center", ThreadTable);
		mutexPanel = new BorderPanel();
		try
		{
			mutexPanel.setBevelStyle(0);
		}
		catch(PropertyVetoException e)
		{
		}
		mutexPanel.setLayout(new BorderLayout(0,0));
		// Only the thread panel starts visible; this one and the three that follow are hidden
		// here.
		mutexPanel.setVisible(false);
		mutexPanel.setBounds(1,1,441,315);
		tabPanel.add(mutexPanel);
		MutexTable = new ResizeableJCTable();
		MutexTable.setNumRows(0);
		MutexTable.setLayout(null);
		MutexTable.setBounds(0,0,428,301);
		MutexTable.setTrackCursor(true);
		mutexPanel.add("Center", MutexTable);
		cvPanel = new BorderPanel();
		try
		{
			cvPanel.setBevelStyle(0);
		}
		catch(PropertyVetoException e)
		{
		}
		cvPanel.setLayout(new BorderLayout(0,0));
		cvPanel.setVisible(false);
		cvPanel.setBounds(1,1,441,315);
		tabPanel.add(cvPanel);
		CvTable = new ResizeableJCTable();
		CvTable.setNumRows(0);
		CvTable.setLayout(null);
		CvTable.setBounds(0,0,428,301);
		CvTable.setTrackCursor(true);
		cvPanel.add("Center", CvTable);
		rwPanel = new BorderPanel();
		try
		{
			rwPanel.setBevelStyle(0);
		}
		catch(PropertyVetoException e)
		{
		}
		rwPanel.setLayout(new BorderLayout(0,0));
		rwPanel.setVisible(false);
		rwPanel.setBounds(1,1,441,315);
		tabPanel.add(rwPanel);
		RwTable = new ResizeableJCTable();
		RwTable.setNumRows(0);
		RwTable.setLayout(null);
		RwTable.setBounds(0,0,428,301);
		RwTable.setTrackCursor(true);
		rwPanel.add("Center", RwTable);
		keyPanel = new BorderPanel();
		try
		{
			keyPanel.setBevelStyle(0);
		}
		catch(PropertyVetoException e)
		{
		}
		keyPanel.setLayout(new BorderLayout(0,0));
		keyPanel.setVisible(false);
		keyPanel.setBounds(1,1,441,315);
		tabPanel.add(keyPanel);
		KeyTable = new ResizeableJCTable();
		KeyTable.setNumRows(0);
		KeyTable.setLayout(null);
		KeyTable.setBounds(0,0,428,301);
		KeyTable.setTrackCursor(true);
		keyPanel.add("Center", KeyTable);
		buttonPanel = new BorderPanel();
		try
		{
			buttonPanel.setBevelStyle(3);
		}
		catch(PropertyVetoException e)
		{
		}
		try
		{
			buttonPanel.setPaddingRight(2);
		}
		catch(PropertyVetoException e)
		{
		}
		try
		{
			buttonPanel.setPaddingBottom(0);
		}
		catch(PropertyVetoException e)
		{
		}
		try
		{
			buttonPanel.setPaddingTop(0);
		}
		catch(PropertyVetoException e)
		{
		}
		try
		{
			buttonPanel.setPaddingLeft(2);
		}
		catch(PropertyVetoException e)
		{
		}
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,40,5));
		buttonPanel.setBounds(0,323,443,40);
		add("South", buttonPanel);
		dismissButton = new Button();
		dismissButton.setActionCommand("button");
		dismissButton.setLabel("Dismiss");
		dismissButton.setBounds(139,5,58,23);
		buttonPanel.add(dismissButton);
		refreshButton = new Button();
		refreshButton.setActionCommand("button");
		refreshButton.setLabel("Update");
		refreshButton.setBounds(237,5,53,23);
		buttonPanel.add(refreshButton);
		helpButton = new Button();
		// This command differs from the other two buttons'; SymAction dispatches by source and
		// does nothing for this button.
		helpButton.setActionCommand("help");
		helpButton.setLabel("Help");
		helpButton.setBounds(237,5,53,23);
		buttonPanel.add(helpButton);

		// register UI functions as listeners
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		dismissButton.addActionListener(lSymAction);
		refreshButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		
		// Help is shown through the VTHelp singleton by this separate listener.
		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				VTHelp.getInstance().display(503L);
			}
		});
		// Fetched before the table setup; each later refresh reads m_global and m_edb, so these
		// must exist before show or refresh runs.
		m_edb = ProgramModel.getInstance().getEventDB();
		m_vtdb = VTDatabase.getInstance();
		m_global = GlobalState.getInstance();
		
		// Each setup registers this object as a listener, so events from every table arrive at
		// selectBegin and cellValue.
		setupThreadTable();
		setupMutexTable();
		setupCvTable();
		setupRwTable();
		setupKeyTable();
		// -1 marks each cache as empty, so the first cell request for a table triggers a lookup
		// unless an id itself equals -1.
		m_lastThreadId = -1;
		m_lastMutexId = -1;
		m_lastCVId = -1;
		m_lastRWId = -1;
		m_lastKeyId = -1;

		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		setFont(Util.getDefaultFont());
		// Registration is the last step, after every table and field above is ready.
		ViewHandler.getInstance().register(this);
	}
	
	/**
	 * Refresh all tables
	 */
	public void refreshTables()
	{
		// Each call replaces its own table's id array and row count; a failure in one table leaves
		// the others updated.
		refreshThreadTable();
		refreshMutexTable();
		refreshCvTable();
		refreshKeyTable();
		refreshRwTable();
	}
	
	/**
	 * Initialize table
	 */
	public void setupThreadTable()
	{
		// set the column headings
		Vector columns = new Vector();
		columns.addElement("Object");
		columns.addElement("ID");
		columns.addElement("Variable");
		columns.addElement("Start Routine");
		// Four columns, matching the four cases in threadCellValue.
		ThreadTable.setNumColumns(4);
		ThreadTable.setColumnLabels(columns);
		ThreadTable.setBackground(-998, -998,
			ColorDatabase.getInstance().getTableBackground());
		ThreadTable.setBackground(-1, -998,
			ColorDatabase.getInstance().getTableLabel());
		ThreadTable.setForeground(-998, -998,
			ColorDatabase.getInstance().getTableForeground());
		ThreadTable.setSelectedForeground(null);
		ThreadTable.setSelectedBackground(null);
		ThreadTable.setTraversable(-998, -998, false);
		ThreadTable.setTrackCursor(false);
		ThreadTable.setBorderSides(-998, -998, 8);
		ThreadTable.setHorizSBDisplay(2);
		ThreadTable.setVertSBDisplay(0);
		// With editing and traversal off for the cells, the tables only display values pulled
		// through cellValue.
		ThreadTable.setEditable(-998, -998, false);
		ThreadTable.setAllowCellResize(2);
		ThreadTable.setColumnLabelSort(true);
		ThreadTable.setPixelWidth(0, 100);
		ThreadTable.setPixelWidth(1, 40);
		ThreadTable.setPixelWidth(2, 80);
		ThreadTable.setPixelWidth(3, 120);
		ThreadTable.setSelectionPolicy(1);
		// Selection and cell-value events both come back to this object and are dispatched by
		// source table.
		ThreadTable.addSelectListener(this);
		ThreadTable.addCellValueListener(this);
		
		m_threadPopup = new ObjectPopup(ThreadTable, true, true, false);
	}
	
	/**
	 * Ask the event database for the list of threads and size the table.
	 */
	public void refreshThreadTable()
	{
		// Bit 1 follows ShowSystemEvents and bit 2 follows ShowDeletedObjects; for example, both
		// true gives flags 3, and only the first gives 1.
		int flags = 0;
		if(m_global.m_savedState.getBooleanProperty("ShowSystemEvents", false))
			flags |= 1;
		if(m_global.m_savedState.getBooleanProperty("ShowDeletedObjects", false))
			flags |= 2;
		try
		{
			// 20 is the type code this class pairs with the thread table everywhere: here, in the
			// cell lookup and in the click handlers.
			m_threads = m_edb.ObjectGetAll(20, flags);
			// The row count follows the array length, so row r indexes m_threads[r]. On
			// BadValueException the table drops to zero rows while m_threads keeps its previous
			// array.
			ThreadTable.setNumRows(m_threads.length);
		}
		catch(BadValueException be)
		{
			// clear the table
			ThreadTable.setNumRows(0);
		}
	}
		
	/**
	 * Initialize table
	 */
	public void setupMutexTable()
	{
		// set the column headings
		Vector columns = new Vector();
		columns.addElement("Object");
		columns.addElement("ID");
		columns.addElement("Variable");
		columns.addElement("Type");
		// Four columns; the fourth is filled from objectType() in mutexCellValue.
		MutexTable.setNumColumns(4);
		MutexTable.setColumnLabels(columns);
		MutexTable.setBackground(-998, -998,
			ColorDatabase.getInstance().getTableBackground());
		MutexTable.setBackground(-1, -998,
			ColorDatabase.getInstance().getTableLabel());
		MutexTable.setForeground(-998, -998,
			ColorDatabase.getInstance().getTableForeground());
		MutexTable.setSelectedForeground(null);
		MutexTable.setSelectedBackground(null);
		MutexTable.setTraversable(-998, -998, false);
		MutexTable.setTrackCursor(false);
		MutexTable.setBorderSides(-998, -998, 8);
		MutexTable.setHorizSBDisplay(2);
		MutexTable.setVertSBDisplay(0);
		MutexTable.setEditable(-998, -998, false);
		MutexTable.setAllowCellResize(2);
		MutexTable.setColumnLabelSort(true);
		MutexTable.setSelectionPolicy(1);
		MutexTable.addSelectListener(this);
		MutexTable.addCellValueListener(this);
		
		MutexTable.setPixelWidth(0, 100);
		MutexTable.setPixelWidth(1, 40);
		MutexTable.setPixelWidth(2, 120);
		MutexTable.setPixelWidth(3, 120);
		
		// Built with the same options as the other popups.
		m_mutexPopup = new ObjectPopup(MutexTable, true, true, false);
		
	}
	
	public void setupCvTable()
	{
		// set the column headings
		Vector columns = new Vector();
		columns.addElement("Object");
		columns.addElement("ID");
		columns.addElement("Variable");
		// Three columns, matching cvCellValue's cases.
		CvTable.setNumColumns(3);
		CvTable.setColumnLabels(columns);
		CvTable.setBackground(-998, -998,
			ColorDatabase.getInstance().getTableBackground());
		CvTable.setBackground(-998, -998,
			ColorDatabase.getInstance().getTableBackground());
		CvTable.setBackground(-1, -998,
			ColorDatabase.getInstance().getTableLabel());
		CvTable.setForeground(-998, -998,
			ColorDatabase.getInstance().getTableForeground());
		CvTable.setSelectedForeground(null);
		CvTable.setSelectedBackground(null);
		CvTable.setTraversable(-998, -998, false);
		CvTable.setTrackCursor(false);
		CvTable.setBorderSides(-998, -998, 8);
		CvTable.setHorizSBDisplay(2);
		CvTable.setVertSBDisplay(0);
		CvTable.setEditable(-998, -998, false);
		CvTable.setAllowCellResize(2);
		CvTable.setColumnLabelSort(true);
		CvTable.setSelectionPolicy(1);
		CvTable.addSelectListener(this);
		CvTable.addCellValueListener(this);
		
		CvTable.setPixelWidth(0, 100);
		CvTable.setPixelWidth(1, 40);
		CvTable.setPixelWidth(2, 120);
		
		m_cvPopup = new ObjectPopup(CvTable, true, true, false);
		
	}

	public void setupRwTable()
	{
		// set the column headings
		Vector columns = new Vector();
		columns.addElement("Object");
		columns.addElement("ID");
		columns.addElement("Variable");
		// Three columns, matching rwCellValue's cases.
		RwTable.setNumColumns(3);
		RwTable.setColumnLabels(columns);
		RwTable.setBackground(-998, -998,
			ColorDatabase.getInstance().getTableBackground());
		RwTable.setBackground(-998, -998,
			ColorDatabase.getInstance().getTableBackground());
		RwTable.setBackground(-1, -998,
			ColorDatabase.getInstance().getTableLabel());
		RwTable.setForeground(-998, -998,
			ColorDatabase.getInstance().getTableForeground());
		RwTable.setSelectedForeground(null);
		RwTable.setSelectedBackground(null);
		RwTable.setTraversable(-998, -998, false);
		RwTable.setTrackCursor(false);
		RwTable.setBorderSides(-998, -998, 8);
		RwTable.setHorizSBDisplay(2);
		RwTable.setVertSBDisplay(0);
		RwTable.setEditable(-998, -998, false);
		RwTable.setAllowCellResize(2);
		RwTable.setColumnLabelSort(true);
		RwTable.setSelectionPolicy(1);
		RwTable.addSelectListener(this);
		RwTable.addCellValueListener(this);

		RwTable.setPixelWidth(0, 100);
		RwTable.setPixelWidth(1, 40);
		RwTable.setPixelWidth(2, 120);
		
		m_rwPopup = new ObjectPopup(RwTable, true, true, false);
		
	}

	public void setupKeyTable()
	{
		// set the column headings
		Vector columns = new Vector();
		columns.addElement("Object");
		columns.addElement("ID");
		// Two columns: name and id.
		KeyTable.setNumColumns(2);
		KeyTable.setColumnLabels(columns);
		KeyTable.setBackground(-998, -998,
			ColorDatabase.getInstance().getTableBackground());
		KeyTable.setBackground(-998, -998,
			ColorDatabase.getInstance().getTableBackground());
		KeyTable.setBackground(-1, -998,
			ColorDatabase.getInstance().getTableLabel());
		KeyTable.setForeground(-998, -998,
			ColorDatabase.getInstance().getTableForeground());
		KeyTable.setSelectedForeground(null);
		KeyTable.setSelectedBackground(null);
		KeyTable.setTraversable(-998, -998, false);
		KeyTable.setTrackCursor(false);
		KeyTable.setBorderSides(-998, -998, 8);
		KeyTable.setHorizSBDisplay(2);
		KeyTable.setVertSBDisplay(0);
		KeyTable.setEditable(-998, -998, false);
		KeyTable.setAllowCellResize(2);
		KeyTable.setColumnLabelSort(true);
		KeyTable.setSelectionPolicy(1);
		KeyTable.addSelectListener(this);
		KeyTable.addCellValueListener(this);

		KeyTable.setPixelWidth(0, 100);
		KeyTable.setPixelWidth(1, 40);
		KeyTable.setPixelWidth(2, 120);
		
		m_keyPopup = new ObjectPopup(KeyTable, true, true, false);
		
	}

	/**
	 * Same flag building and zero-row fallback as refreshThreadTable, with type code 18.
	 */
	public void refreshMutexTable()
	{
		int flags = 0;
		if(m_global.m_savedState.getBooleanProperty("ShowSystemEvents", false))
			flags |= 1;
		if(m_global.m_savedState.getBooleanProperty("ShowDeletedObjects", false))
			flags |= 2;
		try
		{
			m_mutexes = m_edb.ObjectGetAll(18, flags);
			MutexTable.setNumRows(m_mutexes.length);
		}
		catch(BadValueException be)
		{
			// clear the table
			MutexTable.setNumRows(0);
		}
		
	}

	/**
	 * Same pattern with type code 19.
	 */
	public void refreshCvTable()
	{
		int flags = 0;
		if(m_global.m_savedState.getBooleanProperty("ShowSystemEvents", false))
			flags |= 1;
		if(m_global.m_savedState.getBooleanProperty("ShowDeletedObjects", false))
			flags |= 2;
		try
		{
			m_cvs = m_edb.ObjectGetAll(19, flags);
			CvTable.setNumRows(m_cvs.length);
		}
		catch(BadValueException be)
		{
			// clear the table
			CvTable.setNumRows(0);
		}
		
	}

	/**
	 * Same pattern with type code 21.
	 */
	public void refreshKeyTable()
	{
		int flags = 0;
		if(m_global.m_savedState.getBooleanProperty("ShowSystemEvents", false))
			flags |= 1;
		if(m_global.m_savedState.getBooleanProperty("ShowDeletedObjects", false))
			flags |= 2;
		try
		{
			m_keys = m_edb.ObjectGetAll(21, flags);
			KeyTable.setNumRows(m_keys.length);
		}
		catch(BadValueException be)
		{
			// clear the table
			KeyTable.setNumRows(0);
		}
		
	}

	/**
	 * Same pattern with type code 22.
	 */
	public void refreshRwTable()
	{
		int flags = 0;
		if(m_global.m_savedState.getBooleanProperty("ShowSystemEvents", false))
			flags |= 1;
		if(m_global.m_savedState.getBooleanProperty("ShowDeletedObjects", false))
			flags |= 2;
		try
		{
			m_rws = m_edb.ObjectGetAll(22, flags);
			RwTable.setNumRows(m_rws.length);
		}
		catch(BadValueException be)
		{
			// clear the table
			RwTable.setNumRows(0);
		}
		
	}

	public ObjectBrowser(String title)
	{
		// Runs the full no-argument construction first; only the title differs.
		this();

		// Set the title
		setTitle(title);
	}

	/**
	 * Shows the UI's main window.
	 */
	public synchronized void show()
	{
		// Refreshing before super.show gives the tables current row counts when the window
		// appears.
		refreshTables();
		super.show();
	}
	
	/**
	 * Resolves the object behind a table row and sets its color from a command string. The table
	 * picks the id array and type code; a row past the array end returns with no change.
	 */
	void changeObjectColor(ResizeableJCTable table, int row, int col, String cmdstr)
	{
		long objectId = 0;
		int objectType = 0;
		
		// get the object id and type
		if(table == ThreadTable)
		{
			if(row >= m_threads.length)
				return;
			// Type codes here match those each refresh passes to ObjectGetAll, so the id and the
			// type describe the same kind of object.
			objectType = 20;
			objectId = m_threads[row];
		}
		else if(table == MutexTable)
		{
			if(row >= m_mutexes.length)
				return;
			objectType = 18;
			objectId = m_mutexes[row];
		}
		else if(table == CvTable)
		{
			if(row >= m_cvs.length)
				return;
			objectType = 19;
			objectId = m_cvs[row];
		}
		else if(table == RwTable)
		{
			if(row >= m_rws.length)
				return;
			objectType = 22;
			objectId = m_rws[row];
		}
		else if(table == KeyTable)
		{
			if(row >= m_keys.length)
				return;
			objectType = 21;
			objectId = m_keys[row];
		}
			
		// call the vtdatabase object:
		try
		{
			// A missing object throws and is caught below, so no color is set.
			BaseData data = m_vtdb.getObject(objectId, objectType);
			
			// The color index is the character after '='. Example: "color=3" gives indexOf 5,
			// charAt(6) is '3', and '3' - '0' is 3. With no '=', index 0 is used.
			int i = cmdstr.indexOf('=');
			if(i < 0)
			{
				i = 0;
			}
			else
			{
				try
				{
					i = cmdstr.charAt(i + 1) - '0';
				}
				catch (StringIndexOutOfBoundsException e)
				{
				}
			}
			data.setColor(ColorDatabase.getInstance().getColor(i));
		}
		catch(NoSuchObjectException ue)
		{
			// An object missing from the object database leaves colors unchanged.
			return;
		}

		
	}
	
	/**
	 * Opens the attribute window of the row's object, using the same row-to-id mapping as
	 * changeObjectColor.
	 */
	void openAttributeWindow(ResizeableJCTable table, int row, int col, boolean fanOut)
	{
		long objectId = 0;
		int objectType = 0;
		
		// get the object id and type
		if(table == ThreadTable)
		{
			if(row >= m_threads.length)
				return;
			objectType = 20;
			objectId = m_threads[row];
		}
		else if(table == MutexTable)
		{
			if(row >= m_mutexes.length)
				return;
			objectType = 18;
			objectId = m_mutexes[row];
		}
		else if(table == CvTable)
		{
			if(row >= m_cvs.length)
				return;
			objectType = 19;
			objectId = m_cvs[row];
		}
		else if(table == RwTable)
		{
			if(row >= m_rws.length)
				return;
			objectType = 22;
			objectId = m_rws[row];
		}
		else if(table == KeyTable)
		{
			if(row >= m_keys.length)
				return;
			objectType = 21;
			objectId = m_keys[row];
		}
			
		// call the vtdatabase object:
		try
		{
			BaseData data = m_vtdb.getObject(objectId, objectType);
			
			// An existing window is reused; a new one is created only when the object returns
			// none.
			FrameView fv = data.getAttributeWindow();
			if(fv == null)
			{
				fv = data.createAttributeWindow();
			}
			fv.setVisible(true);
		}
		catch(NoSuchObjectException ue)
		{
		}

	}

	/**
	 * Same row-to-id mapping as above, but returns the object itself, or null when the row is past
	 * the array end or the lookup throws; callers pass that value on as is.
	 */
	BaseData getObject(ResizeableJCTable table, int row, int col)
	{
		long objectId = 0;
		int objectType = 0;
		BaseData data = null;
		
		// get the object id and type
		if(table == ThreadTable)
		{
			if(row >= m_threads.length)
				return null;
			objectType = 20;
			objectId = m_threads[row];
		}
		else if(table == MutexTable)
		{
			if(row >= m_mutexes.length)
				return null;
			objectType = 18;
			objectId = m_mutexes[row];
		}
		else if(table == CvTable)
		{
			if(row >= m_cvs.length)
				return null;
			objectType = 19;
			objectId = m_cvs[row];
		}
		else if(table == RwTable)
		{
			if(row >= m_rws.length)
				return null;
			objectType = 22;
			objectId = m_rws[row];
		}
		else if(table == KeyTable)
		{
			if(row >= m_keys.length)
				return null;
			objectType = 21;
			objectId = m_keys[row];
		}
			
		// call the vtdatabase object:
		try
		{
			data = m_vtdb.getObject(objectId, objectType);
		}
		catch(NoSuchObjectException ue)
		{
		}
		
		return data;
	}
	
	// JCSelectListener interface
	/**
	 * A cell has been selected. A meta click opens the popup menu for the
	 * object; otherwise, if it's the first column, we open a window with
	 * details about that object.
	 * <p>
	 * Overrides of JCSelectListener method selectBegin()
	 * 
	 * @param e the select event.
	 */
	public void selectBegin(JCSelectEvent e)
	{
		if(e.getStateChange() == 2)
		{
			// process the event only on the select-on transition
			return;
		}
		ResizeableJCTable table;
		
		Object source = e.getSource();
		m_table = table = (ResizeableJCTable)source;

		final Event mouseEvent = e.getEvent();

		// Test to make sure we clicked inside a cell
		JCCellPosition celRC = table.eventToCell(mouseEvent);
		// eventToCell gives null for a point outside any cell; negative coordinates are rejected
		// below.
		if(celRC == null)
		{
			// we clicked outside a cell
			return;
		}
		int r = celRC.row;
		int c = celRC.column;
		if(celRC.row >= table.getNumRows())
		{
			// we clicked below the last row with data
			return;
		}

		Debug.out.println("Select cell begin row " + r);

		if(r < 0 || c < 0)
		{
			// we clicked outside a cell
			return;
		}

		// Only an exact META_MASK match counts; a meta click combined with another modifier falls
		// through to the first-column check.
		if(mouseEvent.modifiers == Event.META_MASK &&
			e.getStateChange() != 2)
		{
			// getObject may return null here when the object is gone, and the popup receives that
			// null.
			if(source == ThreadTable)
			{
				m_threadPopup.show(ThreadTable, mouseEvent.x, mouseEvent.y, getObject(ThreadTable, r, c));
			}
			else if(source == MutexTable)
			{
				m_mutexPopup.show(MutexTable, mouseEvent.x, mouseEvent.y, getObject(MutexTable, r, c));
			}
			else if(source == CvTable)
			{
				m_cvPopup.show(CvTable, mouseEvent.x, mouseEvent.y, getObject(CvTable, r, c));
			}
			else if(source == KeyTable)
			{
				m_keyPopup.show(KeyTable, mouseEvent.x, mouseEvent.y, getObject(KeyTable, r, c));
			}
			else if(source == RwTable)
			{
				m_rwPopup.show(RwTable, mouseEvent.x, mouseEvent.y, getObject(RwTable, r, c));
			}
			return;
		}
		
		// verify that the first column was clicked
		if(c != 0)
		{
			return;
		}
		 
		// A non-meta click on column 0 opens the attribute window for that row.
		if(e.getStateChange() != 2)
			openAttributeWindow(m_table, r, c, false);

	}

	public void selectEnd(JCSelectEvent e)
	{
		// nothing to do
	}

	/**
	 * ObjectBrowser Class Main Entry
	 */
	public static void main(String args[])
	{
		(new ObjectBrowser()).show();
	}

	/**
	 * Closing the window goes through shutdown, the same as Dismiss.
	 */
	void FrameView1_WindowClosing(WindowEvent event)
	{
		shutdown();
	}

	void refreshButton_Action(ActionEvent event)
	{
		refreshTables();
	}

	void dismissButton_Action(ActionEvent event)
	{
		shutdown();
	}
	
	/**
	 * Clears each table's cells, then refetches ids and row counts so the cells are pulled again.
	 */
	public void reset()
	{
		ThreadTable.clearCells();
		MutexTable.clearCells();
		RwTable.clearCells();
		CvTable.clearCells();
		KeyTable.clearCells();
		
		refreshTables();
	}

	JCTabManager tabPanel;
	BorderPanel threadPanel;
	BorderPanel mutexPanel;
	BorderPanel cvPanel;
	BorderPanel rwPanel;
	BorderPanel keyPanel;
	ResizeableJCTable ThreadTable;
	ResizeableJCTable MutexTable;
	ResizeableJCTable CvTable;
	ResizeableJCTable RwTable;
	ResizeableJCTable KeyTable;
	BorderPanel buttonPanel;
	Button dismissButton;
	Button refreshButton;
	Button helpButton;

	/**
	 * Update notifications are ignored; the tables change only on refresh, reset, show or the
	 * Update button.
	 */
	public void updateNow(int mask, EventData ed, int eventState)
	{
	}

	/**
	 * Unregisters from both handlers and clears the ControlPanel's reference before dispose, so
	 * no more updates reach a disposed window and View > Object Browser builds a new one.
	 */
	public void shutdown()
	{
		ViewHandler.getInstance().unregister(this);
		ProgramModel.getInstance().unregister(this);
		ControlPanel.getInstance().clearBrowser();
		dispose();
	}

	/**
	 * Static, so it reaches the browser only through adaptee; it forwards a closing event only
	 * when the event's source is that browser.
	 */
	static class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if(object == adaptee)
			{
				adaptee.FrameView1_WindowClosing(event);
			}
		}

		SymWindow(ObjectBrowser adaptee)
		{
			this.adaptee = adaptee;
		}

		private ObjectBrowser adaptee;
	}

	/**
	 * Inner class that dispatches by source: Dismiss shuts down, Update refreshes, and any other
	 * source is ignored.
	 */
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if(object == dismissButton)
			{
				dismissButton_Action(event);
			}
			else if(object == refreshButton)
			{
				refreshButton_Action(event);
			}
		}
	}

	public void refresh()
	{
		// Reloads every table's ids and row counts.
		refreshTables();
	}

	/**
	 * The table calls this per cell it needs; the source picks which array and cache apply. The
	 * tests are separate ifs, but a source matches at most one table.
	 */
	public void cellValue(JCValueEvent e)
		{
		Object src = e.getSource();
		
		if(src == ThreadTable)
		{
			threadCellValue(e);
		}
		if(src == MutexTable)
		{
			mutexCellValue(e);
		}
		if(src == CvTable)
		{
			cvCellValue(e);
		}
		if(src == RwTable)
		{
			rwCellValue(e);
		}
		if(src == KeyTable)
		{
			keyCellValue(e);
		}
		}
		/**
		 * Example: for row 4, column 0 loads the object once, and columns 1 to 3 find
		 * m_lastThreadId equal to m_threads[4] and reuse it. A failed lookup returns without
		 * setting a value and leaves the cache as it was, so the next cell of that row retries.
		 */
		private void threadCellValue(JCValueEvent e)
		{
		// see if we're reloading the same object
		if(m_threads[e.getRow()] != m_lastThreadId)
		{
			// nope we've changed objects
			try
			{
			m_lastThread = m_vtdb.getObject(m_threads[e.getRow()], 20);
			 // The id is stored only after getObject succeeds, so the cached id and object stay a
			 // matching pair.
			 m_lastThreadId = m_threads[e.getRow()];
			}
			catch(NoSuchObjectException unoe)
			{
				// object has gone away
				return;
			}
		}
		
			// Columns follow setupThreadTable: name, id, variable, start routine.
			switch(e.getColumn())
			{
				case 0:
					e.setValue(m_lastThread.bestName());
					break;
				case 1:
					e.setValue(Long.toString(m_lastThread.id()));
					break;
				case 2:
					e.setValue(m_lastThread.variableName());
					break;
				case 3:
					e.setValue(m_lastThread.startRoutine());
					break;
			 
		}
		}
	/**
	 * Same caching as threadCellValue with type code 18; column 3 comes from objectType().
	 */
	private void mutexCellValue(JCValueEvent e)
		{
		// see if we're reloading the same object
		if(m_mutexes[e.getRow()] != m_lastMutexId)
		{
			// nope we've changed objects
			try
			{
			m_lastMutex = m_vtdb.getObject(m_mutexes[e.getRow()], 18);
			 m_lastMutexId = m_mutexes[e.getRow()];
			}
			catch(NoSuchObjectException unoe)
			{
				// object has gone away
				return;
			}
		}
		
			switch(e.getColumn())
			{
				case 0:
					e.setValue(m_lastMutex.bestName());
					break;
				case 1:
					e.setValue(Long.toString(m_lastMutex.id()));
					break;
				case 2:
					e.setValue(m_lastMutex.variableName());
					break;
				case 3:
					e.setValue(m_lastMutex.objectType());
					break;
			}
	}
		/**
		 * Same caching with type code 19 over three columns.
		 */
		private void cvCellValue(JCValueEvent e)
		{
		// see if we're reloading the same object
		if(m_cvs[e.getRow()] != m_lastCVId)
		{
			// nope we've changed objects
			try
			{
			m_lastCV = m_vtdb.getObject(m_cvs[e.getRow()], 19);
			 m_lastCVId = m_cvs[e.getRow()];
			}
			catch(NoSuchObjectException unoe)
			{
				// object has gone away
				return;
			}
		}
		
			switch(e.getColumn())
			{
				case 0:
					e.setValue(m_lastCV.bestName());
					break;
				case 1:
					e.setValue(Long.toString(m_lastCV.id()));
					break;
				case 2:
					e.setValue(m_lastCV.variableName());
					break;
			}
	}
		/**
		 * Same caching with type code 22 over three columns.
		 */
		private void rwCellValue(JCValueEvent e)
		{
		// see if we're reloading the same object
		if(m_rws[e.getRow()] != m_lastRWId)
		{
			// nope we've changed objects
			try
			{
			m_lastRW = m_vtdb.getObject(m_rws[e.getRow()], 22);
			 m_lastRWId = m_rws[e.getRow()];
			}
			catch(NoSuchObjectException unoe)
			{
				// object has gone away
				return;
			}
		}
		
			switch(e.getColumn())
			{
				case 0:
					e.setValue(m_lastRW.bestName());
					break;
				case 1:
					e.setValue(Long.toString(m_lastRW.id()));
					break;
				case 2:
					e.setValue(m_lastRW.variableName());
					break;
			}
	}
		/**
		 * Same caching with type code 21.
		 */
		private void keyCellValue(JCValueEvent e)
		{
		// see if we're reloading the same object
		if(m_keys[e.getRow()] != m_lastKeyId)
		{
			// nope we've changed objects
			try
			{
			m_lastKey = m_vtdb.getObject(m_keys[e.getRow()], 21);
			 m_lastKeyId = m_keys[e.getRow()];
			}
			catch(NoSuchObjectException unoe)
			{
				// object has gone away
				return;
			}
		}
		
			switch(e.getColumn())
			{
				case 0:
					e.setValue(m_lastKey.bestName());
					break;
				case 1:
					e.setValue(Long.toString(m_lastKey.id()));
					break;
				case 2:
					e.setValue(m_lastKey.variableName());
					break;
				case 3:
					e.setValue(m_lastKey.objectType());
					break;
			}
	}
}
