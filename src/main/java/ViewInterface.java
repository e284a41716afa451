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
	 * @param id event id of new data
	 * @param ev event data that we need
	 * @param thread_id thread id of thread that created this event
	 */
	public void updateNow(int id, EventData ev, int thread_id);

	/**
	 * Shuts the view down.
	 */
	public void shutdown();
	/**
	 * Called by ViewHandler.refresh on every registered view.
	 */
	public void refresh();

}
