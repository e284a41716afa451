/*
 * A choice list of synchronization object types, in a full form with six rows or a lock-only form
 * with three, each ending with a wildcard row that is selected at construction. getObjectType
 * turns the selected row into a type code and setValue selects the row for a code, with 0 standing
 * for the wildcard in both forms. m_wildcardIndex records where the wildcard row sits, so
 * wildcardSelected and setValue work in either form.
 */
import java.awt.Choice;

//  class ChoiceObjectType
//
//  This is a composite class consisting of a fixed choice component
//  specially designed for choosing the type of a synchronization object.
//
//
class ChoiceObjectType extends Choice {
    /**
     * Set once in the constructor; decides which table getObjectType uses.
     */
    boolean m_mutexOrLockOnly;
    /**
     * 2 in the lock-only form and 5 in the full form, the last row each time.
     */
    int m_wildcardIndex;

    final String m_thread = "Thread";
    final String m_mutex = "Mutex";
    final String m_rw = "Read-write lock";
    final String m_cv = "Condition variable";
    final String m_key = "Key";
    final String m_any = "Any object";
    final String m_anyLock = "Any mutex or read-write lock";

    public ChoiceObjectType()
    {
        this(false);
    }

    public ChoiceObjectType(boolean mutexOrLockOnly)
    {
        m_mutexOrLockOnly = mutexOrLockOnly;

        // The lock-only form returns early, so the full rows are never added.
        if (m_mutexOrLockOnly) {
            this.add(m_mutex);
            this.add(m_rw);
            this.add(m_anyLock);
            m_wildcardIndex = 2;
            select(m_wildcardIndex);
            return;
        }
        
        this.add(m_thread);
        this.add(m_mutex);
        this.add(m_rw);
        this.add(m_cv);
        this.add(m_key);
        this.add(m_any);
        m_wildcardIndex = 5;
        select(m_wildcardIndex);
    }

    public boolean wildcardSelected()
    {
        if (this.getSelectedIndex() != m_wildcardIndex) {
            return false;
        } else {
            return true;
        }
    }
    
    public int getObjectType()
    {
        int selection = getSelectedIndex();
        
        // The same row index means different types per form: index 1 is 22 here but 18 in the full
        // form.
        if (m_mutexOrLockOnly) {
            
            switch (selection) {
            case 0:
                return 18;
            case 1:
                return 22;
            case 2:
                return 0;
            }
            
            MessageHandler.getInstance().handleMessage(
                ControlPanel.getInstance(),
                new Message(Message.ERROR, "InternalError", "ChoiceThreadExp.getExpressionType",
                                                 "Unexpected choice index: " + selection),
                null,-1L);
            
            return 0;
            
        } else {
            
            // Codes per row: Thread 20, Mutex 18, Read-write lock 22, Condition variable 19, Key
            // 21, wildcard 0.
            switch (selection) {
            case 0:
                return 20;
            case 1:
                return 18;
            case 2:
                return 22;
            case 3:
                return 19;
            case 4:
                return 21;
            case 5:
                return 0;
            }
            
            Debug.out.println("deprecated handleMessage called -- please use new one");
            MessageHandler.getInstance().handleMessage(
                ControlPanel.getInstance(),
                new Message(Message.ERROR, "InternalError", "ChoiceObjectType.getObjectType",
                                                 "Unexpected choice index: " + selection),
                null,-1L);
            return 0;
    	}
	}
    
    public void setValue(int type)
	{
        switch (type) {
        case 0:
            // Selecting by index keeps the wildcard right in both forms, since its label differs
            // between them.
            this.select(m_wildcardIndex);
            break;
        
        case 20:
            this.select(m_thread);
            break;

        // Selection by label makes setValue work in either form: setValue(22) picks index 1 in the
        // lock-only form and 2 in the full form, and getObjectType maps both back to 22.
        case 18:
            this.select(m_mutex);
            break;
            
        case 22:
            this.select(m_rw);
            break;

        case 19:
            this.select(m_cv);
            break;
            
        case 21:
            this.select(m_key);
            break;

        default:
            Debug.out.println("deprecated handleMessage called -- please use new one");
            MessageHandler.getInstance().handleMessage(
                ControlPanel.getInstance(),
                new Message(Message.ERROR, "InternalError", "ChoiceObjectType:setValue",
                                                 "Unexpected type: " + type),
                null,-1L);
            break;
        }
    }
}
