// Replacement for the jclass.table JCValueEvent class, written for this project (plain AWT).
package jclass.table;

import java.util.EventObject;

/** Asks a JCCellValueListener for the value of a cell that holds none. */
public class JCValueEvent extends EventObject
{
    private int m_row;
    private int m_column;
    private Object m_value;

    JCValueEvent(Object source, int row, int column)
    {
        super(source);
        m_row = row;
        m_column = column;
    }

    public int getRow()
    {
        return m_row;
    }

    public int getColumn()
    {
        return m_column;
    }

    public void setValue(Object value)
    {
        m_value = value;
    }

    Object getValue()
    {
        return m_value;
    }
}
