// Replacement for the jclass.table JCSelectEvent class, written for this project (plain AWT).
package jclass.table;

import java.awt.Event;
import java.util.EventObject;

/** A mouse selection of a cell; state change 1 = select. */
public class JCSelectEvent extends EventObject
{
    private Event m_event;
    private int m_row;
    private int m_column;

    JCSelectEvent(Object source, Event event, int row, int column)
    {
        super(source);
        m_event = event;
        m_row = row;
        m_column = column;
    }

    public int getStateChange()
    {
        return 1;
    }

    public int getRow()
    {
        return m_row;
    }

    public int getColumn()
    {
        return m_column;
    }

    /** -998 makes the selection cover the whole row. */
    public void setColumn(int col)
    {
        m_column = col;
    }

    public Event getEvent()
    {
        return m_event;
    }
}
