/*
 * A directory picker dialog for a Unix-style path. The filter field holds a path, and
 * loadDirectories canonicalises it with canon and checks that it names an existing directory. It
 * then fills dir_array with the names of its subdirectories plus "..", and displayLists sorts them
 * with arraySort and shows them in dir_list. lastGoodFilter is the state these steps share: it
 * prefixes a selected list item and is put back when a typed filter fails. displayDialog blocks
 * until OK or Cancel hides the dialog, then returns the selection text or null.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Vector;

import symantec.itools.awt.BorderPanel;

public class VTUnixDirectoryDialog extends Dialog implements ItemListener, ActionListener 
{
	protected byte sequence;
	protected String filter_spec;
	protected String filter_suffix;
   	protected List dir_list;
   	protected String base_dir;
   	protected Vector dir_array = new Vector();
	/**
	 * displayDialog sets this to true before showing, so Cancel and closing the window both yield
	 * null; only okAction clears it.
	 */
	protected boolean wasCanceled;
   	protected Button okButton;
   	protected Button filterButton;
   	protected Button cancelButton;
	/**
	 * The last path that resolved to an existing directory, kept with its trailing slash so a list
	 * item name can be appended to it directly.
	 */
	protected String lastGoodFilter;
	
	BorderPanel panel_choose;
	Panel panel_filter;
   	Label label_filter;
	VTComboBox textfield_filter;
	Panel panel_directories;
   	Label label_directories;
       	Panel panel_selection;
       	Label label_selection;
   	VTComboBox textfield_selection;
	BorderPanel panel_action;

	/**
	 * Re-reads whatever is in the filter field, so a name picked in the list takes effect here.
	 */
	public void filterDirectories() {
		loadDirectories(textfield_filter.getText());
		displayLists();
	}


	public void okAction()
	{
		wasCanceled = false;
		setVisible(false);
	}

	public void cancelAction()
	{
		wasCanceled = true;
		setVisible(false);
	}
	public VTUnixDirectoryDialog(String title, Frame parent, boolean modal)
	{
		// The dialog is always modal, which is what lets displayDialog wait on setVisible(true)
		// for the user's answer.
		super (parent,true);
		
	
		setLayout(new BorderLayout(0, 0));
		resize(insets().left + insets().right + 398, insets().top + insets().bottom + 404);
		panel_choose = new BorderPanel();
		panel_choose.setLayout(new BorderLayout(0, 5));
		panel_choose.reshape(insets().left, insets().top, 398, 393);
		add("Center", panel_choose);
		try {
   			panel_choose.setBevelStyle(3);
		} catch (PropertyVetoException e) {
		}
		panel_filter = new Panel();
		panel_filter.setLayout(new GridLayout(2, 1, 0, 0));
		panel_filter.reshape(0, 0, 377, 42);
		panel_choose.add("North", panel_filter);
		label_filter = new Label("Filter");
		label_filter.reshape(0, 0, 377, 21);
		panel_filter.add(label_filter);
		textfield_filter = new VTComboBox();
		textfield_filter.reshape(0, 21, 377, 21);
		panel_filter.add(textfield_filter);
		panel_directories = new Panel();
		panel_directories.setLayout(new BorderLayout(0, 0));
		panel_directories.reshape(0, 42, 377, 283);
		panel_choose.add("Center", panel_directories);
		label_directories = new Label("Directories");
		label_directories.reshape(0, 0, 377, 21);
		panel_directories.add("North", label_directories);

		panel_selection = new Panel();
		panel_selection.setLayout(new GridLayout(2, 1, 0, 0));
		panel_selection.reshape(0, 325, 377, 42);
		panel_choose.add("South", panel_selection);
		label_selection = new Label("Selection");
		label_selection.reshape(0, 0, 377, 21);
		panel_selection.add(label_selection);
		textfield_selection = new VTComboBox();
		textfield_selection.reshape(0, 21, 377, 21);
		panel_selection.add(textfield_selection);

		panel_action = new BorderPanel();
		panel_action.setLayout(new GridLayout(1, 1, 30, 10));
		panel_action.reshape(insets().left, insets().top, 398, 11);
		add("South", panel_action);
		try {
   			panel_action.setPaddingTop(0);
		} catch (PropertyVetoException e) {}
		try {
			panel_action.setPaddingBottom(10);
		} catch (PropertyVetoException e) {}
		try {
			panel_action.setPaddingRight(10);
		} catch (PropertyVetoException e) {}
		try {
			panel_action.setIPadTop(0);
		} catch (PropertyVetoException e) {}
		try {
			panel_action.setIPadBottom(0);
		} catch (PropertyVetoException e) {}
		try {
			panel_action.setIPadSides(0);
		} catch (PropertyVetoException e) {}
		try {
			panel_action.setBevelStyle(3);
		} catch (PropertyVetoException e) {}



		textfield_filter.addActionListener(this);
		textfield_selection.addActionListener(this);


		setTitle(title);

		dir_list = new List();
		dir_list.addActionListener(this);
		dir_list.setBounds(0,0,20,40);
		dir_list.addItemListener(this);
		
		panel_directories.add("Center", dir_list);

		if(filter_spec == null)
			filter_spec = new String("*");

		MultiButtonClicked listener = new MultiButtonClicked();

		okButton = new Button("OK");
		panel_action.add(okButton);
		okButton.addActionListener(listener);

		filterButton = new Button("Filter");
		panel_action.add(filterButton);
		filterButton.addActionListener(listener);
		
		cancelButton = new Button("Cancel");
		panel_action.add(cancelButton);
		cancelButton.addActionListener(listener);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelAction();
			}
		});
	}


	/**
	 * Loads the starting filter before showing, so the fields already hold its canonical form; for
	 * example, "/usr/local/.." would appear as "/usr/".
	 */
	public String displayDialog(String filter) {
		wasCanceled = true;
		okButton.requestFocus();
		loadDirectories(filter);
		displayLists();

		// Records the filter as now shown, so that selecting an item has a prefix even before any
		// later reload.
		lastGoodFilter = textfield_filter.getText();
		setVisible(true);
		if(wasCanceled) return null;
	
		return textfield_selection.getText();
	}
	
	/**
	 * Rebuilds the path segment by segment from "/", keeping only text that ends in '/'. Tracing
	 * "/usr/local/../bin/" gives "/usr/", then "/usr/local/", then back to "/usr/", then
	 * "/usr/bin/". Text before the first '/' is dropped, and text after the last '/' is ignored,
	 * so callers add a trailing slash. A path with no '/' returns null.
	 */
	private String canon(String path) {
	
		int copy_to;
		int copy_from;
		String segment;
		int index;
		int length;
		StringBuffer dir;
		
		// Collapses "." and ".." path segments.
		
		copy_from = 0;
		index = 0;
		dir = new StringBuffer();
		dir.append("/");
		length = path.length();
		while(index <= length) {
			copy_from = path.indexOf('/', copy_from);
			if(copy_from == -1) return null;
			copy_from++;
			index = path.indexOf('/', copy_from);
			if(index == -1) break;
			segment = path.substring(copy_from, index+1);
			if (segment.equals("./")) 
				continue;
			else if (segment.equals("../")) {
				// Drops the last segment: in "/usr/local/" the last slash is at 10 and the one
				// before it at 4, which leaves "/usr/". At "/" there is no earlier slash, so the
				// path stays "/".
				copy_to = dir.toString().lastIndexOf('/');
				int prev = dir.toString().lastIndexOf('/',copy_to - 1);
				String rep;
				if (prev == -1)
					rep = "/";
				else
					rep = dir.toString().substring(0, prev + 1);
				dir.setLength(0);
				dir.append(rep);
				continue;
			}
			
			dir.append(segment);
		}	
		return dir.toString();
	}
	
	/**
	 * Only copies lastGoodFilter plus the name, such as "/usr/" and "bin" giving "/usr/bin", into
	 * both fields; the list is not reloaded until an action event.
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() != ItemEvent.SELECTED) return;
		String select;
		
		select = dir_list.getSelectedItem();
		textfield_selection.setText(lastGoodFilter+select);
		textfield_filter.setText(lastGoodFilter+select);
	}

	/**
	 * An action on dir_list (a double-click) reloads from the filter text that item selection just
	 * set, and Enter in the selection field accepts it as OK.
	 */
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == dir_list)
			filterDirectories();
		else if(event.getSource() == textfield_filter) {
			loadDirectories(textfield_filter.getText());
			displayLists();
		} else if(event.getSource() == textfield_selection)
			okAction();
		else
			filterDirectories();
	}
	
	
	/**
	 * On a path that is not an existing directory, only the filter text is put back; dir_array,
	 * the list and lastGoodFilter keep their old values.
	 */
	public void loadDirectories(String filter_string) {
		if(!filter_string.endsWith("/")) filter_string = filter_string.concat("/");
		String trial = canon(filter_string);
		
		File directory = new File(trial);
		if(!directory.exists() || !directory.isDirectory()) {
			textfield_filter.setText(lastGoodFilter);
			return;
		}
		
		textfield_filter.setText(trial);
		textfield_selection.setText(trial);

		lastGoodFilter = trial;
		String list[];
		File subdir;
		int i, count;
		
		// list() can return null, for example on an unreadable directory; then only ".." is
		// offered.
		list = directory.list();
		dir_array.removeAllElements();	// clear previous.
		count = 0;
		if(list != null)
		for (i = 0; i < list.length; i++) {
			subdir = new File(directory, list[i]);
			if(subdir.isDirectory()) {
				dir_array.setSize(count+1);
				dir_array.setElementAt(list[i], count);
				count++;
			}
				
		}
		// ".." is always added, so the list is never empty and the user can always climb.
		dir_array.setSize(count+1);
		dir_array.setElementAt("..", count);

	}
	
	public void displayLists() {
		int i;
		
		FrameView.autoPosition(this,getParent());
		
		dir_list.clear();

		if(dir_array != null) {

			arraySort(dir_array, 0, dir_array.size() - 1);

			// The list is hidden while it is filled and shown again afterwards.
			dir_list.setVisible(false);
			for(i = 0; i < dir_array.size(); i++)
				dir_list.addItem((String)dir_array.elementAt(i));
			dir_list.setVisible(true);
		}

	}

	/**
	 * Recursive quicksort over the inclusive range n..m, using the middle element as the pivot.
	 * For ["usr","bin",".."], "bin" is swapped to the front, ".." is moved to index 1, and the
	 * final swap gives ["..","bin","usr"]. The comparison is String.compareTo, so uppercase names
	 * sort before lowercase ones.
	 */
	protected void arraySort(Vector array, int n, int m) {
		int i,j;
		String x, y;
		
		if(n >= m) return;
		x = (String)array.elementAt(n);
		array.setElementAt((String)array.elementAt((n+m)/2), n);
		array.setElementAt(x, (n+m)/2);
		i = n;
		for(j = n+1; j <= m; j++)
			if(((String)array.elementAt(j)).compareTo((String)array.elementAt(n)) < 0) {
				i++;
				y = (String)array.elementAt(i);
				array.setElementAt((String)array.elementAt(j), i);
				array.setElementAt(y, j);
			}
		y = (String)array.elementAt(n);
		array.setElementAt((String)array.elementAt(i), n);
		array.setElementAt(y, i);
		arraySort(array, n, i-1);
		arraySort(array, i+1, m);

	}

	/**
	 * Sends the three buttons to their actions by source: Filter reloads from the filter field,
	 * and OK and Cancel set wasCanceled and hide the dialog.
	 */
	class MultiButtonClicked implements ActionListener {
		public void actionPerformed(ActionEvent event) {

			if (event.getSource() == okButton) okAction();
			else if(event.getSource() == filterButton) {filterDirectories();}
			else if(event.getSource() == cancelButton) cancelAction();
		}
	}


}
