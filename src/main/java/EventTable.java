/*
 * Shows events as table rows with thread, event, object and function columns, and reacts to
 * selections on them. Given a focus event, constructEvents asks the EventDB for its related events
 * and fills one row per event through constructOneEvent. That method also records the last filled
 * row, and rows past it ignore selections. Each row keeps the EventData, the thread and object
 * BaseData, and a Boolean source flag as cell userdata. selectBegin reads these back to open
 * attribute windows, the source view or one of three popups.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.VTException;

import java.awt.Color;
import java.awt.Event;
import java.util.Vector;

import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.util.JCString;

public class EventTable extends ResizeableJCTable implements JCSelectListener {

   /**
    * Never assigned, so it stays 0 and the thread is the first column.
    */
   private int m_threadColumn;
   private final int m_eventColumn = 1;
   private final int m_objectColumn = 2;
   private final int m_functionColumn = 3;


   private EventDB m_eventDB = ProgramModel.getInstance().getEventDB();

   private ObjectPopup m_objPopup;
   private EventPopup  m_eventPopup;
   private CallStackPopup m_callStackPopup;
   /**
    * Prefixing a cell's text with this colour marks that the row's event has a source location.
    */
   private Color m_color = ColorDatabase.getInstance().getDefObjectColor(0);

   /**
    * Last filled row; -1 means none.
    */
   private int m_lastRow =-1;
   /**
    * Must equal the number of pairs in m_typeTranslatorArray, since typeInEnglish loops up to it.
    */
   private final int m_maxTypes =2;
   private final String[][] m_typeTranslatorArray =
      {{"mutex.lock", "lock"},
       {"mutex.lock.pending", "attempted lock"}};

   /** 
    * Constructs an empty event table, with the specified number of rows;
    */
   public EventTable(int initialNumRows) {
      // No focus event, so the table starts with no rows filled and shows at most 5 of the
      // requested rows.
      this(null, initialNumRows);
   }

   /** 
    * Constructs an event table containing basic data for all
    * the related events for the given focusEvent
    */
   public EventTable(EventData focusEvent){
      // -1 asks the main constructor to size the table from the rows filled.
      this(focusEvent, -1);
   } 

   /** 
    * Constructs an event table containing basic data for all
    * the related events for the given focusEvent
    */
   public EventTable(EventData focusEvent, int initialNumRows){
      super();

      Debug.out.println("EventTable "+ initialNumRows);  

      setAllowCellResize(2);
      setSelectionPolicy(2);

      // -998 addresses all rows / all columns
      setEditable(-998, -998, false);
      setTraversable(-998, -998, false);

      setBackground(-998, -998, ColorDatabase.getInstance().getTableBackground());
      setBackground(-1, -998, ColorDatabase.getInstance().getTableLabel());
      setForeground(-998, -998, ColorDatabase.getInstance().getTableForeground());

      setSelectedForeground(ColorDatabase.getInstance().getTableForeground());
      setSelectedBackground(ColorDatabase.getInstance().getTableBackground());

      setNumColumns(4);

      setPixelWidth(0, 40);
      setPixelWidth(1, 40);
      setPixelWidth(2, 40);
      setPixelWidth(3, 80);

      setHorizSBDisplay(2);
      
      addSelectListener(this);
      m_objPopup = new ObjectPopup(this, true,true, false);
      // No event window is passed, so the event popup lacks Show Related Events; View Events is
      // included.
      m_eventPopup = new EventPopup(this, null, false, true);
      // Rows are filled before sizing so that m_lastRow counts them.
      if (focusEvent != null) 
         constructEvents(focusEvent);
      // set up the table
      
      int numRowsToShow;
      if (initialNumRows != -1) {
         // At most 5 rows are shown: 12 requested gives 5, and with -1 three filled rows give 3
         // while none gives 0.
         numRowsToShow = Math.min(5, initialNumRows);   
      } else {
         numRowsToShow = Math.min(5, m_lastRow+1);
      }
      Debug.out.println("numRowsToShow = " + numRowsToShow);
      setNumRows(numRowsToShow);

	
      // The height allows 10 pixels per shown row.
      setSize(100,numRowsToShow*10);

   }



   /** 
    * scan all the related events for objects and select the basic ones for inclusion into the 
    * related events table
    */ 
   private void constructEvents(EventData focusEvent) {
      long[] relatedEvents = null;
      Vector inorder = new Vector(); 
      try {
         // A BadValueException is reported and leaves the table empty; an OutOfScopeException,
         // like an empty result, shows just the focus event in row 0.
         relatedEvents = m_eventDB.EventGetRelatedEvents(focusEvent);
      } catch (com.dec.vt.lib.BadValueException e) {
         MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
            new Message(Message.ERROR, e), e, -1);
         return;
      } catch (com.dec.vt.lib.OutOfScopeException e) {
         constructOneEvent(focusEvent,0);
         return;
      } 

      if (relatedEvents.length == 0) {
         constructOneEvent(focusEvent, 0);
         return;
      } 

      for (int i =0; i< relatedEvents.length; i++) {
         try {
            // Each event is appended after the last filled row, starting at 0; events out of scope
            // are skipped silently, and I/O failures are reported and skipped.
            constructOneEvent(m_eventDB.EventGetData(relatedEvents[i]), m_lastRow+1);
            
         } catch (OutOfScopeException e) {
         } catch (IOException e) {
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
               new Message(Message.ERROR, e), e, -1);
         } 
      } 
   }


   /**
    * construct the data for a given focus event and place into the event table
    */     
   public void constructOneEvent(EventData currentEvent, int index) {
      BaseData b = null;
      // m_lastRow is set to this index, so rows must be filled in ascending order for the
      // selection bound to cover them.
      m_lastRow=index;
      // The function column is filled first because its result decides whether the event text is
      // coloured.
      boolean hasPath = setFunctionName(currentEvent, index);
      try {
         JCString  event = new JCString();
         if (hasPath)
            event.add(m_color);
         event.add(typeInEnglish(currentEvent.m_eventName));
         setCell(index, m_eventColumn, event);
         setUserdata(index, m_eventColumn, currentEvent);
         // If either BaseData lookup throws NoSuchObjectException, the remaining cells are
         // skipped. The object column then gets the event's string argument 1, or stays unset if
         // that also fails.
         b = VTDatabase.getInstance().getObject(currentEvent.m_thread, 20);
         setCell(index, m_threadColumn, b.bestName());
         setUserdata(index, m_threadColumn, b);
         b= VTDatabase.getInstance().getObject(currentEvent.m_object,
                currentEvent.m_objectType);
         setCell(index, m_objectColumn, b.bestName());
         setUserdata(index, m_objectColumn, (b));
      }catch (NoSuchObjectException e){
         // fall back to the event's string argument in the object column
         try {
            setCell(index, m_objectColumn, m_eventDB.EventGetStringArg(currentEvent, 1));
         } catch (VTException ee) {
         }
      }
   }



   /**
    * set the user data on function column and set column containing function name 
    * also check if source is availible
    */
   private boolean setFunctionName(EventData currentEvent, int index) { 
      
      Location[] locs;
      // The flag defaults to FALSE so selectBegin finds a Boolean for every row built here, even
      // when the location lookup fails.
      setUserdata(index, m_functionColumn, Boolean.FALSE);
      try {
         locs = m_eventDB.EventGetLocation(currentEvent);        
      } catch (com.dec.vt.lib.NoSuchObjectException e) {
         return false;
      } catch (com.dec.vt.lib.OutOfScopeException e) {
         return false;
      }  
      String name = "";
      // name keeps the first non-empty location name as a fallback for when no location qualifies.
      for (int i=0; i<locs.length;i++) {
         if (name.length() == 0) {
            name = locs[i].m_name;
         }
         // A location counts as source only if it has a name and a filename.
         if ((locs[i].m_name.equals("")) || (locs[i].m_filename == null)
              || (locs[i].m_filename.equals("")))
            continue;
         setUserdata(index, m_functionColumn, Boolean.TRUE);
         // A non-negative line number gives the coloured name; otherwise the cell reads name in
         // filename, uncoloured. The first qualifying location ends the scan.
         if (locs[i].m_lineno >= 0) {
            JCString jname = new JCString();
            jname.add(m_color);
            jname.add(locs[i].m_name);
            setCell(index, m_functionColumn, jname);
         } else {
            JCString jname = new JCString();
            jname.add(locs[i].m_name);
            jname.add(" in ");
            jname.add(locs[i].m_filename);
            setCell(index, m_functionColumn, jname);
         }
         return true;
      }
      // No location had source: the fallback name, possibly empty, is shown and the flag stays
      // FALSE.
      setCell(index, m_functionColumn, name);
      return false;
   }




   /** Common function to convert event type strings to standard English */
   private String typeInEnglish(String eventName){
      // Exact names from the table are replaced first. Other names starting with analysis keep
      // only the text after their last dot, e.g. analysis.a.b becomes b, and a name with no dot is
      // kept whole.
      for(int i=0; i<m_maxTypes; i++)
         if(eventName.equals(m_typeTranslatorArray[i][0])){
            return m_typeTranslatorArray[i][1];
         }
      if(eventName.startsWith("analysis"))
         return eventName.substring(eventName.lastIndexOf('.')+1);
      else 
         return eventName;
   }


   public void selectBegin(JCSelectEvent e) {
      Event evt = e.getEvent();
      boolean defaultAction = true;

      // Selection events whose state change is 2 are ignored, as are rows beyond the last filled
      // one.
      if (e.getStateChange() == 2) 
         return;
      int row = e.getRow();
      int col =e.getColumn();
      if (row > m_lastRow) 
         return;
      // the meta modifier selects the popup menu instead of the default action
      if ((evt.modifiers == Event.META_MASK) && (e.getStateChange() == 1)) {
         defaultAction = false;
      }

      /**
       * Object and thread columns
       */

      if (col == m_objectColumn || col == m_threadColumn) {
         // Cells without BaseData, e.g. after a failed lookup, do nothing.
         BaseData b = (BaseData)getUserdata(row, col);
         if (b == null) 
            return;
         if (defaultAction) {
            // An open attribute window is reused; otherwise one is created and shown if creation
            // succeeds.
            FrameView attrWindow = b.getAttributeWindow();
            if(attrWindow == null)  // attr window not currently open 
               attrWindow = b.createAttributeWindow();
             if(attrWindow != null) 
               attrWindow.setVisible(true);
         } else {
            m_objPopup.show(this,evt.x, evt.y, b);
         }
         return;  
      }
		      
      if (col == m_functionColumn)  {
         // A plain selection opens the source only when the row's flag says a source location
         // exists; with the meta modifier, a new call stack popup is shown instead when its stack
         // is valid.
         EventData ed = (EventData)getUserdata(row , m_eventColumn);
         if (defaultAction) { 
            if (!((Boolean)getUserdata(row, m_functionColumn)).booleanValue()){
               return;
            }
            EventAttributes.displayEventSource(ed.m_eventNum);
         } else {
            m_callStackPopup = new CallStackPopup(this, ed);
            if (m_callStackPopup.validStack())
               m_callStackPopup.show(this,evt.x, evt.y);
         } 
      } 

      /**
       * Check for right click & display for Events table
       */
      if (col == m_eventColumn)   {
         // Same default action as the function column; the meta modifier shows the event popup for
         // this row's event.
         EventData ed = (EventData)getUserdata(row , m_eventColumn);
         if (defaultAction) { 
            if (!((Boolean)getUserdata(row, m_functionColumn)).booleanValue()){
               return;
            }
            EventAttributes.displayEventSource(ed.m_eventNum);
         } else {
            m_eventPopup.show(this, evt.x, evt.y, ed);
         }

      }  
   }

   /**
    * Required by JCSelectListener; nothing happens at the end of a selection.
    */
   public void selectEnd(JCSelectEvent e) {
   }
   



   // Fill one row of the table
   public void fillOneLine(int row, String thread, String event, String func, String object){
      // Writes plain text only: no userdata is stored and m_lastRow is unchanged.
      setCell(row, m_eventColumn, event);
      setCell(row, m_threadColumn, thread);
      setCell(row, m_objectColumn, object);
      setCell(row, m_functionColumn, func);
   }

}
