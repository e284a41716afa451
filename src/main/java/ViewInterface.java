import com.dec.vt.lib.EventData;

/**
 * Implemented by views that register with the program model to be
 * kept up to date.
 */

public interface ViewInterface
{
	/**
	 * Resets the view.
	 */
	public void reset();

	/**
	 * Called to make the view update itself.
	 * 
	 * @param mask action mask of the new event (the EventDB.EventGetNext result)
	 * @param ev event data that we need
	 * @param eventState kind of event, one of the ProgramModel.EVENT_* values
	 */
	public void updateNow(int mask, EventData ev, int eventState);

	/**
	 * Shuts the view down.
	 */
	public void shutdown();
	/**
	 * Called by ViewHandler.refresh on every registered view.
	 */
	public void refresh();

}
