// Replacement for the jclass.table JCCellValueListener interface, written for this project (plain AWT).
package jclass.table;

public interface JCCellValueListener extends java.util.EventListener
{
    void cellValue(JCValueEvent e);
}
