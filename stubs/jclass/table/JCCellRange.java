// Replacement for the jclass.table JCCellRange class, written for this project (plain AWT).
package jclass.table;

/** A block of cells; start_column -998 means whole rows. */
public class JCCellRange
{
    public int start_row;
    public int start_column;
    public int end_row;
    public int end_column;

    public JCCellRange(int startRow, int startCol, int endRow, int endCol)
    {
        start_row = startRow;
        start_column = startCol;
        end_row = endRow;
        end_column = endCol;
    }

    boolean contains(int row, int col)
    {
        return row >= start_row && row <= end_row
            && (start_column == -998 || (col >= start_column && col <= end_column));
    }
}
