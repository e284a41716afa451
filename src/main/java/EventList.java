/*
 * Keeps a fixed number of EventData slots in a Vector, with an inclusive used range from
 * m_startIndex to m_endIndex and the highest and lowest event numbers seen so far. insertArray
 * extends that range downward or upward from its current edge. It fetches each event from
 * EventCache and puts a null gap marker between events whose numbers are not consecutive. shift
 * moves the used slots to one end of the list, and overBounds tells when the range has run past
 * either end.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;

import java.util.Vector;

//
// Scrollable list of event badges
//

public class EventList  {

   /**
    * Being null, an ellipsis written here cannot be told apart from an unfilled slot when read
    * back through getEventAt.
    */
   public final static EventData ELLIPSIS = null;

   // Implementation
   Vector	m_list;
   /**
    * Nominal slot count used by isFull and overBounds; the Vector itself may grow past it through
    * setEvent.
    */
   int	m_length;
   /**
    * m_upperEvent and m_lowerEvent start at -1 and Long.MAX_VALUE so that the first event compared
    * in insertArray replaces them.
    */
   long	m_upperEvent;
   long	m_lowerEvent; 
   /**
    * Inclusive bounds of the used slots; start above end means the list is empty.
    */
   int	m_startIndex, m_endIndex;
   

   public EventList(int length) {
      // A negative length is treated as zero.
      if (length < 0)
         length = 0;
      m_list = new Vector(length);
      // setSize fills every slot with null, so elementAt and setElementAt work for any index below
      // length.
      m_list.setSize(length);
      m_list.ensureCapacity(length);
      // Start = length and end = -1 form the empty range; the first setEvent or setEllipsis at
      // index i collapses both to i.
      m_startIndex = length;
      m_endIndex = -1;
      m_length = length;
      m_upperEvent = -1;
      m_lowerEvent = Long.MAX_VALUE;
   } 

   public boolean isFull() {
      // For the empty range the span is negative, e.g. length 5 gives -1 - 5 + 1 = -5, so the list
      // is not full.
      if ((m_endIndex - m_startIndex +1)<m_length)
         return false;
      return true;
   }

   // accessor methods

   public EventData getEventAt(int index) {
      // The index must be within the Vector's current size, or elementAt throws
      // ArrayIndexOutOfBoundsException.
      return (EventData)m_list.elementAt(index);
   }

   public  void setEllipsis(int index) {
      // Unlike setEvent, this does not grow the Vector, so index must already be below its size.
      m_list.setElementAt(ELLIPSIS, index);
      if (m_startIndex > index) 
         m_startIndex = index;
      if (m_endIndex < index) 
         m_endIndex = index;
   }

   public  int numEvents() {
      int count = m_endIndex - m_startIndex +1;
      // The empty range yields a negative span, reported as zero.
      if (count<0)
         count= 0;
      return count;
   } 
   
   public int length() {
      return m_length;
   }
   
   /**
    *	set an element, growing the list and the used range as needed
    */
   public void setEvent(int index, EventData ed) {
      if (m_startIndex > index) 
         m_startIndex = index;
      if (m_endIndex < index) 
         m_endIndex = index;
      // The Vector grows so that index is valid, which lets end run past the last slot.
      // overBounds() reports that case.
      if (m_list.size() < (index+1)) 
         m_list.setSize(index+1);
      m_list.setElementAt(ed, index);
   }
  
   
   /**
    * add the given events after the end of the list (offset == 1)
    * or before its start (any other offset)
    */
   public void insertArray(long[] newList, int offset, long upperLimit, int maxEvents) {
      // With offset other than 1, newList is read from last to first into slots counting down from
      // m_startIndex - 1. With offset 1 it is read from first to last into slots counting up from
      // m_endIndex + 1. A placed event may first cost one extra slot for a null gap marker. A
      // skipped event gives its slot back through the index++ or index-- in the else branch.
      int i, index;
      if (offset != 1) {
         // Lowers the lower bound to the first event of a maxEvents window ending at upperLimit,
         // e.g. upperLimit 100 and maxEvents 10 give 91.
         if (upperLimit - (maxEvents-1) < m_lowerEvent) 
            m_lowerEvent = upperLimit - (maxEvents-1);
         // An empty batch only raises the upper bound and places nothing.
         if ((newList.length == 0) && (upperLimit > m_upperEvent) )  {
            m_upperEvent = upperLimit;
            return;
         } 
         index = m_startIndex-1; 
         for (i=newList.length-1; i>=0; i--, index--) {
            // Once the used range spans length slots, the remaining events are dropped.
            if (isFull()) {
               return;
            }
            // Only events above m_upperEvent are placed; m_upperEvent then becomes that event's
            // number.
            if (m_upperEvent < newList[i]) {
               m_upperEvent = newList[i];
               // The slot at index + 1 holds the event placed just before. If that event is not
               // exactly one below this one, e.g. 40 then 45, a null gap marker takes this slot
               // and the event moves down one. The event is dropped if that move passes slot 0. No
               // check is made at the last slot.
               if (index != m_length-1) {
                  EventData ed = getEventAt(index+1);
                  if ((ed != null) && (ed.m_eventNum+1 != newList[i])) {
                     setEvent(index, null);
                     index--;
                     if (index <0)  {
                        return;
                     } 
                  }  
               } 
               // A VTException from the cache still fills the slot, with ELLIPSIS, so the range
               // widens either way.
               try {
                  setEvent(index, EventCache.getInstance().retrieve(newList[i]));
               } catch (VTException e) {
                  setEvent(index, EventList.ELLIPSIS);
               }
            } else 
               index++;
         }
      } else {  
         // In this direction the upper bound is raised to upperLimit before anything else.
         if (upperLimit > m_upperEvent) 
            m_upperEvent = upperLimit;
         index = m_endIndex+1; 
         // An empty batch only lowers the lower bound, to upperLimit - maxEvents but at least 1,
         // e.g. 100 and 200 give 1.
         if ((newList.length == 0) && (upperLimit - maxEvents < m_lowerEvent))  {
            m_lowerEvent = upperLimit - maxEvents;
            if (m_lowerEvent < 1) 
               m_lowerEvent = 1;
            return;
         } 
         for (i=0; i<newList.length; i++, index++) {
            if (isFull()) {
               return;
            }
            // Only events below m_lowerEvent are placed; for any other event, the index-- in the
            // else branch cancels the loop's index++.
            if (m_lowerEvent > newList[i]) {
               m_lowerEvent = newList[i];
               // The slot at index - 1 holds the event placed just before; unless it holds exactly
               // this event's number plus one, a null gap marker goes here first.
               if (index != 0) {
                  EventData ed = getEventAt(index-1);
                  if ((ed != null) && (ed.m_eventNum-1 != newList[i])) {
                     setEvent(index, null);
                     index++;
                     // An index equal to m_length still passes this test and can reach setEvent,
                     // which then grows the Vector past the nominal length, a case overBounds
                     // reports.
                     if (index >m_length)  { 
                         return;
                     } 
                     // The gap marker may have filled the last free slot.
                     if (isFull()) {
                        return;
                     }
                  } 
               }
               try {
                  setEvent(index, EventCache.getInstance().retrieve(newList[i]));
               } catch (VTException e) {
                  setEvent(index, EventList.ELLIPSIS);
               } 
            } else  
               index--;
         }
      } 
      
   } 



   /** 
    * check if list has roll off any ends
    */   
   public boolean overBounds() {
      // The range has rolled off when the start went negative or the end went past the last
      // slot (length - 1).
      if ((m_startIndex<0) || (m_endIndex  >= m_length))
         return true;
      // The empty range (start = length, end = -1) counts as within bounds.
      return false;
   } 


   /**
    * shift the data to start at the beginning of the list (offset=-1) 
    * or the end of the list (otherwise)
    */
   public void shift(int offset) {
      // With offset -1, slots m_startIndex..length-1 are copied down to 0..n-1 in ascending order,
      // which works in place because each target lies at or below its source. E.g. length 10 and
      // start 6 move slots 6..9 to 0..3, end becomes 3 and slots 4..9 are cleared. The slots moved
      // run to length - 1, not just to m_endIndex.
      int i;
      if (offset == -1) { 
         int n = m_length-m_startIndex;
         for (i=0; i<n; i++) {
            m_list.setElementAt(m_list.elementAt(m_startIndex+i), i);
         } 
         m_endIndex = n-1;
         m_startIndex =0;
         for (i=m_endIndex+1; i<m_length; i++) { 
            m_list.setElementAt(null, i);
         } 
      } else {
         // Otherwise slots 0..m_endIndex move to the top, copied from the highest down so that no
         // unread slot is overwritten. E.g. length 10 and end 3 move slots 0..3 to 6..9, start
         // becomes 6 and slots 0..5 are cleared. Copying starts at slot 0, not at m_startIndex.
         int n = m_endIndex;
         for (i=0; i<=n; i++) {
            m_list.setElementAt(m_list.elementAt(m_endIndex-i), m_length-1-i);
         } 
         m_endIndex = m_length -1;
         m_startIndex = m_length-1-n;
         for (i=0; i<m_startIndex; i++) {
            m_list.setElementAt(null, i);
         } 
      }  
   } 


   /**
    *	return a string representation of the range of events  
    */
   public String toString() {
      // Prints both bounds, then each slot in the used range, with null for empty or ellipsis
      // slots.
      StringBuffer strBuf = new StringBuffer();
      EventData ed;
      int i;
      strBuf.append("upperEvent = "+m_upperEvent+" lowerEvent = "+m_lowerEvent+"\n");
      strBuf.append("startIndex = "+m_startIndex+" endIndex = "+m_endIndex+"\n");
      strBuf.append("list [");
      for (i=m_startIndex; i<=m_endIndex; i++) {
         ed = (EventData)(m_list.elementAt(i));
         if (ed == null) {
            strBuf.append("null ");
         } else {
            strBuf.append(""+ed.m_eventNum+" ");
         }
      }
      strBuf.append("]\n");
      return strBuf.toString(); 
   }
}
