// Replacement for the symantec.itools.awt BorderPanel class, written for this project (plain AWT).
package symantec.itools.awt;

import java.awt.*;
import java.beans.PropertyVetoException;

/**
 * A Panel with a bevel (0 lowered, 1 raised, 2 line, 3 none) and an optional caption in its top
 * edge (aligned 0 left, 1 centred, 2 right). Children are laid out inside
 * padding + bevel + ipad by the layout that was set.
 */
public class BorderPanel extends Panel
{
    private String m_label;
    private int m_align, m_bevel;
    private int m_padTop = 2, m_padBottom = 2, m_padLeft = 2, m_padRight = 2;
    private int m_ipadTop = 2, m_ipadBottom = 2, m_ipadSides = 2;

    public BorderPanel()
    {
        this(null, 1, 2);
    }

    public BorderPanel(String label, int alignStyle, int bevelStyle)
    {
        m_label = label;
        m_align = alignStyle;
        m_bevel = bevelStyle;
    }

    private void changed()
    {
        invalidate();
        repaint();
    }

    public void setBevelStyle(int style) throws PropertyVetoException
    {
        m_bevel = style;
        changed();
    }

    public void setAlignStyle(int style) throws PropertyVetoException
    {
        m_align = style;
        changed();
    }

    public void setLabel(String label) throws PropertyVetoException
    {
        m_label = label;
        changed();
    }

    public void setPaddingTop(int px) throws PropertyVetoException
    {
        m_padTop = px;
        changed();
    }

    public void setPaddingBottom(int px) throws PropertyVetoException
    {
        m_padBottom = px;
        changed();
    }

    public void setPaddingLeft(int px) throws PropertyVetoException
    {
        m_padLeft = px;
        changed();
    }

    public void setPaddingRight(int px) throws PropertyVetoException
    {
        m_padRight = px;
        changed();
    }

    public void setIPadTop(int px) throws PropertyVetoException
    {
        m_ipadTop = px;
        changed();
    }

    public void setIPadBottom(int px) throws PropertyVetoException
    {
        m_ipadBottom = px;
        changed();
    }

    public void setIPadSides(int px) throws PropertyVetoException
    {
        m_ipadSides = px;
        changed();
    }

    private FontMetrics fm()
    {
        return getFontMetrics(getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12));
    }

    private int bevel()
    {
        return m_bevel == 3 ? 0 : m_bevel == 2 ? 1 : 2;
    }

    public Insets getInsets()
    {
        int b = bevel(), top = m_label != null ? Math.max(b, fm().getHeight()) : b;
        return new Insets(m_padTop + top + m_ipadTop, m_padLeft + b + m_ipadSides,
            m_padBottom + b + m_ipadBottom, m_padRight + b + m_ipadSides);
    }

    public void paint(Graphics g)
    {
        FontMetrics fm = fm();
        int x = m_padLeft, y = m_padTop + (m_label != null ? fm.getHeight() / 2 : 0);
        int w = getWidth() - m_padLeft - m_padRight, h = getHeight() - y - m_padBottom;
        Color bg = getBackground() != null ? getBackground() : Color.lightGray;
        g.setColor(m_bevel == 2 ? Color.gray : bg);
        for (int i = 0; i < bevel(); i++)
        {
            if (m_bevel == 2)
            {
                g.drawRect(x, y, w - 1, h - 1);
            }
            else
            {
                g.draw3DRect(x + i, y + i, w - 2 * i - 1, h - 2 * i - 1, m_bevel == 1);
            }
        }
        if (m_label != null)
        {
            int tw = fm.stringWidth(m_label);
            int lx = m_align == 0 ? x + 8 : m_align == 2 ? x + w - tw - 8 : x + (w - tw) / 2;
            g.setColor(bg);
            g.fillRect(lx - 2, m_padTop, tw + 4, fm.getHeight());
            g.setColor(getForeground() != null ? getForeground() : Color.black);
            g.setFont(getFont());
            g.drawString(m_label, lx, m_padTop + fm.getAscent());
        }
        super.paint(g);
    }
}
