// Replacement for the jclass.bwt JCActionListener interface, written for this project (plain AWT).
package jclass.bwt;

public interface JCActionListener extends java.util.EventListener
{
    void actionPerformed(JCActionEvent e);
}
