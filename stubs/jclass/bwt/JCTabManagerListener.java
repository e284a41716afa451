// Replacement for the jclass.bwt JCTabManagerListener interface, written for this project (plain AWT).
package jclass.bwt;

public interface JCTabManagerListener extends java.util.EventListener
{
    void tabManagerChangeBegin(JCTabManagerEvent e);

    void tabManagerChangeEnd(JCTabManagerEvent e);
}
