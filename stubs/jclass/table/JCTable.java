// Replacement for the jclass.table JCTable class, written for this project (plain AWT).
package jclass.table;

import java.awt.*;
import java.awt.event.*;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import jclass.util.JCString;

/**
 * A read-only grid with an optional column-label row (row -1). Cells hold a String, a JCString or
 * any object (shown with toString), plus userdata and a foreground colour. -998 means all rows or
 * all columns. Cells without a value are asked from the JCCellValueListeners when drawn.
 */
public class JCTable extends Table
{
    private static final int ALL = -998, VAL = 0, DATA = 1, FG = 2, SB = 16;

    private Vector m_rows = new Vector(); // Row; rows past m_numRows may hold data written early
    private int m_numRows;
    private int m_numCols;
    private Vector m_labels;
    private int[] m_widths = new int[0]; // > 0 pixels, < 0 characters, 0 default (10 characters)
    private int[] m_align = new int[0];  // 0 top left ... 4 middle centre ... 8 bottom right
    private Color m_bg = Color.white, m_fg = Color.black, m_labelBg = Color.lightGray, m_selBg, m_selFg;
    private Font m_labelFont;
    private int m_marginW = 2, m_marginH = 2, m_frame = 2, m_policy = 1;
    private boolean m_vLines = true, m_sort, m_resize, m_repaint = true, m_dirty, m_hsbNever, m_vsbNever;
    private Vector m_selected = new Vector();
    private Vector m_selectListeners = new Vector(), m_valueListeners = new Vector();
    private int m_top, m_left, m_sortCol = -1, m_sortDir, m_drag = -1, m_dragX;
    private Scrollbar m_vsb = new Scrollbar(Scrollbar.VERTICAL), m_hsb = new Scrollbar(Scrollbar.HORIZONTAL);
    private Image m_buf;

    static class Row
    {
        Object[][] m_cells = {new Object[0], new Object[0], new Object[0]};
        int m_lines = 1;

        Object get(int k, int c)
        {
            return c >= 0 && c < m_cells[k].length ? m_cells[k][c] : null;
        }
    }

    public JCTable()
    {
        AdjustmentListener l = new AdjustmentListener()
        {
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                m_top = m_vsb.getValue();
                m_left = m_hsb.getValue();
                repaint();
            }
        };
        m_vsb.addAdjustmentListener(l);
        m_hsb.addAdjustmentListener(l);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    // ---- cell data

    private Row row(int r)
    {
        while (m_rows.size() <= r)
        {
            m_rows.addElement(new Row());
        }
        return (Row) m_rows.elementAt(r);
    }

    private Object get(int r, int c, int k)
    {
        return r >= 0 && r < m_rows.size() ? ((Row) m_rows.elementAt(r)).get(k, c) : null;
    }

    private void put(int r, int c, int k, Object o)
    {
        if (r < 0 || (c < 0 && c != ALL))
        {
            return;
        }
        Object[] a = row(r).m_cells[k];
        for (int i = c == ALL ? 0 : c; i <= (c == ALL ? Math.max(m_numCols, a.length) - 1 : c); i++)
        {
            if (i >= a.length)
            {
                Object[] n = new Object[i + 1];
                System.arraycopy(a, 0, n, 0, a.length);
                row(r).m_cells[k] = a = n;
            }
            a[i] = o;
        }
        changed();
    }

    public void setCell(int row, int col, Object value)
    {
        put(row, col, VAL, value);
    }

    public Object getCell(int row, int col)
    {
        return get(row, col, VAL);
    }

    public void setUserdata(int row, int col, Object data)
    {
        put(row, col, DATA, data);
    }

    public Object getUserdata(int row, int col)
    {
        return get(row, col, DATA);
    }

    public void clearCells()
    {
        for (int r = 0; r < m_rows.size(); r++)
        {
            ((Row) m_rows.elementAt(r)).m_cells[VAL] = new Object[0];
        }
        changed();
    }

    /** Cell value to draw: the stored one, or the one a JCCellValueListener gives. */
    private Object value(int r, int c)
    {
        Object v = get(r, c, VAL);
        if (v == null && !m_valueListeners.isEmpty())
        {
            JCValueEvent e = new JCValueEvent(this, r, c);
            for (int i = 0; i < m_valueListeners.size(); i++)
            {
                ((JCCellValueListener) m_valueListeners.elementAt(i)).cellValue(e);
            }
            v = e.getValue();
        }
        return v;
    }

    // ---- rows, columns, sizes

    public int getNumRows()
    {
        return m_numRows;
    }

    /** Shrinking drops the data of the rows cut off. */
    public void setNumRows(int rows)
    {
        m_numRows = rows;
        if (m_rows.size() > rows)
        {
            m_rows.setSize(rows);
        }
        if (!m_selected.isEmpty() && ((JCCellRange) m_selected.elementAt(0)).start_row >= rows)
        {
            m_selected.removeAllElements();
        }
        changed();
    }

    public void deleteRows(int startRow, int count)
    {
        for (int i = 0; i < count && startRow < m_rows.size(); i++)
        {
            m_rows.removeElementAt(startRow);
        }
        if (startRow < m_numRows)
        {
            m_numRows -= Math.min(count, m_numRows - startRow);
        }
        m_selected.removeAllElements();
        changed();
    }

    public void setNumColumns(int cols)
    {
        m_numCols = cols;
        changed();
    }

    /** More labels than columns add columns. */
    public void setColumnLabels(Vector labels)
    {
        m_labels = (Vector) labels.clone();
        m_numCols = Math.max(m_numCols, labels.size());
        changed();
    }

    private static int[] set(int[] a, int i, int v)
    {
        if (i >= a.length)
        {
            int[] n = new int[i + 1];
            System.arraycopy(a, 0, n, 0, a.length);
            a = n;
        }
        a[i] = v;
        return a;
    }

    public void setPixelWidth(int col, int pixels)
    {
        m_widths = set(m_widths, col, pixels);
        changed();
    }

    public void setCharWidth(int col, int chars)
    {
        m_widths = set(m_widths, col, -chars);
        changed();
    }

    /** Rows always take the height of their content (the only value passed is the variable-height one). */
    public void setPixelHeight(int row, int pixels)
    {
    }

    public void setCharHeight(int row, int lines)
    {
        row(row).m_lines = lines;
        changed();
    }

    public void setMarginHeight(int px)
    {
        m_marginH = px;
        changed();
    }

    public void setMarginWidth(int px)
    {
        m_marginW = px;
        changed();
    }

    /** Non-zero: column borders can be dragged. */
    public void setAllowCellResize(int policy)
    {
        m_resize = policy != 0;
    }

    // ---- appearance

    /** Row -1 = column labels, otherwise all cells. */
    public void setBackground(int row, int col, Color c)
    {
        if (row == -1)
        {
            m_labelBg = c;
        }
        else
        {
            m_bg = c;
        }
        changed();
    }

    /** (-998, -998) sets the default; a null cell colour goes back to it. */
    public void setForeground(int row, int col, Color c)
    {
        if (row == ALL)
        {
            m_fg = c;
            changed();
        }
        else
        {
            put(row, col, FG, c);
        }
    }

    /** Row -1 = column labels, otherwise the cell font. */
    public void setFont(int row, int col, Font f)
    {
        if (row == -1)
        {
            m_labelFont = f;
        }
        else
        {
            setFont(f);
        }
        changed();
    }

    public void setAlignment(int row, int col, int alignment)
    {
        m_align = set(m_align, col, alignment);
        changed();
    }

    /** 8 = bottom side only: no vertical grid lines. */
    public void setBorderSides(int row, int col, int sides)
    {
        m_vLines = sides != 8;
        changed();
    }

    /** null = selected cells look like the others. */
    public void setSelectedBackground(Color c)
    {
        m_selBg = c;
        changed();
    }

    public void setSelectedForeground(Color c)
    {
        m_selFg = c;
        changed();
    }

    /**
     * Ignored in this stub, so clipped cell text is simply cut off at the cell edge, whereas a
     * JClass table can mark a cell whose contents do not fit with clip arrows.
     */
    public void setDisplayClipArrows(boolean b)
    {
    }

    public void setFrameShadowThickness(int px)
    {
        m_frame = px;
        changed();
    }

    /** 2 = never, otherwise when needed. */
    public void setHorizSBDisplay(int mode)
    {
        m_hsbNever = mode == 2;
        changed();
    }

    public void setVertSBDisplay(int mode)
    {
        m_vsbNever = mode == 2;
        changed();
    }

    /** Always double buffered. */
    public void setDoubleBuffer(boolean b)
    {
    }

    public void setTrackCursor(boolean b)
    {
    }

    /** false holds back repaints during bulk updates. */
    public void setRepaint(boolean on)
    {
        m_repaint = on;
        changed();
    }

    // ---- behaviour (the table is never editable; numbers always sort numerically)

    public void setEditable(int row, int col, boolean b)
    {
    }

    /**
     * Ignored in this stub, which has no keyboard traversal between cells at all, whereas in
     * JClass this flag decides whether the cell can be traversed to.
     */
    public void setTraversable(int row, int col, boolean b)
    {
    }

    /** 0 = no selection, otherwise a click selects the cell (or row, see JCSelectEvent.setColumn). */
    public void setSelectionPolicy(int policy)
    {
        m_policy = policy;
    }

    public void setColumnLabelSort(boolean b)
    {
        m_sort = b;
    }

    public void setDatatype(int row, int col, int type)
    {
    }

    public void sortByColumn(int col, Object sortInterface)
    {
        sortByColumn(col, sortInterface, 0);
    }

    /** Moves whole rows (values, userdata, colours); direction 1 = descending. */
    public void sortByColumn(int col, Object sortInterface, int direction)
    {
        final int c = col, d = direction == 1 ? -1 : 1;
        m_sortCol = col;
        m_sortDir = direction;
        if (m_numRows > 0)
        {
            row(m_numRows - 1);
        }
        Collections.sort(m_rows.subList(0, m_numRows), new Comparator()
        {
            public int compare(Object a, Object b)
            {
                Object x = ((Row) a).get(VAL, c), y = ((Row) b).get(VAL, c);
                if (x instanceof Number && y instanceof Number)
                {
                    return d * Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                }
                return d * String.valueOf(x == null ? "" : x).compareToIgnoreCase(String.valueOf(y == null ? "" : y));
            }
        });
        m_selected.removeAllElements();
        changed();
    }

    // ---- selection and events

    public void addSelectListener(JCSelectListener l)
    {
        m_selectListeners.addElement(l);
    }

    public void addCellValueListener(JCCellValueListener l)
    {
        m_valueListeners.addElement(l);
    }

    /** The cell under the event's x, y (row -1 = label row), or null. */
    public JCCellPosition eventToCell(Event e)
    {
        return cellAt(e.x, e.y);
    }

    /** Vector of JCCellRange, empty when nothing is selected. */
    public Vector getSelectedCells()
    {
        return (Vector) m_selected.clone();
    }

    public void setSelectedCells(JCCellRange range)
    {
        m_selected.removeAllElements();
        m_selected.addElement(range);
        changed();
    }

    public void makeRowVisible(int row)
    {
        if (row < m_top)
        {
            m_top = row;
        }
        int h = view().height, y = 0;
        for (int r = m_top; r <= row; r++)
        {
            y += rowH(r);
        }
        while (m_top < row && y > h)
        {
            y -= rowH(m_top++);
        }
        changed();
    }

    private boolean selected(int r, int c)
    {
        for (int i = 0; i < m_selected.size(); i++)
        {
            if (((JCCellRange) m_selected.elementAt(i)).contains(r, c))
            {
                return true;
            }
        }
        return false;
    }

    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_RELEASED)
        {
            m_drag = -1;
        }
        if (e.getID() != MouseEvent.MOUSE_PRESSED)
        {
            return;
        }
        int edge = edgeAt(e.getX());
        JCCellPosition p = cellAt(e.getX(), e.getY());
        if (edge >= 0)
        {
            m_drag = edge;
            m_dragX = e.getX() - colW(edge);
        }
        else if (p != null && p.row == -1 && m_sort)
        {
            sortByColumn(p.column, null, p.column == m_sortCol ? 1 - m_sortDir : 0);
        }
        else if (p != null && p.row >= 0)
        {
            // old-style event: modifiers 4 (META_MASK) = right button
            Event ev = new Event(this, e.getWhen(), Event.MOUSE_DOWN, e.getX(), e.getY(), 0, e.getModifiers() & 15);
            JCSelectEvent se = new JCSelectEvent(this, ev, p.row, p.column);
            Vector l = (Vector) m_selectListeners.clone();
            select(p.row, p.column);
            for (int i = 0; i < l.size(); i++)
            {
                ((JCSelectListener) l.elementAt(i)).selectBegin(se);
            }
            select(se.getRow(), se.getColumn());
            for (int i = 0; i < l.size(); i++)
            {
                ((JCSelectListener) l.elementAt(i)).selectEnd(se);
            }
        }
    }

    private void select(int r, int c)
    {
        if (m_policy != 0)
        {
            setSelectedCells(new JCCellRange(r, c, r, c));
        }
    }

    protected void processMouseMotionEvent(MouseEvent e)
    {
        super.processMouseMotionEvent(e);
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && m_drag >= 0)
        {
            setPixelWidth(m_drag, Math.max(5, e.getX() - m_dragX));
        }
        else if (e.getID() == MouseEvent.MOUSE_MOVED)
        {
            Cursor c = Cursor.getPredefinedCursor(edgeAt(e.getX()) >= 0 ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR);
            if (getCursor() != c)
            {
                setCursor(c);
            }
        }
    }

    protected void processMouseWheelEvent(MouseWheelEvent e)
    {
        m_top = Math.max(0, m_top + 3 * e.getWheelRotation());
        changed();
    }

    // ---- geometry and drawing

    private Font font()
    {
        Font f = getFont();
        return f != null ? f : new Font("Dialog", Font.PLAIN, 12);
    }

    private Font labelFont()
    {
        return m_labelFont != null ? m_labelFont : font();
    }

    private JCString label(int c)
    {
        return new JCString(c < m_labels.size() ? String.valueOf(m_labels.elementAt(c)) : "");
    }

    private int colW(int c)
    {
        int w = c < m_widths.length ? m_widths[c] : 0;
        return w > 0 ? w : (w < 0 ? -w : 10) * getFontMetrics(font()).charWidth('M') + 2 * m_marginW;
    }

    private int rowH(int r)
    {
        Row rw = r < m_rows.size() ? (Row) m_rows.elementAt(r) : null;
        int h = (rw == null ? 1 : rw.m_lines) * getFontMetrics(font()).getHeight();
        for (int c = 0; rw != null && c < rw.m_cells[VAL].length; c++)
        {
            if (rw.m_cells[VAL][c] instanceof JCString)
            {
                h = Math.max(h, ((JCString) rw.m_cells[VAL][c]).getSize(this, font()).height);
            }
        }
        return h + 2 * m_marginH;
    }

    private int labelH()
    {
        int h = 0;
        for (int c = 0; m_labels != null && c < m_numCols; c++)
        {
            h = Math.max(h, label(c).getSize(this, labelFont()).height + 2 * m_marginH + 2);
        }
        return h;
    }

    /** The cell area (below the labels, inside frame and scrollbars). */
    private Rectangle view()
    {
        int l = labelH();
        return new Rectangle(m_frame, m_frame + l, getWidth() - 2 * m_frame - (m_vsb.getParent() == this ? SB : 0),
            getHeight() - 2 * m_frame - l - (m_hsb.getParent() == this ? SB : 0));
    }

    private int edgeAt(int x)
    {
        for (int c = 0, cx = m_frame - m_left; m_resize && c < m_numCols; c++)
        {
            cx += colW(c);
            if (x >= cx - 2 && x <= cx + 1)
            {
                return c;
            }
        }
        return -1;
    }

    private JCCellPosition cellAt(int x, int y)
    {
        Rectangle v = view();
        int c = 0;
        for (int cx = v.x - m_left; c < m_numCols && x >= cx + colW(c); c++)
        {
            cx += colW(c);
        }
        if (c >= m_numCols || x < v.x || x >= v.x + v.width || y < m_frame)
        {
            return null;
        }
        if (y < v.y)
        {
            return new JCCellPosition(-1, c);
        }
        for (int r = m_top, cy = v.y; r < m_numRows && cy < v.y + v.height; r++)
        {
            cy += rowH(r);
            if (y < cy)
            {
                return new JCCellPosition(r, c);
            }
        }
        return null;
    }

    private void changed()
    {
        m_dirty = true;
        if (m_repaint)
        {
            repaint();
        }
    }

    public void doLayout()
    {
        layoutBars();
    }

    /** Shows the scrollbars that are needed and keeps the scroll position in range. */
    private void layoutBars()
    {
        int w = getWidth() - 2 * m_frame, h = getHeight() - 2 * m_frame - labelH(), tw = 0, th = 0;
        for (int c = 0; c < m_numCols; c++)
        {
            tw += colW(c);
        }
        for (int r = 0; r < m_numRows; r++)
        {
            th += rowH(r);
        }
        boolean v = !m_vsbNever && th > h;
        boolean hz = !m_hsbNever && tw > w - (v ? SB : 0);
        v = !m_vsbNever && th > h - (hz ? SB : 0);
        w -= v ? SB : 0;
        h -= hz ? SB : 0;
        int maxTop = m_numRows;
        for (int rh; maxTop > 0 && (rh = rowH(maxTop - 1)) <= h; maxTop--)
        {
            h -= rh;
        }
        m_top = Math.max(0, Math.min(m_top, maxTop));
        m_left = Math.max(0, Math.min(m_left, tw - w));
        m_vsb.setValues(m_top, Math.max(1, m_numRows - maxTop), 0, Math.max(1, m_numRows));
        m_hsb.setValues(m_left, Math.max(1, w), 0, Math.max(1, tw));
        m_vsb.setBounds(m_frame + w, m_frame, SB, getHeight() - 2 * m_frame - (hz ? SB : 0));
        m_hsb.setBounds(m_frame, getHeight() - m_frame - SB, w, SB);
        attach(m_vsb, v);
        attach(m_hsb, hz);
    }

    /** Adds or removes a scrollbar (a hidden heavyweight child of a lightweight one still shows). */
    private void attach(Scrollbar sb, boolean on)
    {
        if (on && sb.getParent() != this)
        {
            add(sb);
        }
        else if (!on && sb.getParent() == this)
        {
            remove(sb);
        }
    }

    public Dimension getPreferredSize()
    {
        int w = 2 * m_frame, h = 2 * m_frame + labelH();
        for (int c = 0; c < m_numCols; c++)
        {
            w += colW(c);
        }
        for (int r = 0; r < Math.min(m_numRows, 10); r++)
        {
            h += rowH(r);
        }
        return new Dimension(w, h);
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public void paint(Graphics g)
    {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0)
        {
            return;
        }
        if (m_dirty)
        {
            m_dirty = false;
            layoutBars();
        }
        if (m_buf == null || m_buf.getWidth(null) != w || m_buf.getHeight(null) != h)
        {
            m_buf = createImage(w, h);
        }
        Graphics b = m_buf != null ? m_buf.getGraphics() : g.create();
        Rectangle v = view();
        b.setColor(m_bg);
        b.fillRect(0, 0, w, h);
        Graphics lg = b.create(v.x, m_frame, v.width, v.y - m_frame);
        for (int c = 0, x = -m_left; m_labels != null && c < m_numCols; x += colW(c++))
        {
            lg.setColor(m_labelBg);
            lg.fill3DRect(x, 0, colW(c), v.y - m_frame, true);
            drawCell(lg, label(c), x, 0, colW(c), v.y - m_frame, 4, m_fg, labelFont());
        }
        lg.dispose();
        Graphics cg = b.create(v.x, v.y, v.width, v.height);
        for (int r = m_top, y = 0, rh; r < m_numRows && y < v.height; r++, y += rh)
        {
            rh = rowH(r);
            for (int c = 0, x = -m_left, cw; c < m_numCols; c++, x += cw)
            {
                cw = colW(c);
                boolean sel = selected(r, c);
                if (sel && m_selBg != null)
                {
                    cg.setColor(m_selBg);
                    cg.fillRect(x, y, cw, rh);
                }
                Color fg = (Color) get(r, c, FG);
                fg = sel && m_selFg != null ? m_selFg : fg != null ? fg : m_fg;
                Object val = value(r, c);
                if (val != null)
                {
                    drawCell(cg, val instanceof JCString ? (JCString) val : new JCString(val.toString()),
                        x, y, cw, rh, c < m_align.length ? m_align[c] : 0, fg, font());
                }
                cg.setColor(Color.lightGray);
                cg.drawLine(x, y + rh - 1, x + cw - 1, y + rh - 1);
                if (m_vLines)
                {
                    cg.drawLine(x + cw - 1, y, x + cw - 1, y + rh - 1);
                }
            }
        }
        cg.dispose();
        b.setColor(Color.lightGray);
        for (int i = 0; i < m_frame; i++)
        {
            b.draw3DRect(i, i, w - 2 * i - 1, h - 2 * i - 1, false);
        }
        b.dispose();
        if (m_buf != null)
        {
            g.drawImage(m_buf, 0, 0, this);
        }
    }

    private void drawCell(Graphics g, JCString s, int x, int y, int w, int h, int align, Color fg, Font f)
    {
        Dimension d = s.getSize(this, f);
        Graphics cg = g.create(x, y, w, h);
        s.draw(cg, this, m_marginW + (align % 3) * (w - 2 * m_marginW - d.width) / 2,
            m_marginH + (align / 3) * (h - 2 * m_marginH - d.height) / 2, f, fg);
        cg.dispose();
    }
}
