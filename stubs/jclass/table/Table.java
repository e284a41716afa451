// Replacement for the jclass.table Table class, written for this project (plain AWT).
package jclass.table;

import java.awt.Container;

public abstract class Table extends Container
{
    public abstract Object getCell(int row, int col);

    public void setVersion(String v)
    {
    }
}
