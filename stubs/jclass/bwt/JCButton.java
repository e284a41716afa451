// Replacement for the jclass.bwt JCButton class, written for this project (plain AWT).
package jclass.bwt;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.util.Vector;

/** A push button with a JCLabel face; fires JCActionEvents when clicked while enabled. */
public class JCButton extends JCLabel
{
    private Vector m_listeners = new Vector();
    private String m_command;
    private boolean m_pressed;

    public JCButton()
    {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /** The label shown while pressed; the normal label is kept. */
    public void setArmLabel(Object label)
    {
    }

    public void setActionCommand(String cmd)
    {
        m_command = cmd;
    }

    public void addActionListener(JCActionListener l)
    {
        m_listeners.addElement(l);
    }

    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        return new Dimension(d.width + 8, d.height + 8);
    }

    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
            m_pressed = isEnabled();
        }
        else if (e.getID() == MouseEvent.MOUSE_RELEASED)
        {
            boolean fire = m_pressed && isEnabled() && contains(e.getX(), e.getY());
            m_pressed = false;
            JCActionEvent ev = new JCActionEvent(this, m_command != null ? m_command : String.valueOf(getLabel()));
            Vector l = (Vector) m_listeners.clone();
            for (int i = 0; fire && i < l.size(); i++)
            {
                ((JCActionListener) l.elementAt(i)).actionPerformed(ev);
            }
        }
        repaint();
    }

    public void paint(Graphics g)
    {
        Color bg = getBackground() != null ? getBackground() : Color.lightGray;
        g.setColor(bg);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < 2; i++)
        {
            g.draw3DRect(i, i, getWidth() - 2 * i - 1, getHeight() - 2 * i - 1, !m_pressed);
        }
        paintLabel(g, m_pressed ? 1 : 0, m_pressed ? 1 : 0);
    }
}
