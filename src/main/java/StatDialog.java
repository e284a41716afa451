/*
 * Dialog that lists the statistics named by the program's EventDB, each with a checkbox for its
 * enabled flag and, when its interval is nonzero, a text field for the interval in seconds. The
 * constructor lays out the fixed panels and buttons, then createStatButtons reads names, intervals
 * and flags and keeps copies of the starting intervals and flags. Toggling a checkbox updates
 * m_flags through itemStateChanged. OK validates every interval field, sends each flag and
 * interval to the EventDB, records changed values in GlobalState's saved state and disposes;
 * Cancel and the close box dispose without applying anything.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;

import symantec.itools.awt.BorderPanel;

public class StatDialog extends java.awt.Dialog implements java.awt.event.ItemListener
{
    /**
     * Set in createStatButtons from ProgramModel; OK sends every change through it.
     */
    protected EventDB   m_edb;

    /**
     * Parallel arrays indexed by statistic: entry i of names, intervals, flags, checkboxes and
     * text fields all describe the same statistic.
     */
    String[]    m_names;
    /**
     * Intervals in microseconds; a field shows the value divided by 1,000,000, e.g. 2500000 is
     * shown as "2.5".
     */
    long[]      m_intervals;
    /**
     * Snapshots taken at load, so OK writes to the saved state only the values that changed.
     */
    long[]      m_oldIntervals;
    /**
     * Bit 0 is the enabled flag; itemStateChanged replaces the whole value with 1 or 0.
     */
    long[]      m_flags;
    long[]      m_oldFlags;
    Checkbox[]   m_checkbox;
    /**
     * Entries stay null where the interval is 0, and every loop skips those indexes.
     */
    TextField[]  m_textField;
    
    /**
     * Zero when no statistics are available, making itemStateChanged, validateIntervals and the OK
     * loop do nothing.
     */
    int         m_numStats;

    boolean fComponentsAdjusted = false;

	public StatDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		//{{INIT_CONTROLS
		setLayout(new BorderLayout(0,0));
		setVisible(false);
		// Design size; the first addNotify enlarges it by the dialog insets.
		setSize(400,645);
		m_mainPanel = new BorderPanel();
		try
		{
			m_mainPanel.setBevelStyle(0);
		}
		catch (java.beans.PropertyVetoException e)
		{
		}
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		m_mainPanel.setLayout(gridBagLayout1);
		m_mainPanel.setBounds(0,0,400,645);
		add("Center", m_mainPanel);
		buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,35,5));
		buttonPanel.setBounds(0,612,400,10);
		add("South", buttonPanel);
		okButton = new Button();
		okButton.setLabel("OK");
		okButton.setBounds(103,5,31,23);
		buttonPanel.add(okButton);
		cancelButton = new Button();
		cancelButton.setLabel("Cancel");
		cancelButton.setBounds(169,5,53,23);
		buttonPanel.add(cancelButton);
		helpButton = new Button();
		helpButton.setLabel("Help");
		helpButton.setBounds(257,5,40,23);
		buttonPanel.add(helpButton);
		setTitle("Enable Statistics");
		//}}

		//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		// A single SymAction dispatches all three buttons by comparing the event source.
		helpButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		//}}

        createStatButtons();
	}


    BorderPanel m_mainPanel;
    Panel buttonPanel;
    Button okButton;
    Button cancelButton;
    Button helpButton;

    private void createStatButtons()
    {
        m_edb = ProgramModel.getInstance().getEventDB();

        m_names = null;

        m_intervals = null;
        m_flags = null;

        m_numStats = 0;

        // The statistics interface may be unavailable.
        try
        {
            m_names = m_edb.ObjectGetStatisticNames(0, 0);
        }

        catch (BadValueException e)
        {
            // A BadValueException is treated like an empty list.
            m_names = null;
        }


        if (m_names == null || m_names.length == 0)
        {
            System.out.println("m_names.length == 0");
            // Returns before the other arrays are made; m_numStats stays 0 so no loop reaches
            // them.
            return;
        }

        m_numStats = m_names.length;

        m_intervals = m_edb.ObjectGetStatisticIntervals();
        // Copied element by element because validateIntervals later overwrites m_intervals in
        // place.
        m_oldIntervals = new long[m_intervals.length];
        for (int i=0; i<m_intervals.length; i++)
        {
            m_oldIntervals[i] = m_intervals[i];
        }

        m_flags = m_edb.ObjectGetStatisticFlags();
        m_oldFlags = new long[m_flags.length];
        for (int i=0; i<m_flags.length; i++)
        {
            m_oldFlags[i] = m_flags[i];
        }

        Component nameHeading = new Label("Statistic Name");
        Component intervalHeading = new Label("Interval (seconds)");

        // Row 0 holds the headings: names in column 0, intervals in column 1.
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.anchor = GridBagConstraints.WEST;
        gbc1.insets = new Insets(6,0,0,0);
        ((GridBagLayout)m_mainPanel.getLayout()).setConstraints(nameHeading, gbc1);
        m_mainPanel.add(nameHeading);

        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 1;
        gbc2.gridy = 0;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.anchor = GridBagConstraints.WEST;
        gbc2.insets = new Insets(6,0,0,0);
        ((GridBagLayout)m_mainPanel.getLayout()).setConstraints(intervalHeading, gbc2);
        m_mainPanel.add(intervalHeading);

        nameHeading.setFont( Util.getBoldFont() );
        intervalHeading.setFont( Util.getBoldFont() );
        
        m_checkbox = new Checkbox[m_names.length];
        m_textField = new TextField[m_names.length];

        for (int i=0; i<m_names.length; i++)
        {
            m_checkbox[i] = new Checkbox(m_names[i]);
            m_checkbox[i].addItemListener(this);
            GridBagConstraints gbc3 = new GridBagConstraints();
            gbc3.gridx = 0;
            // Statistic i goes on row i+1 because row 0 holds the headings.
            gbc3.gridy = i  + 1;
            gbc3.fill = GridBagConstraints.NONE;
            gbc3.anchor = GridBagConstraints.WEST;
            gbc3.insets = new Insets(6,0,0,0);
            ((GridBagLayout) m_mainPanel.getLayout()).setConstraints(m_checkbox[i], gbc3);
            m_mainPanel.add(m_checkbox[i]);

            // Only bit 0 sets the initial checkbox state; other bits stay in m_flags until the box
            // is toggled.
            if ((m_flags[i] & 1L) != 0)
            {
                m_checkbox[i].setState(true);
            }
            else
            {
                m_checkbox[i].setState(false);
            }

            // Only generate a textfield if there is a valid (nonzero) interval.
            
            if (m_intervals[i] != 0)
            {
                // Microseconds to seconds, e.g. 1500000 shows as "1.5", in a 6-column field.
                m_textField[i] = new TextField(java.lang.Double.toString(new Long(m_intervals[i]).doubleValue()/1000000.), 6);

                m_textField[i].setBackground(ColorDatabase.getInstance().getTextBackground());
                m_textField[i].setForeground(ColorDatabase.getInstance().getTextForeground());

                GridBagConstraints gbc4 = new GridBagConstraints();
                gbc4.gridx = 1;
                gbc4.gridy = i + 1;
                gbc4.fill = GridBagConstraints.NONE;
                gbc4.anchor = GridBagConstraints.WEST;
                gbc4.insets = new Insets(10,0,0,0);
                ((GridBagLayout) m_mainPanel.getLayout()).setConstraints(m_textField[i], gbc4);
                m_mainPanel.add(m_textField [i]);
            }
        }
    }
    
    
    public void itemStateChanged(java.awt.event.ItemEvent event)
    {
        // Only checkboxes register this listener, so the cast holds.
        Checkbox     source = (Checkbox) event.getSource();
        
        int index = -1;

        //
        // What checkbox changed state?
        //
        
        for (int i=0; i<m_numStats; i++)
        {
            // Identity search over the checkboxes; an unknown source leaves index at -1 and is
            // ignored.
            if (source == m_checkbox[i])
            {
                index = i;
                break;
            }
        }

        if (index == -1)
        {
            return;
        }

        //
        // Set flags[index] to 1 (if checked), or 0 otherwise.
        //
        
        if (source.getState() == true)
        {
            m_flags[index] = 1L;
        }
        else
        {
            m_flags[index] = 0;
        }
    }




    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();
        // The parent shows a wait cursor while the native peer is created, then the default cursor
        // again.
        getParent().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        
        super.addNotify();

        getParent().setCursor(java.awt.Cursor.getDefaultCursor());
        
        // Only the first addNotify shifts components by the insets; later calls would otherwise
        // move them again.
        if (fComponentsAdjusted)
            return;
        // Adjust components according to the insets
        setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++)
        {
            Point p = components[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            components[i].setLocation(p);
        }
        // Used for addNotify check.
        fComponentsAdjusted = true;
        
    }
	public StatDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}
	public void show()
	{
		// Positioned again on every show, before the dialog becomes visible.
		FrameView.autoPosition(this);
		super.show();
	}

	void Dialog1_WindowClosing(java.awt.event.WindowEvent event)
	{
        // Closing through the window applies nothing, like Cancel.
        dispose();
	}

	class SymWindow extends java.awt.event.WindowAdapter
	{
		private StatDialog statDialog;

		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();

			if (object == statDialog)
				statDialog.Dialog1_WindowClosing(event);
		}

		SymWindow(StatDialog adaptee)
		{
			statDialog = adaptee;
		}
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();

			if (object == okButton)
				okButton_Action(event);
			else if (object == helpButton)
				helpButton_Action(event);
			else if (object == cancelButton)
				cancelButton_Action(event);
		}
	}


    void okButton_Action(java.awt.event.ActionEvent event)
    {
        // One bad field stops the whole OK: nothing is sent or saved and the dialog stays open.
        if (! validateIntervals())
            return;

        GlobalState  globalState = GlobalState.getInstance();

        for (int i=0; i<m_numStats; i++)
        {
            try
            {
                // Only bit 0 decides the option sent: 1 when set, 0 otherwise.
                if ((m_flags[i] & 1L) != 0)
                {
                    m_edb.ObjectSetStatisticOptions(0, m_names[i], 1);
                }
                else
                {
                    m_edb.ObjectSetStatisticOptions(0, m_names[i], 0);
                }

                // Statistics without a field have interval 0 and are not sent an interval.
                if (m_intervals[i] != 0)
                {
                    // The interval is sent as int microseconds; validateIntervals keeps it within
                    // 1 to Integer.MAX_VALUE (about 2147 seconds).
                    m_edb.ObjectSetStatisticInterval(m_names[i], (int) m_intervals[i]);
                }

                // Saved-state key built from the name with spaces as underscores, e.g. "Cpu Time"
                // becomes "Cpu_Time", and "Cpu_Time_INTRVL" for its interval.
                String statkey = m_names[i].replace(' ', '_');

                if (m_oldFlags[i] != m_flags[i])
                {
                    Debug.out.println("Setting " + statkey);
                    // Stored as true only when the flag equals exactly 1.
                    globalState.m_savedState.put(statkey, m_flags[i] == 1L);
                }

                if (m_oldIntervals[i] != m_intervals[i])
                {
                    // Saved as a microsecond string, e.g. 2.5 seconds is stored as "2500000".
                    globalState.m_savedState.put(statkey + "_INTRVL", Integer.toString((int) m_intervals[i]));
                }

            }
            catch (VTException e)
            {
                // A VTException on one statistic is reported and the loop goes on with the next.
                Message message = new Message(Message.ERROR, e);
                Debug.out.println("deprecated handleMessage called -- please use new one");
                MessageHandler.getInstance().handleMessage(StatDialog.this,
                            message, null, -1L);
            }
        }


        // Disposes even when some statistics reported errors.
        dispose();
    }


    boolean validateIntervals()
    {
        Double  interval;
        String  text;

        for (int i = 0; i < m_numStats; i++)
        {
            // Rows without a text field are skipped, matching the null entries in m_textField.
            if (m_intervals[i] == 0)
                continue;

            text = m_textField[i].getText().trim();

            try
            {
                interval = Double.valueOf(text);
                // Seconds become microseconds, truncated toward zero: "2.5" gives 2500000,
                // "0.0000005" gives 0 and is refused, and "Infinity" or "NaN" also fall outside
                // the range.
                long microseconds = (new Double(interval.doubleValue() * 1000000.0)).longValue();
                if (microseconds < 1 || microseconds > Integer.MAX_VALUE)
                    return refuseField(i, new Message(Message.ERROR, "InvalidParameter", m_names[i], text));
                // Fields checked before a refused one are already converted in m_intervals; the
                // next OK recomputes them from their text.
                m_intervals[i] = microseconds;
            }

            catch (NumberFormatException e)
            {
                // Empty or non-numeric text makes Double.valueOf throw, and that field is refused.
                return refuseField(i, new Message(Message.ERROR, "NotNumber", text));
            }
        }

        return true;
    }

    /**
     * On the first bad field, the message is shown, focus moves to the field and the dialog stays
     * open so the user can correct it.
     */
    private boolean refuseField(int i, Message message)
    {
        Toolkit.getDefaultToolkit().beep();
        // The message is shown through MessageHandler with ControlPanel's instance as its parent.
        MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), message, null, -1);
        m_textField[i].requestFocus();
        return false;
    }


    void helpButton_Action(java.awt.event.ActionEvent event)
    {
        // Opens help by a fixed topic id.
        VTHelp.getInstance().display(579L);
    }


    void cancelButton_Action(java.awt.event.ActionEvent event)
    {
        // Discards checkbox changes held in m_flags; the EventDB and the saved state are left
        // untouched.
        dispose();
    }
}
