/*
 * Builds the modal "Rule Setup" dialog: an overview tab with one checkbox per rule category plus
 * save, load and reset buttons, followed by five category tabs that each hold a
 * RuleAndTemplatePanel. The constructor reads the template table from the event database and files
 * each template under the first category whose class bit is set in its flags. It then loads the
 * default rule file, or creates and enables default rules. Rules live in m_rules at the index
 * equal to their sequence number, while enabled state is held by the category tables and the event
 * database. The overview checkboxes are recomputed from table counts whenever the dialog is shown
 * or the overview tab is entered, and clicking one switches a whole category on or off.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.EventObject;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;
import jclass.bwt.JCComponent;
import jclass.bwt.JCContainer;
import jclass.bwt.JCLabel;
import jclass.bwt.JCTabManager;
import jclass.bwt.JCTabManagerEvent;
import jclass.bwt.JCTabManagerListener;
import jclass.util.JCUtilConverter;

import symantec.itools.awt.BorderPanel;

public class RuleSetupDialog extends Dialog implements JCActionListener, JCTabManagerListener {
    /**
     * Holds the last constructed dialog for getInstance. Building a second one shows an error
     * dialog but still replaces this reference.
     */
    private static RuleSetupDialog m_instance;
    private Frame m_parent;
    /**
     * Does rule file saving and loading for this dialog. It is built with this dialog as its
     * owner.
     */
    private SavedRules m_savedRules;
    private final EventDB m_eventDB;
    /**
     * Template table fetched once from the event database and indexed by template type. Every loop
     * over it here starts at 1, so entry 0 is never read by them.
     */
    private final TemplateData m_templates[];
    /**
     * Rules indexed by rule sequence number. Slots without a rule hold null, and insertRule pads
     * the vector, so its size can exceed the highest sequence in use.
     */
    private Vector m_rules;
    private int m_overviewIndex;
    /**
     * Category positions in m_categories. They also match the tab order set in the constructor: 0
     * is Overview, then Data Protection, Deadlock, Programming Errors, Performance and Events.
     */
    private final int m_dataProtIndex = 1;
    private final int m_deadlockIndex = 2;
    private final int m_progErrIndex = 3;
    private final int m_perfIndex = 4;
    private final int m_eventsIndex = 5;
    /**
     * Inclusive bounds used by every per-category loop.
     */
    private final int m_minIndex = 1;
    private final int m_maxIndex = 5;
    /**
     * Base text for each category's overview checkbox label; setOneOverviewToggle appends counts
     * or padding to it.
     */
    private final String m_dataProtString = "Data Protection";
    private final String m_deadlockString = "Deadlock";
    private final String m_progErrString = "Programming Errors";
    private final String m_perfString = "Performance";
    private final String m_eventsString = "Events";
    private static GlobalState m_globalState = GlobalState.getInstance();

    /**
     * Per-category default enabled state. enableRulesBasedOnDefaults applies it, and
     * haveCustomRule compares against it, so Data Protection and Events rules start disabled.
     */
    public static final boolean m_deadlockDefault = true;

    public static final boolean m_perfDefault = true;

    public static final boolean m_progErrDefault = true;

    public static final boolean m_dataProtDefault = false;

    public static final boolean m_eventsDefault = false;
    /**
     * Sized 6 and filled at indices 1..5 by initCategoryArray.
     */
    private RuleCategory m_categories[];
    /**
     * Created on the first confirmation that needs it and reused afterwards.
     */
    private YesNoDialog m_confirmBox;

    /**
     * One panel per category, each placed in the Center of its tab's outside panel.
     */
    RuleAndTemplatePanel perfRuleAndTemplatePanel;
    RuleAndTemplatePanel dataProtRuleAndTemplatePanel;
    RuleAndTemplatePanel deadlockRuleAndTemplatePanel;
    RuleAndTemplatePanel progErrRuleAndTemplatePanel;
    RuleAndTemplatePanel eventsRuleAndTemplatePanel;
    /**
     * Tab 0 is overviewPanel; tabs 1..5 are the category outside panels, added in index order.
     */
    JCTabManager tabPanel;
    Panel overviewPanel;
    BorderPanel DefaultsBorderPanel;
    Label instructionsLabel;
    Checkbox dataProtCheckbox;
    Checkbox deadlockCheckbox;
    Checkbox progErrCheckbox;
    Checkbox perfCheckbox;
    Checkbox eventsCheckbox;
    Panel overviewButtonPanel;
    JCButton saveButton;
    JCButton loadButton;
    JCButton resetButton;
    Label statusLabel1;
    Label statusLabel2;
    Panel dataProtOutsidePanel;
    Panel deadlockOutsidePanel;
    Panel progErrOutsidePanel;
    Panel perfOutsidePanel;
    Panel eventsOutsidePanel;
    Panel buttonPanel;
    JCButton okButton;
    JCButton jCButton1;
    JCButton helpButton;

    /**
     * Order matters here. The templates must be loaded before the category panels, the panels
     * before initCategoryArray (which reads their tables), and the categories before templates and
     * rules are routed into tables.
     */
    public RuleSetupDialog(Frame frame) {
        super(frame, true);
        // Every later template lookup indexes into this array by template type.
        m_eventDB = ProgramModel.getInstance().getEventDB();
        m_templates = m_eventDB.TemplateGetData();
        m_rules = new Vector();
        m_parent = frame;
        m_savedRules = new SavedRules(frame, this);
        // The dialog grid has the tab manager in row 0, which takes all extra space, and the
        // Done/Help button row in row 1.
        setLayout(new GridBagLayout());
        setVisible(false);
        setSize(750, 600);
        tabPanel = new JCTabManager();
        tabPanel.setInsets(new Insets(5, 5, 5, 5));
        tabPanel.setBounds(0, 0, 750, 554);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(tabPanel, gridBagConstraints);
        add(tabPanel);
        // The overview grid has the checkbox group in column 0 spanning rows 0-2, and the buttons
        // and two status lines in column 1.
        overviewPanel = new Panel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        overviewPanel.setLayout(gridBagLayout);
        overviewPanel.setVisible(false);
        overviewPanel.setBounds(1, 1, 738, 539);
        tabPanel.add(overviewPanel);
        DefaultsBorderPanel = new BorderPanel();
        gridBagLayout = new GridBagLayout();
        DefaultsBorderPanel.setLayout(gridBagLayout);
        DefaultsBorderPanel.setBounds(120, 5, 20, 40);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.weightx = 2D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 3);
        ((GridBagLayout)overviewPanel.getLayout()).setConstraints(DefaultsBorderPanel, gridBagConstraints);
        overviewPanel.add(DefaultsBorderPanel);
        // Inside the bordered group, the instruction label takes row 0 and the five checkboxes
        // take rows 1 to 5.
        instructionsLabel = new Label("   Click to turn all rules in a category on or off.");
        instructionsLabel.setBounds(-124, -67, 247, 23);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 30, 10, 0);
        ((GridBagLayout)DefaultsBorderPanel.getLayout()).setConstraints(instructionsLabel, gridBagConstraints);
        DefaultsBorderPanel.add(instructionsLabel);
        dataProtCheckbox = new Checkbox("Data Protection");
        dataProtCheckbox.setBounds(-124, -34, 247, 23);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 50, 0, 0);
        ((GridBagLayout)DefaultsBorderPanel.getLayout()).setConstraints(dataProtCheckbox, gridBagConstraints);
        DefaultsBorderPanel.add(dataProtCheckbox);
        deadlockCheckbox = new Checkbox("Deadlock");
        deadlockCheckbox.setBounds(-124, -11, 82, 23);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 50, 0, 0);
        ((GridBagLayout)DefaultsBorderPanel.getLayout()).setConstraints(deadlockCheckbox, gridBagConstraints);
        DefaultsBorderPanel.add(deadlockCheckbox);
        progErrCheckbox = new Checkbox("Programming Errors");
        progErrCheckbox.setBounds(-124, 12, 143, 23);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 50, 0, 0);
        ((GridBagLayout)DefaultsBorderPanel.getLayout()).setConstraints(progErrCheckbox, gridBagConstraints);
        DefaultsBorderPanel.add(progErrCheckbox);
        // These initial states are overwritten: show calls setOverviewToggles, which sets every
        // checkbox state from the rule counts.
        progErrCheckbox.setState(true);
        perfCheckbox = new Checkbox("Performance");
        perfCheckbox.setBounds(-124, 35, 101, 23);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 50, 0, 0);
        ((GridBagLayout)DefaultsBorderPanel.getLayout()).setConstraints(perfCheckbox, gridBagConstraints);
        DefaultsBorderPanel.add(perfCheckbox);
        perfCheckbox.setState(true);
        eventsCheckbox = new Checkbox("Events");
        eventsCheckbox.setBounds(-124, 58, 67, 23);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 50, 0, 0);
        ((GridBagLayout)DefaultsBorderPanel.getLayout()).setConstraints(eventsCheckbox, gridBagConstraints);
        DefaultsBorderPanel.add(eventsCheckbox);
        eventsCheckbox.setState(true);
        overviewButtonPanel = new Panel();
        // Stacks the three overview buttons vertically with a 20-pixel gap.
        overviewButtonPanel.setLayout(new GridLayout(3, 1, 0, 20));
        overviewButtonPanel.setBounds(314, 172, 374, 118);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(20, 20, 10, 50);
        ((GridBagLayout)overviewPanel.getLayout()).setConstraints(overviewButtonPanel, gridBagConstraints);
        overviewPanel.add(overviewButtonPanel);
        saveButton = new JCButton();
        saveButton.setLabel("Save Rule File...");
        saveButton.setAlignment(3);
        saveButton.setInsets(new Insets(0, 5, 0, 5));
        saveButton.setArmLabel("");
        saveButton.setBounds(0, 0, 374, 26);
        overviewButtonPanel.add(saveButton);
        loadButton = new JCButton();
        loadButton.setLabel("Load Rule File...");
        loadButton.setAlignment(3);
        loadButton.setInsets(new Insets(0, 5, 0, 5));
        loadButton.setArmLabel("");
        loadButton.setBounds(0, 46, 374, 26);
        overviewButtonPanel.add(loadButton);
        resetButton = new JCButton();
        resetButton.setLabel("Use Defaults");
        resetButton.setAlignment(3);
        resetButton.setInsets(new Insets(0, 5, 0, 5));
        resetButton.setArmLabel("");
        resetButton.setBounds(0, 92, 374, 26);
        overviewButtonPanel.add(resetButton);
        // Starts with placeholder text. Tab changes and checkbox clicks clear it, and resetRules
        // writes its result here.
        statusLabel1 = new Label("text");
        statusLabel1.setBounds(284, 473, 454, 23);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        ((GridBagLayout)overviewPanel.getLayout()).setConstraints(statusLabel1, gridBagConstraints);
        overviewPanel.add(statusLabel1);
        statusLabel2 = new Label("text");
        statusLabel2.setBounds(284, 496, 454, 23);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 20, 20, 0);
        ((GridBagLayout)overviewPanel.getLayout()).setConstraints(statusLabel2, gridBagConstraints);
        overviewPanel.add(statusLabel2);
        // Each category tab is an outer BorderLayout panel. Its RuleAndTemplatePanel is added to
        // the Center further down.
        dataProtOutsidePanel = new Panel();
        dataProtOutsidePanel.setLayout(new BorderLayout(0, 0));
        dataProtOutsidePanel.setVisible(false);
        dataProtOutsidePanel.setBounds(1, 1, 738, 539);
        tabPanel.add(dataProtOutsidePanel);
        deadlockOutsidePanel = new Panel();
        deadlockOutsidePanel.setLayout(new BorderLayout(0, 0));
        deadlockOutsidePanel.setVisible(false);
        deadlockOutsidePanel.setBounds(1, 1, 738, 539);
        tabPanel.add(deadlockOutsidePanel);
        progErrOutsidePanel = new Panel();
        progErrOutsidePanel.setLayout(new BorderLayout(0, 0));
        progErrOutsidePanel.setVisible(false);
        progErrOutsidePanel.setBounds(1, 1, 738, 539);
        tabPanel.add(progErrOutsidePanel);
        perfOutsidePanel = new Panel();
        perfOutsidePanel.setLayout(new BorderLayout(0, 0));
        perfOutsidePanel.setVisible(false);
        perfOutsidePanel.setBounds(1, 1, 738, 539);
        tabPanel.add(perfOutsidePanel);
        eventsOutsidePanel = new Panel();
        eventsOutsidePanel.setLayout(new BorderLayout(0, 0));
        eventsOutsidePanel.setVisible(false);
        eventsOutsidePanel.setBounds(1, 1, 738, 516);
        tabPanel.add(eventsOutsidePanel);
        buttonPanel = new Panel();
        // Lays out Done, the hidden button and Help in one row with 120-pixel gaps.
        buttonPanel.setLayout(new GridLayout(1, 3, 120, 10));
        buttonPanel.setBounds(100, 564, 550, 26);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 100, 10, 100);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, gridBagConstraints);
        add(buttonPanel);
        okButton = new JCButton();
        okButton.setLabel("Done");
        okButton.setInsets(new Insets(0, 5, 0, 5));
        okButton.setArmLabel("");
        okButton.setBounds(0, 0, 550, 26);
        buttonPanel.add(okButton);
        jCButton1 = new JCButton();
        jCButton1.setLabel("Done");
        jCButton1.setInsets(new Insets(0, 5, 0, 5));
        jCButton1.setArmLabel("");
        jCButton1.setVisible(false);
        jCButton1.setBounds(223, 0, 215, 26);
        buttonPanel.add(jCButton1);
        helpButton = new JCButton();
        helpButton.setLabel("Help");
        helpButton.setInsets(new Insets(0, 5, 0, 5));
        helpButton.setArmLabel("");
        helpButton.setBounds(446, 0, 103, 26);
        buttonPanel.add(helpButton);
        setTitle("Rule Setup");
        // Only these five buttons and the tab manager report to actionPerformed and the tab
        // listener methods.
        okButton.addActionListener(this);
        helpButton.addActionListener(this);
        saveButton.addActionListener(this);
        loadButton.addActionListener(this);
        resetButton.addActionListener(this);
        tabPanel.addTabManagerListener(this);
        // The label order must match the category indices, because helpButton_Action and the panel
        // order both rely on tab positions.
        tabPanel.setTabLabels(JCUtilConverter.toStringList(new String("Overview,Data\nProtection,Deadlock,Programming\nErrors,Performance,Events")));
        // Only one dialog is expected; a second construction is reported but not stopped.
        if(m_instance != null)
            ErrorDialog.show(m_parent, "Programming Error: RuleSetupDialog allocated twice.");
        m_instance = this;
        perfRuleAndTemplatePanel = new RuleAndTemplatePanel(this, m_parent, m_eventDB);
        perfOutsidePanel.add("Center", perfRuleAndTemplatePanel);
        dataProtRuleAndTemplatePanel = new RuleAndTemplatePanel(this, m_parent, m_eventDB);
        dataProtOutsidePanel.add("Center", dataProtRuleAndTemplatePanel);
        deadlockRuleAndTemplatePanel = new RuleAndTemplatePanel(this, m_parent, m_eventDB);
        deadlockOutsidePanel.add("Center", deadlockRuleAndTemplatePanel);
        progErrRuleAndTemplatePanel = new RuleAndTemplatePanel(this, m_parent, m_eventDB);
        progErrOutsidePanel.add("Center", progErrRuleAndTemplatePanel);
        eventsRuleAndTemplatePanel = new RuleAndTemplatePanel(this, m_parent, m_eventDB);
        eventsOutsidePanel.add("Center", eventsRuleAndTemplatePanel);
        // Categories must exist before templates and rules can be routed to their tables.
        initCategoryArray();
        putTemplatesInTables();
        // After a successful load, putRulesInTables places whatever m_rules then holds. Otherwise
        // defineDefaultRules creates, stores, places and enables the default set.
        if(m_savedRules.loadDefaultFile())
            putRulesInTables();
        else
            defineDefaultRules();
        // Closing the window runs the same code as the Done button.
        addWindowListener(new SymWindow(this));
        addContainerListener(new SymContainer(this));
        // One listener serves all five overview checkboxes and finds the category by comparing the
        // event source.
        SymItem lSymItem = new SymItem();
        for(int i = m_minIndex; i <= m_maxIndex; i++)
            m_categories[i].m_checkbox.addItemListener(lSymItem);

    }

    /**
     * Must run after the five RuleAndTemplatePanels exist, because each RuleCategory takes its
     * table from its panel.
     */
    private void initCategoryArray() {
        // Index 0 is unused; categories live at indices 1..5. The last argument is the template class flag.
        m_categories = new RuleCategory[6];
        // Each category's class bit is a distinct power of two. The bits do not rise with the
        // index: Performance uses 128 while Events uses 64.
        m_categories[m_dataProtIndex] = new RuleCategory(dataProtRuleAndTemplatePanel, dataProtCheckbox, m_dataProtString, m_dataProtDefault, 8);
        m_categories[m_deadlockIndex] = new RuleCategory(deadlockRuleAndTemplatePanel, deadlockCheckbox, m_deadlockString, m_deadlockDefault, 16);
        m_categories[m_progErrIndex] = new RuleCategory(progErrRuleAndTemplatePanel, progErrCheckbox, m_progErrString, m_progErrDefault, 32);
        m_categories[m_perfIndex] = new RuleCategory(perfRuleAndTemplatePanel, perfCheckbox, m_perfString, m_perfDefault, 128);
        m_categories[m_eventsIndex] = new RuleCategory(eventsRuleAndTemplatePanel, eventsCheckbox, m_eventsString, m_eventsDefault, 64);
    }

    /**
     * Lists each template in one category table. Templates whose m_argv is empty are not listed. A
     * template goes to the first category, in index order, whose class bit is set in its flags.
     * For example, flags 0x28 (8|32) put it under Data Protection only. A template with none of
     * the five bits goes into no table.
     */
    private void putTemplatesInTables() {
        for(int i = 1; i < m_templates.length; i++) {
            TemplateData templateData = m_templates[i];
            if(templateData.m_argv.length == 0)
                continue;
            int flags = templateData.m_templateFlags;
            for(int k = m_minIndex; k <= m_maxIndex; k++)
                if((flags & m_categories[k].m_templateClass) != 0) {
                    m_categories[k].m_panel.insertTemplate(templateData);
                    break;
                }

        }

    }

    /**
     * Routes each non-null rule to a category table by its template's flags, using the same
     * first-match order as putTemplatesInTables. It adds all of m_rules each time it runs.
     */
    public void putRulesInTables() {
        for(int i = 0; i < m_rules.size(); i++) {
            Rule rule = (Rule)m_rules.elementAt(i);
            if(rule == null)
                continue;
            int flags = getTemplateForRule(rule).m_templateFlags;
            for(int k = m_minIndex; k <= m_maxIndex; k++)
                if((flags & m_categories[k].m_templateClass) != 0) {
                    m_categories[k].m_panel.insertRule(rule);
                    break;
                }

        }

    }

    /**
     * Recomputes the label and state of all five overview checkboxes from their tables.
     */
    private void setOverviewToggles() {
        for(int i = m_minIndex; i <= m_maxIndex; i++)
            setOneOverviewToggle(m_categories[i]);

    }

    /**
     * The code uses countRules(false) as the total number of rules and countRules(true) as the
     * number enabled. With no rules the box is unchecked and labelled "(0 rules)". With some but
     * not all enabled, for example 3 of 10, it is checked and labelled "Name (3 rules out of 10
     * are on.)". When all or none are on, it shows the padded name and is checked only when all
     * are on.
     */
    private void setOneOverviewToggle(RuleCategory ruleCategory) {
        Checkbox checkbox = ruleCategory.m_checkbox;
        String name = ruleCategory.m_name;
        RuleTable ruleTable = ruleCategory.m_table;
        int ruleCount = ruleTable.countRules(false);
        if(ruleCount == 0) {
            checkbox.setLabel((new StringBuffer(String.valueOf(name))).append(" (0 rules)").append("                                        ").toString());
            checkbox.setState(false);
            return;
        }
        int enabledCount = ruleTable.countRules(true);
        // Only this mixed case calls validate, which re-lays out the group after the label gains
        // the count text.
        if(enabledCount != 0 && enabledCount != ruleCount) {
            if(enabledCount == 1)
                checkbox.setLabel((new StringBuffer(String.valueOf(name))).append(" (1 rule out of ").append(ruleCount).append(" is on.)").toString());
            else
                checkbox.setLabel((new StringBuffer(String.valueOf(name))).append(" (").append(enabledCount).append(" rules out of ").append(ruleCount).append(" are on.)").toString());
            checkbox.setState(true);
            DefaultsBorderPanel.validate();
        } else {
            checkbox.setLabel((new StringBuffer(String.valueOf(name))).append("                                                 ").toString());
            checkbox.setState(enabledCount == ruleCount);
        }
    }

    /**
     * Returns null until the first dialog has been constructed.
     */
    public static RuleSetupDialog getInstance() {
        return m_instance;
    }

    /**
     * Indexes the template table directly with the rule's template type, so a type outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    public TemplateData getTemplateForRule(Rule rule) {
        return m_templates[rule.m_templateType];
    }

    /**
     * Linear search from index 1 that returns the first template with this name. A result of 0
     * means no match, including when name is null.
     */
    public int getTemplateTypeFromName(String name) {
        int type = 0;
        for(int j = 1; j < m_templates.length; j++)
            if(m_templates[j].m_templateName.equals(name)) {
                type = j;
                break;
            }

        return type;
    }

    /**
     * Returns the live vector rather than a copy. deleteRules later swaps in a new vector, so a
     * reference kept by a caller then no longer tracks this dialog.
     */
    public Vector getRules() {
        return m_rules;
    }

    /**
     * Shows the wait cursor over the parent while the dialog's peers are created, then restores
     * the default cursor.
     */
    public void addNotify() {
        getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        super.addNotify();
        getParent().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Before the dialog becomes visible, this revalidates the rules (the invalid count is
     * ignored), refreshes the overview checkboxes and selects the overview tab. Because the dialog
     * is modal, super.show blocks until the dialog is hidden.
     */
    public void show() {
        FrameView.autoPositionBelow(this);
        validateRulesByTable();
        setOverviewToggles();
        tabPanel.setCurrentTab(0, true);
        super.show();
    }

    /**
     * Dispatches by identity of the source button; events from other sources are ignored.
     */
    public void actionPerformed(JCActionEvent e) {
        Object source = e.getSource();
        if(source == okButton)
            okButton_Action();
        else
        if(source == helpButton)
            helpButton_Action(e);
        else
        if(source == saveButton)
            saveRuleFile();
        else
        if(source == loadButton)
            loadRuleFile();
        else
        if(source == resetButton)
            resetRules();
    }

    /**
     * Creates one rule for each template that takes no arguments (plus template 45) and carries
     * any of the five category class bits. Each rule is registered with the event database and
     * stored with insertRule. Only after all are created are they placed in the tables and enabled
     * according to each category's default.
     */
    public void defineDefaultRules() {
        for(int i = 1; i < m_templates.length; i++) {
            TemplateData templateData = m_templates[i];
            int flags = templateData.m_templateFlags;
            // Only argument-less templates get a default rule; template 45 is the exception and gets argument 99.
            if(templateData.m_argc <= 0 || i == 45)
                if((flags & 0x10) != 0 || (flags & 0x80) != 0 || (flags & 8) != 0 || (flags & 0x20) != 0 || (flags & 0x40) != 0) {
                    Rule rule = new Rule(templateData.m_templateNum, 1);
                    if(i == 45)
                        rule = new Rule(templateData.m_templateNum, 1, 99);
                    // If the event database rejects the rule, the error is reported and the rule
                    // is left out.
                    try {
                        m_eventDB.RuleCreate(rule);
                    }
                    catch(VTException e) {
                        MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(Message.ERROR), e, -1L);
                        continue;
                    }
                    insertRule(rule);
                }
        }

        // Placement and enabling happen once, after all rules exist, so each table receives the
        // whole default set together.
        putRulesInTables();
        enableRulesBasedOnDefaults();
    }

    /**
     * A sequence of 0 is reported but still stored, at index 0.
     */
    public void insertRule(Rule rule) {
        if(rule.m_ruleSeq == 0)
            Debug.out.println("***Internal Error:  insertRule called with invalid rule");
        // When the vector is too short, it is padded with nulls to 30 beyond the sequence number,
        // so that index is valid. For example, with size 10 and sequence 12 the vector grows to 42
        // before the rule is set at index 12; the other rules keep their indexes.
        if(m_rules.size() <= rule.m_ruleSeq)
            m_rules.setSize(rule.m_ruleSeq + 30);
        // Replaces any rule already stored at this sequence number.
        m_rules.setElementAt(rule, rule.m_ruleSeq);
    }

    /**
     * Clears the slot without shrinking the vector. A sequence number at or beyond the vector size
     * makes Vector.setElementAt throw ArrayIndexOutOfBoundsException.
     */
    public void deleteRule(Rule rule) {
        if(rule.m_ruleSeq == 0)
            Debug.out.println("***Internal Error:  deleteRule called with invalid rule");
        m_rules.setElementAt(null, rule.m_ruleSeq);
    }

    /**
     * Writes one line to standard output for each non-null slot, giving its index, template type,
     * template name, class name and action value.
     */
    public void printRules() {
        System.out.println("Here are the rules:");
        for(int i = 0; i < m_rules.size(); i++) {
            Rule rule = (Rule)m_rules.elementAt(i);
            if(rule != null)
                System.out.println((new StringBuffer("Rule[")).append(i).append("] is template type ").append(rule.m_templateType).append(" ").append(m_templates[rule.m_templateType].m_templateName).append(" ").append(m_templates[rule.m_templateType].m_className).append(" Action: ").append(rule.m_actions).toString());
        }

    }

    /**
     * Returns true as soon as a rule that has action bit 2 set is reported enabled by the event
     * database. For example, actions 3 is checked and actions 1 is skipped. Rules the database
     * does not know are skipped.
     */
    public boolean needLogFile() {
        for(int i = 0; i < m_rules.size(); i++) {
            Rule rule = (Rule)m_rules.elementAt(i);
            if(rule == null)
                continue;
            if((rule.m_actions & 2) == 0)
                continue;
            try {
                if(m_eventDB.RuleIsEnabled(rule.m_ruleSeq))
                    return true;
            }
            catch(NoSuchObjectException e) { }
        }

        return false;
    }

    /**
     * Saves the tables in category index order. The first IOException stops the loop, so later
     * categories are not saved and the exception reaches the caller.
     */
    public void saveRules() throws IOException {
        for(int i = m_minIndex; i <= m_maxIndex; i++) {
            m_categories[i].m_table.save();
        }

    }

    public void saveDefaultRuleFile() {
        m_savedRules.saveDefaultFile();
    }

    public void saveRuleFile() {
        m_savedRules.showSaveDialog();
    }

    /**
     * Asks for confirmation only when haveCustomRule finds changes. After the load dialog returns,
     * the overview checkboxes are refreshed to match the loaded rules.
     */
    public void loadRuleFile() {
        if(!confirmReset())
            return;
        m_savedRules.showLoadDialog();
        setOverviewToggles();
    }

    public void saveRule(TemplateData templateData, Rule rule) throws IOException {
        m_savedRules.saveRule(templateData, rule);
    }

    /**
     * Empties every category table and then replaces m_rules with a new, empty vector.
     */
    public void deleteRules() {
        for(int i = m_minIndex; i <= m_maxIndex; i++) {
            m_categories[i].m_table.deleteAll();
        }

        m_rules = new Vector();
    }

    /**
     * Returns the total of the counts that each category table's validateRules reports.
     */
    public int validateRulesByTable() {
        int invalidCount = 0;
        for(int j = m_minIndex; j <= m_maxIndex; j++) {
            invalidCount += m_categories[j].m_table.validateRules();
        }

        return invalidCount;
    }

    /**
     * argCount is the number of arguments to check. The method fails on the first argument for
     * which the database returns a message, and 0 arguments always passes.
     */
    boolean validateRule(Rule rule, int argCount) {
        for(int j = 0; j < argCount; j++) {
            // Argument indexes run from 0 to argCount - 1.
            if(m_eventDB.RuleArgValidate(rule.m_ruleSeq, j) != null)
                return false;
        }

        return true;
    }

    /**
     * Runs only after confirmation. It calls each table's enableAllRules(false, true), re-enables
     * every category according to its default, refreshes the overview checkboxes and reports the
     * reset on the status lines.
     */
    private void resetRules() {
        if(!confirmReset())
            return;
        for(int i = m_minIndex; i <= m_maxIndex; i++) {
            m_categories[i].m_table.enableAllRules(false, true);
        }

        enableRulesBasedOnDefaults();
        setOverviewToggles();
        setStatusLabels("Rule settings and definitions", "have been reset.");
    }

    /**
     * Returns true without asking when nothing differs from the defaults. Otherwise it returns the
     * user's answer, read from the reused YesNoDialog after setVisible returns.
     */
    private boolean confirmReset() {
        if(!haveCustomRule())
            return true;
        if(m_confirmBox == null)
            m_confirmBox = new YesNoDialog(m_parent, "Really Reset?", null, "This operation will delete your current rule settings and definitions.", "", "", "Continue", "Cancel", 36L);
        m_confirmBox.setVisible(true);
        return m_confirmBox.getAnswer();
    }

    /**
     * A rule counts as custom when its template has arguments, when its action lacks bit 1, or
     * when its enabled state in the database differs from its category's default. For example, a
     * disabled Deadlock rule is custom because that category's default is on. Rules the database
     * does not know are skipped.
     */
    private boolean haveCustomRule() {
        for(int i = 0; i < m_rules.size(); i++) {
            Rule rule = (Rule)m_rules.elementAt(i);
            if(rule == null)
                continue;
            TemplateData templateData = getTemplateForRule(rule);
            if(templateData.m_argv.length > 0)
                return true;
            if((rule.m_actions & 1) == 0)
                return true;
            int category = whichCategory(templateData);
            boolean defaultEnabled = m_categories[category].m_default;
            boolean enabled;
            try {
                enabled = m_eventDB.RuleIsEnabled(rule.m_ruleSeq);
            }
            catch(NoSuchObjectException e) {
                continue;
            }
            if(enabled != defaultEnabled)
                return true;
        }

        return false;
    }

    /**
     * Sets every rule in each category to that category's default: Deadlock, Programming Errors
     * and Performance on; Data Protection and Events off.
     */
    private void enableRulesBasedOnDefaults() {
        for(int i = m_minIndex; i <= m_maxIndex; i++) {
            m_categories[i].m_table.enableAllRules(m_categories[i].m_default);
        }

    }

    /**
     * Finds the table through whichCategory, so a template with no category bit is handled by the
     * Events table.
     */
    public void turnOffTemplate(TemplateData templateData) {
        m_categories[whichCategory(templateData)].m_table.turnOffTemplate(templateData.m_templateNum);
    }

    public void suppressRule(Rule rule) {
        TemplateData templateData = getTemplateForRule(rule);
        m_categories[whichCategory(templateData)].m_table.suppressRule(rule);
    }

    /**
     * Returns the first category, in index order, whose class bit is in the template's flags. When
     * no bit matches, for example flags 0, it returns the Events index 5.
     */
    private int whichCategory(TemplateData templateData) {
        for(int i = m_minIndex; i <= m_maxIndex; i++)
            if((templateData.m_templateFlags & m_categories[i].m_templateClass) != 0)
                return i;

        return m_eventsIndex;
    }

    public void resetSuppressedRules() {
        for(int i = m_minIndex; i <= m_maxIndex; i++) {
            m_categories[i].m_table.resetSuppressedRules();
        }

    }

    /**
     * Only the exact action values 0, 1, 2 and 4 get their own icons. A null rule or any other
     * value, such as a combined 3, gets the no-action icon.
     */
    public Image getRuleActionIcon(Rule rule) {
        if(rule == null)
            return Util.getImage(Util.ACTION_NONE);
        switch(rule.m_actions) {
        case 0:
            return Util.getImage(Util.ACTION_REPORT);

        case 1:
            return Util.getImage(Util.ACTION_ALARM);

        case 2:
            return Util.getImage(Util.ACTION_LOGON);

        case 4:
            return Util.getImage(Util.ACTION_LOGOFF);
        }
        return Util.getImage(Util.ACTION_NONE);
    }

    /**
     * Clears the rule-editing in-use mark before hiding the dialog. Hiding it also returns control
     * from the blocking show call.
     */
    void okButton_Action() {
        Useage.getInstance().clearInUse(Useage.EDIT_RULES);
        setVisible(false);
    }

    /**
     * Picks a help topic from the current tab index 0..5. Any other index falls back to the
     * overview's topic.
     */
    void helpButton_Action(ActionEvent e) {
        long helpId;
        switch(tabPanel.getCurrentTab()) {
        case 0:
            helpId = 508L;
            break;

        case 1:
            helpId = 509L;
            break;

        case 2:
            helpId = 510L;
            break;

        case 3:
            helpId = 511L;
            break;

        case 4:
            helpId = 512L;
            break;

        case 5:
            helpId = 513L;
            break;

        default:
            helpId = 508L;
            break;
        }
        VTHelp.getInstance().display(helpId);
    }

    void RuleSetupDialog_ComponentRemoved(ContainerEvent e) {
    }

    /**
     * Resizes the dialog only when entering or leaving the overview tab; moving between two
     * category tabs returns early. A null current page is replaced by the Deadlock panel, so it is
     * treated as a category tab.
     */
    public void tabManagerChangeBegin(JCTabManagerEvent e) {
        clearStatusLabels();
        Component currentPage = e.getCurrentPage();
        Component nextPage = e.getNextPage();
        if(currentPage == null)
            currentPage = m_categories[m_deadlockIndex].m_panel;
        if(!nextPage.equals(overviewPanel) && !currentPage.equals(overviewPanel))
            return;
        // Entering the overview refreshes its checkboxes and shrinks the dialog to 750x330.
        // Leaving it restores a height of 600 plus the top and bottom window insets.
        if(nextPage.equals(overviewPanel)) {
            for(int i = m_minIndex; i <= m_maxIndex; i++)
                setOneOverviewToggle(m_categories[i]);

            setSize(750, 330);
            overviewPanel.setVisible(true);
        } else {
            overviewPanel.setVisible(false);
            setSize(750, 600 + insets().top + insets().bottom);
        }
        validate();
    }

    public void tabManagerChangeEnd(JCTabManagerEvent e) {
    }

    public void clearStatusLabels() {
        setStatusLabels("", "");
    }

    /**
     * Shows two status lines under the overview buttons; clearStatusLabels passes empty strings.
     */
    public void setStatusLabels(String line1, String line2) {
        statusLabel1.setText(line1);
        statusLabel2.setText(line2);
    }

    void RuleSetupDialog_ComponentAdded(ContainerEvent e) {
    }

    /**
     * Routes a close request on the dialog to okButton_Action, so closing clears the in-use mark
     * just as Done does.
     */
    static class SymWindow extends WindowAdapter {
        private RuleSetupDialog dialog;

        public void windowClosing(WindowEvent e) {
            if(e.getSource() == dialog)
                dialog.okButton_Action();
        }

        SymWindow(RuleSetupDialog owner) {
            dialog = owner;
        }
    }

    /**
     * Passes container add and remove events to the dialog's handlers, but only when the dialog
     * itself is the source.
     */
    static class SymContainer extends ContainerAdapter {
        private RuleSetupDialog dialog;

        public void componentAdded(ContainerEvent e) {
            if(e.getSource() == dialog)
                dialog.RuleSetupDialog_ComponentAdded(e);
        }

        public void componentRemoved(ContainerEvent e) {
            if(e.getSource() == dialog)
                dialog.RuleSetupDialog_ComponentRemoved(e);
        }

        SymContainer(RuleSetupDialog owner) {
            dialog = owner;
        }
    }

    /**
     * Handles clicks on the overview category checkboxes.
     */
    class SymItem implements ItemListener {

        /**
         * Checking a box for an empty category reverts it to unchecked. Unchecking a box whose
         * category is only partly enabled reverts it to checked, so no rule changes. In every
         * other case, all rules of that category's panel are set to the new state.
         */
        public void itemStateChanged(ItemEvent e) {
            Object source = e.getSource();
            boolean selected = e.getStateChange() == ItemEvent.SELECTED;
            clearStatusLabels();
            for(int i = m_minIndex; i <= m_maxIndex; i++)
                if(source == m_categories[i].m_checkbox) {
                    RuleTable ruleTable = m_categories[i].m_table;
                    int ruleCount = ruleTable.countRules(false);
                    if(selected && ruleCount == 0) {
                        m_categories[i].m_checkbox.setState(false);
                        return;
                    }
                    int enabledCount = ruleTable.countRules(true);
                    if(!selected && ruleCount != enabledCount) {
                        m_categories[i].m_checkbox.setState(true);
                        return;
                    }
                    m_categories[i].m_panel.enableAllRules(selected);
                    return;
                }

        }

    }

    /**
     * Bundles one category's panel, its rule table, its overview checkbox, display name, default
     * enabled state and template class bit.
     */
    class RuleCategory {

        public RuleAndTemplatePanel m_panel;
        public RuleTable m_table;
        public Checkbox m_checkbox;
        public String m_name;
        public boolean m_default;
        public int m_templateClass;

        RuleCategory(RuleAndTemplatePanel panel, Checkbox checkbox, String name, boolean defaultEnabled, int templateClass) {
            m_panel = panel;
            // The table is taken once here, so it stays the one the panel returned at
            // construction.
            m_table = panel.getTable();
            m_checkbox = checkbox;
            m_name = name;
            m_default = defaultEnabled;
            m_templateClass = templateClass;
        }
    }

}
