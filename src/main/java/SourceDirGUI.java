/*
 * Edits an ordered list of source directories held by a SourceDirList. The constructor lays out a
 * text box with a browse button, a list loaded from the SourceDirList, and Add, Remove, move-up,
 * move-down, Help and Dismiss buttons. While the dialog is open, every edit changes only the
 * on-screen list. Dismiss, or closing the window, hides the dialog, adds any pending text,
 * rebuilds the SourceDirList in the list's current order and writes its properties.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Enumeration;

public class SourceDirGUI extends Dialog implements ItemListener {
	/**
	 * The backing store; it is read once in the constructor and overwritten only on dismiss.
	 */
	SourceDirList	m_sourceDirList;
	Frame	m_parent;
	Button		 dotsButton;
	Button		 addButton;
	Button		 dismissButton;
	Button		 helpButton;
	Button		 removeButton;
	VTComboBox		 textField;
	List		 dirList;
	VTImageButton		 upButton;
 	VTImageButton		 downButton;
	/**
	 * Directory picker, created on the first use of the browse button and reused afterwards.
	 */
	VTUnixDirectoryDialog		 filechooser;

	public SourceDirGUI(SourceDirList list, Frame parent, boolean modal) {
		super(parent, modal);
		m_parent = parent;
		setLayout(new GridBagLayout());
		setVisible(false);
		setSize(356,289);
		// Each setBounds call below is overridden once GridBagLayout lays out the dialog; the
		// constraints decide the real positions.
		dotsButton = new Button();
		dotsButton.setLabel("...");
		dotsButton.setBounds(237,10,23,28);
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		// Column 1, row 0 puts the browse button just right of the text box at column 0.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 3, 0, 0);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.ipadx = 0;
		gbc.ipady = 5;
		((GridBagLayout)getLayout()).setConstraints(dotsButton, gbc);
		add(dotsButton);
		addButton = new Button();
		addButton.setLabel("Add");
		addButton.setBounds(271,10,75,30);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		// Add, Remove, Help and Dismiss span columns 3 to 5, so they line up above and below the
		// up and down buttons, which sit in columns 3 and 4.
		gbc.gridwidth = 3;
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 11, 0, 10);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.ipadx = 40;
		gbc.ipady = 7;
		((GridBagLayout)getLayout()).setConstraints(addButton, gbc);
		add(addButton);
		dismissButton = new Button();
		dismissButton.setLabel("Dismiss");
		dismissButton.setBounds(271,249,75,30);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 5;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 11, 10, 10);
		gbc.ipadx = 14;
		gbc.ipady = 7;
		((GridBagLayout)getLayout()).setConstraints(dismissButton, gbc);
		add(dismissButton);
		helpButton = new Button();
		helpButton.setLabel("Help");
		helpButton.setBounds(271,115,75,30);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 4;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(35, 11, 10, 10);
		gbc.ipadx = 35;
		gbc.ipady = 7;
		((GridBagLayout)getLayout()).setConstraints(helpButton, gbc);
		add(helpButton);
		removeButton = new Button();
		removeButton.setLabel("Remove");
		removeButton.setBounds(271,50,75,30);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 11, 0, 10);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.ipadx = 15;
		gbc.ipady = 7;
		((GridBagLayout)getLayout()).setConstraints(removeButton, gbc);
		add(removeButton);
		dirList = new List(4,false);
		dirList.setBounds(10,48,250,231);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 5;
		// The list and the text box take all extra width, and the list also takes all extra
		// height, so resizing grows them rather than the buttons.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10, 10, 10, 0);
		((GridBagLayout)getLayout()).setConstraints(dirList, gbc);
		add(dirList);
		setTitle("Source Directories");
		textField = new VTComboBox();
		textField.setBounds(10,12,224,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 10, 0, 0);
		((GridBagLayout)getLayout()).setConstraints(textField, gbc);
		add(textField); 

		upButton = new VTImageButton();
		upButton.setBounds(271,110,23,26);
		// the first image button serves as the media tracker component
		if (Util.m_mediaTrackerComponent == null)
			Util.m_mediaTrackerComponent = upButton;
		upButton.setImage(Util.getImage(Util.NAV_UP));
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(30, 11, 0, 0);
		gbc.ipadx = 9;
		gbc.ipady = 3;
		((GridBagLayout)getLayout()).setConstraints(upButton, gbc);
		add(upButton);

		downButton = new VTImageButton();
		downButton.setBounds(316,110,23,26);
		if (Util.m_mediaTrackerComponent == null)
			Util.m_mediaTrackerComponent = downButton;
		downButton.setImage(Util.getImage(Util.NAV_DOWN));
		gbc = new GridBagConstraints();
		gbc.gridx = 4;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(30, 15, 0, 0);
		gbc.ipadx = 9;
		gbc.ipady = 3;
		((GridBagLayout)getLayout()).setConstraints(downButton, gbc);
		add(downButton);

		// Remove and the move buttons stay disabled until a list item is selected or added.
		removeButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);

		this.addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		dotsButton.addActionListener(lSymAction);
		addButton.addActionListener(lSymAction);
		upButton.addActionListener(lSymAction);
		downButton.addActionListener(lSymAction);
		removeButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		dismissButton.addActionListener(lSymAction);
		dirList.addItemListener(this);

		m_sourceDirList = list;

		getFont();
		dirList.setFont(Util.getTextFont());
		textField.setFont(Util.getTextFont());

		// The list starts in the SourceDirList's order, and that order is what dismiss writes
		// back.
		Enumeration e = m_sourceDirList.getDirList();
		while (e.hasMoreElements()) {
			dirList.addItem((String) e.nextElement());
		}
	}

	public void addNotify() {
		// The owner shows the wait cursor while the peer is created, then gets the default cursor
		// back.
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		getParent().setCursor(cursor);
		super.addNotify();
		cursor = Cursor.getDefaultCursor();
		getParent().setCursor(cursor);
	}

	class SymWindow extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			if (object == owner)
				SourceDirGUI_WindowClosing(event);
		}

		SymWindow(SourceDirGUI aOwner) {
			owner = aOwner;
		}
		private SourceDirGUI owner;
	}

	void SourceDirGUI_WindowClosing(java.awt.event.WindowEvent event) {
		// Closing the window takes the same path as Dismiss, so the list is saved either way; that
		// handler never reads its event, so passing null is fine.
		dismissButton_ActionPerformed(null);
	}

	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == dotsButton)
				dotsButton_ActionPerformed(event);
			else if (object == addButton)
				addButton_ActionPerformed(event);
			else if (object == upButton)
				upButton_ActionPerformed(event);
			else if (object == downButton)
				downButton_ActionPerformed(event);
			else if (object == removeButton)
				removeButton_ActionPerformed(event);
			else if (object == helpButton)
				helpButton_ActionPerformed(event);
			else if (object == dismissButton)
				dismissButton_ActionPerformed(event);
		}
	}
	
	void dotsButton_ActionPerformed(java.awt.event.ActionEvent event) {
		// Walks up from this dialog to the nearest Frame, which owns the picker; frame stays null
		// if no Frame is found.
		if (filechooser == null) {
			Frame frame = null;

			Component comp = this;
			while (comp != null) {
				if (comp instanceof Frame) {
					frame = (Frame)comp;
					break;
				} else {
					comp = comp.getParent();
				}
			}
			filechooser = new VTUnixDirectoryDialog("Select Directory",
				frame, true);
		}
		// The picker opens at the current text, and a null result leaves the text box unchanged.
		String path = filechooser.displayDialog(textField.getText());

		if (path != null)
			textField.setText(path);
	}

	void addButton_ActionPerformed(java.awt.event.ActionEvent event) {
		add(true);
	}

	private void add(boolean askIfBadDir) {
		// Surrounding spaces are trimmed; a blank entry is only logged and nothing is added.
		String path = textField.getText().trim();
		if (path == null || path.equals("")) {
			Debug.out.println("empty directory");
			return;
		}

		// When askIfBadDir is true, a path that does not exist or is not a directory needs a yes
		// from the user; dismiss passes false and adds it without asking.
		if (askIfBadDir) {
			File f = new File(path);
			if (!f.exists() || !f.isDirectory()) {
				YesNoDialog popup = new YesNoDialog(m_parent,
					"Unknown directory", null,
					"Unknown directory:", path,
					"Add it to the list of source directories anyway?",
					null, null, -1);

				popup.setVisible(true);
				if (!popup.getAnswer()) {
					return;
				}
			}
		}

		int i;
		// Duplicates are matched by exact string, so "/src" and "/src/" can both be listed; an
		// exact match is only selected again.
		if ((i = listContains(path)) != -1) {
			// just select it
			enableButtons();
			dirList.select(i);
			return;
		}

		// New paths go to the end of the list and are selected, and enableButtons is then called
		// so the remove and move buttons can act on them.
		dirList.add(path);
		// select it
		dirList.select(dirList.getItemCount() - 1);

		enableButtons();
	}

	void removeButton_ActionPerformed(java.awt.event.ActionEvent event) {
		int index = dirList.getSelectedIndex();
		if (index == -1)
			return;

		if (dirList.getItemCount() == 1) {
			dirList.removeAll();
		} else {
			dirList.remove(index);
		}

		// After a removal the buttons go back to disabled until the next selection.
		removeButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);
	}

	void upButton_ActionPerformed(java.awt.event.ActionEvent event) {
		int index = dirList.getSelectedIndex();
		// The first item cannot move up. For example, index 2 is removed, reinserted at 1 and
		// reselected, so repeated presses keep moving the same entry.
		if (index == -1 || index == 0) {
			return;
		}

		String selectedString = dirList.getSelectedItem();
		if (selectedString == null) {
			return;
		}

		dirList.remove(index);

		dirList.add(selectedString, index - 1);

		dirList.select(index - 1);
	}

	void downButton_ActionPerformed(java.awt.event.ActionEvent event) {
		int index = dirList.getSelectedIndex();
		// The last item cannot move down; in a list of 4, index 1 moves to 2 and stays selected.
		if (index == -1 || index == dirList.getItemCount() - 1) {
			return;
		}

		String selectedString = dirList.getSelectedItem();
		if (selectedString == null) {
			return;
		}

		dirList.remove(index);

		dirList.add(selectedString, index + 1);

		dirList.select(index + 1);
	}

	void helpButton_ActionPerformed(java.awt.event.ActionEvent event) {
		VTHelp.getInstance().display(551L);
	}

	void dismissButton_ActionPerformed(java.awt.event.ActionEvent event) {
		// if they didn't press the add button (the way we expect them to)
		// try add the current text field contents before we continue
		setVisible(false);
		// Passing false adds the text without the unknown-directory prompt; an empty box or an
		// exact duplicate adds nothing.
		add(false);

		// Clearing first makes the on-screen list the whole result, so removals and reordering
		// carry over; for example, [a, b] edited to [b] stores only b.
		m_sourceDirList.clear();

		// add all the directories
		for (int i = 0; i < dirList.getItemCount(); i++) {
			m_sourceDirList.addDirectory(dirList.getItem(i));
		}

		m_sourceDirList.writeProperties();
	}

	/**
	 * Returns the index of the first exact match, or -1 if none.
	 */
	private int listContains(String dir) {
		for (int i = 0; i < dirList.getItemCount(); i++) {
			if (dir.equals(dirList.getItem(i))) {
				return i;
			}
		}

		return -1;
	}

 	public void itemStateChanged(ItemEvent event) {
 		Object source = event.getSource();
 		// Any item event from the list enables the buttons.
 		if (source == dirList) {
			enableButtons();
  		}
 	}

	/**
	 * Remove is always enabled here, while up and down are enabled only when there are at least
	 * two items; none of them are disabled here.
	 */
	private void enableButtons() {
		removeButton.setEnabled(true);
		if (dirList.getItemCount() > 1) {
			upButton.setEnabled(true);
			downButton.setEnabled(true);
		}
	}

}
