/*
 * Shows a window that summarizes the event database in four tabs: current counts, running totals,
 * a statistics graph and the attributes of one system object. The constructor builds the whole
 * layout, then fetches the attributes and registers the view with ViewHandler. It ends with a
 * first updateNow call. Each updateNow re-reads two SummaryGet result arrays into the Current and
 * Totals labels, then hands its arguments to the graph. The Dismiss button and closing the window
 * both end in shutdown, which unregisters the view, clears the control panel's reference to it and
 * disposes the frame.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import jclass.bwt.JCLabel;
import jclass.bwt.JCTabManager;
import jclass.util.JCUtilConverter;

import symantec.itools.awt.BorderPanel;

public class SummaryView
    extends FrameView implements ViewInterface
{
	/**
	 * Source of both summary arrays and of the attribute list for the Details tab; it must be set
	 * before either is read.
	 */
	private EventDB			m_eventDB;
    private	StatisticsGraph m_statGraph;
	/**
	 * The single object whose attributes fill the Details tab; the graph is built with the same
	 * object.
	 */
	BaseData				m_sysObj;
	/**
	 * Stays null until ObjectGetAttributes succeeds; while it is null, every updateSummary tries
	 * again.
	 */
	Attribute				m_attributes[];
	/**
	 * Supplies the total event count shown on the Totals tab.
	 */
	ControlPanel			m_panel;
    Panel panel1;
    Button dismissButton;
    Button updateButton;
    Button helpButton;
    Panel mainPanel;
    JCTabManager tabManager;
    BorderPanel summaryPanel;
    Label label7;
    Label m_state;
    Label label1;
    Label m_threads;
    Label label3;
    Label m_nonblocked;
    Label label2;
    Label m_mutexes;
    Label label4;
    Label m_conds;
    Label label5;
    Label m_rws;
    BorderPanel totalPanel;
    Label tlabel7;
    Label m_tstate;
    Label teventLabel;
    Label m_tevents;
    Label tlabel1;
    Label m_tthreads;
    Label tlabel2;
    Label m_tmutexes;
    Label tlabel4;
    Label m_tconds;
    Label tlabel5;
    Label m_trws;
    Label tlabel6;
    Label m_tviolations;
    BorderPanel statPanel;
    BorderPanel m_attributePanel;
	
	/**
	 * Fields are filled top to bottom: buttons, tab panels and labels first, then the database,
	 * graph and attributes. The last step is a first refresh, so the view is populated before
	 * anyone shows it.
	 */
	public SummaryView(ControlPanel panel)
	{
		setLayout(new GridBagLayout());
		// The constructor never shows the frame; it stays hidden until made visible elsewhere.
		setVisible( false );
		setSize(380, 420);
		panel1 = new Panel();
		panel1.setLayout(new FlowLayout(FlowLayout.CENTER,15,3));
		// Under a layout manager these bounds are replaced when the container is laid out; the
		// GridBag constraints decide the real placement.
		panel1.setBounds(68,354,215,29);
		GridBagConstraints gbc = new GridBagConstraints();
		// Row 1 keeps the button bar under the tabbed area, and NONE keeps the buttons at their
		// natural size.
		gbc.gridx = 0;gbc.gridy = 1;gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5,5,4,0);
		((GridBagLayout)getLayout()).setConstraints(panel1, gbc);
		add(panel1);
		dismissButton = new Button();
		dismissButton.setLabel("Dismiss");
		dismissButton.setBounds(15,3,61,23);
		panel1.add(dismissButton);
		updateButton = new Button();
		updateButton.setLabel("Update");
		updateButton.setBounds(91,3,54,23);
		panel1.add(updateButton);
		helpButton = new Button();
		helpButton.setLabel("Help");
		helpButton.setBounds(160,3,40,23);
		panel1.add(helpButton);
		mainPanel = new Panel();
		mainPanel.setLayout(new BorderLayout(0,0));
		mainPanel.setBounds(5,10,337,339);
		gbc = new GridBagConstraints();
		// The large vertical weight gives the tabbed area all extra height when the window is
		// resized.
		gbc.weighty = 100.0; gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10,5,0,5);
		((GridBagLayout)getLayout()).setConstraints(mainPanel, gbc);
		add(mainPanel);
		tabManager = new JCTabManager();
		tabManager.setInsets(new Insets(0,0,0,0));
		tabManager.setBounds(0,0,337,339);
		mainPanel.add("Center", tabManager);
		summaryPanel = new BorderPanel();
		try {
		  // A vetoed change only leaves the default bevel; the panel is used either way.
		  summaryPanel.setBevelStyle( 0 );
		} catch ( PropertyVetoException e ) {}
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		summaryPanel.setLayout(gridBagLayout1);
		// The four panels are added to the tab manager in the same order as the tab labels set
		// later: Current, Totals, Statistics, Details.
		summaryPanel.setBounds(1,1,293,313);
		tabManager.add(summaryPanel);
		label7 = new Label("State:");
		label7.setBounds(88,74,45,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 0;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(label7, gbc);
		summaryPanel.add(label7);
		m_state = new Label("Running");
		m_state.setBounds(133,74,139,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 0;
		// Only the state value column gets horizontal weight, so extra width goes to the state
		// text.
		gbc.weightx = 100.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.BOTH;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_state, gbc);
		summaryPanel.add(m_state);
		label1 = new Label("Threads:");
		label1.setBounds(70,97,63,23);
		gbc = new GridBagConstraints();
		// Row 1 is left empty on this tab; an empty GridBag row takes no height.
		gbc.gridx = 0;gbc.gridy = 2;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(label1, gbc);
		summaryPanel.add(label1);
		m_threads = new Label("0");
		m_threads.setBounds(133,97,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 2;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_threads, gbc);
		summaryPanel.add(m_threads);
		label3 = new Label("NonBlocked Threads:");
		label3.setBounds(0,120,133,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 3;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(label3, gbc);
		summaryPanel.add(label3);
		m_nonblocked = new Label("0");
		m_nonblocked.setBounds(133,120,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 3;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_nonblocked, gbc);
		summaryPanel.add(m_nonblocked);
		label2 = new Label("Mutexes:");
		label2.setBounds(71,143,62,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 4;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(label2, gbc);
		summaryPanel.add(label2);
		m_mutexes = new Label("0");
		m_mutexes.setBounds(133,143,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 4;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_mutexes, gbc);
		summaryPanel.add(m_mutexes);
		label4 = new Label("Condition Variables:");
		label4.setBounds(8,166,125,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 5;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(label4, gbc);
		summaryPanel.add(label4);
		m_conds = new Label("0");
		m_conds.setBounds(133,166,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 5;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_conds, gbc);
		summaryPanel.add(m_conds);
		label5 = new Label("R-W Locks:");
		label5.setBounds(56,189,77,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 6;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(label5, gbc);
		summaryPanel.add(label5);
		m_rws = new Label("0");
		m_rws.setBounds(133,189,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 6;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_rws, gbc);
		summaryPanel.add(m_rws);
		totalPanel = new BorderPanel();
		try {
		  totalPanel.setBevelStyle( 0 );
		} catch ( PropertyVetoException e ) {}
		GridBagLayout gridBagLayout2 = new GridBagLayout();
		totalPanel.setLayout(gridBagLayout2);
		totalPanel.setVisible( false );
		totalPanel.setBounds(1,1,350,313);
		tabManager.add(totalPanel);
		tlabel7 = new Label("State:");
		tlabel7.setBounds(80,63,45,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 0;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel7, gbc);
		totalPanel.add(tlabel7);
		m_tstate = new Label("Running");
		m_tstate.setBounds(125,63,147,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 0;
		gbc.weightx = 100.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.BOTH;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tstate, gbc);
		totalPanel.add(m_tstate);
		teventLabel = new Label("Events:");
		teventLabel.setBounds(71,86,54,23);
		gbc = new GridBagConstraints();
		// Events occupies row 1 here, and row 3 stays empty because the Totals tab has no
		// non-blocked count.
		gbc.gridx = 0;gbc.gridy = 1;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(teventLabel, gbc);
		totalPanel.add(teventLabel);
		m_tevents = new Label("0           ");
		m_tevents.setBounds(125,86,100,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 1;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tevents, gbc);
		totalPanel.add(m_tevents);
		tlabel1 = new Label("Threads:");
		tlabel1.setBounds(62,109,63,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 2;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel1, gbc);
		totalPanel.add(tlabel1);
		m_tthreads = new Label("0");
		m_tthreads.setBounds(125,109,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 2;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tthreads, gbc);
		totalPanel.add(m_tthreads);
		tlabel2 = new Label("Mutexes:");
		tlabel2.setBounds(63,132,62,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 4;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel2, gbc);
		totalPanel.add(tlabel2);
		m_tmutexes = new Label("0");
		m_tmutexes.setBounds(125,132,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 4;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tmutexes, gbc);
		totalPanel.add(m_tmutexes);
		tlabel4 = new Label("Condition Variables:");
		tlabel4.setBounds(0,155,125,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 5;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel4, gbc);
		totalPanel.add(tlabel4);
		m_tconds = new Label("0");
		m_tconds.setBounds(125,155,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 5;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tconds, gbc);
		totalPanel.add(m_tconds);
		tlabel5 = new Label("R-W Locks:");
		tlabel5.setBounds(48,178,77,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = 6;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel5, gbc);
		totalPanel.add(tlabel5);
		m_trws = new Label("0");
		m_trws.setBounds(125,178,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 6;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_trws, gbc);
		totalPanel.add(m_trws);
		tlabel6 = new Label("Violations Detected:");
		tlabel6.setBounds(2,201,123,23);
		gbc = new GridBagConstraints();
		// Row 7 holds the violation count, which only the Totals tab shows.
		gbc.gridx = 0;gbc.gridy = 7;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel6, gbc);
		totalPanel.add(tlabel6);
		m_tviolations = new Label("0");
		m_tviolations.setBounds(125,201,21,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = 7;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tviolations, gbc);
		totalPanel.add(m_tviolations);
		statPanel = new BorderPanel();
		try {
		  statPanel.setBevelStyle( 0 );
		} catch ( PropertyVetoException e ) {}
		// With no layout manager, the graph added later keeps whatever bounds it sets itself, and
		// the "Center" constraint has no effect.
		statPanel.setLayout(null);
		statPanel.setVisible( false );
		statPanel.setBounds(1,1,293,313);
		tabManager.add(statPanel);
		m_attributePanel = new BorderPanel();
		try {
		  m_attributePanel.setBevelStyle( 0 );
		} catch ( PropertyVetoException e ) {}
		GridBagLayout gridBagLayout3 = new GridBagLayout();
		m_attributePanel.setLayout(gridBagLayout3);
		m_attributePanel.setVisible( false );
		m_attributePanel.setBounds(1,1,335,311);
		tabManager.add(m_attributePanel);
		// The window listener turns a close request into shutdown; one action listener serves all
		// three buttons and dispatches by source.
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction aSymAction = new SymAction();
		updateButton.addActionListener(aSymAction);
		dismissButton.addActionListener(aSymAction);
		helpButton.addActionListener(aSymAction);
		
		setTitle("Summary");
        setBackground(ColorDatabase.getInstance().getBackground());
        setForeground(ColorDatabase.getInstance().getForeground());
        setFont(Util.getDefaultFont());
        // Caption labels are bold; value labels keep the frame's default font.
        label7.setFont(Util.getBoldFont());
        label1.setFont(Util.getBoldFont());
        label3.setFont(Util.getBoldFont());
        label2.setFont(Util.getBoldFont());
        label4.setFont(Util.getBoldFont());
        label5.setFont(Util.getBoldFont());
        teventLabel.setFont(Util.getBoldFont());
        tlabel6.setFont(Util.getBoldFont());
        tlabel7.setFont(Util.getBoldFont());
        tlabel1.setFont(Util.getBoldFont());
        tlabel2.setFont(Util.getBoldFont());
        tlabel4.setFont(Util.getBoldFont());
        tlabel5.setFont(Util.getBoldFont());
		
		// My initialization
		m_panel = panel;
		// Must come before createAttributePanel and updateNow, since both query this database.
		m_eventDB = ProgramModel.getInstance().getEventDB();
		tabManager.setTabLabels(JCUtilConverter.toStringList(new String("Current,Totals,Statistics,Details")));
        tabManager.setCurrentTab( 1 ,true);

        // The same value is given to the graph's constructor, so the graph and the Details tab
        // describe this one object.
        m_sysObj = new BaseData(1L, (byte) - 8); 
        m_statGraph = new StatisticsGraph(-8, m_sysObj); 
		statPanel.add("Center", m_statGraph);
		// A failed fetch here is not final; updateSummary retries while the list is still null.
		createAttributePanel();
        ViewHandler.getInstance().register(this);
		// Zero mask, null event and zero state are the same arguments the Update button uses.
		updateNow(0, null, 0);
	}


    /**
     * Lets callers bring a given tab to the front.
     */
    public void setTab( int whichTab ){
        tabManager.setCurrentTab(whichTab,true);
    }


	/**
	 * Any of the three lookup exceptions leaves m_attributes null and adds no rows, so a later
	 * updateSummary retries. An empty array is not null, so it is never retried and the tab stays
	 * blank. Each attribute at index i becomes row i, and since nothing re-runs this once it
	 * succeeds, the values shown are those read at that moment.
	 */
	private void createAttributePanel()
	{
			try
			{
				m_attributes = m_eventDB.ObjectGetAttributes(m_sysObj);
			} catch(BadValueException e)
			{
				m_attributes = null;
			} catch(NoSuchObjectException e)
			{
				m_attributes = null;
			} catch(OutOfScopeException e)
			{
				m_attributes = null;
			}
			if(m_attributes == null)
				return;
			for(int i = 0; i < m_attributes.length; i++)
				addAttribute(i, m_attributes[i]);
	}

	/**
	 * Adds one row: the bold name with a colon, right-aligned in column 0, and its value text,
	 * left-aligned in column 1.
	 */
	private void addAttribute(int gridy, Attribute attribute)
	{
		Debug.out.println("addAttribute " + gridy + "  " + attribute.m_name);
		Label nl = new Label(attribute.m_name + ":");
		GridBagConstraints gbc;
		nl.setFont(Util.getBoldFont());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;gbc.gridy = gridy;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)m_attributePanel.getLayout()).setConstraints(nl, gbc);
		m_attributePanel.add(nl);
		JCLabel vl = new JCLabel(attribute.m_string);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;gbc.gridy = gridy;
		gbc.anchor = gbc.WEST;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)m_attributePanel.getLayout()).setConstraints(vl, gbc);
		m_attributePanel.add(vl);
	}

	/**
	 * Closing the window runs the same cleanup as Dismiss.
	 */
	void Frame1_WindowClosing(WindowEvent event)
	{
		shutdown();
	}

	/**
	 * Process Dismiss button
	 */
	void cancel_Action(ActionEvent event)
	{
		// Hiding first removes the window from the screen before the cleanup in shutdown runs.
		setVisible(false);
		shutdown();
	}



	/**
	 * Same call the constructor makes: the labels are always refreshed, and the graph gets zero
	 * mask, no event and zero state.
	 */
	public void update_Action(ActionEvent event)
	{
		updateNow(0, null , 0);
	}

    /**
     * Only logs; no label or count is cleared.
     */
    public void reset(){
        Debug.out.println("Summary reset");
    }

	/**
	 * The summary labels are always refreshed from the database, whatever the arguments. mask,
	 * event and eventState are passed on only to the graph.
	 */
	public void updateNow(int mask, EventData event, int eventState)
	{
		// Labels come first, then the graph gets the caller's arguments unchanged.
		updateSummary();
		m_statGraph.updateNow(mask, event, eventState);
    }



	/**
	 * Runs two queries with the same system-events flag and maps fixed array positions to labels.
	 * Any position the array lacks shows 0. Position 0 of each array is never shown.
	 */
	public void updateSummary()
	{
		int includeSystem, i;
		long summary[];
		int n = 0;
		int nb = 0;
		int nm = 0;
		int nw = 0;
		int nr = 0;

		// Off unless the saved "ShowSystemEvents" property is true; the result becomes the 0/1
		// argument of both queries.
		if(GlobalState.getInstance().m_savedState.getBooleanProperty("ShowSystemEvents", false))
			includeSystem = 1;
		else
			includeSystem = 0;
		try
		{
			summary = m_eventDB.SummaryGet(2, includeSystem);
		} catch(BadValueException e)
		{
			// A failed query gives an empty array, so every count on the Current tab shows 0.
			summary = new long[0];
		}
		// Positions 1 to 5 are threads, non-blocked threads, mutexes, R-W locks and condition
		// variables. For example, {x,12,7,3,1,4} shows Threads 12, NonBlocked 7, Mutexes 3, R-W
		// Locks 1 and Condition Variables 4.
		for(i = 0; i < summary.length; i++)
		{
			if(i == 1)
				n = (int) summary[i];
			if(i == 2)
				nb = (int) summary[i];
			if(i == 3)
				nm = (int) summary[i];
			if(i == 4)
				nr = (int) summary[i];
			if(i == 5)
				nw = (int) summary[i];
		}

		// The state text comes from the control panel, not from the summary array.
		m_state.setText(ControlPanel.getInstance().getStateString());
		m_threads.setText(Long.toString(n));
		m_nonblocked.setText(Long.toString(nb));
		m_mutexes.setText(Long.toString(nm));
		m_rws.setText(Long.toString(nr));
		m_conds.setText(Long.toString(nw));

		// This must run before the second query reassigns summary, because the outstanding figure
		// is position 7 of the first array. For example, 120 events with summary[7] = 5 shows "120
		// (5 outstanding)". A shorter array shows 0 outstanding.
		if(Debug.m_debugMode)
		{
			m_tevents.setText(Long.toString(
				                   m_panel.getNumEvents()) + " (" + Long.toString(summary.length > 7 ? summary[7] : 0) + " outstanding)");
		} else
		{
			// The event total comes from the control panel, not from the database summary.
			m_tevents.setText(Long.toString(m_panel.getNumEvents()));
		}

		// Reset so that positions missing from the second array show 0 instead of the first
		// query's values.
		n = 0; nb = 0; nm = 0; nw = 0; nr = 0;
		try
		{
			summary = m_eventDB.SummaryGet(3, includeSystem);
		} catch(BadValueException e)
		{
			summary = new long[0];
		}
		// In this array position 2 is skipped and position 6 is the violation count, held in nb.
		// For example, {x,20,y,5,2,6,3} shows Threads 20, Mutexes 5, R-W Locks 2, Condition
		// Variables 6 and Violations 3.
		for(i = 0; i < summary.length; i++)
		{
			if(i == 1)
				n = (int) summary[i];
			if(i == 3)
				nm = (int) summary[i];
			if(i == 4)
				nr = (int) summary[i];
			if(i == 5)
				nw = (int) summary[i];
			if(i == 6)
				nb = (int) summary[i];
		}

		m_tstate.setText(ControlPanel.getInstance().getStateString());
		m_tthreads.setText(Long.toString(n));
		m_tmutexes.setText(Long.toString(nm));
		m_trws.setText(Long.toString(nr));
		m_tconds.setText(Long.toString(nw));
		m_tviolations.setText(Long.toString(nb));
		// Retries the Details tab on each refresh until a fetch succeeds.
		if(m_attributes == null)
			createAttributePanel();
	}

	/**
	 * The one cleanup path for both Dismiss and window close. It unregisters from ViewHandler,
	 * where the constructor registered the view, and from ProgramModel, then has the control panel
	 * clear its reference before disposing the frame.
	 */
	public	void	shutdown()
	{
	    ViewHandler.getInstance().unregister(this);
	    ProgramModel.getInstance().unregister(this);
	    ControlPanel.getInstance().clearSummaryView();
		dispose();
	}


	void helpButton_Action(ActionEvent event)
	{
	     // Opens the help entry with this fixed id.
	     VTHelp.getInstance().display(505L);
	}


	/**
	 * Forwards a close request only when it comes from the view this adapter was built for.
	 */
	static class SymWindow extends WindowAdapter
	{
		private SummaryView	summaryView;

		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == summaryView)
				summaryView.Frame1_WindowClosing(event);
		}
		
		SymWindow(SummaryView view)
		{
			summaryView = view;
		}
	}

	/**
	 * An inner class, so it can compare the event source with the enclosing view's buttons. A
	 * source matching none of the three is ignored.
	 */
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == updateButton)
				update_Action(event);
			else if (object == dismissButton)
				cancel_Action(event);
			else if (object == helpButton)
				helpButton_Action (event);
				
		}
	}
}
