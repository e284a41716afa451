// Replacement for the symantec.itools.awt WrappingLabel class, written for this project (plain AWT).
package symantec.itools.awt;

import java.awt.*;
import java.beans.PropertyVetoException;
import java.util.Vector;

/** Text word-wrapped to the component width. */
public class WrappingLabel extends Component
{
    private String m_text = "";

    public void setText(String text) throws PropertyVetoException
    {
        m_text = text != null ? text : "";
        invalidate();
        repaint();
    }

    private FontMetrics fm()
    {
        return getFontMetrics(getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12));
    }

    private Vector lines(FontMetrics fm, int width)
    {
        Vector v = new Vector();
        String[] paras = m_text.split("\n");
        for (int p = 0; p < paras.length; p++)
        {
            String[] words = paras[p].split(" ");
            String line = "";
            for (int i = 0; i < words.length; i++)
            {
                String t = line.length() == 0 ? words[i] : line + " " + words[i];
                if (line.length() > 0 && fm.stringWidth(t) > width)
                {
                    v.addElement(line);
                    t = words[i];
                }
                line = t;
            }
            v.addElement(line);
        }
        return v;
    }

    /** The current width (or the unwrapped text width) and the height of the wrapped lines. */
    public Dimension getPreferredSize()
    {
        FontMetrics fm = fm();
        int w = getWidth() > 0 ? getWidth() : fm.stringWidth(m_text);
        return new Dimension(w, lines(fm, w).size() * fm.getHeight());
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public void paint(Graphics g)
    {
        FontMetrics fm = fm();
        Vector v = lines(fm, getWidth());
        g.setColor(getForeground() != null ? getForeground() : Color.black);
        g.setFont(getFont());
        for (int i = 0; i < v.size(); i++)
        {
            g.drawString((String) v.elementAt(i), 0, i * fm.getHeight() + fm.getAscent());
        }
    }
}
