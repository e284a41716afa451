import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.OutOfScopeException;

import jclass.util.JCCache;

/**
 * This class is a layer between the EventDB and the user, providing a cache 
 * for previously viewed events. 
 *
 *	
 */
public final class EventCache {

	private JCCache m_cache;
	private EventDB m_eventDB;
	/**
	 * The cache holds 73 buckets of 5 entries each.
	 */
	private final int CACHE_SIZE = 73;   //  73 is prime
	private final int BUCKET_SIZE = 5;
	private static EventCache m_ecInstance = new EventCache();


	private EventCache() {
		m_cache = new JCCache(CACHE_SIZE, BUCKET_SIZE);
		m_eventDB = ProgramModel.getInstance().getEventDB();
	}


	public static EventCache getInstance() {
		return m_ecInstance;
	}

	/**
	 * Empty the cache and recreate it.
         */
	public void reset() {
		// Replacing the cache drops every entry, so later lookups go to the EventDB again.
		m_cache = new JCCache(CACHE_SIZE, BUCKET_SIZE);
	}


	/**
	 * Insert a copy of an EventData into the cache. 
	 * If of the wrong type, will throw an exception.
		 * @param ed The EventData to be inserted.
         */
	public void insert(EventData ed) {
			EventData newEvent;
			// ed is declared as EventData, so this check fails only for null and the exception
			// then names the wrong cause.
			if (ed instanceof EventData) {
				newEvent = (EventData)ed.clone();
			} else {
				throw new RuntimeException("EventCache only handles EventData objects");
			}
		// Entries are keyed by event number, so a second insert for one event replaces the first.
		m_cache.addToCache(new Long(newEvent.m_eventNum), newEvent);
	}
	

	/**
	 * Retrieve an EventData from the cache, checking the cache first
	 * before falling through to the EventDB itself.
		 * @param eventNum The event number identifier of the event to be retrieved.
		 * @returns The event data specified by the given eventNum.
         */
	public EventData retrieve(long eventNum) throws OutOfScopeException,IOException{
		
		return retrieve(new Long(eventNum));

	}


	 /**
	  * Retrieve an EventData from the cache, checking the cache first
	 * before falling through to the EventDB itself.
		 * @param eventNum The event number of the event to be retrieved.
		 * @returns The specified event data.
         */
	public EventData retrieve(Long eventNum) throws OutOfScopeException, IOException {
		EventData ed = (EventData) m_cache.getFromCache(eventNum);

		// Not cached yet: fetch a copy from the EventDB and cache it.
		if (ed == null) {
				// The EventDB copy is cloned here and again in insert, so the caller and the cache
				// never share one object.
				ed =(EventData) m_eventDB.EventGetData(eventNum).clone();
				insert(ed);
		} else
				ed = (EventData) ed.clone();
		// A cache hit returns a copy as well, so changes by the caller do not alter the cached
		// entry.
		return ed;
	}


}
