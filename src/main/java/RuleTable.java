import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jclass.util.JCString;

/**
 * An extension of JCTable that is tuned for containing
 * a tablular display of the rules.
 * Additionally, it implements JCSelectListener for
 * performing the correct actions to setup, enable, delete,
 * etc., the rule selected.
 * 
 */
public class RuleTable extends RuleOrTemplateTable 
    implements ActionListener {
    
    protected PopupMenu m_actionsPopup;
    private int m_enabledCol;

    /**
     * These fields hide the superclass fields with the same names; the superclass reads them
     * through the getters, and the getters return these constant values.
     */
    private final int m_actionCol = 1;
    private final int m_statementCol = 2;
    private final int m_severityCol = 3;
    private final int m_nameCol = 4;

    String m_alarmString = "Stop the program";
    int m_alarmInt = 0;
    String m_reportString = "Report violations";
    int m_reportInt = 1;
    String m_stopLogString = "Stop recording a trace file";
    int m_stopLogInt = 2;
    String m_startLogString = "Start recording a trace file";
    int m_startLogInt = 3;

    public int getStatementCol() { return m_statementCol; }
    public int getSeverityCol() { return m_severityCol; }
    public int getNameCol() { return m_nameCol; }

    public RuleTable(RuleAndTemplatePanel rtp, Frame frame, EventDB eventDB) {
	super(rtp, frame, eventDB);

	/*
	 * Five columns; columns 0 (enabled) and 1 (action) hold
	 * centered icons.
	*/
	setNumColumns(5);
	// Columns 0 and 1 hold single icons, so they use the same pixel width as the severity column.
	setPixelWidth(m_actionCol, m_maxIconCellWidth);
	setAlignment(-998, m_actionCol, 4);

	setPixelWidth(0, m_maxIconCellWidth);
	setAlignment(-998, 0, 4);

	m_actionsPopup = new PopupMenu();
	MenuItem item = new MenuItem(m_alarmString);
	item.addActionListener(this);
	m_actionsPopup.add(item);
	item = new MenuItem(m_reportString);
	item.addActionListener(this);
	m_actionsPopup.add(item);
	item = new MenuItem(m_stopLogString);
	item.addActionListener(this);
	m_actionsPopup.add(item);
	item = new MenuItem(m_startLogString);
	item.addActionListener(this);
	m_actionsPopup.add(item);
	add(m_actionsPopup);
	// Item clicks reach actionPerformed, which uses the selected row and the item label to decide
	// the action.
	m_actionsPopup.addActionListener(this);
	setSize(100,100);
    }

    public void insertRow(Rule rule) {

	int iconNumber;

	int row;
	// The template is looked up from the rule, and the shared code fills the statement, name and
	// severity cells first.
	row = super.insertRow(super.m_rsd.getTemplateForRule(rule), rule);

	if (ruleIsEnabled(rule)) {
	    iconNumber = Util.ENABLE_ON;
	}
	else {
	    iconNumber = Util.ENABLE_OFF;
	}
	JCString enaIcon = new JCString();
	enaIcon.add(Util.getImage(iconNumber));
	setCell(row, 0, enaIcon);

	JCString actionIcon = new JCString();
	actionIcon.add(super.m_rsd.getRuleActionIcon(rule));
	setCell(row, m_actionCol, actionIcon);
    }
  	
    protected void selectAction(int row, int col, int mouse_x, int mouse_y) {

	RowData rd = (RowData) getUserdata(
	    row, m_statementCol);

	// Check the sensitivity of buttons, now that a rule has
	// been selected.
	super.m_rtp.setRuleButtonSensitivity(rd.m_rule);

	// Only clicks on the enabled icon (column 0) or the action icon (column 1) do more than update
	// button sensitivity.
	if ((col != 0) && (col != m_actionCol)) {
	    return;
	}

	// The state is queried before isNotRunning is tested.
	ControlPanel.getInstance().getState();
	boolean active = true; 
	if (ControlPanel.getInstance().isNotRunning()) {
	    active = false;
	}

	// Determine the enabled state for this rule.
	boolean enabled = true;

	boolean editable = true;
	if ((rd.m_template.m_templateFlags & 4) != 0) {
	    editable = false;
	}

	if (col == 0) {

	    //Check to see if rule can be turned on
	    if (!ruleIsEnabled(rd.m_rule) && !rd.m_suppressed && 
		editable && active) {
		MessageHandler handler = MessageHandler.getInstance();
		ControlPanel cp = ControlPanel.getInstance();
		Message msg = new Message(Message.ERROR, "CannotTurnOnNow");
		Debug.out.println("deprecated handleMessage called -- please use new one");
		handler.handleMessage(cp, msg, null, -1);
		return;
	    }

	    // Potentially enable or disable columns.
	    enableRule(row, !ruleIsEnabled(rd.m_rule));
	    return;
	}
	else if (col == m_actionCol) {

	    // Potentially disable the items of the actions popup menu.
	    if ((!editable) || !active || ruleIsEnabled(rd.m_rule)) {
		enabled = true;
	    }
	    else {
		enabled = false;
	    }
	    if (!rd.m_valid) {
		enabled = false;
	    }
	    MenuItem item = m_actionsPopup.getItem(m_alarmInt);
	    item.setEnabled(enabled);
	    item = m_actionsPopup.getItem(m_reportInt);
	    item.setEnabled(enabled);
	    item = m_actionsPopup.getItem(m_startLogInt);
	    item.setEnabled(enabled);
	    item = m_actionsPopup.getItem(m_stopLogInt);
	    item.setEnabled(enabled);
	    m_actionsPopup.show(this, mouse_x, mouse_y);
	}
    }

    /**
     * Delete all rules.
     */
    public void deleteAll() {

	// Rules are removed from the event database first, then all filled rows in a single step. The
	// spare trailing row is kept.
	for (int i = m_nextRowToFill-1; i >= 0; i--) {
	    RowData rd = (RowData) getUserdata(
		i, m_statementCol);
	    try {
		super.m_eventDB.RuleDelete(rd.m_rule.m_ruleSeq);
	    }
	    catch (NoSuchObjectException nsoe) {
		MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), 
		    new Message(Message.ERROR, "InternalError", 
		    "RuleTable:deleteRule", "No such rule"), nsoe, -1);
	    }
	}
	deleteRows(0, m_nextRowToFill);
	m_nextRowToFill = 0;
    }
    
    /**
     * Delete the selected rule - all information about the rule contained
     * in the tables icon.
     */
    public void deleteRule() {
	deleteRule(getSelectedRow());
    }

    /**
     * Delete the rule in the given row and select another row.
     * @param index The row from which the rule should be deleted.
     */
    public void deleteRule(int index) {
	deleteRule(index, true);
    }

    /**
     * Delete the rule in the given row.
     * @param index The row from which the rule should be deleted.
     * @param selectAfterDelete If selectAfterDelete is true
     * then select a different cell after deleting rule.
     */
    private void deleteRule(int index, boolean selectAfterDelete) {

	// The rule is removed from the setup dialog and from the event database before its row is
	// deleted, so later rows shift up by one.
	RowData rd = (RowData)getUserdata(index, m_statementCol);
	super.m_rsd.deleteRule(rd.m_rule);

	try {
	    super.m_eventDB.RuleDelete(rd.m_rule.m_ruleSeq);
	}
	catch (NoSuchObjectException nsoe) {
	    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), 
	    new Message(Message.ERROR, "InternalError", 
		"RuleTable:deleteRule", "No such rule"), nsoe, -1);
	}
	deleteRows(index, 1);
	m_nextRowToFill--;

	// Reselect the selected row.
	if (selectAfterDelete) {
	    // The row that moved into the deleted position is selected next; when the last row was
	    // deleted, the one above it is selected, and nothing is selected once the table is empty.
	    if (index < m_nextRowToFill) {
		selectRow(index);
	    }
	    else if (index == m_nextRowToFill){
		if (index > 0) {
		    selectRow(index-1);
		}
	    }
	}
    }
    
    public void turnOffTemplate(int templateNum) {
	RowData rd;
	for (int index=0; index < m_nextRowToFill; index++) {
	    rd = (RowData) getUserdata(
		index, m_statementCol);
	    if (rd.m_rule != null) {
		if (rd.m_template.m_templateNum == templateNum) {
		    enableRule(index, false);
		}
	    }
	}
    }

    public void suppressRule(Rule rule) {
	for (int i=0; i < m_nextRowToFill; i++) 
	 {
	    RowData rd = (RowData) getUserdata(
	        i, m_statementCol);
	    if (rd.m_rule != null) {
	      if (rd.m_rule.m_ruleSeq == rule.m_ruleSeq)
		{
		  suppressRule(i);
		  return;
		}
	    }
	}
    }

    public void enableAllRules(boolean enable, boolean safe_mode)  {

	// Go through all of the rules, and enable/disable them.
	for (int i = m_nextRowToFill-1; i >= 0; i--) {
	    RowData rd = (RowData) getUserdata(
		i, m_statementCol);
	    if (rd.m_rule != null) {
		if (safe_mode && (rd.m_template.m_argv.length > 0)) {
		    deleteRule(i);
		}
		else {
		    // Before the enable state is changed, the action is reset to the alarm icon with action
		    // code 1, and the rule is recreated in the database.
		    setAction(Util.ACTION_ALARM, 1, i);
		    enableRule(i, enable);
		}
	    }
	}
    }
    
    public void enableAllRules(boolean enable)  {
	enableAllRules(enable, false);
    }
    
    public boolean ruleIsEnabled(Rule rule) {
	// If the rule is missing from the database, the error is reported and the rule is treated as
	// enabled.
	boolean result = true;
	try {
	    result = super.m_eventDB.RuleIsEnabled(rule.m_ruleSeq);
	}
	catch (NoSuchObjectException nsoe) {
	    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), 
	    new Message(Message.ERROR, "InternalError", 
		"RuleTable:ruleIsEnabled", "No such rule"), nsoe, -1);
	}
	return result;
    }

    private void enableRule(int index, boolean enable) {
	RowData rd = (RowData) getUserdata(index, m_statementCol);

	if (enable) {
	    // Start from a clean state if we are requested to enable the rule.
	    rd.m_suppressed = false;
	    /*
	     * Mark the rule as not valid if its parameters don't validate.
	     * Rules without parameters are not checked.
	     */
	    if ((rd.m_template.m_argv.length > 0) &&
		!super.m_rsd.validateRule(rd.m_rule, 
		rd.m_template.m_argv.length)) {
		rd.m_valid = false;
	    }
	}

	// Enable/disable the rule in the rule DB.
	try {
	    super.m_eventDB.RuleEnable(rd.m_rule.m_ruleSeq, enable);
	}
	catch (NoSuchObjectException nsoe) {
	    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), 
	    new Message(Message.ERROR, "InternalError", 
		"RuleTable.enableRule", "No such object"), nsoe, -1);
	}

	setEnabledCol(index);
    }

    private void suppressRule(int index) {
	RowData rd = (RowData) getUserdata(index, m_statementCol);
	rd.m_suppressed = true;
	setEnabledCol(index);
	try {
	    // Suppression passes -1 here, and resetSuppressedRules passes 0 to clear it.
	    super.m_eventDB.RuleSuppress(rd.m_rule.m_ruleSeq, -1);
	}
	catch (NoSuchObjectException nsoe) {
	    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), 
	    new Message(Message.ERROR, "InternalError", 
		"RuleTable.suppressRule", "No such object"), nsoe, -1);
	}
    }

    public void resetSuppressedRules() {
	for (int i=0; i < m_nextRowToFill; i++) {
	    RowData rd = (RowData) getUserdata(
		i, m_statementCol);
	    if (rd.m_suppressed) {
		rd.m_suppressed = false;
		setEnabledCol(i);
		try {
		    super.m_eventDB.RuleSuppress(rd.m_rule.m_ruleSeq, 0);
		}
		catch (NoSuchObjectException nsoe) {
		    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), 
		    new Message(Message.ERROR, "InternalError", 
			"RuleTable.resetSuppressedRules", "No such object"), nsoe, -1);
		}
	    }
	}
    }

    public int countRules(boolean enabledOnly) {
	int count = 0;
	if (enabledOnly == false) {
	    return super.m_nextRowToFill;
	}
	else {
	    for (int i=0; i < super.m_nextRowToFill; i++) {
		RowData rd = (RowData) getUserdata(
		    i, m_statementCol);
		if (ruleIsEnabled((rd).m_rule)) {
		    count++;
		}
	    }
	    return count;
	}
    }

    public boolean haveRulesWithParams() {

	RowData rd;
	for (int i = 0; i < super.m_nextRowToFill; i++) {
	    rd = (RowData) getUserdata(
		i, m_statementCol);
	    if (rd.m_rule != null) {
		if ((super.m_rsd.getTemplateForRule(rd.m_rule)).m_argv.length > 0) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Perform the requested action on the selected rule.
     * 
     * @param evt  The event that caused this call.
     */
    public void actionPerformed(ActionEvent evt) {
	
        int row = getSelectedRow();
	RowData rd = (RowData) getUserdata(
	    row, m_statementCol);
	// The default ACTION_NONE icon with action 0 applies only when the command matches none of the
	// four labels.
	int iconIndex = Util.ACTION_NONE;
	int actions = 0;

	if (evt.getActionCommand().equals(m_alarmString)) {
	    iconIndex = Util.ACTION_ALARM;
	    actions = 1;
	}
	else if (evt.getActionCommand().equals(m_reportString)) {
	    iconIndex = Util.ACTION_REPORT;
	    actions = 0;
	}
	else if (evt.getActionCommand().equals(m_startLogString)) {
	    iconIndex = Util.ACTION_LOGON;
	    actions = 2;
	}
	else if (evt.getActionCommand().equals(m_stopLogString)) {
	    iconIndex = Util.ACTION_LOGOFF;
	    // The action codes are 1, 0, 2 and 4, so stopping a trace uses 4 rather than the menu
	    // index.
	    actions = 4;
	}
	setAction(iconIndex, actions, row);
	setEnabledCol(row);
    }

    private void setAction(int iconIndex, int actions, int rowNum) {

    	RowData rd = (RowData) getUserdata(
	    rowNum, m_statementCol);
	JCString actionString = new JCString();
	actionString.add(Util.getImage(iconIndex));
	setCell(rowNum, m_actionCol, actionString);
	// The rule object is changed in place and then sent through RuleCreate so that the database
	// receives the new actions.
	rd.m_rule.m_actions = actions;

	try {
	    super.m_eventDB.RuleCreate(rd.m_rule);
	}
	catch (VTException e) {
	    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), 
	    new Message(Message.ERROR), e, -1);
	}
	rd.m_suppressed = false;
    }

    /**
     * Scan the table. Save all rules to disk.
     */
    public void save() throws IOException {

	RowData rd;
	for (int i = 0; i < m_nextRowToFill; i++) {
	    rd = (RowData) getUserdata(i, m_statementCol);
	    if (rd.m_rule != null) {
		super.m_rsd.saveRule(rd.m_template, rd.m_rule);
	    }
	}
    }

    /**
     * Scan the table. If any rule is invalid, mark it as
     * invalid in the icon associated with it.
     *
     * @return The number of invalid rules that are enabled.
     */
    public int validateRules() {

	int numInvalidEnabledRules=0;
	RowData rd;
	Rule rule;
	TemplateData td;
	for (int i = 0; i < m_nextRowToFill; i++) {
	    rd = (RowData) getUserdata(i, m_statementCol);
	    rule = rd.m_rule;
	    td = rd.m_template;

	    if (rd.m_rule != null) {
                // The first argument that fails validation marks the row invalid and stops the
                // check. Rules whose template has no arguments are never re-marked.
                for (int j = 0; j < td.m_argv.length; j++) {
		    if (super.m_eventDB.RuleArgValidate(rule.m_ruleSeq, j)
			    != null) {
                       markRuleValid(i, false);
                       if (ruleIsEnabled(rule))
			  numInvalidEnabledRules++;
                       break;
                    } else {
		       markRuleValid(i, true);
		    }
		}
	    }
        }
	return numInvalidEnabledRules;
    }

    private void setEnabledCol(int rownum) {
	JCString enaIcon = new JCString();
	RowData rd = (RowData) getUserdata(
	    rownum, m_statementCol);
	int iconNumber;
	// A disabled rule always shows ENABLE_OFF. For an enabled rule, suppression
	// (ENABLE_SUPPRESSED) takes precedence over the valid (ENABLE_ON) and invalid (ENABLE_FLAGGED)
	// icons.
	if (!ruleIsEnabled(rd.m_rule)) {
	    iconNumber = Util.ENABLE_OFF;
	}
	else {
	    if (rd.m_valid) { 
		iconNumber = Util.ENABLE_ON;
	    }
	    else {
		iconNumber = Util.ENABLE_FLAGGED;
	    }

	    if (rd.m_suppressed) {
		iconNumber = Util.ENABLE_SUPPRESSED;
	    }
	}
	enaIcon.add(Util.getImage(iconNumber));
	setCell(rownum, 0, enaIcon);
    }

    private void markRuleValid(int index, boolean valid) {
	RowData rd = (RowData) getUserdata(
	  index, m_statementCol);
	rd.m_valid = valid;
	setEnabledCol(index);
    }

    /**
     * Set the enable/disable state of the buttons as appropriate.
     */
    protected void setButtonsEnabled(boolean val) {
	super.m_rtp.setRuleButtonSensitivity(val);
    }
}
