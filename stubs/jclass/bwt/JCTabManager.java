// Replacement for the jclass.bwt JCTabManager class, written for this project (plain AWT).
package jclass.bwt;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.util.Vector;

import jclass.util.JCString;

/** Each added component is a page; one tab per page (labels may hold \n); one page shown at a time. */
public class JCTabManager extends JCContainer
{
    private String[] m_labels = new String[0];
    private int m_current = -1; // -1: not changed yet, page 0 shown
    private Vector m_listeners = new Vector();

    public JCTabManager()
    {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setTabLabels(String[] labels)
    {
        m_labels = labels;
        invalidate();
        repaint();
    }

    /** Shows page index, telling the listeners before and after. */
    public void setCurrentTab(int index, boolean notify)
    {
        Component[] p = getComponents();
        if (index < 0 || index >= p.length || index == m_current)
        {
            return;
        }
        JCTabManagerEvent e = new JCTabManagerEvent(this, m_current < 0 ? null : p[m_current], p[index]);
        Vector l = (Vector) m_listeners.clone();
        for (int i = 0; i < l.size(); i++)
        {
            ((JCTabManagerListener) l.elementAt(i)).tabManagerChangeBegin(e);
        }
        m_current = index;
        showPage();
        validate();
        repaint();
        for (int i = 0; i < l.size(); i++)
        {
            ((JCTabManagerListener) l.elementAt(i)).tabManagerChangeEnd(e);
        }
    }

    public int getCurrentTab()
    {
        return Math.max(0, m_current);
    }

    public void addTabManagerListener(JCTabManagerListener l)
    {
        m_listeners.addElement(l);
    }

    /** Tabs are always drawn on top. */
    public void setTabSide(int side)
    {
    }

    public void setVersion(String v)
    {
    }

    private void showPage()
    {
        Component[] p = getComponents();
        for (int i = 0; i < p.length; i++)
        {
            p[i].setVisible(i == getCurrentTab());
        }
    }

    private Font font()
    {
        Font f = getFont();
        return f != null ? f : new Font("Dialog", Font.PLAIN, 12);
    }

    private JCString label(int i)
    {
        return new JCString(i < m_labels.length ? m_labels[i] : "");
    }

    private int tabH()
    {
        int h = 0;
        for (int i = 0; i < getComponentCount(); i++)
        {
            h = Math.max(h, label(i).getSize(this, font()).height);
        }
        return h + 8;
    }

    private Rectangle tab(int i)
    {
        int x = getInsets().left + 2, w = 0;
        for (int j = 0; j <= i; j++)
        {
            x += w;
            w = label(j).getSize(this, font()).width + 16;
        }
        return new Rectangle(x, getInsets().top, w, tabH());
    }

    public void doLayout()
    {
        Insets in = getInsets();
        int th = tabH();
        Component[] p = getComponents();
        for (int i = 0; i < p.length; i++)
        {
            p[i].setBounds(in.left + 2, in.top + th + 2, getWidth() - in.left - in.right - 4, getHeight() - in.top - in.bottom - th - 4);
        }
        showPage();
    }

    public Dimension getPreferredSize()
    {
        Insets in = getInsets();
        Component[] p = getComponents();
        int w = p.length > 0 ? tab(p.length - 1).x + tab(p.length - 1).width : 0, h = 0;
        for (int i = 0; i < p.length; i++)
        {
            w = Math.max(w, p[i].getPreferredSize().width + 4 + in.left);
            h = Math.max(h, p[i].getPreferredSize().height);
        }
        return new Dimension(w + in.right, h + 4 + tabH() + in.top + in.bottom);
    }

    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);
        for (int i = 0; e.getID() == MouseEvent.MOUSE_PRESSED && i < getComponentCount(); i++)
        {
            if (tab(i).contains(e.getX(), e.getY()))
            {
                setCurrentTab(i, true);
            }
        }
    }

    public void paint(Graphics g)
    {
        Insets in = getInsets();
        int th = tabH();
        Color bg = getBackground() != null ? getBackground() : Color.lightGray;
        Color fg = getForeground() != null ? getForeground() : Color.black;
        g.setColor(bg);
        g.draw3DRect(in.left, in.top + th, getWidth() - in.left - in.right - 1, getHeight() - in.top - in.bottom - th - 1, true);
        for (int i = 0; i < getComponentCount(); i++)
        {
            Rectangle r = tab(i);
            if (i != getCurrentTab())
            {
                r = new Rectangle(r.x, r.y + 2, r.width, r.height - 2);
            }
            g.setColor(bg);
            g.fillRect(r.x, r.y, r.width, r.height + (i == getCurrentTab() ? 1 : 0));
            g.setColor(bg.brighter());
            g.drawLine(r.x, r.y + r.height - 1, r.x, r.y);
            g.drawLine(r.x, r.y, r.x + r.width - 2, r.y);
            g.setColor(bg.darker());
            g.drawLine(r.x + r.width - 1, r.y + 1, r.x + r.width - 1, r.y + r.height - 1);
            Dimension d = label(i).getSize(this, font());
            label(i).draw(g, this, r.x + (r.width - d.width) / 2, r.y + (r.height - d.height) / 2, font(), fg);
        }
        super.paint(g);
    }
}
