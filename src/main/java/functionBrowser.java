/*
 * An AWT dialog that lets the user pick one function name from the event database. The constructor
 * builds three filter rows (a library choice and name and file pattern boxes), a one-column table
 * and OK, Cancel and Help buttons, then fills the library list and the table. Changing the
 * library, or firing an action in either pattern box, reruns updateTable, which queries SymbolFind
 * with the three current filters and rewrites the rows. OK turns the first selected row into a
 * BaseData that getSelectedObject returns, and passes the chosen library to the caller panel when
 * there is one. Cancel and closing the window only hide the dialog.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Value;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.util.Vector;

import jclass.table.JCCellRange;

import symantec.itools.awt.BorderPanel;

public class functionBrowser extends Dialog {

    /**
     * Holds the rows written by updateTable; okButton_Action reads its selection.
     */
    private ResizeableJCTable   m_table;
    private Choice              libChooser;
    private VTComboBox          nameFilter;
    private VTComboBox          fileFilter;
    /**
     * Null until OK is pressed with a row selected, and reset to null when OK is pressed with
     * nothing selected.
     */
    private BaseData            m_selected; 
    /**
     * May be null, since the two shorter constructors pass null; it is read only in
     * okButton_Action.
     */
    private TemplateArgPanelProgRef caller; 
    
    protected EventDB       m_edb;

/**
 * Set by addNotify so that the inset shift is applied only once, even if addNotify runs again.
 */
boolean fComponentsAdjusted = false;

BorderPanel borderPanel1;
Panel buttonPanel;
Panel choicePanel1, choicePanel2, choicePanel3;
Button okButton;
Button cancelButton;
Button helpButton;

public functionBrowser(Frame parent, boolean modal, TemplateArgPanelProgRef caller) {
	super(parent, modal);
	this.caller = caller;
	GridBagLayout layout = new GridBagLayout();
	setLayout(layout);
	setVisible(false);
	// Pads the 479 by 426 content area with the dialog's insets.
	setSize(insets().left + insets().right + 479, insets().top + insets().bottom + 426);
	borderPanel1 = new BorderPanel();
	try {
		borderPanel1.setBevelStyle(0);
	}
	catch (java.beans.PropertyVetoException e) {}
	borderPanel1.setLayout(new BorderLayout(0, 0));
	// The GridBagLayout set above places the added components when the dialog is laid out, so
	// these fixed bounds apply only until then.
	borderPanel1.setBounds(insets().left, insets().top + 112, 479, 270);
	buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 5));
	buttonPanel.setBounds(insets().left, insets().top + 393, 479, 33);
	choicePanel1 = new Panel();
	choicePanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 5));
	choicePanel2 = new Panel();
	choicePanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 5));
	choicePanel3 = new Panel();
	choicePanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 5));
	Panel topPanel = new Panel();
	topPanel.setBounds(insets().left, insets().top, 479, 99);
	GridBagConstraints gbc;
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	// Each row spans the full width, and gridy 1 to 5 stacks filters, table and buttons top to
	// bottom.
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.WEST;
	layout.setConstraints(choicePanel1, gbc);
	add(choicePanel1);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.WEST;
	layout.setConstraints(choicePanel2, gbc);
	add(choicePanel2);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.WEST;
	layout.setConstraints(choicePanel3, gbc);
	add(choicePanel3);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 4;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	layout.setConstraints(borderPanel1, gbc);
	add(borderPanel1);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 5;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	layout.setConstraints(buttonPanel, gbc);
	add(buttonPanel);
	   

       libChooser = new Choice();
       String[] libs;
       try { libs = ProgramModel.getInstance().getEventDB().SymbolFind(25, "*", "*", "*"); }
       catch (BadValueException e) {
            // If the library lookup fails the user is told, and the dialog is built with no libraries.
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(Message.ERROR), e, -1L);
            libs = new String[0];
       }
       // Thread and runtime support libraries are not offered for selection
       for (int i = 0; i < libs.length; i++) {
           // The two nested ifs act as one condition: a name is added only if it matches none of
           // the four excluded libraries.
           if (!libs[i].equals("libpthread.so") && !libs[i].equals("libpthreaddebug.so"))
           if (!libs[i].equals("libmach.so") && !libs[i].equals("libpthreadevent_vt.so"))
            libChooser.add(libs[i]);
       }
    
        choicePanel1.add(new Label("Library to search in                    "));
        choicePanel1.add(libChooser);

       // Starts at "*", the same pattern the library query above passes for each argument.
       nameFilter = new VTComboBox("*", 20);
       choicePanel2.add(new Label("Show functions that match        "));
       choicePanel2.add(nameFilter);
  
        
       fileFilter = new VTComboBox("*", 20);
       choicePanel3.add(new Label("In files that match                     "));
       choicePanel3.add(fileFilter);

       okButton = new Button();
       okButton.setLabel("OK");
       okButton.setSize(65, 23);
       buttonPanel.add(okButton);
       cancelButton = new Button();
       cancelButton.setLabel("Cancel");
       cancelButton.setSize(65, 23);
       buttonPanel.add(cancelButton);
       helpButton = new Button();
       helpButton.setLabel("Help");
       helpButton.setSize(65, 23);
       buttonPanel.add(helpButton);

	// Listeners are attached only after every component exists, because SymAction and SymItem
	// compare event sources against these fields.
	SymWindow aSymWindow = new SymWindow(this);
	this.addWindowListener(aSymWindow);
	SymAction lSymAction = new SymAction();
	SymItem lSymItem = new SymItem();
	okButton.addActionListener(lSymAction);
	cancelButton.addActionListener(lSymAction);
	helpButton.addActionListener(lSymAction);
	libChooser.addItemListener(lSymItem);
	nameFilter.addActionListener(lSymAction);
	fileFilter.addActionListener(lSymAction);
        
    setTitle("Function Select Browser");
    
    // updateTable reads m_edb, so it must be set before the first fill below.
    m_edb = ProgramModel.getInstance().getEventDB();
    m_selected = null;
    m_table = new ResizeableJCTable();
    setupTable();
    borderPanel1.add("Center", m_table);
    // If the library list ended up empty, getSelectedItem returns null, and that null is what
    // SymbolFind receives.
    updateTable();
    
}
/**
 * Replaces the fixed title set by the main constructor.
 */
public functionBrowser(Frame parent, String title, boolean modal) {
    this(parent, modal, null);
    setTitle(title);
}

public functionBrowser(Frame parent, boolean modal) {
    this(parent, modal, null);
}

public BaseData getSelectedObject() { return m_selected; }

private void setupTable() {
    /************ Create the table ********/
    m_table.setNumRows(0);
    m_table.setLayout(null);
    
    /* Create the column headings */
    Vector labels = new Vector();
    labels.addElement("Name");
    // The table has a single column holding the function name, and okButton_Action reads column 0.
    m_table.setNumColumns(1);
    m_table.setColumnLabels(labels);
    
    m_table.setBackground(-998,-998,ColorDatabase.getInstance().getTableBackground());
    m_table.setBackground(-1,-998,ColorDatabase.getInstance().getTableLabel());
    m_table.setForeground(-998,-998,ColorDatabase.getInstance().getTableForeground());
    m_table.setSelectedForeground(ColorDatabase.getInstance().getTableForeground());
    m_table.setSelectedBackground(ColorDatabase.getInstance().getTableHighLight());
    m_table.setFont(-1, -998, new Font("TimesRoman",Font.BOLD,14));
    m_table.setBorderSides(-998,-998,8);
    m_table.setHorizSBDisplay(2);
    m_table.setVertSBDisplay(0);
    m_table.setEditable(-998, -998,false);
    m_table.setAllowCellResize(2);
    
    m_table.setPixelWidth(0,100);
    m_table.setPixelWidth(1,40);
    m_table.setPixelWidth(2,100);

    m_table.setSelectionPolicy(1);
}

private void updateTable() {
    // Old rows are cleared first, so after a failed query the table is left empty and the error is
    // reported instead.
    m_table.clearCells();

    m_table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Repainting stays off during the bulk fill; the catch does not rethrow, so repainting and the
    // cursor are restored after both success and failure.
    m_table.setRepaint(false);
    try {
        String[] names  = m_edb.SymbolFind(6, nameFilter.getText(), libChooser.getSelectedItem(), fileFilter.getText());
        m_table.setNumRows(names.length);
        for (int i = 0; i < names.length; i++)
            m_table.setCell(i, 0, names[i]);
    }
    catch (BadValueException e) {
        MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(Message.ERROR), e, -1L);
    }
    m_table.setRepaint(true);
    m_table.setCursor(Cursor.getDefaultCursor());
}


/**
 * The size is read before super.addNotify creates the peer, because the insets are only known
 * after that. The dialog then grows by the insets, and each child moves by them. For example, with
 * a left inset of 4 and a top inset of 23, a child at (0, 112) moves to (4, 135).
 */
public void addNotify() {
	// Record the size of the window prior to calling parents addNotify.
	Dimension d = getSize();

	super.addNotify();

	if (fComponentsAdjusted)
		return;

	// Adjust components according to the insets
	setSize(insets().left + insets().right + d.width, insets().top + insets().bottom + d.height);
	Component components[] = getComponents();
	for (int i = 0; i < components.length; i++)
		{
		Point p = components[i].getLocation();
		p.translate(insets().left, insets().top);
		components[i].setLocation(p);
		}
	fComponentsAdjusted = true;
}


/**
 * Positions the dialog automatically before showing it.
 */
public synchronized void show() {
    // Positions the dialog first so that it appears in its final place.
    FrameView.autoPosition(this);
    super.show();
}

/**
 * Closing the window behaves exactly like Cancel and leaves m_selected unchanged.
 */
void Dialog1_WindowClosing(java.awt.event.WindowEvent event) {
	cancelButton_Action(null);
}

void okButton_Action(java.awt.event.ActionEvent event) {
    // The vector holds JCCellRange entries; only the first range's start row is used, so with
    // several rows selected the topmost range wins.
    Vector selections = m_table.getSelectedCells();
    
    if (selections.size() == 0) 
        m_selected = null;
    else {
        JCCellRange range = (JCCellRange)selections.elementAt(0);
        String name = (String)m_table.getCell(range.start_row, 0);
        // A new BaseData is built on each OK, with only its name set.
        m_selected = new BaseData();
        m_selected.setName(name);
        
        if (caller != null) {
        	// The library is sent to the caller only when a row was chosen; with no selection the
        	// caller panel is not touched.
        	caller.libPanel.setValue(new Value( libChooser.getSelectedItem()));
        }
        
        
    }
    
    // Hiding ends a modal show call, after which the opener can read getSelectedObject.
    setVisible(false);

}


void cancelButton_Action(java.awt.event.ActionEvent event) {
    setVisible(false);
}


void helpButton_Action(java.awt.event.ActionEvent event) {
    VTHelp.getInstance().display(80L);
}

/**
 * Any library change rebuilds the table with the new library as a filter.
 */
void libChooser_Action(java.awt.event.ItemEvent event) {
    updateTable();
}

void filter_Action(java.awt.event.ActionEvent event) {
    updateTable();
}


/**
 * A static class, so it keeps its own reference to the dialog and forwards closing events only
 * from that dialog.
 */
static class SymWindow extends java.awt.event.WindowAdapter {
	private functionBrowser target;

	public void windowClosing(java.awt.event.WindowEvent event) {
		Object object = event.getSource();
		if (object == target)
			target.Dialog1_WindowClosing(event);
	}
	SymWindow(functionBrowser browser) {
		target = browser;
	}
}
/**
 * An inner class that reaches the dialog's fields directly and dispatches by source identity; both
 * pattern boxes lead to the same table refresh.
 */
class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
		Object object = event.getSource();
		if (object == okButton)
			okButton_Action(event);
		else if (object == cancelButton)
			cancelButton_Action(event);
		else if (object == helpButton)
			helpButton_Action(event);
		else if (object == nameFilter)
			filter_Action(event);
		else if (object == fileFilter)
			filter_Action(event);
	}
}
/**
 * Only libChooser is registered with this listener, and each change in its selection refreshes the
 * table.
 */
class SymItem implements java.awt.event.ItemListener {
	public void itemStateChanged(java.awt.event.ItemEvent event) {
		Object object = event.getSource();
		if (object == libChooser)
			libChooser_Action(event);
	}
}
}
