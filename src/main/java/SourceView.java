/*
 * Shows one source file read-only in a single reusable frame and selects a requested line.
 * showSource sets the title, resolves the name through SourceDirList.canon, loads the text with
 * setSource (tabs expanded to 8-column stops), shows the frame and then calls gotoLine, keeping
 * ViewHandler's wait cursor on meanwhile. The first addNotify sizes the text area for 80 columns
 * by 20 rows of the text font and records that size. Dismiss and the window close event both hide
 * the frame and swap in a fresh empty text area of the recorded size, dropping the old text.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import jclass.bwt.JCTextArea;

public class SourceView extends FrameView
{
    /**
     * Built eagerly, so all AWT components are created when this class is initialized.
     */
    private static SourceView m_instance = new SourceView();

    /**
     * Pixel size computed in the first addNotify and reused by closeWindow; zero before that.
     */
    private int    m_sourceWidth;
    private int    m_sourceHeight;

    // VARIABLES

    boolean fComponentsAdjusted = false;
    Panel actionPanel;
    Button dismissButton;
    /**
     * Replaced on every close, so a reference held from before a close points to a detached area.
     */
    JCTextArea sourceText;

    public static SourceView getInstance()
    {
        return m_instance;
    }


    private SourceView()
    {
        //{{INIT_CONTROLS
        setLayout(new BorderLayout(0, 0));
        setVisible(false);
        actionPanel = new Panel();
        actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        add("South", actionPanel);
        dismissButton = new Button();
        dismissButton.setLabel("Dismiss");
        actionPanel.add(dismissButton);
        sourceText = new JCTextArea("", 20, 80);
        add("Center", sourceText);
        setTitle("Untitled");
        //}}

        //{{REGISTER_LISTENERS
        SymWindow aSymWindow = new SymWindow(this);
        // SymWindow forwards windowClosing to Frame1_WindowClosing, giving the close box the same
        // effect as Dismiss.
        this.addWindowListener(aSymWindow);
        //}}

        setBackground(ColorDatabase.getInstance().getBackground());
        setForeground(ColorDatabase.getInstance().getForeground());

        sourceText.setBackground(ColorDatabase.getInstance().getTextBackground());
        sourceText.setForeground(ColorDatabase.getInstance().getTextForeground());
        // Read-only: text enters only through setSource.
        sourceText.setEditable(false);

        dismissButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent event)
            {
                closeWindow();
            }
        });
    }


    /**
     * Makes a separate frame from the one getInstance returns, with the given title.
     */
    public SourceView(String title)
    {
        this();
        setTitle(title);
    }


    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

        // The size is read before the peer exists, then grown by the insets below so the content
        // keeps that size.
        super.addNotify();

        // Only the first addNotify adjusts layout and font; later peer creations skip all of it.
        if (fComponentsAdjusted)
            return;
        
        // Adjust components according to the insets of the Frame
        setSize(insets().left + insets().right + size.width, insets().top + insets().bottom + size.height);

        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++)
        {
            Point point = components[i].getLocation();
            point.translate(insets().left, insets().top);
            components[i].setLocation(point);
        }
        // Used for addNotify check.
        fComponentsAdjusted = true;

        // size for 80 columns, 20 rows
        
        Font f = Util.getTextFont();
        sourceText.setFont(f);

        FontMetrics  fm = sourceText.getFontMetrics(f);

        // Width is 80 widest characters plus 26 pixels, e.g. a max advance of 8 gives 80*8+26 =
        // 666; height is 20 lines of ascent plus descent, e.g. (12+3)*20 = 300.
        m_sourceWidth = 80 * fm.getMaxAdvance() + 10 + 16;
        m_sourceHeight = (fm.getMaxAscent() + fm.getMaxDescent()) * 20;

        sourceText.setSize(m_sourceWidth, m_sourceHeight);
        sourceText.setPreferredSize(m_sourceWidth, m_sourceHeight);
        
        // pack uses the preferred size just set, so the frame fits the 80-by-20 area.
        pack();

    }


    void Frame1_WindowClosing(WindowEvent event)
    {
        closeWindow();
    }


    private void closeWindow()
    {
        // A new text area replaces the old one instead of clearing it, and it gets the same
        // colours, font and read-only setting as the first.
        setVisible(false);
        remove(sourceText);
        sourceText = new JCTextArea("", 20, 80);
        sourceText.setBackground(ColorDatabase.getInstance().getTextBackground());
        sourceText.setForeground(ColorDatabase.getInstance().getTextForeground());
        sourceText.setEditable(false);
        sourceText.setFont(Util.getTextFont());

        // Uses the size recorded in addNotify; before the first addNotify this is 0 by 0.
        sourceText.setSize(m_sourceWidth, m_sourceHeight);
        add("Center", sourceText);
    }


    private void setSource(File f) throws FileNotFoundException, IOException
    {
        FileReader fr = new FileReader(f);

        // The finally closes the reader even when a read or an append throws.
        try
        {
        // Reads 262144 characters (64*4096) per chunk; the buffer gets 4096 extra capacity for
        // spaces added by tab expansion.
        char[] cbuf = new char[64 * 4096];
        StringBuffer sb = new StringBuffer(64 * 4096 + 4096);
        char[] spaces = { ' ', ' ', ' ', ' ', ' ', ' ', ' ' };

        // The area stays hidden while the text is rebuilt and is shown again after the last chunk.
        sourceText.setVisible(false);
        sourceText.setText("");

        int count;
        // index of the last newline seen, relative to the start of the current chunk (negative
        // when it lies in an earlier chunk)
        int lastNewline = -1;

        while ((count = fr.read(cbuf, 0, 64 * 4096)) != -1)
        {
            sb.setLength(0);
            sb.append(cbuf, 0, count);

            // expand tabs to 8-column stops
            for (int i =0; i < sb.length(); i++)
            {
                if (sb.charAt(i) == '\n')
                {
                    lastNewline = i;
                }
                else if (sb.charAt(i) == '\t')
                {
                    sb.setCharAt(i, ' ');

                    // Pads to the next multiple of 8. Example: a tab at column 3
                    // (i - lastNewline - 1 = 3) is 1 space plus 4 inserted, so the text resumes at
                    // column 8.
                    int sp = 7 - ((i - lastNewline -1) % 8);

                    // Spaces are inserted before index i; the tab's space shifts to i+sp, and the
                    // loop then visits only spaces, since the bound re-reads sb.length() each
                    // pass.
                    sb.insert(i, new String(spaces, 0, sp) );
                }
            }
            // a line that goes on into the next chunk keeps its columns there
            lastNewline -= sb.length();
            
            // Example of the carried index: a 100-character chunk with its last newline at 90
            // leaves -10, so index 3 of the next chunk is column 3-(-10)-1 = 12.
            sourceText.append(sb.toString());
        }
       
        sourceText.setVisible(true);
        }
        finally
        {
            fr.close();
        }
    }


    /**
     * Selects the 1-based line linenum, newline included, and scrolls near it.
     */
    private void gotoLine(int linenum)
    {
        String text;
        int topline = 0;
        int start = 0;
        int end = 0;
        int lcount = 0;

        text = sourceText.getText();

        int slen = text.length();

        // Zero, negative, or larger than the text's character count goes to the top instead.
        if ((linenum > slen) || (linenum <= 0))
        {
            sourceText.setCaretPosition(start);
            sourceText.setTopRow(start);
            Debug.out.println("Invalid line number (going to top): " + linenum);
            return;
        }

        for (int i = 0; i < slen; i++)
        {
            if (text.charAt(i) == '\n')
            {
                lcount++;
                start = end;
                end = i;

                if (lcount == linenum)
                {
                    break;
                }
            }
        }

        if (start != 0)
            start += 1;

        // end is moved past the line's newline so the selection includes it; if linenum exceeds
        // the number of newlines, the loop ends without break and the last complete line is
        // selected.
        if (end != slen)
            end += 1;

        sourceText.setCaretPosition(start);
        sourceText.select(start, end);

        // Tries to put the target line in the middle of the view; near the top it falls back to
        // the first row.
        topline = lcount - sourceText.getRows() / 2;

        if (topline < 0)
        {
            topline = 0;
        }

        sourceText.setTopRow(topline);
        
    }
    
    
    public void showSource(String filename, int lineNum)
    throws FileNotFoundException, IOException
    {
        // The finally turns the wait cursor off on every path, including a missing file or read
        // error.
        ViewHandler.getInstance().setWaitCursor(true);

        try
        {
            // The title is set first, so it shows the requested name even when lookup fails.
            setTitle(filename);

            File f = SourceDirList.getInstance().canon(filename);
    
            if (f == null)
            {
                // canon's null becomes a FileNotFoundException carrying the requested name.
                throw new FileNotFoundException(filename);
            }
    
            setSource(f);
    
            // The frame is shown before gotoLine, which then selects and scrolls in the newly
            // loaded text.
            setVisible(true);
            gotoLine(lineNum);
        }
        finally
        {
            ViewHandler.getInstance().setWaitCursor(false);
        }
    }


    class SymWindow extends java.awt.event.WindowAdapter
    {
        private SourceView sourceView;


        public void windowClosing(java.awt.event.WindowEvent event)
        {
            Object object = event.getSource();

            // Only closing events for this frame are forwarded.
            if (object == sourceView)
                sourceView.Frame1_WindowClosing(event);
        }


        SymWindow(SourceView adaptee)
        {
            sourceView = adaptee;
            this.sourceView = adaptee;
        }
    }
}
