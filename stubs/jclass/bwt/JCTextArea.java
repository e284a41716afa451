// Replacement for the jclass.bwt JCTextArea class, written for this project (plain AWT).
package jclass.bwt;

import java.awt.Dimension;
import java.awt.EventQueue;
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
        int top = 0, bottom = s.length(), selStart = getSelectionStart(), selEnd = getSelectionEnd();
        for (int i = 0, n = 0; i < s.length() && n < row + getRows() - 1; i++)
        {
            if (s.charAt(i) == '\n' && ++n == row)
            {
                top = i + 1;
            }
            bottom = n == row + getRows() - 1 ? i + 1 : bottom;
        }
        // the peer scrolls to where the caret is when its queued scroll runs: one move per turn
        final int t = top, ss = selStart, se = selEnd;
        setCaretPosition(bottom);
        EventQueue.invokeLater(() ->
        {
            setCaretPosition(t);
            EventQueue.invokeLater(() -> select(se > ss ? ss : t, se > ss ? se : t));
        });
    }

    public void setPreferredSize(int w, int h)
    {
        setPreferredSize(new Dimension(w, h));
    }
}
