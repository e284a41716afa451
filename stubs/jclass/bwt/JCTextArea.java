// Replacement for the jclass.bwt JCTextArea class, written for this project (plain AWT).
package jclass.bwt;

import java.awt.Dimension;
import java.awt.TextArea;

public class JCTextArea extends TextArea
{
    public JCTextArea(String text, int rows, int columns)
    {
        super(text, rows, columns);
    }

    /** Scrolls so that text line row (from 0) is the first visible line; keeps the selection. */
    public void setTopRow(int row)
    {
        String s = getText();
        int start = 0, selStart = getSelectionStart(), selEnd = getSelectionEnd();
        for (int i = 0, n = 0; i < s.length() && n < row; i++)
        {
            if (s.charAt(i) == '\n' && ++n == row)
            {
                start = i + 1;
            }
        }
        setCaretPosition(s.length());
        setCaretPosition(start);
        if (selEnd > selStart)
        {
            select(selStart, selEnd);
        }
    }

    public void setPreferredSize(int w, int h)
    {
        setPreferredSize(new Dimension(w, h));
    }
}
