// Replacement for the symantec.itools.awt ImageButton class, written for this project (plain AWT).
package symantec.itools.awt;

import java.awt.*;
import java.awt.event.*;
import java.beans.PropertyVetoException;
import java.net.URL;

/** A bevelled button showing an image; fires an ActionEvent on a click while enabled. */
public class ImageButton extends Component
{
    private Image m_image;
    private boolean m_pressed, m_notifyWhilePressed;
    private ActionListener m_listener;

    public ImageButton()
    {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setImage(Image img)
    {
        m_image = img;
        invalidate();
        repaint();
    }

    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        repaint();
    }

    public void setImageURL(URL url) throws PropertyVetoException
    {
        setImage(Toolkit.getDefaultToolkit().getImage(url));
    }

    /** true: notify when the button is pressed instead of when it is released. */
    public void setNotifyWhilePressed(boolean b) throws PropertyVetoException
    {
        m_notifyWhilePressed = b;
    }

    public void addActionListener(ActionListener l)
    {
        m_listener = AWTEventMulticaster.add(m_listener, l);
    }

    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);
        boolean fire = false;
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
            m_pressed = isEnabled();
            fire = m_pressed && m_notifyWhilePressed;
        }
        else if (e.getID() == MouseEvent.MOUSE_RELEASED)
        {
            fire = m_pressed && !m_notifyWhilePressed && isEnabled() && contains(e.getX(), e.getY());
            m_pressed = false;
        }
        repaint();
        if (fire && m_listener != null)
        {
            m_listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
        }
    }

    public Dimension getPreferredSize()
    {
        return m_image == null ? new Dimension(20, 20)
            : new Dimension(Math.max(0, m_image.getWidth(this)) + 6, Math.max(0, m_image.getHeight(this)) + 6);
    }

    public void paint(Graphics g)
    {
        int w = getWidth(), h = getHeight(), d = m_pressed ? 1 : 0;
        Color bg = getBackground() != null ? getBackground() : Color.lightGray;
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        if (m_image != null)
        {
            g.drawImage(m_image, (w - m_image.getWidth(this)) / 2 + d, (h - m_image.getHeight(this)) / 2 + d, this);
        }
        if (!isEnabled())
        {
            g.setColor(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 160));
            g.fillRect(0, 0, w, h);
        }
        g.setColor(bg);
        g.draw3DRect(0, 0, w - 1, h - 1, !m_pressed);
        g.draw3DRect(1, 1, w - 3, h - 3, !m_pressed);
    }
}
