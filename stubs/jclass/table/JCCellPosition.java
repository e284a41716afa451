// Replacement for the jclass.table JCCellPosition class, written for this project (plain AWT).
package jclass.table;

public class JCCellPosition
{
    public int row;
    public int column;

    JCCellPosition(int row, int column)
    {
        this.row = row;
        this.column = column;
    }
}
