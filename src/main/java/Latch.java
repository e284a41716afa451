/**
 * A class which makes it possible to wait for a (presumably) shorter period of
 * time rather than for an unknown period - like an object that indicates the
 * idle state of another thread. 
 */

/* package */class Latch 
{

	/**
	 * Returned from enter() if latch was already Open.
	 */
	public static final int LATCH_WAS_OPEN = 0;

	/**
	 * Returned from enter() if latch was Closed
	 */
	public static final int LATCH_WAS_CLOSED = 1;

	/**
	 * Returned from enter() if an exception occurred (like interruption by
	 * another thread)
	 */
	public static final int LATCH_TOOK_EXCEPTION = 2;

	/**
	 * Indicates that the Latch is in the Open state
	 */
	public final static boolean OPEN = true;

	/**
	 * Indicates that the Latch is in the Closed state
	 */
	public final static boolean CLOSED = false;


	// the state of the latch
	private boolean m_state;

	/**
	 * Create a Latch instance, and set its state to be Closed.
	 */
	public Latch() 
	{
		// the default state is Closed
		m_state = CLOSED;
	}

	/**
	 * Open the latch, and notify all waiting threads
	 */
	public synchronized void open() 
	{
		// The state is set before notifyAll, so woken waiters see OPEN when they check the loop
		// condition again.
		m_state = OPEN;
		notifyAll();
	}

	/**
	 * Close the latch
	 */
	public synchronized void close() 
	{
		// It wakes no one; waiters already released are not affected.
		m_state = CLOSED;
	}

	/**
	 * Get the state of the latch
	 */
	public synchronized boolean getState() 
	{
		return m_state;
	}

	/**
	 * Suspend the calling thread until the latch is open, then return
	 * immediately. If the public method <code>open()</code> is called before
	 * any other thread calls this method, then that caller will return (almost)
	 * immediately. Calling this method, therefore, does not necessarily ensure
	 * that the calling thread will suspend until some other thread calls the
	 * open() method.
	 */
	public synchronized int enter() 
	{
		// An open latch returns at once without waiting.
		int ret_val = LATCH_WAS_OPEN;
		if (m_state == OPEN) 
		{
			return ret_val;
		}

		// no one has called method open.. suspend until someone does
		ret_val = LATCH_WAS_CLOSED;

		// The loop guards against spurious wakeups; an interrupt is recorded but waiting goes on
		// until open() is called.
		while (m_state != OPEN) 
		{
			try 
			{
				wait();
			} 
			catch (InterruptedException e) 
			{
				// Another thread invoked Thread.interrupt on the waiting
				// thread; this does not count the same as a notify.
				ret_val = LATCH_TOOK_EXCEPTION;
			}
		}

		return ret_val;
	}
}
