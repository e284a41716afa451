// Replacement for the jclass.table JCSelectListener interface, written for this project (plain AWT).
package jclass.table;

public interface JCSelectListener extends java.util.EventListener
{
    void selectBegin(JCSelectEvent e);

    void selectEnd(JCSelectEvent e);
}
