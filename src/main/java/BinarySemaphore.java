import java.util.Vector;

/**
 * Non-counting lock that can be reacquired by its holder; there is no nesting count, so one V()
 * releases it no matter how many P() calls came first.
 */
public class BinarySemaphore {

 private boolean      m_isSet;                  // whethere the semaphore is currently set
 private Thread       m_holdingThread;          // who has it right now
 private Vector       m_waitingThreads;         // a list of all threads waiting on this semaphore
	
	
	

	public BinarySemaphore() {
		m_isSet = false;
		m_holdingThread = null;
		m_waitingThreads = new Vector();
	}
	

 /** 
  * Perform a P operation on a binary semaphore. 
  * Any program which simply needs a lock on a binary semaphore for
  * a short amount of time should call this routine. Such locking
  * occurs when the caller needs a lock on a piece of data for a period
  * that includes no delays or waits.
  */
 public synchronized void P()
 {
  // A reentrant call returns at once, so one V() releases even nested acquisitions.
  if (m_holdingThread == Thread.currentThread())
   return;  // we already own it, so we don't have to wait for it (recursion)

  if (m_isSet) 
  {
   m_waitingThreads.addElement(Thread.currentThread());
   // Loops because notifyAll wakes every waiter and only one of them can take the lock; interrupts
   // are logged and then the wait continues.
   while (m_isSet)
   {
    try { wait(); }
    catch (InterruptedException ex) 
    { 
     Debug.out.println("binary semaphore interrupted, continuing");
     if (Debug.m_debugMode) { ex.printStackTrace(); }
    }
   }
   m_waitingThreads.removeElement(Thread.currentThread());
  }
  m_isSet = true;
  m_holdingThread = Thread.currentThread();
 }

 /** 
  * Perform an interruptable P operation on a binary semaphore. 
  * Any program which simply needs a lock on a binary semaphore for
  * a short amount of time should call this routine. Such locking
  * occurs when the caller needs a lock on a piece of data for a period
  * that includes no delays or waits.
  */
 public synchronized void interruptableP() throws InterruptedException
 {
  if (m_holdingThread == Thread.currentThread())
   return;  // we already own it, so we don't have to wait for it (recursion)

  if (m_isSet) 
  {
   m_waitingThreads.addElement(Thread.currentThread());
   while (m_isSet)
   {
    try { wait(); }
    catch (InterruptedException ex) 
    { 
     // The waiter is taken off the list before rethrowing, so V() does not report a waiter that
     // has already left.
     m_waitingThreads.removeElement(Thread.currentThread());
     Debug.out.println("binary semaphore interrupted, continuing");
     if (Debug.m_debugMode) { ex.printStackTrace(); }
	 throw ex;
    }
   }
   m_waitingThreads.removeElement(Thread.currentThread());
  }
  m_isSet = true;
  m_holdingThread = Thread.currentThread();
 }
 
 public static final int THREAD_WAITING = 1;
 public static final int NO_WAITERS		= 2;

 /** 
  * Perform a V operation on a binary semaphore. Programs who wish to
  * release a lock on a binary semaphore should call this routine. 
  */
 public synchronized int V()
 {
  // V() does not check the caller, so any thread can release the lock.
  m_isSet = false;
  m_holdingThread = null;
  notifyAll();
  
  // THREAD_WAITING means some threads were still registered as waiting when the lock was released.
  if (!m_waitingThreads.isEmpty())
   {
   	return THREAD_WAITING;
   }
   
  return NO_WAITERS;
 }

}
