// Replacement for the jclass.bwt JCTabManagerEvent class, written for this project (plain AWT).
package jclass.bwt;

import java.awt.Component;
import java.util.EventObject;

public class JCTabManagerEvent extends EventObject
{
    private Component m_current;
    private Component m_next;

    JCTabManagerEvent(Object source, Component current, Component next)
    {
        super(source);
        m_current = current;
        m_next = next;
    }

    /** The page being left; null on the first change. */
    public Component getCurrentPage()
    {
        return m_current;
    }

    public Component getNextPage()
    {
        return m_next;
    }
}
