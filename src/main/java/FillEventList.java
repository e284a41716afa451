import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EOFException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Background worker that fills an EventList from the event database on its own thread. The latch
 * is open while a fill is pending or running; filterEvents closes it when done, which is what
 * filterDone reports.
 */
class FillEventList implements Runnable {
 Latch m_latch;  
 
  long         m_startingEvent;
  Thread       m_thread;
  int          m_displayListSize;
  volatile boolean m_continueFiltering;   
   EventList    m_eventList;
   int          m_displayIndex;
   ProgramModel m_programModel;
   Vector       m_listeners;
   int          m_filter;
   int          m_direction;
   int          m_startIndex;
   long         m_maxEvent;
   static EventDB m_eventDB;
   boolean      m_exit = false;

  public FillEventList() {
    m_programModel = ProgramModel.getInstance();
    m_eventDB = m_programModel.getEventDB();

    m_latch  = new Latch();
    // Start closed so the worker blocks in run() until the first filter() call opens the latch.
    m_latch.close();
    m_thread = new Thread(this, "FillEventList");
    // One step below the creating thread's priority, so filling does not starve the thread that
    // requested it.
    m_thread.setPriority(m_thread.getPriority()-1);
    m_eventList = null;
    m_listeners = new Vector();
    m_direction = 0;
    m_startIndex = -1;

    m_thread.start();
  }

   /**
    * Stores the request and wakes the worker. Fields are written before open() so the worker sees
    * a complete request; calling this while a fill is running changes its fields under it, so
    * stopFilteringWait should come first.
    */
   public void filter(long startingEvent, 
                            int displayListSize, 
                            int filter, 
                            int direction, 
                            int startIndex, 
                            long maxEvent ) {
    m_startingEvent = startingEvent;
    m_displayListSize = displayListSize;

    m_continueFiltering = true;
    // A fresh list per request; listeners holding the previous list keep it unchanged.
    m_eventList = new EventList(displayListSize);
    m_displayIndex = 0;
    m_filter = filter;
    m_direction = direction;
    m_startIndex = startIndex;
    m_maxEvent = maxEvent;

    m_latch.open();
  }

   private void startListeners() {
    Enumeration se = m_listeners.elements();
    while (se.hasMoreElements()) { 
      ((FillListener)(se.nextElement())).fillStarted();
    }
  }

   private void updateListeners(int percentDone, long currentStartingEvent,
                                     int displayIndex, EventList eventList) {
    Enumeration se = m_listeners.elements();
    while (se.hasMoreElements()) { 
      ((FillListener)(se.nextElement())).fillUpdate(percentDone,
                                                    currentStartingEvent,
                                                    displayIndex, 
                                                    eventList);
    }
  }

   private void finishListeners(int displayIndex, EventList eventList) {
    Enumeration se = m_listeners.elements();
    while (se.hasMoreElements()) { 
      ((FillListener)(se.nextElement())).fillDone(displayIndex, eventList);
    }
  }

   private void pauseListeners() {
    Enumeration se = m_listeners.elements();
    while (se.hasMoreElements()) { 
      ((FillListener)(se.nextElement())).fillPaused();
    }
  }

   public void addFillListener(FillListener listener) {
    m_listeners.addElement(listener);
  }
   /**
    * Collects up to numEvents matches walking backwards from startingEvent, but stops after about
    * 250 ms so callers get a partial list rather than waiting. Uses the static m_eventDB, so a
    * FillEventList must have been constructed first.
    */
   public static EventList backfill(long startingEvent, int numEvents, int filter) {
    long             currStartingEvent = startingEvent;
    EventList        eventList  = new EventList(numEvents);
    long             time, currentTime;

    // fill numEvents worth of events or fill until we hit 1/4 sec.
    // limit; it is preferable to display some events then wait until
    // the maximum amount is received
    time = currentTime = System.currentTimeMillis();
    while(!eventList.isFull() && time+250 > currentTime) {
      try {

        long currArray[] = m_eventDB.EventGetPrevMatches(filter, 
                                                           numEvents, currStartingEvent);

           
        eventList.insertArray(currArray, 1 /* forward */, 
                              currStartingEvent, numEvents);
        // Steps back one window, e.g. start 1000 with numEvents 100 asks next from 900; reaching 0
        // or below means the start of the data.
        currStartingEvent -= numEvents;

        if (currStartingEvent <= 0)
          return eventList;
      }
      catch (VTException e) {
        // Any database error ends the fill and returns whatever was collected so far.
        return eventList;
      }
      currentTime = System.currentTimeMillis();
    }
    return eventList;
  }
   /**
    * Runs on the worker thread. Listeners get fillStarted, periodic fillUpdate, then fillDone if
    * the list filled or the data ran out, otherwise fillPaused (a stop request or a bad value).
    */
   private void filterEvents() {

    // Event filling strategy: fill from the starting event in the current
    // direction; if the event list is not full afterwards, fill the rest
    // of it in the opposite direction.


     long             currentStartingEvent;
     int            percentLoaded;
     long             time, currentTime;
     int            displayListSize;
     long           startIndex;
     boolean        gotUpdate = false;
     boolean        gotEnd = false;

    currentStartingEvent = m_startingEvent;
    // The first progress update is held back about 1.25 s so short fills report nothing until the
    // end; after that updates come every 500 ms.
    time                 = System.currentTimeMillis() + 500 + 750;
    displayListSize      = m_displayListSize;
    startListeners();

    // Fill in the buffer used to display events.  The display buffer is
    // displayListSize events long.

    while(m_continueFiltering && !gotEnd && !m_eventList.isFull() ) {

        // Update the listeners (at most once every half a second).
        
       currentTime = System.currentTimeMillis();
      
      if (time < currentTime) {
        time = currentTime + 500;  // only require update interval
        gotUpdate = true;

        // Percentage of the list still beyond the display index; with an empty list the division
        // yields NaN, which the int cast turns into 0.
        updateListeners((int)((double)(m_eventList.length() - m_displayIndex) / m_eventList.length() * 100.0), 
                        currentStartingEvent, 
                        m_displayIndex, 
                        m_eventList);
        Thread.currentThread().yield();
      }

      // fill in a buffer of events from the current starting point

      boolean bad = false;
      long eventFill = 0;

      try {

          if (m_direction == -1) {
              // Going forward, ask for the window ending at start+size-1, clamped into
              // 1..m_maxEvent, because the database call only reads backwards from a given event.
              eventFill = currentStartingEvent + displayListSize - 1;
              if (eventFill <= 0) 
                  eventFill = 1;
              else if (eventFill > m_maxEvent) 
                  eventFill = m_maxEvent ;
          }
          else {
              eventFill = currentStartingEvent;
          }
          long currArray[] = m_eventDB.EventGetPrevMatches(m_filter, 
                                                       displayListSize, eventFill);
          m_eventList.insertArray(currArray, 
                                  m_direction, eventFill, displayListSize);
          
          
          // Now process the previous events
           
          currentStartingEvent -= m_direction * displayListSize;
          // Advance by one window (direction -1 moves forward); stop at event 0, or once past
          // m_maxEvent by a whole window, clamping the reported start.
          if (currentStartingEvent <= 0) {
            gotEnd = true; // we're done filling in list
            currentStartingEvent = 0;
          }
          else if (currentStartingEvent >= m_maxEvent + displayListSize) { 
            currentStartingEvent = m_maxEvent;   // got to end of listing
            gotEnd = true; // we're done filling in list
          }


      }
      catch(BadValueException e)  {
        bad = true;
      }
      catch(EOFException e)  {

      // we have reached the end of the buffer; insert an empty
      // array of events

         // End of data still records an empty insert at this position so the list sees where the
         // data ended.
         m_eventList.insertArray(new long[0], m_direction, eventFill, displayListSize);
         gotEnd = true; // we're done filling in list
        continue;    
      }
      // A bad value abandons this pass; the code below may still fill the other way.
      if (bad) break;
    }    // While (not full & there are previous events & we haven't filtered)


    // if not full then we have more room to fill in the event list at the beginning of the file.
    // shift existing events down, fill in from 0 to current start.

    if (!m_eventList.isFull() ) {

      // continue filling in using the shift array; shift event list down.
    
      m_eventList.shift(m_direction);
      m_direction *= -1;   // change filling direction
      if (m_direction == -1) currentStartingEvent  = m_startingEvent;       // start over for fill in
      else                   currentStartingEvent  = m_startingEvent-1;     // start over for fill in
      gotEnd = false;

      // now fill back in the buffer from the starting point in the
      // opposite direction.

      while(m_continueFiltering && !gotEnd && !m_eventList.isFull()) {

        currentTime = System.currentTimeMillis();
        if (time < currentTime) {
          time = currentTime + 500;  // only require update interval
          gotUpdate = true;
          updateListeners(
                          (int)((double)(m_eventList.length() - m_displayIndex) / m_eventList.length() * 100.0), 
                          currentStartingEvent, 
                          m_displayIndex, 
                          m_eventList);
          Thread.currentThread().yield();
        }
        
        boolean bad = false;
        long eventFill = 0;
       
 
        try {

          if (m_direction == -1) {
              // Unlike the first pass there is no -1 here, so this window ends one event further
              // on.
              eventFill = currentStartingEvent + displayListSize;
              if (eventFill <= 0) 
                  eventFill = 1;
              else if (eventFill > m_maxEvent) 
                  eventFill = m_maxEvent;
          }
          else {
              eventFill = currentStartingEvent;
          }
          long currArray[] = m_eventDB.EventGetPrevMatches(m_filter, 
                                                       displayListSize, eventFill);
          m_eventList.insertArray(currArray, m_direction, eventFill, displayListSize);
          
          // Now process the previous events
           
          currentStartingEvent -= m_direction * displayListSize;
          if (currentStartingEvent <= 0) {
            gotEnd = true; // we're done filling in list
            currentStartingEvent = 0;
          }
          else if (currentStartingEvent >= m_maxEvent + displayListSize) { 
            currentStartingEvent = m_maxEvent;   // got to end of listing
            gotEnd = true; // we're done filling in list
          }


        }
        catch(BadValueException e)  {
          bad = true;
        }
        catch(EOFException e)  {
  
           // we have reached the end of the buffer; insert an empty
           // array of events
  
           m_eventList.insertArray(new long[0], m_direction, eventFill, displayListSize);
           gotEnd = true; // we're done filling in list
          continue;    
        }
        if (bad) break;
      }    //  while(1) fill back in buffer
    
      // if the direction is still -1 then we have went below the
      // start of the buffer.  Shift the list up so the start of the file is the first current event.

      if (m_direction == -1 && !m_eventList.isFull() ) {
           m_eventList.shift(m_direction);
      }
           
    } // if (!eventList.full())
    
    // report the final starting event, clamped at 0

    if (currentStartingEvent > 0) startIndex = currentStartingEvent;
    else                          startIndex = 0;
    percentLoaded = (int)((double)(m_eventList.length() - m_displayIndex) / m_eventList.length() * 100.0);

    // A final update is only sent if one was sent during the fill, so listeners that never saw
    // progress get just the done or paused call.
    if (gotUpdate) {
      updateListeners(percentLoaded, startIndex, m_displayIndex, m_eventList);
    }
    if (gotEnd || m_eventList.isFull()) {
      finishListeners( m_displayIndex,  m_eventList);
    }
    else                    pauseListeners();

    // Closing the latch marks the fill finished; stopFilteringWait spins until this happens.
    m_latch.close();
  }

    public void run() {
	InternalErrorDialog errorDialog = new InternalErrorDialog();
	while (true) {
	    m_latch.enter();
	    // exit() sets m_exit and then opens the latch, so the worker ends here.
	    if (m_exit) return;

	    try {
		filterEvents();
	    }
	    catch (Throwable e) {
		// SELECTION_TERMINATE: the user chose to exit the program
		if (errorDialog.displayError(e) == InternalErrorDialog.SELECTION_TERMINATE)
		    System.exit(1);
		// After an error the latch is closed so a failed fill counts as finished and the worker
		// waits for the next request.
		m_latch.close();
	    }
	}
    }

  /**
   * Keeps clearing the continue flag and interrupting until the worker closes its latch, since a
   * fill may begin after the flag is first cleared.
   */
  public synchronized void stopFilteringWait() {
    if (m_thread == null) return;
    while(!filterDone()) {
      m_continueFiltering = false;
      m_thread.interrupt();
      Thread.currentThread().yield();
    }
  }

  public boolean filterDone() {
    if (m_latch.getState() == Latch.OPEN) return false;
    else                            return true;
  }

  /**
   * Stops any fill, then releases the worker so it sees m_exit and returns; m_thread is nulled so
   * repeated calls do nothing.
   */
  public synchronized void exit() {
    if (m_thread == null) return;
    stopFilteringWait();
    m_exit = true;
    m_latch.open();
    m_thread = null;
  }
}
