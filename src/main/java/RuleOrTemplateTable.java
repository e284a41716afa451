import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.Frame;

import jclass.table.JCCellRange;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCTable;
import jclass.util.JCString;

/**
 * An extension of JCTable that is tuned for containing
 * a tablular display of the templates subclass.
 * Additionally, it implements JCSelectListener for
 * performing the correct actions to setup, enable, delete,
 * etc., the rule or template selected.
 * 
 */
public abstract class RuleOrTemplateTable extends JCTable
	implements JCSelectListener {

    protected Frame m_frame;
    protected RuleSetupDialog m_rsd;
    protected int m_nextRowToFill;
    protected EventDB m_eventDB;
    private final int m_maxLineLen = 70;   // Maximum length of a line of text of
                                           // a rule (characters).
    protected final int m_maxIconCellWidth = 21;

    private boolean m_firstSelection = true; // Gets reset at first select event
    
    RuleAndTemplatePanel m_rtp;

    /*
     * These are the methods that will give the column numbers for the subclass.
     * If e.g. getStatementCol() returns 0, then the table's insertRow()
     * method will place the text describing the definition for
     * the template in column 0.
     */
    public abstract int getStatementCol();
    public abstract int getSeverityCol();
    public abstract int getNameCol();
    int m_statementCol, m_severityCol, m_nameCol;

    public RuleOrTemplateTable(RuleAndTemplatePanel rtp, Frame frame, EventDB eventDB) {
	m_rtp = rtp;
	m_frame = frame;
	m_rsd = RuleSetupDialog.getInstance();
	m_eventDB = eventDB;

	// Subclasses must return these from constants that are already set when this constructor runs,
	// because the column numbers are read here before the subclass constructor body has executed.
	m_statementCol = getStatementCol();
	m_severityCol = getSeverityCol();
	m_nameCol = getNameCol();

	/*
	 * Set up sizes, alignment, selection and colors of the table.
	 * -998 stands for all rows or all columns; row -1 is the label row.
	*/
	
	setPixelHeight(-998, 33001);

	// The statement column gets a fixed character width while the severity column is sized in
	// pixels to fit a single icon.
	setCharWidth(m_statementCol, 40);
	setPixelWidth(m_severityCol, m_maxIconCellWidth);
	setAlignment(-998, m_severityCol, 4);

	setCharWidth(m_nameCol, 15);

	setEditable(-998, -998, false);
	setTraversable(-998, -998, false);

	setAllowCellResize(2);

	setMarginHeight(1);
	setMarginWidth(1);

	setDisplayClipArrows(false);
	setHorizSBDisplay(2);
	setSelectionPolicy(1);

	addSelectListener(this);
	setBackground(-998, -998, ColorDatabase.getInstance().getTableBackground());
	setBackground(-1, -998, ColorDatabase.getInstance().getTableLabel());
	setForeground(-998, -998, ColorDatabase.getInstance().getTableForeground());
	setSelectedForeground(ColorDatabase.getInstance().getTableForeground());
	setSelectedBackground(ColorDatabase.getInstance().getTableHighLight());

	setSize(100,100);
    }

    /**
     * Rows are appended in order: m_nextRowToFill is the index of the first unused row, and every
     * row below it carries a RowData in its statement cell.
     */
    public int insertRow(TemplateData t, Rule r) {
	int numRows = getNumRows();
	// A spare empty row is kept beyond the last filled one, so the table grows by one row only
	// when fewer than m_nextRowToFill+2 rows exist.
	if (numRows < (m_nextRowToFill+2)) {
	    setNumRows(numRows+1);
	}

	int nextRow = m_nextRowToFill++;

	JCString statement = new JCString();
	StringBuffer sb = new StringBuffer("");
        sb.append(constructStatementString(t, r));
	String text = sb.toString();
	statement = JCString.parse(this, text);
	// The row height follows the number of line breaks that wrapping put into the statement text.
	this.setCharHeight(nextRow, numLines(text));

	JCString severityIcon;
	if ((t.m_templateFlags & 0x100) != 0) {
	    statement.add(Util.getImage(Util.ATOM));
	}

	setCell(nextRow, m_statementCol, statement);

	// Only the text after the first '.' of the template name is shown; with no '.', indexOf gives
	// -1 and the whole name is used.
	setCell(nextRow, m_nameCol, t.m_templateName.substring(
	   t.m_templateName.indexOf('.')+1));

	severityIcon = new JCString();
	// Flag bits 1 and 2 pick the severity icon in that order of precedence, so a template with
	// both bits set shows the bit-1 icon.
	if ((t.m_templateFlags & 1) != 0) {
	    severityIcon.add(Util.getImage(Util.SEV_ERROR_SMALL));
	}
	else if ((t.m_templateFlags & 2) != 0) {
	    severityIcon.add(Util.getImage(Util.SEV_WARNING_SMALL));
	}
	else {
	    severityIcon.add(Util.getImage(Util.SEV_INFO_SMALL));
	}
	setCell(nextRow, m_severityCol, severityIcon);

	// The RowData is stored on the statement cell, and every later lookup of a row's data reads
	// that same cell.
	setUserdata(nextRow, m_statementCol, new RowData(t, r, statement));
	return nextRow;
    }
  	
    /**
     * Select the last filled row in the table. This is done by executing 
     * the table's current select code with the correct arguments.
     */
    public void selectBottomRow() {
        // With an empty table this passes -1.
        selectRow(m_nextRowToFill-1);
    }
    
    /**
     * Select the indicated row in the table. This is done by executing 
     * the table's current select code with the correct arguments.
     */
    protected void selectRow(int row) {
        // Select the row      
        setSelectedCells(new JCCellRange(row, m_statementCol, row,
                                             m_statementCol)); 
        makeRowVisible(row);
        selectAction(row, m_statementCol, 0, 0);
    }
    
    /**
     * Each "%s" in the definition format is replaced in turn by the matching argument: its name in
     * angle brackets when there is no rule, or the rule's parameter text otherwise. A font reset
     * tag follows each argument.
     */
    private StringBuffer constructStatementString(
	TemplateData td, Rule rule) {
	int argLen = td.m_argv.length;
	String defFormat = td.m_definitionFormat;
	int defOffset = 0;
	String param; // Region of definition format containing a parameter.
	StringBuffer description = new StringBuffer(""); //Definition with params.
	StringBuffer paramDefinition; // Append param to param definition here.

	if (argLen == 0) {
	    StringBuffer statement = new StringBuffer(defFormat);
	    StaticMethodsForRuleText.wrapLine(statement, m_maxLineLen);
	    return statement;
	}
	for (int i=0; i < argLen; i++) {
	    // When there are fewer "%s" markers than arguments, the error is shown and the remaining
	    // arguments are left out.
	    int idx = defFormat.indexOf("%s", defOffset);
	    if (idx == -1) {
		MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(Message.ERROR, "InternalError",
		    "RuleTable.constructStatementString",
		    "Not enough %s's in template definition format string."), null, -1L);
		break;
	    }
	    param = defFormat.substring(defOffset, idx);
	    description.append(param);
	    if (rule == null) {
		description.append("<"); 
		description.append(td.m_argv[i].m_name);
	        description.append(">");		
	    }
	    else {
		paramDefinition = new StringBuffer(
		    StaticMethodsForRuleText.constructRuleParam(
		    rule.m_parameters[i], false, param));
		//need to escape brackets if any param is a r_range, r_set, etc.
		int bracketLoc = paramDefinition.indexOf("[");
		if (bracketLoc != -1) {
		    paramDefinition.insert(bracketLoc, "\\");
		    bracketLoc = paramDefinition.indexOf("]");
		    if (bracketLoc != -1) {
			paramDefinition.insert(bracketLoc, "\\");
		    }
		}
		description.append(paramDefinition);
	    }
	    description.append("[DEFAULT_FONT]");
	    // Skip past the two characters of "%s" to reach the next literal region.
	    defOffset = idx+2;
	} // end for - argLen

	// Any text after the last "%s" is appended as written.
	if (defOffset != defFormat.length()) {
	    description.append(defFormat.substring(defOffset, 
	        defFormat.length()));	    
	}
	StaticMethodsForRuleText.wrapLine(description, m_maxLineLen);
	return description;
    }

    /**
     * Counts "\n" occurrences plus one.
     */
    private int numLines(String text) {
	int n = 1;
	int offset = 0;
	int nextOffset;
	while ((nextOffset = text.indexOf("\n", offset)) != -1) {
	    n++;
	    offset = nextOffset+1;
	}
	return n;
    }

    public void selectBegin(JCSelectEvent evt) {

	// Don't respond to deselect.
	if (evt.getStateChange() != 2) {

	    // Remember that the first selection has happened.
	    if (m_firstSelection) {
		m_firstSelection = false;	
	    }
	    int row = evt.getRow();
	    int col = evt.getColumn();

	    // If I used selection policy to prevent a selection where a
	    // callback could not be assigned I wouldn't have to handle this.
	    if (row >= m_nextRowToFill) {
		setButtonsEnabled(false);
		return;
	    }

	    /*
	     *  Now select the entire row.
	     */
	    evt.setColumn(-998);

	    selectAction(row, col, evt.getEvent().x, evt.getEvent().y);
	}
    }

    /**
     * Selection cleanup (nothing to do right now).
     */
    public void selectEnd(JCSelectEvent evt) {
    }

    /**
     * Display a template set up dialog for the selected row.
     */
    public void newRule(int mode) {
	int row = getSelectedRow();
	RowData rd = (RowData) getUserdata(row, m_statementCol);
	// The dialog is given the row number counted from 1.
	new DefineRule(m_rtp, m_frame, true, rd.m_format, 
	    rd.m_template,
			       rd.m_rule, row+1, mode).show();
    }

    /**
     * Returns the help index for the template of the selected row.
     * <p>
     * The table must have a selected row when this is called.
     *
     * @return	The help index of the selected row's template.
     */
    public long getHelpIndex() {

	int row = getSelectedRow();
	TemplateData template = ((RowData) getUserdata(
	    row, m_statementCol)).m_template;
	return template.m_helpTemplate;
    }

    /*
     * Data kept in the table's user data for each row: the template, the
     * rule, the statement text and whether the rule is suppressed or valid.
     */
    class RowData {
	TemplateData   m_template;
	Rule           m_rule;
	JCString       m_format;
	boolean        m_suppressed;
	boolean        m_valid;

	public RowData(
	    TemplateData template, Rule rule, JCString format) {
	    m_template = template;
	    m_rule = rule;
	    m_format = format;

	    m_suppressed = false;
	    m_valid = true;
	}
    }

    /**
     * Return the first selected row.
     */
    protected int getSelectedRow () {
	  // Only the first selected row is returned.
	  return ((JCCellRange) getSelectedCells().elementAt(0)).start_row;
    }

    protected abstract void selectAction(int row, int col, int mouse_x, 
	int mouse_y);
    protected abstract void setButtonsEnabled(boolean val);
}
