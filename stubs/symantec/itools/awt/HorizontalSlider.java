// Replacement for the symantec.itools.awt HorizontalSlider class, written for this project (plain AWT).
package symantec.itools.awt;

import java.awt.*;
import java.awt.event.*;
import java.beans.PropertyVetoException;

/** A slider over the values 1 to 10; fires an ActionEvent when the user changes the value. */
public class HorizontalSlider extends Component
{
    private int m_value = 1;
    private boolean m_border = true;
    private ActionListener m_listener;

    public HorizontalSlider()
    {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void setShowBorder(boolean b) throws PropertyVetoException
    {
        m_border = b;
        repaint();
    }

    public void setValue(int v) throws PropertyVetoException
    {
        m_value = Math.max(1, Math.min(10, v));
        repaint();
    }

    public int getValue()
    {
        return m_value;
    }

    public void addActionListener(ActionListener l)
    {
        m_listener = AWTEventMulticaster.add(m_listener, l);
    }

    private int xOf(int v)
    {
        return 6 + (v - 1) * (getWidth() - 12) / 9;
    }

    private void track(int x)
    {
        int v = Math.max(1, Math.min(10, 1 + Math.round((x - 6) * 9f / Math.max(1, getWidth() - 12))));
        if (isEnabled() && v != m_value)
        {
            m_value = v;
            repaint();
            if (m_listener != null)
            {
                m_listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(v)));
            }
        }
    }

    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
            track(e.getX());
        }
    }

    protected void processMouseMotionEvent(MouseEvent e)
    {
        super.processMouseMotionEvent(e);
        if (e.getID() == MouseEvent.MOUSE_DRAGGED)
        {
            track(e.getX());
        }
    }

    /** The size set by the caller, else 100 x 40. */
    public Dimension getPreferredSize()
    {
        return getWidth() > 0 ? getSize() : new Dimension(100, 40);
    }

    public void paint(Graphics g)
    {
        int w = getWidth(), cy = getHeight() / 2;
        Color bg = getBackground() != null ? getBackground() : Color.lightGray;
        g.setColor(Color.gray);
        if (m_border)
        {
            g.drawRect(0, 0, w - 1, getHeight() - 1);
        }
        for (int v = 1; v <= 10; v++)
        {
            g.drawLine(xOf(v), cy + 8, xOf(v), cy + 11);
        }
        g.setColor(bg);
        g.draw3DRect(6, cy - 2, w - 12, 3, false);
        g.fill3DRect(xOf(m_value) - 4, cy - 8, 9, 15, true);
    }
}
