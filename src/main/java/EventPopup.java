/*
 * Builds an AWT popup menu attached to a parent component and runs an action on the event given to
 * the last show call. Menu labels double as action commands, so actionPerformed picks the handler
 * by comparing the command with those labels. show must run before any item is chosen. It stores
 * the event the handlers read and enables Show Related Events only for events with a nonzero
 * m_violatedRule.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// class that implements the event popup menu
//

public class EventPopup implements ActionListener {

   private Component		m_parent;
   private PopupMenu		m_eventPopup;

   /**
    * Event from the last show call; null until then.
    */
   private EventData		m_event;
   private EventWindow		m_eventWindow;
   /**
    * Set only when an event window was supplied, so that show can enable or disable it.
    */
   private MenuItem		m_relatedEvents;

   public EventPopup(Component parent, EventWindow eventWindow, boolean showFilter,
      boolean showView) {
      m_parent = parent;
      m_eventWindow = eventWindow;
      createPopup(showFilter, showView);
   }

   private void createPopup(boolean showFilter, boolean showView) {
      boolean filterEnabled = false;
      m_eventPopup = new PopupMenu();
      // PopupMenu.show needs the menu to have been added to a component first.
      m_parent.add(m_eventPopup);
      MenuItem menuItem = new MenuItem("Event Details");
      menuItem.addActionListener(this);
      m_eventPopup.add(menuItem);

      menuItem = new MenuItem("Event Source");
      menuItem.addActionListener(this);
      m_eventPopup.add(menuItem);

      // Show Related Events is offered only when an event window was supplied.
      if (m_eventWindow != null) {
         menuItem = new MenuItem("Show Related Events");
         menuItem.addActionListener(this);
         m_eventPopup.add(menuItem);
         m_relatedEvents = menuItem;
      }

      if (showView == true) {
         menuItem = new MenuItem("View Events");
         menuItem.addActionListener(this);
         m_eventPopup.add(menuItem);
      }

      // filtering is not implemented yet, so the item is never added
      if (filterEnabled) {
         menuItem = new MenuItem("Filter... NYI");
         menuItem.setEnabled(false);
         menuItem.addActionListener(this);
         m_eventPopup.add(menuItem);
      }
   }

   /**
    * A MenuItem with no explicit action command reports its label, so these strings must match the
    * labels built in createPopup.
    */
   public void actionPerformed(ActionEvent evt) {
      Debug.out.println("action performed " + evt);
      if (evt.getActionCommand().equals("Event Details")) {
         showDetailsActionPerformed(m_event);
      } else if (evt.getActionCommand().equals("Filter...")) {
         filterActionPerformed(m_event);
      } else if (evt.getActionCommand().equals("Event Source")) {
         gotoSourceActionPerformed(m_event);
      } else if (evt.getActionCommand().equals("View Events")) {
         positionAtEventActionPerformed(m_event);
      } else if (evt.getActionCommand().equals("Show Related Events")) {
         showRelatedEventsPerformed(m_event);
      } else {
         Debug.out.println("unknown action");
      }
   }

   /**
    * eventData must not be null when the related-events item exists, since its m_violatedRule is
    * read.
    */
   public void show(Component component, int x, int y, EventData eventData) {
      m_event = eventData;
      if (m_relatedEvents != null) {
         if (eventData.m_violatedRule == 0) 
            m_relatedEvents.setEnabled(false);
         else 
            m_relatedEvents.setEnabled(true);
      }
      m_eventPopup.show(component, x, y);
   }

   public void showRelatedEventsPerformed(EventData ed)
   {
      // Reuses the current event window, creating one if none is open, then highlights every event
      // related to ed.
      EventWindow ew = ViewHandler.getInstance().getCurrentEventWindow();
      if (ew == null) 
         ew = new EventWindow(); 
      ew.hilightEvents(ed);
      ew.setVisible(true);
   }


   /** 
    * CallbackEvent for "Show Details..."
    */
   public void showDetailsActionPerformed(EventData eventData) {
      // Analysis events with a violated rule open an alarm dialog for that rule, unless the popup
      // belongs to an EventTable; every other case opens the event's attribute window. The rule is
      // found by using m_violatedRule as an index into the rule list, and a null entry ends the
      // call silently.
      if ((eventData.m_eventName.startsWith("analysis.")) && (eventData.m_violatedRule != 0) &&
         (!(m_parent instanceof EventTable))) {
         Rule r= (Rule)RuleSetupDialog.getInstance().getRules().elementAt(eventData.m_violatedRule);
         if (r == null)
            return;  
         new AlarmDialog(ControlPanel.getInstance(), false, eventData, r, false).show();
      } else {
         EventAttributesFactory.getInstance().getEventAttributes(eventData).setVisible(true);
      }
   }


   public void filterActionPerformed(EventData eventData) {
      Debug.out.println("Filter Action not implemented yet");
   }

   public void gotoSourceActionPerformed(EventData eventData) {
      // Opens the source view for the event's number.
      EventAttributes.displayEventSource(eventData.m_eventNum);
   }

   public void positionAtEventActionPerformed(EventData ed) {
      // Same window lookup as showRelatedEventsPerformed, but only the single event is
      // highlighted.
      EventWindow ew = ViewHandler.getInstance().getCurrentEventWindow();
      if (ew == null) 
         ew = new EventWindow(); 
      ew.hilightEvent(ed);
      ew.setVisible(true);
   }

}
