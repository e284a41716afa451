// Replacement for the jclass.bwt JCComponent class, written for this project (plain AWT).
package jclass.bwt;

import java.awt.Container;
import java.awt.Insets;

/** A lightweight component with settable insets (the margin around its contents). */
public class JCComponent extends Container
{
    private Insets m_insets = new Insets(2, 2, 2, 2);

    public void setInsets(Insets i)
    {
        m_insets = (Insets) i.clone();
        invalidate();
        repaint();
    }

    public Insets getInsets()
    {
        return (Insets) m_insets.clone();
    }
}
