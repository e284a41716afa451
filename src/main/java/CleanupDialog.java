/*
 * A modal dialog that lists generated files with the suffixes .vti, .vti.vtlast and .vtilog found
 * in the run working directories, and deletes the ones the user picks. show rebuilds the list each
 * time the dialog opens: populateList scans the directories and insertToSortedList keeps the
 * entries in string order. The button handlers delete files from disk and remove their rows. The
 * Delete buttons are enabled only while the list holds real file paths.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

//  class CleanupDialog
//
//  Dialog for deleting temporary files created in the run working directories.
//
public class CleanupDialog extends Dialog
{
    /**
     * Set after the first addNotify so the inset adjustment is not applied twice if the peer is
     * created again.
     */
    boolean fComponentsAdjusted = false;

    /**
     * Each row is a full path (directory, separator, file name), which is passed directly to File.
     */
    List fileList;
    Panel buttonPanel;
    Button dismissButton;
    Button deleteButton;
    Button deleteAllButton;
    /**
     * Hidden, yet it still takes a cell of the five-row grid, so Help stays in the bottom row with
     * a gap above it.
     */
    Button fakebutton1;
    Button helpButton;

    public CleanupDialog(Frame parent)
    {
        super(parent, true);

        // Configuration Dialog attributes:
        setLayout(new GridBagLayout());
        setVisible(false);
        setSize(437, 213);

        fileList = new List(4);
        fileList.setMultipleMode(true);
        fileList.setBounds(10, 10, 313, 193);

        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // The list spans both rows and takes five times the horizontal weight of the button
        // column.
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.weightx = 5.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 0);
        gridBagConstraints1.ipadx = 53;
        gridBagConstraints1.ipady = 335;
        ((GridBagLayout) getLayout()).setConstraints(fileList, gridBagConstraints1);
        add(fileList);

        buttonPanel = new Panel();
        buttonPanel.setLayout(new GridLayout(5, 1, 0, 15));
        buttonPanel.setBounds(333, 10, 93, 193);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout) getLayout()).setConstraints(buttonPanel, gridBagConstraints1);
        add(buttonPanel);

        dismissButton = new Button();
        dismissButton.setLabel("Dismiss");
        dismissButton.setBounds(0, 0, 93, 26);
        buttonPanel.add(dismissButton);

        deleteButton = new Button();
        deleteButton.setLabel("Delete");
        deleteButton.setBounds(0, 41, 93, 26);
        buttonPanel.add(deleteButton);

        deleteAllButton = new Button();
        deleteAllButton.setLabel("Delete All");
        deleteAllButton.setBounds(0, 82, 93, 26);
        buttonPanel.add(deleteAllButton);

        fakebutton1 = new Button();
        fakebutton1.setLabel("fake");
        fakebutton1.setVisible(false);
        fakebutton1.setBounds(0, 123, 93, 26);
        buttonPanel.add(fakebutton1);

        helpButton = new Button();
        helpButton.setLabel("Help");
        helpButton.setBounds(0, 164, 93, 26);
        buttonPanel.add(helpButton);
        setTitle("Cleanup Generated Files");

        // Register for Window events
        addWindowListener(new SymWindow(this));

        // Register for Action  events
        SymAction lSymAction = new SymAction();
        dismissButton.addActionListener(lSymAction);
        deleteButton.addActionListener(lSymAction);
        helpButton.addActionListener(lSymAction);
        deleteAllButton.addActionListener(lSymAction);
    }

    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();
        // The size is read before the peer exists, when insets are not yet known; afterwards the
        // dialog grows by the insets and each child shifts by the left and top inset.
        super.addNotify();

        if (fComponentsAdjusted)
            return;
        // Adjust components according to the insets
        setSize(insets().left + insets().right + size.width, insets().top + insets().bottom
            + size.height);
        Component components[] = getComponents();

        for (int i = 0; i < components.length; i++)
        {
            Point p = components[i].getLocation();
            p.translate(insets().left, insets().top);
            components[i].setLocation(p);
        }
        // Used for addNotify check.
        fComponentsAdjusted = true;
    }

    public void show()
    {
        FrameView.autoPosition(this);
        // Cleared first because populateList only inserts, so reopening would otherwise duplicate
        // rows.
        fileList.removeAll();
        populateList();
        super.show();
    }

    void deleteButton_ActionPerformed(ActionEvent event)
    {
        String selectedItems[] = fileList.getSelectedItems();
        int[] selectedIndexes;

        // Files are deleted before rows are removed, since the paths come from the selected rows.
        for (int i = 0; i < selectedItems.length; i++)
        {
            new File(selectedItems[i]).delete();
        }

        selectedIndexes = fileList.getSelectedIndexes();
        // Must reverse order or indexes are invalidated with each remove.
        for (int i = selectedIndexes.length - 1; i >= 0; i--)
        {
            // E.g. with rows 1 and 3 selected, removing 3 first leaves row 1 valid; removing 1
            // first would move the old row 3 to index 2.
            fileList.remove(selectedIndexes[i]);
        }

        // With the list empty, both Delete buttons stay disabled until the next show rescans.
        if (fileList.getItemCount() == 0)
        {
            deleteButton.setEnabled(false);
            deleteAllButton.setEnabled(false);
        }
    }

    void deleteAllButton_ActionPerformed(ActionEvent event)
    {
        String itemsToDelete[] = fileList.getItems();

        for (int i = 0; i < itemsToDelete.length; i++)
        {
            new File(itemsToDelete[i]).delete();
        }
        fileList.removeAll();
        deleteButton.setEnabled(false);
        deleteAllButton.setEnabled(false);
    }

    void dismissButton_ActionPerformed()
    {
        setVisible(false);
    }

    private void populateList()
    {
        PropertyMgr pmInstance;
        String rootDir;
        int runWdNum;

        pmInstance = GlobalState.getInstance();

        // For each working directory indicated in the property database,
        //  place an entry for each .vti, .vti.vtlast and .vtilog file that
        //  exists in the directory.
        runWdNum = 0;
        // Walks RunWD_0, RunWD_1 and so on, stopping at the first missing property after index 0;
        // index 0 falls back to a fixed directory when its property is missing.
        while ((rootDir = pmInstance.getString("RunWD_" + runWdNum)) != null ||
            (runWdNum == 0 && (rootDir = "E:\\projects\\vt\\gui\\ControlPanel") != null))
        {

            File dir = new File(rootDir);
            if (dir.exists() && dir.isDirectory())
            {
                String[] contents = dir.list();
                // Sized for the case where every entry matches.
                String[] intermediateFileNames = new String[contents.length];
                // Holds the index of the last filled slot, so it starts at -1. For example,
                // contents a.vti, b.txt and c.vtilog leave it at 1 with two paths stored, and the
                // next loop runs for i = 0 and 1.
                int matchCount = -1;

                for (int i = 0; i < contents.length; i++)
                {
                    if (contents[i].endsWith(".vti") || contents[i].endsWith(".vti.vtlast") || contents[i].endsWith(".vtilog"))
                    {
                        matchCount++;
                        intermediateFileNames[matchCount] = rootDir + File.separatorChar + contents[i];
                    }
                }

                for (int i = 0; i <= matchCount; i++)
                {
                    insertToSortedList(intermediateFileNames[i]);
                }
            }
            runWdNum++;
        }
        // A placeholder row stands in for an empty result; disabling both Delete buttons keeps it
        // from ever being handled as a path.
        if (fileList.getItemCount() == 0)
        {
            fileList.add("No generated files");
            deleteButton.setEnabled(false);
            deleteAllButton.setEnabled(false);
        }
        else
        {
            deleteButton.setEnabled(true);
            deleteAllButton.setEnabled(true);
        }
    }

    private void insertToSortedList(String filename)
    {
        List l = fileList;
        // Insertion sort: the new name goes before the first row that compares greater. Inserting
        // "b" into "a","c" puts it at index 1, and a name equal to existing rows goes after them.
        for (int i = 0; i < l.getItemCount(); i++)
        {
            if (l.getItem(i).compareTo(filename) > 0)
            {
                l.addItem(filename, i);
                return;
            }
        }
        // -1 appends at the end when no row compares greater.
        l.addItem(filename, -1);
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Buttons are told apart by event source.
            Object object = event.getSource();

            if (object == dismissButton)
            {
                dismissButton_ActionPerformed();
            }
            else if (object == deleteButton)
            {
                deleteButton_ActionPerformed(event);
            }
            else if (object == helpButton)
            {
                VTHelp.getInstance().display(49L);
            }
            else if (object == deleteAllButton)
            {
                deleteAllButton_ActionPerformed(event);
            }
        }
    }

    // Inner class implementing WindowAdapter

    static class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            Object object = event.getSource();
            // Closing the window hides the dialog just as Dismiss does.
            if (object == owner)
                owner.dismissButton_ActionPerformed();
        }

        SymWindow(CleanupDialog adaptee)
        {
            owner = adaptee;
        }

        private CleanupDialog owner;
    }
}
