import com.dec.vt.lib.EventData;

/**
 * A Factory for Event Attributes Dialogs.
 * This class is a singleton factory for EventAttributes dialogs.
 * Use the getEventAttributes method to get instances of the EventAttributes class,
 * so that only one dialog is in use at a time.
 *
 *	
 */


public final class EventAttributesFactory {

    /**
     * Holds the one open dialog, and is null when none is open.
     */
    private EventAttributes m_eventAttributes;

    private static EventAttributesFactory m_eventAttributesFactory = new EventAttributesFactory();

    // Private constructor - to ensure singleton
    private EventAttributesFactory() {
    }


    /**
     * Get the singleton instance of the factory
     * @return The one and only one factory of EventAttributes dialogs.
     */
    public static EventAttributesFactory getInstance() {
	return m_eventAttributesFactory;
    }

    /**
     * - A public method that reuses the open EventAttributes dialog to show
     *   the given event, or creates one if none is open.
     */
    public EventAttributes getEventAttributes(EventData evd){
	if (m_eventAttributes != null) {
	    m_eventAttributes.displayEvent(evd);
	} else {
	    m_eventAttributes = new EventAttributes(evd);
	}
	return m_eventAttributes;
    }

    /**
     * Notify factory that the m_eventAttributes dialog has been closed.
     */
    public void eventAttributes_close () {
		// The dialog must call this when it closes, or later calls reuse a closed dialog.
		m_eventAttributes = null;
    }

}
