/*
 * A choice list of expression kinds that converts between the selected row and an integer code.
 * getExpressionType maps the selection to a code and setValue selects the row for a code. The
 * "Start Routine" row exists only when the list is built for a thread, and both directions report
 * an internal error for anything outside the table.
 */
import java.awt.Choice;

//  class ChoiceObjectExp
//
//  This is a composite class consisting of a fixed choice component
//  specially designed for dealing with expression buttons.
//
//
class ChoiceObjectExp extends Choice {
    /**
     * Adds the fourth row and makes index 3 and code 3 valid.
     */
    boolean m_forThread;

    final String m_name = "Object Name";
    final String m_id = "Object Id";
    final String m_address = "Variable";
    final String m_routine = "Start Routine";

    public ChoiceObjectExp(boolean forThread)
    {
        m_forThread = forThread;

        this.add(m_address);
        this.add(m_name);
        this.add(m_id);
        if (m_forThread) {
            this.add(m_routine);
        }
    }

    public ChoiceObjectExp()
    {
        this(false);
    }

    public int getExpressionType()
    {
        int selection = getSelectedIndex();
        
        // Row order differs from code order: index 0 ("Variable") gives 4, 1 gives 1, 2 gives 2,
        // and 3 gives 3.
        switch (selection) {
        case 0:
            return 4;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            if (m_forThread) {
                return 3;
            }
        }

        // Any other index, including -1 when nothing is selected, reaches this report and returns
        // 0.
        MessageHandler.getInstance().handleMessage(
            ControlPanel.getInstance(),
            new Message(Message.ERROR, "InternalError", "ChoiceObjectExp.getExpressionType",
                                             "Unexpected choice index: " + selection),
            null,-1L);

        return 0;
    }
    
    public void setValue(int type)
    {
        switch (type) {
        case 4:
            this.select(m_address);
            break;
        
        case 1:
            this.select(m_name);
            break;

        case 2:
            this.select(m_id);
            break;
            
        case 3:
            this.select(m_routine);
            break;

        default:
            MessageHandler.getInstance().handleMessage(
                ControlPanel.getInstance(),
                new Message(Message.ERROR, "InternalError", "ChoiceObjectExp.setValue",
                                                 "Unexpected type: " + type),
                null,-1L);
            break;
        }
    }
}
