/*
 * Builds a popup menu listing the call-stack frames of one event, fetched from the program model's
 * event database, and opens the source view at a frame's file and line when its menu item is
 * chosen. The constructor does all the lookup and menu building. validStack tells the caller
 * whether anything was found, one of the two show methods displays the menu, and actionPerformed
 * maps the chosen label back to a frame by name. m_stack is the state shared between construction
 * and the click handler.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;

//  class CallStackPopup
//
//  Manages Call Stack popup menu.
//
public class CallStackPopup implements ActionListener
{
    private Component m_parent;
    private PopupMenu m_callStackPopup;
    /**
     * Frames in the order the event database returns them; stays null when the lookup throws.
     */
    private Location m_stack[];

    public CallStackPopup(Component parent, EventData event)
    {
        m_parent = parent;

        // Create a popup menu for call stack
        m_callStackPopup = new PopupMenu();
        // AWT shows a popup only at a component inside its parent's hierarchy, so the menu is
        // attached here; the four-argument show converts coordinates to an ancestor for the same
        // reason.
        m_parent.add(m_callStackPopup);

        // Get the location of this event
        try {
            // If the event has no location or is out of scope, m_stack stays null and the menu
            // stays empty; validStack() then returns false.
            m_stack = ProgramModel.getInstance().getEventDB().EventGetLocation(event);
        } catch (NoSuchObjectException e1) {
            return;
        } catch (OutOfScopeException e2) {
            return;
        }

        // Add each item of the call stack
        for (int count = 0; count<m_stack.length; count++) {

            // Decide if this function is navigable
            boolean navigable = false;
            // A frame is navigable only with a non-empty name, a line number of zero or more, a
            // non-empty file name, and a file that the source directory list can resolve.
            if (!m_stack[count].m_name.equals("") &&
                m_stack[count].m_lineno >= 0 &&
                m_stack[count].m_filename != null &&
                !m_stack[count].m_filename.equals("") &&
                SourceDirList.getInstance().canon(m_stack[count].m_filename)!=null) {
                navigable = true;
            }

            if (!m_stack[count].m_name.equals("")) {
                MenuItem item = new MenuItem(m_stack[count].m_name);
                m_callStackPopup.add(item);
                if (!navigable) {
                    item.setEnabled(false);
                } else {
                    // Only navigable items get this listener, so actionPerformed can run only
                    // after m_stack was set.
                    item.addActionListener(this);
                }
            } else {
                // Frames without a name are labelled by address, e.g. address 4096 gives "0x1000",
                // and are always disabled.
                MenuItem item = new MenuItem("0x" +
                                             Long.toHexString(m_stack[count].m_address));
                m_callStackPopup.add(item);
                item.setEnabled(false);
            }
        }
    }

    /**
     * True when the stack has at least one frame.
     */
    public boolean validStack()
    {
        if (m_stack == null || m_stack.length <= 0) {
            return false;
        } else {
            return true;
        }
    }
    
    public void show(Component component, int x, int y)
    {
        m_callStackPopup.show(component, x, y);
    }

    public void show(Component ancestor, Component component, int x, int y)
    {
        // Convert x and y to the coordinates of the ancestor 
        int newx = x;
        int newy = y;

        Component iterator = component;
        // Adds the location of the component and of each parent, at most five levels, stopping at
        // the ancestor. For example, x=3, y=4 on a component at (10,20) inside a panel at (5,5)
        // whose parent is the ancestor gives (18,29).
        for (int i=0; i<5 && iterator!=ancestor ; i++, iterator=iterator.getParent()) {
            Point point = iterator.getLocation();
            newx += point.x;
            newy += point.y;
        }
        m_callStackPopup.show(ancestor, newx, newy);
    }

    public void actionPerformed(ActionEvent e)
    {
        String name = e.getActionCommand();
        for (int i=0; i<m_stack.length; i++) {
            // Matching is by label text, so among frames with the same name the first one that
            // opens wins. After an error is reported the loop goes on to the next frame with that
            // name.
            if (name.equals(m_stack[i].m_name)) {
                try {
                    SourceView.getInstance().showSource(m_stack[i].m_filename,
                                                         m_stack[i].m_lineno);
                    return;
                } catch (FileNotFoundException ex) {
                    MessageHandler.getInstance().handleMessage(
                        ControlPanel.getInstance(),
                        new Message(Message.ERROR, "SourceNotFound", m_stack[i].m_filename),ex,-1L);
                } catch (IOException ex) {
                    MessageHandler.getInstance().handleMessage(
                        ControlPanel.getInstance(),
                        new Message(Message.ERROR, "SourceUnreadable", m_stack[i].m_filename),ex,-1L);
                }
            }
        }
    }
}
