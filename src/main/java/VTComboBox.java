import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A text field with a drop-down list of items. Not editable, it behaves
 * like a choice: a click shows the list. Bound to a PropertyMgr key, it
 * keeps its text under the key and its history under key_0, key_1, ...
 * ActionEvents come from Enter, and from picking an item when not editable;
 * focus events of the field reach the focus listeners of the combo box.
 */
public class VTComboBox extends Panel
{
	public VTComboBox()
	{
		this("", 0);
	}

	public VTComboBox(String initialText)
	{
		this(initialText, 0);
	}

	public VTComboBox(String initialText, int columns)
	{
		setLayout(new BorderLayout(0, 0));
		m_field = new TextField(initialText, columns);
		add("Center", m_field);
		m_arrow = new Arrow();
		// The arrow takes no focus, so focus stays in the field and only the field's focus events
		// are forwarded.
		m_arrow.setFocusable(false);
		add("East", m_arrow);
		m_popup = new PopupMenu();
		// show(this, ...) below needs the popup to belong to this panel.
		add(m_popup);

		m_field.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				fireAction();
			}
		});
		m_field.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent event)
			{
				forwardFocus(event);
			}
			public void focusLost(FocusEvent event)
			{
				forwardFocus(event);
			}
		});
		MouseAdapter aSymMouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				// In a choice, a press anywhere opens the list. In an editable box, only the arrow
				// does, so the field can be clicked into.
				if (event.getSource() == m_arrow || !m_editable)
					showList();
			}
		};
		m_field.addMouseListener(aSymMouse);
		m_arrow.addMouseListener(aSymMouse);
	}

	/**
	 * @return the text shown, never null
	 */
	public String getText()
	{
		return m_field.getText();
	}

	public void setText(String text)
	{
		// Null becomes empty, so getText never returns null.
		m_field.setText(text == null ? "" : text);
	}

	/**
	 * Appends an item to the list; duplicates are kept. A choice with no
	 * text shows the item.
	 */
	public void add(String item)
	{
		m_items.addElement(item);
		if (!m_editable && getText().length() == 0)
			setText(item);
	}

	/**
	 * Shows the item if it is in the list; otherwise nothing changes.
	 */
	public void select(String item)
	{
		if (m_items.contains(item))
			setText(item);
	}

	public String getSelectedItem()
	{
		return getText();
	}

	public void setEditable(boolean b)
	{
		m_editable = b;
		m_field.setEditable(b);
	}

	/**
	 * The number of entries saveState keeps in the history.
	 */
	public void setHistorySize(int n)
	{
		m_historySize = n;
	}

	/**
	 * Binds the box to key and loads the saved text and history.
	 */
	public void setPropertyMgr(String key, PropertyMgr pm)
	{
		m_key = key;
		m_pm = pm;
		// The current text is kept when no value is saved under key.
		String value = pm.getString(key);
		if (value != null)
			setText(value);
		// The loaded history replaces the items. With key_0 and key_1 set and key_2 missing, the
		// list has two items.
		m_items.removeAllElements();
		for (int i = 0; (value = pm.getString(key + "_" + i)) != null; i++)
			m_items.addElement(value);
	}

	/**
	 * Puts the text at the head of the history and stores both under the
	 * bound key.
	 */
	public void saveState()
	{
		if (m_pm == null)
			return;
		String text = getText();
		// Empty text is stored under the key but never enters the history.
		if (text.length() > 0)
		{
			// The text moves to the head; [b, a, c] with text a becomes [a, b, c].
			m_items.removeElement(text);
			m_items.insertElementAt(text, 0);
		}
		// A history size of 0 or less empties the list.
		while (m_items.size() > m_historySize)
			m_items.removeElementAt(m_items.size() - 1);
		m_pm.set(m_key, text);
		for (int i = 0; i < m_items.size(); i++)
			m_pm.set(m_key + "_" + i, (String)m_items.elementAt(i));
		// The first missing entry ends the list when it is read back.
		m_pm.remove(m_key + "_" + m_items.size());
	}

	/**
	 * Selects the whole text and asks for the focus.
	 */
	public void setSelected()
	{
		m_field.selectAll();
		m_field.requestFocus();
	}

	public void addActionListener(ActionListener l)
	{
		// The multicaster chains listeners; a null field means there are none.
		m_actionListener = AWTEventMulticaster.add(m_actionListener, l);
	}

	public void requestFocus()
	{
		m_field.requestFocus();
	}

	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		m_field.setEnabled(b);
		m_arrow.setEnabled(b);
		// Arrow.paint picks its colour from isEnabled, so it must be redrawn.
		m_arrow.repaint();
	}

	void fireAction()
	{
		if (m_actionListener != null)
			m_actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText()));
	}

	void forwardFocus(FocusEvent event)
	{
		// The event is re-sourced to this panel so focus listeners of the combo box see the box,
		// not the inner field.
		processFocusEvent(new FocusEvent(this, event.getID(), event.isTemporary()));
	}

	void showList()
	{
		// A disabled box or an empty list opens nothing.
		if (!isEnabled() || m_items.size() == 0)
			return;
		// The menu is rebuilt on each opening so it matches the current items.
		m_popup.removeAll();
		for (int i = 0; i < m_items.size(); i++)
		{
			MenuItem item = new MenuItem((String)m_items.elementAt(i));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					setText(event.getActionCommand());
					// An editable box waits for Enter; a choice acts at once.
					if (m_editable)
						m_field.requestFocus();
					else
						fireAction();
				}
			});
			m_popup.add(item);
		}
		// The list opens just below the box, at its left edge.
		m_popup.show(this, 0, getSize().height);
	}

	/**
	 * The button at the right that opens the list.
	 */
	static class Arrow extends Canvas
	{
		public Dimension getPreferredSize()
		{
			return new Dimension(17, 17);
		}

		public void paint(Graphics g)
		{
			Dimension d = getSize();
			g.setColor(SystemColor.control);
			g.fill3DRect(0, 0, d.width, d.height, true);
			g.setColor(isEnabled() ? SystemColor.controlText : SystemColor.controlShadow);
			int x = d.width / 2;
			int y = d.height / 2;
			// A downward triangle. At 17x17 the centre is (8,8), giving (4,6), (13,6) and (8,11).
			g.fillPolygon(new int[] {x - 4, x + 5, x}, new int[] {y - 2, y - 2, y + 3}, 3);
		}
	}

	private TextField m_field;
	private Arrow m_arrow;
	private PopupMenu m_popup;
	private Vector m_items = new Vector();
	private boolean m_editable = true;
	private int m_historySize = 10;
	private String m_key;
	private PropertyMgr m_pm;
	private ActionListener m_actionListener;
}
