/*
 * Shows one traced object in a frame with three tabs: a relations table, a statistics graph and a
 * grid of the object's attributes. The constructor builds the components, picks a type code and
 * title prefix from the concrete subclass, fills the four fixed rows of the relations table
 * through getStartAndLastEvents, and then calls updateNow. updateNow refreshes the name, the
 * attribute labels, the relation rows after the fixed rows and the last-event row, then passes the
 * update to the graph. m_indexRel is kept parallel to the table rows so a click on a row can be
 * mapped back to its Relationship. newObject swaps the watched object under the restart lock and
 * rebuilds the same state.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.Vector;

import jclass.bwt.JCLabel;
import jclass.bwt.JCTabManager;
import jclass.table.JCCellPosition;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCTable;
import jclass.util.JCString;
import jclass.util.JCUtilConverter;

import symantec.itools.awt.BorderPanel;
import symantec.itools.awt.ScrollingPanel;

/**
 * Acts as a view registered with ViewHandler and as the select listener of its own relations
 * table; the concrete subclass is told apart by the instanceof checks in the constructor.
 */
public class AttributeWindow extends FrameView 
  implements ViewInterface, JCSelectListener {
    
  /**
   * Replaced by newObject when the watched object restarts; every update reads it again, so no
   * other field holds a copy of its data.
   */
  BaseData m_object;    // Object this window shows.
  /**
   * Set in the constructor from the subclass and handed to StatisticsGraph; it stays 0 when no
   * subclass check matches.
   */
  int m_type;           // Type of objects shown by this viewr.

  /**
   * Has three columns: the object name, a time and an event name, with user data on the cells so
   * clicks can find the object or event behind them.
   */
  protected ResizeableJCTable m_relTable;


  /**
   * Opens on a right click in the object column when the row has a Relationship.
   */
  protected ObjectPopup       m_relationsPopup;
  /**
   * Created on the first mouse press on the name label and reused after that.
   */
  protected ObjectPopup       m_objectPopup;
  /**
   * Serves right clicks in the event column and is also called directly for left clicks in the
   * time and event columns.
   */
  protected EventPopup        m_eventPopup;

  /**
   * Grows and shrinks together with the table rows; see the note above
   * getObject(ResizeableJCTable, int, int).
   */
  Vector  m_indexRel;	         // Row index for results window.
  /**
   * m_relRows holds the row count last applied to the table, so updateRelations resizes only when
   * the count changes; m_relStartRow is 4 once the fixed rows are built.
   */
  int     m_relRows,             // max # of rows currently displayed in results table
          m_relStartRow;             // first row to fill in.


  ColorDatabase m_cdb;          
  Font          m_boldFont;        // bold font.
  VTDatabase    m_vtdb;
  EventDB       m_edb;
  /**
   * Lives on the statistics tab; it gets every updateNow call and every newObject call passed
   * through.
   */
  private StatisticsGraph m_statGraph;
  /**
   * False while the window is on ViewHandler's unpinned list; pinnedButton_actionPerformed toggles
   * both together.
   */
  private boolean         m_pinned;
  /**
   * Holds plain attribute names without the trailing colon, at the same index as their value label
   * in m_attributes.
   */
  Vector      m_labels;
  Vector      m_attributes;
  /**
   * Always equal to the size of m_labels and m_attributes, because addAttribute is the only place
   * that grows all three.
   */
  int         m_numAttributes;  

  /**
   * Stays null when no subclass check matches, and string concatenation then makes the title start
   * with "null".
   */
  String m_titlePrefix;

  int m_used[];

  /**
   * Bold heading texts, each built once in the constructor and reused every time a heading row is
   * written.
   */
  JCString      m_owner, m_ownerTime, 
                m_waiter, m_waitTime, 
                m_ownedBy, m_ownedByTime,
                m_waitingOn, m_waitingOnTime,
                m_reader, m_readerTime, 
                m_initBy, m_lastActivity, 
                m_eventTime;


/********************************************************************************
                                Components
 ********************************************************************************/
  Panel               topPanel;
  Panel               namePanel;
  Label               nameLabel;
  JCLabel             m_objectName;
  Label               m_objectNameType;
  Panel               buttonPanel;
  VTImageButton       pinnedButton;
  Panel               mainPanel;
  JCTabManager        tabPanel1;
  Panel                 relTabPanel;
  BorderPanel             relPanel;
  BorderPanel         statTabPanel;
  Panel                   statPanel;
  Panel               detailTabPanel;
  ScrollingPanel      scrollPanel;
  Label               nameLabel2;
  JCLabel             m_objectName2;
  Panel               bottomPanel;
  Button              dismissButton;
  Button              helpButton;
	

/********************************************************************************
                                Constructors
 ********************************************************************************/

  public AttributeWindow(BaseData object)
  {
    // The generated block below builds the component tree; after it the data services are fetched,
    // the table and headings are set up, and the first full update runs.
    super();
    //{{INIT_CONTROLS
    setLayout(new GridBagLayout());
    setVisible(false);
    // The fixed size adds the frame insets so the inner area stays at the designed size whatever
    // the window border.
    setSize(insets().left + insets().right + 421, insets().top + insets().bottom + 357);
    topPanel = new Panel();
    {
      GridBagLayout gbl;
      gbl = new GridBagLayout();
      topPanel.setLayout(gbl);
      topPanel.setBounds(insets().left + 10,insets().top,411,42);
      GridBagConstraints gbc;
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.BOTH;
      // Gives the top panel a 10 pixel left margin inside the frame's grid.
      gbc.insets = new Insets(0,10,0,0);
      ((GridBagLayout)getLayout()).setConstraints(topPanel,gbc);
      add(topPanel);
      namePanel = new Panel();
      {
        GridBagLayout gbl_=new GridBagLayout();
        namePanel.setLayout(gbl_);
        namePanel.setBounds(5,8,380,34);
        GridBagConstraints gbc_;
        gbc_=new GridBagConstraints();
        gbc_.gridx=0;
        gbc_.gridy=0;
        // The name panel takes the spare width and height of the top panel; the button panel next
        // to it keeps only its own width.
        gbc_.weightx=1.0;
        gbc_.weighty=1.0;
        gbc_.anchor=GridBagConstraints.WEST;
        gbc_.fill=GridBagConstraints.HORIZONTAL;
        gbc_.insets=new Insets(8,5,0,0);
        ((GridBagLayout)topPanel.getLayout()).setConstraints(namePanel,gbc_);
        topPanel.add(namePanel);
        nameLabel = new Label("Object:");
        nameLabel.setBounds(5,8,50,23);
        gbc_=new GridBagConstraints();
        gbc_.gridx=0;gbc_.gridy=0;gbc_.fill=GridBagConstraints.NONE;
        gbc_.insets=new Insets(5,5,0,0);
        ((GridBagLayout)namePanel.getLayout()).setConstraints(nameLabel,gbc_);
        namePanel.add(nameLabel);
        m_objectName = new JCLabel();
        m_objectName.setAlignment(3);
        // Placeholder text; updateNameAndState replaces it with the object's best name on every
        // update.
        m_objectName.setLabel("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        m_objectName.setInsets(new Insets(2,5,2,5));
        m_objectName.setBounds(60,5,203,24);
        gbc_=new GridBagConstraints();
        gbc_.gridx=1;
        gbc_.gridy=0;
        // The name and its type label have equal weights, so they split any spare width evenly.
        gbc_.weightx=50.0;
        gbc_.weighty=50.0;
        gbc_.anchor=GridBagConstraints.WEST;
        gbc_.fill=GridBagConstraints.HORIZONTAL;
        gbc_.insets=new Insets(5,5,5,0);
        ((GridBagLayout)namePanel.getLayout()).setConstraints(m_objectName,gbc_);
        namePanel.add(m_objectName);
        m_objectNameType = new Label("");
        m_objectNameType.setBounds(268,5,107,23);
        gbc_=new GridBagConstraints();
        gbc_.gridx=2;
        gbc_.gridy=0;
        gbc_.weightx=50.0;
        gbc_.weighty=50.0;
        gbc_.anchor=GridBagConstraints.WEST;
        gbc_.fill=GridBagConstraints.HORIZONTAL;
        gbc_.insets=new Insets(5,5,5,5);
        ((GridBagLayout)namePanel.getLayout()).setConstraints(m_objectNameType,gbc_);
        namePanel.add(m_objectNameType);
      }
      buttonPanel = new Panel();
      {
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
        buttonPanel.setBounds(390,5,16,32);
        GridBagConstraints gbc_; 
	gbc_ = new GridBagConstraints();
	gbc_.gridx = 1;
	gbc_.gridy = 0;
	// Spans two grid rows so the pin button stays level with the name panel.
	gbc_.gridheight = 2;
	gbc_.weighty = 1.0;
	gbc_.anchor = GridBagConstraints.EAST;
        gbc_.fill = GridBagConstraints.BOTH;
	gbc_.insets = new Insets(5,5,5,5);
	((GridBagLayout)topPanel.getLayout()).setConstraints(buttonPanel,gbc_);
	topPanel.add(buttonPanel);
	pinnedButton = new VTImageButton();
	// A vetoed property change is ignored, so the button keeps its default behaviour.
	try { pinnedButton.setNotifyWhilePressed(true); }catch(PropertyVetoException e){}
	pinnedButton.setBounds(5,5,6,6);
	buttonPanel.add(pinnedButton);
      }
    }
    mainPanel = new Panel();
    {
      mainPanel.setLayout(new BorderLayout(0,0));
      mainPanel.setBounds(insets().left,insets().top + 42,421,282);
      GridBagConstraints gbc; 
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 1.0;
      // The top and bottom rows have no vertical weight, so this row takes all extra height when
      // the frame is resized.
      gbc.weighty = 90.0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0,0,0,0);
      ((GridBagLayout)getLayout()).setConstraints(mainPanel,gbc);
      add(mainPanel);
      tabPanel1 = new JCTabManager();
      tabPanel1.setInsets(new Insets(0,0,0,0));
      tabPanel1.setBounds(0,0,421,282);
      // The tab manager fills the main panel.
      mainPanel.add("Center",tabPanel1);
      relTabPanel = new Panel();
      {
          GridBagLayout gbl;
          gbl = new GridBagLayout();
          relTabPanel.setLayout(gbl);
          relTabPanel.setVisible(false);
          relTabPanel.setBounds(1,1,419,267);
          // Tabs are added in the same order as the labels set later: relations, statistics,
          // details.
          tabPanel1.add(relTabPanel);
          relPanel = new BorderPanel();
          {
              try{relPanel.setBevelStyle(0);}catch(PropertyVetoException e){}
              try{relPanel.setPaddingRight(0);}catch(PropertyVetoException e){}
              try{relPanel.setPaddingLeft(0);}catch(PropertyVetoException e){}
              relPanel.setLayout(new BorderLayout(0,0));
              relPanel.setBounds(0,0,419,267);
              GridBagConstraints gbc_; 
              gbc_ = new GridBagConstraints();
              gbc_.gridx = 0;
              gbc_.gridy = 1;
              // The relation panel sits in grid row 1 across four columns and takes all the space
              // of its tab.
              gbc_.gridwidth = 4;
              gbc_.weightx = 100.0;
              gbc_.weighty = 100.0;
              gbc_.fill = GridBagConstraints.BOTH;
              gbc_.insets = new Insets(0,0,0,0);
              ((GridBagLayout)relTabPanel.getLayout()).setConstraints(relPanel,gbc_);
              relTabPanel.add(relPanel);
          }
      }
      statTabPanel = new BorderPanel();
      {
          try{statTabPanel.setBevelStyle(0);}catch(PropertyVetoException e){}
          try{statTabPanel.setIPadBottom(6);}catch(PropertyVetoException e){}
          try{statTabPanel.setIPadSides(3);}catch(PropertyVetoException e){}
          try{statTabPanel.setIPadTop(1);}catch(PropertyVetoException e){}
          GridBagLayout gbl;
          gbl = new GridBagLayout();
          statTabPanel.setLayout(gbl);
          statTabPanel.setVisible(false);
          statTabPanel.setBounds(1,1,419,267);
          tabPanel1.add(statTabPanel);
          statPanel = new Panel();
          {
              statPanel.setLayout(new BorderLayout(0,0));
              statPanel.setBounds(0,0,400,243);
              GridBagConstraints gbc_; 
              gbc_ = new GridBagConstraints();
              gbc_.gridx = 0;
              gbc_.gridy = 1;
              gbc_.gridwidth = 3;
              gbc_.weightx = 100.0;
              gbc_.weighty = 100.0;
              gbc_.fill = GridBagConstraints.BOTH;
              gbc_.insets = new Insets(0,0,0,0);
              ((GridBagLayout)statTabPanel.getLayout()).setConstraints(statPanel,gbc_);
              statTabPanel.add(statPanel);
          }
      }
        scrollPanel = new ScrollingPanel();
        detailTabPanel = new Panel();
        
        {
          GridBagLayout gbl;
          gbl = new GridBagLayout();
          detailTabPanel.setLayout(gbl);
          detailTabPanel.setBounds(1,1,419,254);
	  // The attribute grid sits inside a scrolling panel, so a long attribute list can scroll
	  // instead of being clipped.
	  scrollPanel.add(detailTabPanel);
	  tabPanel1.add(scrollPanel);
          nameLabel2 = new Label("Name:");
          nameLabel2.setBounds(113,79,50,23);
          GridBagConstraints gbc_; 
          gbc_ = new GridBagConstraints();
          gbc_.gridx = 0;
          gbc_.gridy = 0;
          gbc_.anchor = GridBagConstraints.EAST;
          gbc_.fill = GridBagConstraints.NONE;
          gbc_.insets = new Insets(0,0,0,0);
          ((GridBagLayout)detailTabPanel.getLayout()).setConstraints(nameLabel2,gbc_);	
          detailTabPanel.add(nameLabel2);
	
          m_objectName2 = new JCLabel();
          // Blank placeholder, replaced by the best name in updateNameAndState.
          m_objectName2.setLabel("                                                  ");
          m_objectName2.setInsets(new Insets(2,5,2,5));
          m_objectName2.setBounds(163,79,160,24);
          gbc_=new GridBagConstraints();
          gbc_.gridx=1;
          gbc_.gridy=0;
          gbc_.anchor=GridBagConstraints.WEST;
          gbc_.fill=GridBagConstraints.NONE;
          gbc_.insets=new Insets(0,0,0,10);
          ((GridBagLayout)detailTabPanel.getLayout()).setConstraints(m_objectName2,gbc_);
          detailTabPanel.add(m_objectName2);
        }
      }
    bottomPanel = new Panel();
    {
      bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER,30,5));
      bottomPanel.setBounds(insets().left + 115,insets().top + 324,191,33);
      GridBagConstraints gbc; 
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0,0,0,0);
      ((GridBagLayout)getLayout()).setConstraints(bottomPanel,gbc);
      add(bottomPanel);
      dismissButton = new Button();
      dismissButton.setLabel("Dismiss");
      dismissButton.setBounds(30,5,61,23);
      bottomPanel.add(dismissButton);
      helpButton = new Button();
      helpButton.setLabel("Help");
      helpButton.setBounds(121,5,40,23);
      bottomPanel.add(helpButton);
    }
    //}}
	
    	
    //{{REGISTER_LISTENERS
    setTitle("A Simple Frame");
    // The window and mouse adapters take this window as their target, while the action adapter is
    // an inner class that reaches the window directly.
    SymWindow aSymWindow = new SymWindow(this);
    addWindowListener(aSymWindow);
    SymAction lSymAction = new SymAction();
    pinnedButton.addActionListener(lSymAction);
    dismissButton.addActionListener(lSymAction);
    helpButton.addActionListener(lSymAction);
    SymMouse aSymMouse = new SymMouse(this);
    m_objectName.addMouseListener(aSymMouse);
    //}}

    m_object = object;

    // Shared singleton services fetched once; m_edb supplies event data for the relation rows.
    m_cdb = ColorDatabase.getInstance();
    m_vtdb = VTDatabase.getInstance();
    m_boldFont = m_cdb.getDefFontBold();
    m_edb = ProgramModel.getInstance().getEventDB();

    setBackground(ColorDatabase.getInstance().getBackground());
    setForeground(ColorDatabase.getInstance().getForeground());

    // Set all labels to bold.
    nameLabel.setFont(Util.getBoldFont());
    nameLabel2.setFont(Util.getBoldFont());
    // Util only receives a component here if none has been set yet, and this happens before
    // Util.getImage is called for the pin image.
    if (Util.m_mediaTrackerComponent == null) {
        Util.m_mediaTrackerComponent = pinnedButton;
    }
    pinnedButton.setImage(Util.getImage(Util.UNPINNED));    // pin released

    // Subclass order matters only if one subclass extends another; the first match sets both the
    // type code and the title prefix.
    if (this instanceof ThreadAttributeWindow) {
        m_type = 20;
        m_titlePrefix = "Thread: ";
    }
    else if (this instanceof MutexAttributeWindow) {
        m_type = 18;
        m_titlePrefix = "Mutex: ";
    }
    else if (this instanceof KeyAttributeWindow) {
        m_type = 21;
        m_titlePrefix = "Key: ";
    }
    else if (this instanceof RWLockAttributeWindow) {
        m_type = 22;
        m_titlePrefix = "R/W Lock: ";
    }
    else if (this instanceof CVAttributeWindow) {
        m_type = 19;
        m_titlePrefix = "CV: ";
    }
    // The title is the prefix followed by the object's name; newObject rewrites it the same way.
    setTitle(m_titlePrefix + m_object.name());


    // The comma-separated string is split into the three tab labels, matching the order in which
    // the tab panels were added.
    tabPanel1.setTabLabels(JCUtilConverter.toStringList
              (new String("Relations,Statistics,Details")));
    tabPanel1.setCurrentTab(0, true);

    // Dialog Init and make all the objects.
    m_relTable = new ResizeableJCTable();
    m_relTable.setLayout(null);
    m_relTable.setBounds(0,0,300,200);
    relPanel.add("Center", m_relTable);
    m_relTable.setNumColumns(3);
    // The starting row count only sizes the new table; getStartAndLastEvents and updateRelations
    // set the real count.
    m_relTable.setNumRows(5);

    // Popups.
    m_relationsPopup = new ObjectPopup(m_relTable, true, true, true);
    // Both popups are bound to the relations table; selectBegin decides which one opens from the
    // clicked column.
    m_eventPopup = new EventPopup(m_relTable, null, false, true);

    m_relTable.setEditable(-998, -998, false);              
    m_relTable.setTraversable(-998, -998, false);        
    m_relTable.setAllowCellResize(2);
    m_relTable.setFont(-1, -998, m_cdb.getDefFont());
    m_relTable.setHorizSBDisplay(2);
    m_relTable.setVertSBDisplay(0);

    // Colors come from the shared ColorDatabase so all tables share one scheme.
    setTableColors(m_relTable);

    // The graph must exist before the first updateNow below, which forwards to it.
    m_statGraph = new StatisticsGraph(m_type, m_object);
    statPanel.add("Center", m_statGraph);


    m_numAttributes = 0;     // Number of attributes in Vector
    // Prepares the attribute vectors before updateNow's updateAttributes adds rows to them.
    createAttributes();

    // Set the column widths.
    Dimension tSize = m_relTable.getSize();
    // With a width of 300, column 0 gets 150, column 1 gets 75 and column 2 the remaining 75; any
    // rounding loss, as with 301 giving 150, 75 and 76, goes to the last column.
    int c0 = (int)(tSize.width * 0.5);        // Column 0
    int c1 = (int)(tSize.width * 0.25);        // Column 1

    m_relTable.setPixelWidth(0, c0);
    m_relTable.setPixelWidth(1, c1);
    m_relTable.setPixelWidth(2, tSize.width - (c0 + c1));
    m_relTable.setEditable(-998, -998, false);
    // Clicks reach selectBegin through this listener.
    m_relTable.setSelectionPolicy(1);  
    m_relTable.addSelectListener(this);

    // The headings must be built before getStartAndLastEvents below, which writes m_initBy,
    // m_eventTime and m_lastActivity into rows 0 and 2.
    m_owner = new JCString("");
    m_owner.add(m_boldFont);          // bold font 
    m_owner.add("Owner");
    m_ownerTime = new JCString("");
    m_ownerTime.add(m_boldFont);          // bold font 
    m_ownerTime.add("Time Owned");

    m_waiter = new JCString("");
    m_waiter.add(m_boldFont);          // bold font 
    m_waiter.add("Waiter");
    m_waitTime = new JCString("");
    m_waitTime.add(m_boldFont);          // bold font 
    m_waitTime.add("Time Waiting");

    m_waitingOn = new JCString("");
    m_waitingOn.add(m_boldFont);          // bold font 
    m_waitingOn.add("Waiting On");
    m_waitingOnTime = new JCString("");
    m_waitingOnTime.add(m_boldFont);          // bold font 
    m_waitingOnTime.add("Time Waiting");



    m_ownedBy = new JCString("");
    m_ownedBy.add(m_boldFont);          // bold font 
    m_ownedBy.add("Owns");

    m_ownedByTime = new JCString("");
    m_ownedByTime.add(m_boldFont);          // bold font 
    m_ownedByTime.add("Time Owned");


    m_reader = new JCString("");
    m_reader.add(m_boldFont);          // bold font 
    m_reader.add("Reader");
    m_readerTime = new JCString("");
    m_readerTime.add(m_boldFont);          // bold font 
    m_readerTime.add("Time Owned");

    m_initBy = new JCString("");
    m_initBy.add(m_boldFont);          // bold font 
    m_initBy.add("Intialized By");

    m_lastActivity = new JCString("");
    m_lastActivity.add(m_boldFont);          // bold font 
    m_lastActivity.add("Last Activity");

    m_eventTime = new JCString("");
    m_eventTime.add(m_boldFont);          // bold font 
    m_eventTime.add("Time");

    // Starts with 20 slots; updateAttributes enlarges it when an object reports more attributes.
    m_used = new int[20];

    m_pinned = false;             // not pinned right now.
    // New windows start unpinned, matching the unpinned image set on the button above.
    ViewHandler.getInstance().addUnpinned(this);

    // Build the two top levels of the relations windows.
    m_indexRel = new Vector(5,1);
    // Needs m_indexRel, created just above, because it removes and adds the entries for the fixed
    // rows.
    getStartAndLastEvents();

    ViewHandler.getInstance().register(this);

    // The first full fill of every tab; the arguments carry no event.
    updateNow(0,null,0);

  }


  /** Called when the object we are watching has restarted.
   */
  public void newObject(BaseData o) {
    // The restart lock is held while the object, title, relations and attributes are swapped so
    // they are not read half-updated; it is released even when an exception ends the swap.
    ProgramModel.getInstance().obtainRestartLock();
    try {
      // The fixed rows are rebuilt before updateNow so the relation rows start again at
      // m_relStartRow for the new object.
      m_object = o;

      setTitle(m_titlePrefix + m_object.name());
      getStartAndLastEvents();
      // Earlier attribute rows are kept; findAttribute matches the new object's attributes to them
      // by name.
      createAttributes();
      m_statGraph.newObject(o);
      updateNow(0, null, 0);
    } finally {
      ProgramModel.getInstance().releaseRestartLock();
    }
  }


  public void createAttributes()
  {
    // When getAttributes throws or returns null, nothing is created and the vectors keep their
    // earlier state.
    Attribute av[] = null;
    try {
      av = m_object.getAttributes();
    }catch(NoSuchObjectException e){
    }catch(OutOfScopeException e){
    }


    if (av != null) {
      if (m_attributes == null) {
        // Both vectors are created together and sized to the first attribute array seen.
        m_attributes = new Vector(av.length, 1);
        m_labels = new Vector(av.length, 1);
      }
      else {
        // Reset the size.
        m_attributes.ensureCapacity(av.length);
        m_labels.ensureCapacity(av.length);
      }
    }
  }

  /** findAttribute: 
 	* 
 	* Return the row number of the attribute with the given label.  If there is
 	*  no row for it the function returns -1.
 	*/
  int findAttribute(String lab)
  {
    // Linear search over the first m_numAttributes names; with duplicate names the first match
    // wins.
    for (int i=0; i < m_numAttributes; i++) {
      // m_labels holds names without the colon that the visible label shows, so the raw attribute
      // name matches.
      if (lab.compareTo(m_labels.elementAt(i).toString()) == 0) {
        return i;
      }
    }
    return -1;
  }

  /** addAttribute: 
 	* 
 	* Adds a new label/attribute to the Vectors. 
 	*/

  private int addAttribute(String name)
  {
    // The new row index equals the current vector size, so labels and value displayers share the
    // same grid row (below the name row) and the same position in m_labels and m_attributes.
    int retIndex = 0;


    int i = m_attributes.size();
    retIndex = i;

    // Add the label
    Label l = new Label(name + ":");
    // Each row gets a bold name label in column 0 and a value label in column 1.
    l.setFont(Util.getBoldFont());
    {
  	GridBagConstraints gbc;
  	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = i + 1;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0,0,0,0);
	((GridBagLayout)detailTabPanel.getLayout()).setConstraints(l,gbc);	
	detailTabPanel.add(l);
    }
    // The plain name is stored, not the label text, so findAttribute can compare it with attribute
    // names directly.
    m_labels.addElement(name);

    // Add the value displayer
    JCLabel a = new JCLabel();
    // Same alignment value as used for m_objectName in the constructor.
    a.setAlignment(3);
    {
      	GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = i + 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0,0,0,0);
        ((GridBagLayout)detailTabPanel.getLayout()).setConstraints(a,gbc);
        detailTabPanel.add(a);
    }
    m_attributes.addElement(a);

    // Keeps the counter equal to the vector sizes that findAttribute relies on.
    m_numAttributes++;
    m_attributes.ensureCapacity(m_numAttributes);

    return retIndex;
  }


  void AttributeWindow_WindowClosing(WindowEvent event)
  {
    // Closing the frame takes the same path as the Dismiss button.
    shutdown();
  }


  /** updateLastEvent: 
 	* 
 	* Fill row 3 of the relationship table with the last event on the object.
 	*/

  private void updateLastEvent()
  {
    // Reads the object's last event and writes its object or thread, its time and its name into
    // row 3, storing the object and event as cell user data for clicks.
    long eventNum = 0;
    try {
      eventNum =  m_edb.ObjectGetLastEvent(m_object);

      EventData eventData = m_edb.EventGetData(eventNum);

      m_relTable.setCell(3, 2, eventData.m_eventName);
      m_relTable.setForeground(3, 2, ColorDatabase.getInstance().getDefObjectColor(0));

      m_relTable.setCell(3, 1, Util.formatTime(eventData.m_time, 1));
      m_relTable.setForeground(3, 1, ColorDatabase.getInstance().getDefObjectColor(0));
      BaseData o;
      // A nonzero object id means the event names an object, looked up by id and type; otherwise
      // the row shows the thread that raised the event.
      if (eventData.m_object != 0) {
        o = m_vtdb.getObject(eventData.m_object, 
                                eventData.m_objectType);
      }
      else {
        // Get the thread.
        o = m_vtdb.getThread(eventData.m_thread, false);
      }
      // bestName supplies the text, and the object itself is kept as user data so a right click
      // can find it.
      m_relTable.setCell(3, 0, o.bestName());
      m_relTable.setUserdata(3, 0, o);
      m_relTable.setUserdata(3, 1, eventData);
      m_relTable.setUserdata(3, 2, eventData);

      // Built from the object shown in the row; its event number field is taken from the watched
      // object's creation event.
      Relationship rel = new Relationship ((byte)
              120, 
              o.m_type, 
              o.m_seqNum, 
              (long)0, 
              m_object.m_creationEventNum);

      // Overwrites slot 3 in place, so m_indexRel must already hold four entries;
      // getStartAndLastEvents adds them and updateRelations never trims below m_relStartRow.
      m_indexRel.setElementAt(rel, 3);

    } catch (VTException e) {
      // On failure only the object cell changes, and slot 3 of m_indexRel keeps whatever it held
      // before.
      m_relTable.setCell(3, 0, "...");
    }
  }

  /** getStartAndLastEvents: 
 	* 
 	* Initialize the fixed rows (0 to 3) of the relationship table: the
 	* initializing thread and the last activity on the object.
 	*/

  private void getStartAndLastEvents()
  {
    // Clears every row entry so the fixed rows are added again from index 0.
    m_indexRel.removeAllElements();
    // Zero never equals the row count updateRelations reaches, so its next pass always resizes the
    // table.
    m_relRows = 0;


    // Row 0 - level 0: "Initialized By" heading
    m_relTable.setCell(0, 0, m_initBy);
    m_relTable.setCell(0, 1, m_eventTime);
    m_indexRel.addElement(null);

    // Row 1 - level 1: Initialized by.
    try {
        // The creation event of the watched object supplies row 1.
        long initEvent = m_object.m_creationEventNum;
        EventData eventData = m_edb.EventGetData(initEvent);

        m_relTable.setCell(1, 2, eventData.m_eventName);
        m_relTable.setForeground(1, 2, ColorDatabase.getInstance().getDefObjectColor(0));

        m_relTable.setCell(1, 1, Util.formatTime(eventData.m_time, 1));
        m_relTable.setForeground(1, 1, ColorDatabase.getInstance().getDefObjectColor(0));

        // Row 1 always shows the thread of the creation event, never an object.
        BaseData o = m_vtdb.getThread(eventData.m_thread, false);

        m_relTable.setCell(1, 0, o.bestName());
        m_relTable.setUserdata(1, 0, o);
        m_relTable.setUserdata(1, 1, eventData);
        m_relTable.setUserdata(1, 2, eventData);


        Relationship rel = new Relationship ((byte)
                  120, 
                  o.m_type, 
                  o.m_seqNum, 
                  (long)0, 
                  m_object.m_creationEventNum);
        // Becomes entry 1, matching table row 1.
        m_indexRel.addElement(rel);

      } catch (VTException e) {
        // A null entry keeps the vector aligned with the rows even when the lookup fails.
        m_relTable.setCell(1, 0, "...");
        m_indexRel.addElement(null);
      }

      // Row 2 - level 0: "Last Activity"
      m_relTable.setCell(2, 0, m_lastActivity);
      m_relTable.setCell(2, 1, m_eventTime);
      // One placeholder for the heading in row 2 and one for row 3, which updateLastEvent then
      // replaces in place.
      m_indexRel.addElement(null);
      m_indexRel.addElement(null);

      // Row 3 - last level: Last Event. 
      updateLastEvent();

      // Set the variable strating points.
      m_relStartRow = 4;
      // Shrinks the table back to the four fixed rows, dropping relation rows from an earlier
      // pass.
      m_relTable.setNumRows(m_relStartRow);
      m_relTable.deleteRows(m_relStartRow, 1); // Delete the last row.




  }


  private void updateAttributes()
  {

 	// Fills the details tab with the object's current attribute values, adding a row for each name
 	// not seen before; a failed lookup leaves the existing rows untouched.
 	Attribute[] av = null;
    
 	try {
 	  av = m_object.getAttributes();
    }catch(NoSuchObjectException e){
    }catch(OutOfScopeException e){
    }

    if (av != null) {
      // Clear the used list.
      int i;
      // m_used starts with 20 slots and grows when an object reports more attributes.
      if (m_used.length < av.length) {
        m_used = new int[av.length];
      }
      // Zeroes only as many slots as there are attributes this time.
      for (i=0; i < av.length; i++) {
        m_used[i] = 0;
      }

      for (i=0; i < av.length; i++) {

        // A new name gets a new row at the end, so rows keep their order of first appearance.
        int aIndex = findAttribute(av[i].m_name);	// Find the row.
        if (aIndex == -1) {	
          // did not find it.
          aIndex = addAttribute(av[i].m_name);

        }
        JCLabel a;
        a = (JCLabel)m_attributes.elementAt(aIndex);
        // Commas become line breaks, so a value of "a,b" shows as two lines in its label.
        a.setText(av[i].m_string.replace(',','\n'));
        
        // Each label is only marked invalid here; the single validate call after the loop lays out
        // the whole window once.
        a.invalidate();

      }
    }

    validate();
  }

  /**
   * Unlike updateNow, this also rebuilds the fixed rows first.
   */
  public void refresh() {
  	getStartAndLastEvents();
  	updateNow(0,null,0);
  }

  /**
   * Only delegates to the frame's show, but under this window's lock.
   */
  public synchronized void show() {
    super.show();
  }


  /**
   * Adjusts component positions once, after the peer exists and the real insets are known.
   */
  public void addNotify()
  {
    // Record the size of the window
    Dimension d = getSize();

    // The size is read before the peer is created, so it is the designed size without insets.
    super.addNotify();

    // Later calls, such as when the window is shown again, must not shift the components a second
    // time.
    if (fComponentsAdjusted)
      return;

    // Adjust components according to the insets
    setSize(insets().left + insets().right + d.width, 
           insets().top + insets().bottom + d.height);
    Component components[] = getComponents();
    for (int i = 0 ; i < components.length ; i++)
    {
      // With insets of 4 on the left and 23 on top, a component at (0, 42) moves to (4, 65).
      Point p = components[i].getLocation();
      p.translate(insets().left, insets().top);
      components[i].setLocation(p);
    }
    fComponentsAdjusted = true;
  }
  
  /**
   * Declared after addNotify but set during construction, so it is false on the first addNotify.
   */
  boolean	fComponentsAdjusted = false;

  /**
   * Maps a click on the relations table to an action: a right click opens a popup, a left click in
   * column 0 opens the attribute window of the row's object, and a left click in column 2 or 1
   * jumps to the event's source or shows its details.
   */
  public void selectBegin(JCSelectEvent evt)
  {
    // Ignore events with state change 2.
    if (evt.getStateChange() == 2) {
      // Events with state change 2 end here, so the later checks for that value never see it.
      return;
    }

    // See which table fired the event
    Object src = evt.getSource();
    // The source is always m_relTable, since this window registers itself only on that table.
    JCTable table = (ResizeableJCTable) src;

    // Determine which cell was ( first ) selected
    Event event = evt.getEvent();

    // A click outside any cell gives no position and is ignored.
    JCCellPosition cell = table.eventToCell(event);
    if (cell == null) {
      return;
    }
    int row = cell.row;
    int col = cell.column;
    // Rows past the last table row carry no data.
    if (row >= table.getNumRows()) {
      return;
    }

    Debug.out.println("\nSelect cell begin row=" + row +
      " col=" + col);

    // Check for right click
    if (event.modifiers == Event.META_MASK && 
      evt.getStateChange() != 2) { //right click
        // A right click counts only when the modifiers are exactly META_MASK; the popup needs both
        // an object in the cell and a Relationship for the row.
        if (src == m_relTable && col == 0 && getObject(m_relTable, row, col) != null) {  // in the objects column
              // m_indexRel is indexed by table row, so heading rows give null and no popup opens.
              Relationship rel = (Relationship)m_indexRel.elementAt(row);
              if (rel != null) {
                m_relationsPopup.setRelationEvent(rel.m_eventNum);
                m_relationsPopup.show(m_relTable,event.x,
                                    event.y,
                                    getObject(m_relTable, row, col));   
                return;
              }
        } else {  // in the event column??
            // Reached for right clicks outside column 0, or in column 0 when the row has no
            // object; only column 2 with event data opens the event popup.
            EventData eventData = (EventData)m_relTable.getUserdata(row,col);
            if (src == m_relTable && col == 2 && eventData!= null){
              m_eventPopup.show(m_relTable,event.x, event.y,eventData );
            }
        }
      
      return;
    }

    // A left click on a heading row finds null in m_indexRel and returns without opening anything.
    if (col == 0 && table == m_relTable && event.modifiers != Event.META_MASK) {
      // Got the Object name
      try {
          // Guards rows the table shows but m_indexRel does not cover.
          if (row >= m_indexRel.size()) {
              return;
          }


       Relationship rel = (Relationship)m_indexRel.elementAt(row);
       if (rel == null) {
          return;
       }

       byte type = rel.m_type;
       // Looks the object up again from its id and type instead of using the cell's user data, so
       // a missing object ends in the catch below.
       BaseData o = m_vtdb.getObject(rel.m_seqNum, type);


        FrameView window;
        // An existing attribute window is reused, so each object gets at most one from this path.
        window = o.getAttributeWindow();
        if (window == null) {
          window = o.createAttributeWindow();
        }

        window.setVisible(true);

      } catch (NoSuchObjectException e) {
        return;
      } 
    }

    // Only rows whose event lookup succeeded carry event data in this column.
    if (col == 2 && table == m_relTable && event.modifiers != Event.META_MASK) {
      // Got the Event name.
      EventData eventData = (EventData)m_relTable.getUserdata(row,col);
	    if (eventData != null) {
          m_eventPopup.gotoSourceActionPerformed(eventData);              
	    }
    }

    // The time column carries the same EventData as the event column of its row.
    if (col == 1 && table == m_relTable && event.modifiers != Event.META_MASK) {
      // Got the Event time.
      EventData eventData = (EventData)m_relTable.getUserdata(row,col);
      if (eventData != null) {
          m_eventPopup.showDetailsActionPerformed(eventData);              
      }
    }
  }

  /*

  m_indexRel holds, for each row of the relation table, the Relationship shown in
  that row, or null for heading rows and rows without a known object.  Rows 0 to 3
  are fixed: row 1 is the thread that initialized the object and row 3 the object
  of the last event on it.

  */



  BaseData getObject(ResizeableJCTable table, int row, int col)
  {
    // Reads the user data of one cell; row-independent columns and rows without data give null.
    return (BaseData)table.getUserdata(row, col);

  }


  /**
   * Nothing happens when a selection ends; all handling is done in selectBegin.
   */
  public void selectEnd(JCSelectEvent evt)
  {

  }


   /**
    * Applies the shared color scheme to a table, with a separate background for the label row.
    */
   void setTableColors(ResizeableJCTable aTable) {
    // use default colors
    aTable.setBackground(-998, -998, ColorDatabase.getInstance().getTableBackground());
    aTable.setBackground(-998, -998, ColorDatabase.getInstance().getTableBackground());
    aTable.setBackground(-1, -998, ColorDatabase.getInstance().getTableLabel());
    aTable.setForeground(-998, -998, ColorDatabase.getInstance().getTableForeground());
    // Null selection colors together with the selection policy set in the constructor control how
    // a selected cell looks.
    aTable.setSelectedBackground(null);
    aTable.setSelectedForeground(null);
    aTable.setTrackCursor(false);
  }



  /**
 	* updateNow: 
 	* 
 	* This routine will upadate all the attributes of this object.  
 	*/
  public void updateNow(int mask, EventData event, int eventState) {
    // Called by the constructor, by refresh and by newObject; the order below keeps the name and
    // attributes ahead of the rows that depend on m_indexRel.
    Debug.out.println("TAW: updateNow 1");

    // The name labels and the name caption change with the kind of best name the object has.
    updateNameAndState();
  	updateAttributes();
  	updateRelations();
    // Runs after updateRelations, which keeps the four fixed entries of m_indexRel that this call
    // overwrites in slot 3.
    updateLastEvent();

    // The graph receives the mask and event unchanged.
    m_statGraph.updateNow(mask, event, eventState);
  }

  private void updateNameAndState() {
  	// The caption shows "Name:", "Object:" or "Variable:" depending on how the best name was
  	// found; any other kind leaves the caption as it was.
  	int type = m_object.getTypeOfBestName();

    m_objectName.setLabel(m_object.bestName());
    m_objectName2.setLabel(m_object.bestName());

  	switch(type) {
  	  case BaseData.NAME_BY_NAME:
  	    nameLabel.setText("Name:");
  	    break;
  	  case BaseData.NAME_BY_OBJECT_ID:
  	    nameLabel.setText("Object:");
  	    break;
  	  case BaseData.NAME_BY_VAR_NAME:
  	    nameLabel.setText("Variable:");
  	    break;

  	}

  }



  /**
   * Rewrites every row from m_relStartRow on with the object's current relations, grouped under a
   * heading row each time the relation type changes, and keeps m_indexRel one entry per row.
   */
  private void updateRelations() {
    int relRow, i;

    Relationship[] r = null;
   	// The fixed rows come first, so relations start at row 4.
   	relRow = m_relStartRow;
    // The relations of the previous pass are dropped; rows 0 to 3 stay.
    m_indexRel.setSize(m_relStartRow);

    try {
      r = m_object.getRelations();
    }catch(NoSuchObjectException e){
    }

    // An empty or missing relation list leaves only the fixed rows, and the resize below trims the
    // table to them.
    if (r != null && r.length > 0) {
      int oldType = 0;
      BaseData o = null;

      // relRow is the first row.
      m_indexRel.ensureCapacity(m_relStartRow + r.length);
      for (i=0; i < r.length; i++) {
        JCString cellLabel;
        if (r[i] == null) {
            Debug.out.println("AW:503 Assert Failed - i = "+ i + " length = "+ r.length);
            // A null entry stops the loop, so the remaining relations are not shown.
            break;
        }
        // Relations of types 2, 2 and 1 give a heading at row 4, rows 5 and 6, a heading at row 7
        // and row 8, ending with relRow 9. Headings follow changes between neighbours, so an
        // unsorted list can repeat a heading.
        if (oldType != r[i].m_relationType) {
          // Insert a new entry
          oldType = r[i].m_relationType;
          insertRelationshipHeader(oldType, relRow);
          m_indexRel.insertElementAt(null, relRow);
          relRow++;
        }

        try {
          // A failed lookup leaves o null, so the object cell gets no user data and no right-click
          // popup.
          o = m_vtdb.getObject(r[i].m_seqNum, r[i].m_type);
          cellLabel = o.bestName();

        }
        catch (NoSuchObjectException e) {
          o = null;
          // For this type code the row shows the watched object's state from the event database,
          // or "Kernel" if that lookup fails.
          if (r[i].m_type == -8)    // kernel
          {
            
            cellLabel = new JCString("Kernel");
            try {
              cellLabel = new JCString(m_edb.ObjectGetState(m_object));
            } catch (NoSuchObjectException ae) {
                // nothing
            }
          }
          else
            cellLabel = new JCString("Object Unknown");
        }

        m_relTable.setCell(relRow, 0, cellLabel);
        // Cleared to null for unknown objects so old user data from an earlier pass is not reused.
        m_relTable.setUserdata(relRow, 0, o);

        // The time comes from the relation itself, so it shows even when the event lookup fails.
        m_relTable.setCell(relRow, 1, Util.formatTime(r[i].m_time, 1));
        m_relTable.setForeground(relRow, 1, ColorDatabase.getInstance().getDefObjectColor(0));



        // When the event cannot be read, the event cell and event user data are left unset for
        // this pass.
        try {
          EventData oldEvent = 
             m_edb.EventGetData(r[i].m_eventNum);

          m_relTable.setCell(relRow, 2, oldEvent.m_eventName);
          m_relTable.setForeground(relRow, 2, ColorDatabase.getInstance().getDefObjectColor(0));
          m_relTable.setUserdata(relRow, 1, oldEvent);
          m_relTable.setUserdata(relRow, 2, oldEvent);

        }catch(VTException e){}

        // Relations are inserted at relRow, so m_indexRel keeps rows 0 to 3 in front and row N of
        // the table always maps to element N of the vector.
        m_indexRel.insertElementAt(r[i], relRow);
        relRow++;
      }
    }


    // Resizes only when the row count changed since the last pass; relRow is the number of rows
    // now filled.
    if (m_relRows != relRow) {
      m_relTable.deleteRows(relRow, 1);
      m_relTable.setNumRows(relRow);
      m_relRows = relRow;

    }

  }


 /** getObject: 
 	* 
 	* Get the object shown by this view.
 	*  
 	*/
 	
 	public BaseData getObject() { 
 		// Returns the object currently shown, which changes after newObject.
 		return m_object;
 	} 
 	
 	
    /**
     * Removes this window from ViewHandler and ProgramModel, tells the object its window is gone,
     * then disposes the frame; the Dismiss button, the window close and reset all come here.
     */
    public void shutdown() {

        ViewHandler.getInstance().removeUnpinned(this);
      	ViewHandler.getInstance().unregister(this);
      	ProgramModel.getInstance().unregister(this);
        // Done before dispose so the object no longer hands out this window from
        // getAttributeWindow.
        m_object.removeWindow();

      	dispose();
    }

    /**
     * Resetting closes the window rather than clearing it.
     */
    public void reset() {
        Debug.out.println("Attr reset");
        shutdown();
    }

    /**
     * Writes a heading row: relation type 2 gives the owner heading, 1 the waiter, 4 owns, 8
     * waiting on and 16 reader; any other type shows "Unknown Relationship".
     */
    public void insertRelationshipHeader(int type, int row) {
        m_relTable.setForeground(row, 0, null);
        m_relTable.setForeground(row, 1, null);
        if (type == 2)
        {
            m_relTable.setCell(row, 0, m_owner);
            m_relTable.setCell(row, 1, m_ownerTime);
        }
        else if (type == 1)
        {
            m_relTable.setCell(row, 0, m_waiter);
            m_relTable.setCell(row, 1, m_waitTime);
        }
        else if (type == 4)
        {
            m_relTable.setCell(row, 0, m_ownedBy);
            m_relTable.setCell(row, 1, m_ownedByTime);
        }
        else if (type == 8)
        {
            m_relTable.setCell(row, 0, m_waitingOn);
            m_relTable.setCell(row, 1, m_waitTime);
        }
        else if (type == 16)
        {
            m_relTable.setCell(row, 0, m_reader);
            m_relTable.setCell(row, 1, m_readerTime);
        }
        else
        {
            m_relTable.setCell(row, 0, "Unknown");
            m_relTable.setCell(row, 1, "Relationship");
        }

        // The heading leaves the event column empty, so clicks there find no event data.
        m_relTable.setCell(row, 2, null);
        m_relTable.setUserdata(row, -998, null);
    }

    /**
     * Same path as closing the frame.
     */
    void dismissButton_Action(ActionEvent event)
    {
        shutdown();        
    }

    void helpButton_Action(ActionEvent event)
    {
        // Opens the help topic with this fixed numeric id.
        VTHelp.getInstance().display(583L);
    }

    /**
     * Toggles the pin and keeps the button image and ViewHandler's unpinned list in step with
     * m_pinned.
     */
    void pinnedButton_actionPerformed(ActionEvent event)
    {
        if (m_pinned) { // change from pinned -> not pinned.
            m_pinned = false;
            if (Util.m_mediaTrackerComponent == null) {
                Util.m_mediaTrackerComponent = pinnedButton;
            }
            pinnedButton.setImage(Util.getImage(Util.UNPINNED));    // pin released
            ViewHandler.getInstance().addUnpinned(this);
        }
        else {          // change from not-pinned -> pinned.
            m_pinned = true;
            if (Util.m_mediaTrackerComponent == null) {
                Util.m_mediaTrackerComponent = pinnedButton;
            }
            pinnedButton.setImage(Util.getImage(Util.PINNED));    // pin pressed
            ViewHandler.getInstance().removeUnpinned(this);
        }
    }

    /**
     * Opens the object popup for the watched object at the mouse position.
     */
    void objectName_MousePressed(MouseEvent event)
    {
      if (m_objectPopup == null) {
        // Built on first use and bound to the name label rather than the table.
        m_objectPopup = new ObjectPopup(m_objectName, true, true, false);
      }
      m_objectPopup.show(m_objectName, event.getX(), event.getY(), m_object);
    }

  /**
   * Sends each button click to its handler by comparing the event source with the three buttons.
   */
  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      Object object = event.getSource();
      if (object == pinnedButton)
	    pinnedButton_actionPerformed(event);
      else if (object == dismissButton)
	    dismissButton_Action(event);
      else if (object == helpButton)
	    helpButton_Action(event);
      }
    }

  /**
   * Holds its window explicitly because it is a static class; only the closing event is handled.
   */
  static class SymWindow extends java.awt.event.WindowAdapter {
    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == outer)
	    outer.AttributeWindow_WindowClosing(event);
      }

    SymWindow(AttributeWindow adaptee) {
      outer = adaptee;
      }

    private AttributeWindow outer;
    }

  /**
   * Sends mouse presses on the name label to the window; presses from other components are
   * ignored.
   */
  static class SymMouse extends java.awt.event.MouseAdapter {
    public void mousePressed(java.awt.event.MouseEvent event) {
      Object object = event.getSource();
      if (object == outer.m_objectName)
	    outer.objectName_MousePressed(event);
      }

    SymMouse(AttributeWindow adaptee) {
      outer = adaptee;
      }

    private AttributeWindow outer;
    }
  }
