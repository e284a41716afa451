/*
 * Shows every object of one type from the event database in a read-only, single-selection table
 * and lets the user pick one. The constructor builds the dialog and stores the type and sort
 * column. setupTable then sets up columns and colours, and updateTable fetches ids from EventDB,
 * resolves each one through VTDatabase and fills one row per object, keeping the object itself as
 * the row's user data. Pressing OK copies that user data from the selected row into m_selected,
 * which the caller reads with getSelectedObject once the dialog is hidden; Cancel hides the dialog
 * without touching it.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.beans.PropertyVetoException;
import java.util.Vector;

import jclass.table.JCCellRange;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;

import symantec.itools.awt.BorderPanel;

public class SelectBrowser extends Dialog implements JCSelectListener {
	private int	m_type;
	private ResizeableJCTable	m_table;
	private int	m_sortColumn;
	/**
	 * Ids returned by the last updateTable call; row i is filled from index i of this array.
	 */
	private long[]	m_objectId;
	/**
	 * Object chosen on OK; it stays null until then, and is set back to null when OK is pressed
	 * with nothing selected.
	 */
	private BaseData	m_selected;
	protected EventDB	m_edb;
	protected VTDatabase	m_vtdb;
	/**
	 * Guards addNotify so the inset adjustment runs only once, even if the peer is created again.
	 */
	boolean fComponentsAdjusted = false;

	public SelectBrowser(Frame parent, boolean modal, int type, int sortColumn) {
		super(parent, modal);
		setLayout(new java.awt.BorderLayout(0,0));
		setVisible(false);
		setSize(insets().left + insets().right + 479, insets().top + insets().bottom + 305);
		borderPanel1 = new BorderPanel ();
		try {
			borderPanel1.setBevelStyle (0);
			} catch (PropertyVetoException e) {
			}
		borderPanel1.setLayout(new BorderLayout(0,0));
		borderPanel1.setBounds(insets().left ,insets().top ,479,270);
		add("North", borderPanel1);
		buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,30,5));
		buttonPanel.setBounds(insets().left ,insets().top + 272,479,33);
		add("South", buttonPanel);
		okButton = new Button();
		okButton.setLabel("OK");
		okButton.setBounds(147,5,31,23);
		buttonPanel.add(okButton);
		cancelButton = new Button();
		cancelButton.setLabel("Cancel");
		cancelButton.setBounds(208,5,53,23);
		buttonPanel.add(cancelButton);
		helpButton = new Button();
		helpButton.setLabel("Help");
		helpButton.setBounds(291,5,40,23);
		buttonPanel.add(helpButton);
		setTitle("Object Select Browser");

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);

		m_type = type;
		m_sortColumn = sortColumn;		

		// Both data sources must be set before updateTable, which runs at the end of this
		// constructor and reads them.
		m_edb = ProgramModel.getInstance().getEventDB();
		m_vtdb = VTDatabase.getInstance();

		m_selected = null;

		// The table is configured by setupTable before it is added and filled, so updateTable
		// writes into columns that already exist.
		m_table = new ResizeableJCTable();
		setupTable();
		borderPanel1.add(BorderLayout.CENTER, m_table);

		updateTable();
	}

	// accessor

	public BaseData getSelectedObject() {
		return m_selected;
	}

	// selecting a cell extends the selection over all columns of its row

	public void selectBegin(JCSelectEvent e) {
		// An event whose state change is 2 passes through unchanged; every other begin event is
		// rewritten before the table applies it.
		if (e.getStateChange() == 2)
			return;

		e.setColumn(-998);
	}

	public void selectEnd(JCSelectEvent e) {
	}

	private void setupTable() {
		m_table.setNumRows(0);
		m_table.setLayout(null);

		Vector labels = new Vector();
		labels.addElement("Name");
		labels.addElement("ID");
		labels.addElement("Variable");

		// type 20 objects have a start routine column
		if (m_type == 20) {
			labels.addElement("Start Routine");
		} else {
			m_table.setNumColumns(3);
		}

		m_table.setColumnLabels(labels);

		// -998 addresses all rows or all columns, -1 the label row
		m_table.setBackground(-998, -998, ColorDatabase.getInstance().getTableBackground());

		m_table.setBackground(-1, -998, ColorDatabase.getInstance().getTableLabel());
		m_table.setForeground(-998, -998, ColorDatabase.getInstance().getTableForeground());
		m_table.setSelectedForeground(ColorDatabase.getInstance().getTableForeground());
		m_table.setSelectedBackground(ColorDatabase.getInstance().getTableHighLight());
		m_table.setFont(-1, -998, new Font("TimesRoman", Font.BOLD, 14));
		m_table.setTraversable(-998, -998, false);
		m_table.setTrackCursor(false);
		m_table.setBorderSides(-998, -998, 8);
		m_table.setHorizSBDisplay(2);
		m_table.setVertSBDisplay(0);
		m_table.setEditable(-998, -998, false);
		m_table.setAllowCellResize(2);
		// Clicking a column label re-sorts the rows, on top of the initial sort done at the end of
		// updateTable.
		m_table.setColumnLabelSort(true);

		m_table.setMarginHeight(1);
		m_table.setMarginWidth(1);
		m_table.setDisplayClipArrows(false);

		m_table.addSelectListener(this);
		m_table.setFrameShadowThickness(1);

		// Pixel widths for Name, ID and Variable, plus Start Routine when that column exists.
		m_table.setPixelWidth(0, 100);
		m_table.setPixelWidth(1, 40);
		m_table.setPixelWidth(2, 100);
		if (m_type == 20)
			m_table.setPixelWidth(3, 100);

		// single selection
		m_table.setSelectionPolicy(1);
	}

	private void updateTable() {
		try {
			// If BadValueException is thrown here, no rows are filled and the error is reported
			// through MessageHandler, but the sort below still runs.
			m_objectId = m_edb.ObjectGetAll(m_type, 0);
			for (int i = 0; i < m_objectId.length; i++) {
				try {
					BaseData data = m_vtdb.getObject(m_objectId[i], m_type);

					// Rows grow one at a time as ids resolve; an id that throws
					// NoSuchObjectException is skipped without any message.
					m_table.setNumRows(i + 1);

					// The BaseData object is stored as column 0's user data so okButton_Action can
					// return it without another database lookup.
					m_table.setUserdata(i, 0, data);

					m_table.setCell(i, 0, data.bestName());
					// The id is turned into text by concatenation, e.g. 42 becomes "42".
					m_table.setCell(i, 1, data.id() + "");
					m_table.setCell(i, 2, data.variableName());

					if (m_type == 20)
						m_table.setCell(i, 3, data.startRoutine());
				} catch (NoSuchObjectException e) {
				}
			}
		} catch (BadValueException e) {
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(Message.ERROR), e, -1L);
		}

		// The String-title constructor passes 0 here, which sorts by the Name column.
		m_table.sortByColumn(m_sortColumn, null);
	}

	/**
	 * Once the peer exists, the dialog grows by the real insets and every child shifts right and
	 * down by the left and top insets, so the layout sized without insets still fits inside the
	 * border.
	 */
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();
		
		super.addNotify();
		
		if (fComponentsAdjusted)
			return;
		
		// Adjust components according to the insets
		setSize(insets().left + insets().right + size.width, insets().top + insets().bottom + size.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(insets().left, insets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	BorderPanel borderPanel1;
	Panel buttonPanel;
	Button okButton;
	Button cancelButton;
	Button helpButton;
	
	public SelectBrowser(Frame parent, String title, boolean modal) {
		// Uses type 0 and sort column 0, then replaces the default title.
		this(parent, modal, 0, 0);
		setTitle(title);
	}

	public synchronized void show() {
		// Positioning happens before super.show, so the dialog appears at the computed place.
		FrameView.autoPosition(this);
		super.show();
	}	

	class SymWindow extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			if (object == owner)
				Dialog1_WindowClosing(event);
		}

		SymWindow(SelectBrowser aOwner) {
			owner = aOwner;
		}
		private SelectBrowser owner;
	}

	void Dialog1_WindowClosing(java.awt.event.WindowEvent event) {
		// Closing the window disposes the dialog, while OK and Cancel only hide it.
		dispose();
	}

	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == okButton)
				okButton_Action(event);
			else if (object == cancelButton)
				cancelButton_Action(event);
			else if (object == helpButton)
				helpButton_Action(event);
		}
	}
	
	void okButton_Action(java.awt.event.ActionEvent event) {
		// get the one selected cell
		Vector selected = m_table.getSelectedCells();
		// With single selection the first range holds the chosen row; only its start_row and
		// column 0 are read.
		if (selected.size() == 0) {
			m_selected = null;
		} else {
			JCCellRange range = (JCCellRange) selected.elementAt(0);
			m_selected = (BaseData) m_table.getUserdata(range.start_row, 0);
		}
		
		setVisible(false);		
	}

	void cancelButton_Action(java.awt.event.ActionEvent event) {
		setVisible(false);		
	}

	void helpButton_Action(java.awt.event.ActionEvent event) {
		VTHelp.getInstance().display(533L);
	}
}
