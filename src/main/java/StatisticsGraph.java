/*
 * Shows one live line graph per statistic of a single program object, each on its own row with the
 * statistic's name and its latest formatted value. The constructor lays out one row for each
 * statistic name the event database gives for the object type. Each updateNow call then reads the
 * object's current statistics and creates any missing row, matching rows by name label text. It
 * sets the value label and hands the numeric value to that row's canvas, which keeps a sliding
 * window of values and redraws them into an offscreen image. newObject switches the panel to
 * another object and clears every graph's history.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import symantec.itools.awt.BorderPanel;

public class StatisticsGraph extends symantec.itools.awt.BorderPanel {

    ColorDatabase m_cdb;
    Font m_boldFont;

    VTDatabase m_vtdb;
    EventDB m_edb;

    BaseData m_object;
    int m_type;

    /**
     * Parallel lists indexed by row number: addGraph appends to all three in the same order, so
     * index n in m_canvases, m_statNames and m_labels always refers to the same statistic.
     */
    private Vector  m_canvases;
    private Vector  m_statNames;
    private Vector  m_labels;

    /**
     * Canvas that keeps one value per 10-pixel column and plots them as a connected green line,
     * scrolling left once the width is full.
     */
    private static class StatisticsGraphCanvas extends Canvas implements ComponentListener, Serializable {

        private StatisticsGraph      statisticsGraph;
        int         m_height;
        int         m_width;
        int         m_iHeight;
        int         m_iWidth;

        int         m_cellWidth;
        int         m_numRows;
        int         m_numColumns;

        long[]      m_values;
        /**
         * Pixels per unit of value: 1 while every value fits in the image height, otherwise (image
         * height - 2) / m_highValue, so the largest value seen is drawn at the top.
         */
        double      m_factor;
        int         m_last;
        long        m_highValue;

        private Image   m_image;
        private boolean m_firstImage;

        public StatisticsGraphCanvas(StatisticsGraph pGraph) {

            statisticsGraph = pGraph;

            Dimension d = getSize();

            m_width = d.width;
            m_height = d.height;
            m_iHeight = 0;
            m_iWidth = 0;

            m_cellWidth = 10;

            addComponentListener(this);

            m_firstImage    = true;

            // Starting ceiling just below the canvas height, so values stay unscaled until one
            // reaches the image height.
            m_highValue     = m_height - 10;
            m_last          = 0;

            // If the size is still 0x0, this returns at once and m_firstImage stays true, so
            // addValue drops values until a resize builds the first image.
            createNewImage();
        }


        /**
         * Clears the history and scaling for a new object. Zeroing m_iHeight and m_iWidth forces
         * createNewImage to rebuild even when the size is unchanged, and m_last = 0 discards the
         * old values.
         */
        public void reset() {

            Dimension d = getSize();

            m_width = d.width;
            m_height = d.height;
            m_iHeight = 0;
            m_iWidth = 0;

            m_cellWidth = 10;

            m_firstImage    = true;

            m_highValue     = m_height - 10;
            m_last          = 0;


            if (this.isShowing()) {
                createNewImage();
            }
        }


        private void createNewImage() {

            // Nothing to do when the size is unchanged; componentResized can fire without a real
            // size change.
            if (m_iHeight == m_height && m_iWidth == m_width)
                return;

            m_iHeight = m_height;
            m_iWidth = m_width;

            // Too small to draw in: the old values are dropped, and m_image, m_numColumns and
            // m_values keep their earlier state.
            if (m_iHeight < 2 || m_iWidth < 2) {
                m_last = 0;
                return;
            }

            m_image = createImage(m_iWidth, m_iHeight);
            m_firstImage    = false;

            Graphics            g;

            g = m_image.getGraphics();

            g.setColor(Color.black);
            g.fillRect(0,0, m_iWidth, m_iHeight);

            int oldNumColumns = m_numColumns;

            m_numRows = (m_height/m_cellWidth);
            // The extra column puts a point on the right edge as well: a width of 400 gives 41
            // points at x = 0, 10, ..., 400.
            m_numColumns = (m_width/m_cellWidth) + 1;

            if (m_last > 0) {
                long[] oldValues = new long[oldNumColumns];

                for (int i=0; i!=m_last; i++) {
                    oldValues[i] = m_values[i];
                }

                m_values = new long[m_numColumns];

                // Keep only the newest values that fit in the new width
                int count = m_last;
                int start = 0;

                // Shrinking keeps the newest values. For example, 41 stored values with 21 new
                // columns gives start = 20, so values 20..40 become 0..20.
                if (m_last > m_numColumns) {
                    count = m_numColumns;
                    start = m_last - m_numColumns;
                    m_last = m_numColumns;
                }

                for (int i=0; i<count; i++)
                    m_values[i] = oldValues[i + start];
            }
            else {
                m_values        = new long[m_numColumns];
            }

            // Scaling is recomputed for the new height. With height 100 and a high value of 490
            // the factor is 98/490 = 0.2.
            if (m_highValue < m_iHeight) {
                m_factor    = 1;
            }
            else {
                m_factor = (double) (m_iHeight - 2) / (double)m_highValue;
            }
        }


        /**
         * Appends one sample and repaints immediately, without waiting for a repaint request.
         */
        public void addValue(long pValue) {

            if (m_firstImage) {
                return;
            }

            if (m_numColumns == 0)
                return;

            // A new maximum shrinks the scale, but only once it reaches the image height; below
            // that, the factor stays 1.
            if (pValue > m_highValue) {
                m_highValue = pValue;

                if (m_highValue >= m_iHeight) {
                    m_factor = (double) (m_iHeight - 2) / (double)m_highValue;
                }
            }

            // Full window: shift every value one slot left, dropping the oldest, to make room at
            // the end.
            if (m_last == m_numColumns) {

                for (int i=0; i!=m_last - 1; i++) {
                    m_values[i] = m_values[i+1];
                }

                m_last--;
            }

            if (m_last < m_numColumns)
                m_values[m_last++] = pValue;

            // getGraphics may return null when the canvas is not displayable; paint returns early
            // in that case.
            Graphics g = getGraphics();
            paint(g);
            if (g != null)
                g.dispose();
        }

        public void paint(Graphics g) {

            if (m_height < 1 || m_width < 1) {
                return;
            }

            if (m_image == null) {
                Debug.out.println("StatisticsGraph:paint m_image is null");
                return;
            }

            if (g == null) {
                Debug.out.println("StatisticsGraph:paint g is null");
                return;
            }

            Graphics ig = m_image.getGraphics();

            if (ig == null) {
               Debug.out.println("StatisticsGraph::paint ig == null");
                return;
            }

            ig.setColor(Color.black);
            ig.fillRect(0,0, m_iWidth, m_iHeight);

            /*
            ** Graph data.
            */

            ig.setColor(java.awt.Color.green);

            // Each stored value becomes one point, joined to the next, so fewer than two values
            // draw nothing. The +2 keeps a two-pixel bottom margin: with factor 0.2, the value 490
            // lands at y = 100 - (98 + 2) = 0.
            for (int i=0; i<(m_last-1); i++) {
                ig.drawLine(i*m_cellWidth, m_iHeight - (int)(((double)m_values[i]*m_factor)+2),
                            (i+1)*m_cellWidth, m_iHeight - (int)(((double)m_values[i+1]*m_factor)+2));
            }

            ig.dispose();
            g.drawImage(m_image, 0, 0, null);
        }


        /*
        ** Component listener callbacks.
        */

        public void componentHidden(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        /**
         * The only place that tracks the real size after construction: it rebuilds the image and
         * column count, keeping the newest values that still fit.
         */
        public void componentResized(ComponentEvent e) {
            Dimension d = getSize();

            m_width = d.width;
            m_height = d.height;

            createNewImage();
        }


        public void componentShown(ComponentEvent e) {
        }
    }


    public StatisticsGraph(int pType, BaseData pObject) {

        m_type      = pType;
        m_object    = pObject;

        m_cdb = ColorDatabase.getInstance();
        m_vtdb = VTDatabase.getInstance();

        m_boldFont = m_cdb.getDefFontBold();

        m_edb = ProgramModel.getInstance().getEventDB();

        m_canvases          = new Vector();
        m_statNames         = new Vector();
        m_labels            = new Vector();

        try {
            setBevelStyle(3);
            setPaddingRight(0);
            setIPadBottom(1);
            setIPadSides(1);
            setIPadTop(1);
            setPaddingLeft(0);
        } catch (PropertyVetoException e) { }

        // Initial size only; the layout manager may change it later.
        setBounds(0,0,400,100);

        setLayout(new GridBagLayout());

        String[]            statNames = null;

        // A BadValueException leaves statNames null and the panel starts with no rows; updateNow
        // can still add rows later.
        try {
            statNames = m_edb.ObjectGetStatisticNames(m_type, 1);
        }
        catch (BadValueException e) {
        }

        if (statNames != null) {
            for (int i=0; i!=statNames.length; i++)
                addGraph(i, statNames[i]);
        }
    }


    /**
     * Only the graphs are reset; the value labels keep the previous object's text until the next
     * updateNow.
     */
    public void newObject(BaseData pObject) {

        m_object = pObject;

        for (Enumeration e = m_canvases.elements(); e.hasMoreElements();) {
            StatisticsGraphCanvas c = (StatisticsGraphCanvas) e.nextElement();

            c.reset();
        }
    }


    /**
     * Builds row pIndex from three cells: the name in column 0, the value in column 1, and the
     * graph in column 2. Only column 2 has weights and BOTH fill, so the graph takes all spare
     * space.
     */
    private void addGraph(int pIndex, String pName) {

        Label statName = new Label(pName);

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = pIndex;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0,10,0,0);

        ((GridBagLayout)getLayout()).setConstraints(statName, gbc);

        statName.setFont(Util.getSmallFont());

        add(statName);
        m_statNames.addElement(statName);

        Label statValue = new Label("      ");

        gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = pIndex;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0,0,0,0);

        ((GridBagLayout)getLayout()).setConstraints(statValue, gbc);

        statValue.setFont(Util.getSmallFont());

        add(statValue);
        m_labels.addElement(statValue);

        BorderPanel graphColumn = new BorderPanel();
        graphColumn.setLayout(new BorderLayout());

        try {
            graphColumn.setBevelStyle(0);
            graphColumn.setIPadBottom(1);
        } catch(PropertyVetoException e){}

        gbc = new GridBagConstraints();

        gbc.gridx       = 2;
        gbc.gridy       = pIndex;
        gbc.weightx     = 80;
        gbc.weighty     = 100;
        gbc.anchor      = GridBagConstraints.CENTER;
        gbc.fill        = GridBagConstraints.BOTH;
        gbc.insets      = new Insets(0,0,0,10);

        ((GridBagLayout)getLayout()).setConstraints(graphColumn, gbc);

        StatisticsGraphCanvas gc = new StatisticsGraphCanvas(this);

        graphColumn.add("Center", gc);
        add(graphColumn);
        m_canvases.addElement(gc);
    }


    /**
     * If reading the statistics throws NoSuchObjectException or OutOfScopeException, attributes
     * stays null and nothing changes.
     */
    public void updateNow(int pMask, EventData pED, int pEventState) {

        /*
        ** Get the statistics from the object. If they are not here then just add them.
        */

        Attribute[] attributes = null;

        try {
            attributes = m_object.getStatistics();
        }
        catch (NoSuchObjectException e) {
        } catch (OutOfScopeException e) {
        }

        int         sNum;

        if (attributes != null) {
            for (int i=0; i!=attributes.length; i++) {
                sNum = getStat(attributes[i].m_name);

                if (sNum == -1) {
                    // New rows go after the existing ones, at index m_statNames.size(), so the
                    // lookup that follows finds them at that same index.
                    addGraph(m_statNames.size(), attributes[i].m_name);
                    sNum = getStat(attributes[i].m_name);

                    if (sNum == -1) {
                        System.out.println("Error adding statistic "+attributes[i].m_name);
                        return;
                    }
                }

                /*
                ** Update the value.
                */

                if (sNum >= m_labels.size())
                    return;

                // The same index selects the label here and the canvas below, which relies on the
                // parallel-list order kept by addGraph.
                Label l = (Label) m_labels.elementAt(sNum);

                l.setText(Util.formatAttribute(attributes[i]));

                if (sNum >= m_canvases.size())
                    return;

                StatisticsGraphCanvas gc = (StatisticsGraphCanvas) m_canvases.elementAt(sNum);

                // Only m_long is plotted, while the label shows the fully formatted attribute.
                gc.addValue(attributes[i].m_long);
            }
        }
    }

    /**
     * Linear search by exact text match on the name labels, returning the first matching row's
     * index or -1.
     */
    private int getStat(String pName) {
        int i = 0;

        for (Enumeration e = m_statNames.elements(); e.hasMoreElements();) {
            Label l = (Label) e.nextElement();

            if (l.getText().compareTo(pName) == 0)
                return i;
            i++;
        }

        return -1;
    }
}
