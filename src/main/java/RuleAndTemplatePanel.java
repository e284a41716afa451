import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import symantec.itools.awt.BorderPanel;

/**
 *
 * This panel contains two tables:
 * 1. m_ruleTable - contains rules which have been defined.
 * 2. m_templateTable - contains templates which can be used to add rules.
 *
 * The 'Add Rule' button is enabled only when a template has been selected.
 *
 */

public class RuleAndTemplatePanel 
extends Panel
                          implements JCActionListener
{
    private RuleTable m_ruleTable;
    private TemplateTable m_templateTable;
    Frame m_frame;
    EventDB m_eventDB;
    RuleSetupDialog m_rsd;
    /**
     * Modes passed to newRule(). NEW_RULE works from the selected template, and the others work
     * from the selected rule.
     */
    public static final int NEW_RULE = 0, 
                            COPY_RULE = 1, 
                            MODIFY_RULE = 2,
                            REPAIR_RULE = 3;



    public RuleAndTemplatePanel(RuleSetupDialog rsd, Frame frame, EventDB eventDB)
    {
        m_rsd = rsd;
        m_frame = frame;
        m_eventDB = eventDB;
        // Two equal rows: rules on top, templates below.
        setLayout(new GridLayout(2, 1, 0, 20));	

        ruleBorderPanel = new BorderPanel("Rules", 0, 0);
        add(ruleBorderPanel);
                
        templateBorderPanel = new BorderPanel("Templates for adding rules", 0, 0);
        add(templateBorderPanel);

        m_ruleTable = new RuleTable(this, m_frame, m_eventDB);
        m_templateTable = new TemplateTable(this, m_frame, m_eventDB);

	ruleBorderPanel.setLayout( new BorderLayout(10,10)  );
	templateBorderPanel.setLayout( new BorderLayout(10,10)  );

	ruleTablePanel = new Panel();
	ruleBorderPanel.add(ruleTablePanel);
	ruleTablePanel.setLayout(new BorderLayout(0,0) );
	ruleTablePanel.add("Center",m_ruleTable);

	templateTablePanel = new Panel();
	templateBorderPanel.add(templateTablePanel);
	templateTablePanel.setLayout(new BorderLayout(0,0) );
	templateTablePanel.add("Center",m_templateTable );

	ruleButtonPanel = new Panel();
	ruleButtonPanel.setLayout( new GridLayout(5, 1, 0, 20) );
	ruleBorderPanel.add("East", ruleButtonPanel);

	modifyButton = new JCButton();
	modifyButton.setLabel("Modify");
	modifyButton.setActionCommand("button");
	ruleButtonPanel.add(modifyButton);

	copyButton = new JCButton();
	copyButton.setLabel("Copy");
	copyButton.setActionCommand("button");
	ruleButtonPanel.add(copyButton);

	deleteRuleButton = new JCButton();
	deleteRuleButton.setLabel("Delete");
	deleteRuleButton.setActionCommand("button");
	ruleButtonPanel.add(deleteRuleButton);

	templateButtonPanel = new Panel();
	templateButtonPanel.setLayout( new GridLayout(3, 1, 0, 20));
	templateBorderPanel.add("East", templateButtonPanel);

	newRuleButton = new JCButton();
	newRuleButton.setLabel("Add\nRule...");
	newRuleButton.setActionCommand("button");
	templateButtonPanel.add(newRuleButton);
	
	// Buttons start disabled until a table row is selected. They are visible only if some existing
	// rule has parameters.
	setRuleButtonVisibility();
	setRuleButtonSensitivity(false);
	setTemplateButtonSensitivity(false);

	newRuleButton.addActionListener( this );
	copyButton.addActionListener( this );
	modifyButton.addActionListener( this );	
	deleteRuleButton.addActionListener( this );
    }

    /**
     * returns the table referenced by this instance.
     */
    public RuleTable getTable() {
        return m_ruleTable;
    }

    /**
     * Returns the table referenced by this instance.
     */
    public RuleTable getRuleTable() {
        return m_ruleTable;
    }

    /**
     * insert a new row into the template table
     */
    public void insertTemplate(TemplateData t) {
        m_templateTable.insertRow(t);
    }

    /**
     * insert a new row into the rule RuleTable
     */
    public void insertRule(Rule r) {
        m_ruleTable.insertRow(r);
        // Rules whose template has no arguments cannot be modified, copied or deleted, so adding
        // one never reveals the buttons. Adding a rule with parameters shows them.
        if (m_rsd.getTemplateForRule(r).m_argv.length > 0) {
            deleteRuleButton.setVisible(true);
            copyButton.setVisible(true);
            modifyButton.setVisible(true);
        }
    }

    /**
     * Enable all the rules which are in the table.
     */
    public void enableAllRules(boolean in_enable) {
        m_ruleTable.enableAllRules(in_enable);
    }

    /**
     * Show the delete, copy and modify buttons only if some rule has parameters.
     */
    private void setRuleButtonVisibility() {

        boolean haveRulesWithParams = m_ruleTable.haveRulesWithParams();
        // All three buttons are always shown or hidden together, so ruleButtonsAreVisible() can
        // check just one of them.
        deleteRuleButton.setVisible( haveRulesWithParams );
        copyButton.setVisible( haveRulesWithParams );
        modifyButton.setVisible( haveRulesWithParams );
    }

    private void setRuleButtonVisibility(boolean visible) {

        deleteRuleButton.setVisible( visible );
        copyButton.setVisible( visible );
        modifyButton.setVisible( visible );
    }

    private boolean ruleButtonsAreVisible() {
        return deleteRuleButton.isVisible();
    }



    public void setRuleButtonSensitivity(Rule r) {
        // if there is no rule, then set insensitive
        if (r==null) {
            setRuleButtonSensitivity(false);
            return;
        }
        // A rule whose template has no parameters has nothing to edit, so the buttons stay
        // disabled. Zero argv entries counts as no parameters.
        if (m_rsd.getTemplateForRule(r).m_argv.length == 0) {
            setRuleButtonSensitivity(false);
        } else {
            setRuleButtonSensitivity(true);
        }
    }

    public void setRuleButtonSensitivity(boolean enabled) {
        deleteRuleButton.setEnabled( enabled );
        copyButton.setEnabled( enabled );
        modifyButton.setEnabled( enabled );
    }



    /**
     * @param t is the currently selected table element.
     */
    public void setTemplateButtonSensitivity(TemplateData t) {
        // if there is no template then set insensitive
        if  (t == null)
            setTemplateButtonSensitivity(false);
        else {
            ControlPanel.getInstance().getState();
            // insensitive while the program is running,
            // unless the template carries flag 4
            int program_running = ControlPanel.getInstance().isNotRunning() ? 0:1;
            
            // Flag bit 4 lets a template be used while the program is running. Without it, the Add
            // Rule button is disabled unless the program is not running. For example, flags 5 (bit
            // 4 set) keep it enabled, and flags 1 disable it during a run.
            int notFlagged = (t.m_templateFlags & 4) != 0 ?  0:1;
            if (program_running !=0 && notFlagged !=0)
                setTemplateButtonSensitivity(false);
            else
                setTemplateButtonSensitivity(true);
        }
    }
    
    public void setTemplateButtonSensitivity(boolean enabled) {
        newRuleButton.setEnabled( enabled );
    }

    public void actionPerformed (JCActionEvent e) {
        Object source = e.getSource();
        if (source == newRuleButton) {
            newRuleButton_Action( e, NEW_RULE );
        }
        else if (source == deleteRuleButton) {
            DeleteRuleButton_Action( e );
        }
        else if (source == copyButton) {
            newRuleButton_Action( e, COPY_RULE );
        }
        else if (source == modifyButton) {
            newRuleButton_Action( e, MODIFY_RULE );
        }
    }

    void newRuleButton_Action(ActionEvent e, int mode) {
        // NEW_RULE builds the rule from the template table, and the visibility is then
        // checked again because the new rule may have parameters. Copy and modify work on the
        // selected rule instead.
        if (mode == NEW_RULE) {
            m_templateTable.newRule(mode);
            this.setRuleButtonVisibility();
        }
        else {
            m_ruleTable.newRule(mode);
        }
    }

    void DeleteRuleButton_Action(ActionEvent e) {
        m_ruleTable.deleteRule();
        // After a delete, the buttons are hidden if no rule with parameters is left.
        this.setRuleButtonVisibility();
    }

    public void selectBottomRule() {
        m_ruleTable.selectBottomRow();
    }

    	BorderPanel ruleBorderPanel;
	BorderPanel templateBorderPanel;
	Panel ruleTablePanel;
	Panel ruleButtonPanel;
	Panel templateTablePanel;
	Panel templateButtonPanel;
	JCButton newRuleButton;
	JCButton modifyButton;
	JCButton copyButton;
	JCButton deleteRuleButton;
	JCButton okButton;	
}
