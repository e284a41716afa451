// Replacement for the jclass.util JCString class, written for this project (plain AWT).
package jclass.util;

import java.awt.*;
import java.util.Vector;

/**
 * Rich text: a list of String (text, may hold \n), Font and Color (apply to what follows), Image
 * (inline icon) and markup tags (default colour/font, start/end of a link).
 */
public class JCString
{
    private Vector m_items = new Vector();
    private Vector m_links = new Vector(); // {Rectangle, url} of link text, from the last draw

    public JCString()
    {
    }

    public JCString(String text)
    {
        add(text);
    }

    public void add(Object item)
    {
        m_items.addElement(item);
    }

    /**
     * Markup: [color=r-g-b], [default_color], [FONT=name-style-size], [DEFAULT_FONT],
     * [href=url] ... [/href]; \[ and \] are literal brackets. Unknown [...] stays as text.
     */
    public static JCString parse(Component c, String s)
    {
        JCString js = new JCString();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            int end = ch == '[' ? s.indexOf(']', i) : -1;
            Object tag = end > 0 ? tag(s.substring(i + 1, end)) : null;
            if (ch == '\\' && i + 1 < s.length() && "[]".indexOf(s.charAt(i + 1)) >= 0)
            {
                sb.append(s.charAt(++i));
            }
            else if (tag != null)
            {
                if (sb.length() > 0)
                {
                    js.add(sb.toString());
                }
                sb.setLength(0);
                js.add(tag);
                i = end;
            }
            else
            {
                sb.append(ch);
            }
        }
        if (sb.length() > 0)
        {
            js.add(sb.toString());
        }
        return js;
    }

    private static Object tag(String t)
    {
        String l = t.toLowerCase();
        if (l.equals("default_color") || l.equals("default_font") || l.equals("/href"))
        {
            return new Tag(l, null);
        }
        if (l.startsWith("href="))
        {
            return new Tag("href", t.substring(5));
        }
        if (l.startsWith("font="))
        {
            return Font.decode(t.substring(5));
        }
        if (l.startsWith("color="))
        {
            try
            {
                String[] rgb = l.substring(6).split("-");
                return new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
            }
            catch (RuntimeException e)
            {
            }
        }
        return null;
    }

    /** The link value of the text drawn at (x, y) by the last draw, or null. */
    public String getURL(int x, int y)
    {
        for (int i = 0; i < m_links.size(); i++)
        {
            Object[] l = (Object[]) m_links.elementAt(i);
            if (((Rectangle) l[0]).contains(x, y))
            {
                return (String) l[1];
            }
        }
        return null;
    }

    public Dimension getSize(Component c, Font f)
    {
        Vector lines = new Vector();
        int w = run(null, c, 0, 0, f, null, lines);
        int h = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            h += ((Integer) lines.elementAt(i)).intValue();
        }
        return new Dimension(w, h);
    }

    /** Draws the text with its top left corner at (x, y); f and fg are the defaults. */
    public void draw(Graphics g, Component c, int x, int y, Font f, Color fg)
    {
        Vector lines = new Vector();
        run(null, c, x, y, f, fg, lines);
        m_links.removeAllElements();
        run(g, c, x, y, f, fg, lines);
    }

    /** Measures (g == null: fills lines with the line heights) or draws; returns the width. */
    private int run(Graphics g, Component c, int x0, int y, Font f0, Color fg0, Vector lines)
    {
        Font f = f0;
        Color col = fg0;
        String url = null;
        FontMetrics fm = c.getFontMetrics(f);
        int x = x0, w = 0, line = 0;
        int lh = g == null ? fm.getHeight() : ((Integer) lines.elementAt(0)).intValue();
        for (int i = 0; i < m_items.size(); i++)
        {
            Object o = m_items.elementAt(i);
            if (o instanceof Tag)
            {
                String k = ((Tag) o).m_kind;
                url = k.equals("href") ? ((Tag) o).m_url : k.equals("/href") ? null : url;
                col = k.equals("default_color") ? fg0 : col;
                o = k.equals("default_font") ? f0 : o;
            }
            if (o instanceof Color)
            {
                col = (Color) o;
            }
            else if (o instanceof Font)
            {
                f = (Font) o;
                fm = c.getFontMetrics(f);
                lh = g == null ? Math.max(lh, fm.getHeight()) : lh;
            }
            else if (o instanceof Image)
            {
                Image img = (Image) o;
                int iw = Math.max(0, img.getWidth(c)), ih = Math.max(0, img.getHeight(c));
                if (g == null)
                {
                    lh = Math.max(lh, ih);
                }
                else
                {
                    g.drawImage(img, x, y + (lh - ih) / 2, c);
                }
                x += iw;
            }
            else if (o instanceof String)
            {
                String[] segs = ((String) o).split("\n", -1);
                for (int k = 0; k < segs.length; k++)
                {
                    if (k > 0)
                    {
                        w = Math.max(w, x - x0);
                        x = x0;
                        y += lh;
                        if (g == null)
                        {
                            lines.addElement(new Integer(lh));
                            lh = fm.getHeight();
                        }
                        else
                        {
                            lh = ((Integer) lines.elementAt(++line)).intValue();
                        }
                    }
                    int sw = fm.stringWidth(segs[k]);
                    if (g != null)
                    {
                        int base = y + lh - fm.getDescent();
                        g.setFont(f);
                        g.setColor(col);
                        g.drawString(segs[k], x, base);
                        if (url != null)
                        {
                            g.drawLine(x, base + 1, x + sw, base + 1);
                            m_links.addElement(new Object[] {new Rectangle(x, y, sw, lh), url});
                        }
                    }
                    x += sw;
                }
            }
        }
        if (g == null)
        {
            lines.addElement(new Integer(lh));
        }
        return Math.max(w, x - x0);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_items.size(); i++)
        {
            if (m_items.elementAt(i) instanceof String)
            {
                sb.append(m_items.elementAt(i));
            }
        }
        return sb.toString();
    }

    private static class Tag
    {
        String m_kind;
        String m_url;

        Tag(String kind, String url)
        {
            m_kind = kind;
            m_url = url;
        }
    }
}
