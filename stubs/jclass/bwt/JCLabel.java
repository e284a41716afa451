// Replacement for the jclass.bwt JCLabel class, written for this project (plain AWT).
package jclass.bwt;

import java.awt.*;

import jclass.util.JCString;

/** Shows a String (lines split on \n), an Image or a JCString, aligned 0 top left ... 4 centre ... 8 bottom right. */
public class JCLabel extends JCComponent
{
    private Object m_label;
    private JCString m_text = new JCString();
    private int m_align = 4;

    public JCLabel()
    {
    }

    public JCLabel(String label)
    {
        setLabel(label);
    }

    public void setLabel(Object label)
    {
        m_label = label;
        m_text = label instanceof JCString ? (JCString) label : new JCString();
        if (label != null && !(label instanceof JCString))
        {
            m_text.add(label);
        }
        invalidate();
        repaint();
    }

    public Object getLabel()
    {
        return m_label;
    }

    public void setText(String text)
    {
        setLabel(text);
    }

    public void setAlignment(int a)
    {
        m_align = a;
        repaint();
    }

    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        repaint();
    }

    Font font()
    {
        Font f = getFont();
        return f != null ? f : new Font("Dialog", Font.PLAIN, 12);
    }

    public Dimension getPreferredSize()
    {
        Dimension d = m_text.getSize(this, font());
        Insets in = getInsets();
        return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    /** Draws the label; (dx, dy) shifts it (pressed buttons). */
    void paintLabel(Graphics g, int dx, int dy)
    {
        Insets in = getInsets();
        Dimension d = m_text.getSize(this, font());
        int x = in.left + (m_align % 3) * (getWidth() - in.left - in.right - d.width) / 2;
        int y = in.top + (m_align / 3) * (getHeight() - in.top - in.bottom - d.height) / 2;
        Color fg = getForeground() != null ? getForeground() : Color.black;
        m_text.draw(g, this, x + dx, y + dy, font(), isEnabled() ? fg : Color.gray);
    }

    public void paint(Graphics g)
    {
        paintLabel(g, 0, 0);
    }
}
