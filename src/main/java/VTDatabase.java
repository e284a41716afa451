/*
 * In-memory registry of thread, mutex, condition, key and read-write lock records, each kept in
 * its own Vector and found by linear search on m_seqNum. getObject and lookupObject dispatch on
 * type codes 18 to 22 to the typed getters. Those getters create and append a missing record
 * unless mustExist is set, and each append runs flushCache, which trims the list once it reaches
 * its limit: 300 for threads, mutexes and conditions, 50 for keys and read-write locks. reset
 * empties all five lists.
 */
import com.dec.vt.lib.NoSuchObjectException;

import java.util.Enumeration;
import java.util.Vector;

public class VTDatabase {
  Vector m_threads   = new Vector(200);
  Vector m_mutexes   = new Vector(200);
  Vector m_conds     = new Vector(10);
  Vector m_keys      = new Vector(10);
  Vector m_rwlocks   = new Vector(10);

  private static VTDatabase m_instance;

  /**
   * The most recently constructed instance is the one getInstance returns; before any construction
   * getInstance returns null.
   */
  public VTDatabase () {
    m_instance = this;
  }

  public static VTDatabase getInstance () {
    return m_instance;
  }

  /**
   * Never returns null for the five known codes, since the getters create missing records; any
   * other code throws NoSuchObjectException.
   */
  BaseData getObject (long seqNum, int otype) throws NoSuchObjectException {
    switch (otype) {
      case 18:
      	return getMutex (seqNum, false); 

      case 19:
      	return getCond (seqNum, false); 

      case 21:
        return getKey (seqNum, false);

      case 22:
        return getRWLock (seqNum, false);

      case 20:
      	return getThread (seqNum, false);

		  default:
		    (new NoSuchObjectException()).fillInStackTrace();
		    throw new NoSuchObjectException();
    }
  }
  /**
   * Read-only counterpart of getObject: a missing record or an unknown code gives null, and
   * nothing is created.
   */
  BaseData lookupObject (long seqNum, int otype) {
    switch (otype) {
      case 18:
      	return getMutex (seqNum, true); 

      case 19:
      	return getCond (seqNum, true); 

      case 21:
        return getKey (seqNum, true);

      case 22:
        return getRWLock (seqNum, true);

      case 20:
      	return getThread (seqNum, true);

		  default:
		    return null;
    }
  }
  /**
   * With mustExist true an absent seqNum yields null; with false a new record is appended and
   * returned, so later calls with that seqNum find the same object while it stays in the list.
   */
  ThreadData getThread (long seqNum, boolean mustExist) {
    Enumeration enumThreads = m_threads.elements();
    while (enumThreads.hasMoreElements()) {
      ThreadData d = (ThreadData)enumThreads.nextElement();
      if (d.m_seqNum == seqNum) {
        return d;
      }
    }
    if (mustExist) {
      return null;
    }
    ThreadData d = new ThreadData(seqNum);
    m_threads.addElement(d);
    flushCache (m_threads, 300);
    return d;
  }


  MutexData getMutex (long seqNum, boolean mustExist) {
    Enumeration enumObjects = m_mutexes.elements();
    while (enumObjects.hasMoreElements()) {
      MutexData d = (MutexData)enumObjects.nextElement();
      if (d.m_seqNum == seqNum) {
        return d;
      }
    }
    if (mustExist) {
      return null;
    }
    MutexData d = new MutexData(seqNum);
    m_mutexes.addElement(d);
    flushCache (m_mutexes, 300);
    return d;
  }

  CondData getCond (long seqNum, boolean mustExist) {
    Enumeration enumObjects = m_conds.elements();
    while (enumObjects.hasMoreElements()) {
      CondData d = (CondData)enumObjects.nextElement();
      if (d.m_seqNum == seqNum) {
        return d;
      }
    }
    if (mustExist) {
      return null;
    }
    CondData d = new CondData(seqNum);
    m_conds.addElement(d);
    flushCache (m_conds, 300);
    return d;
  }

  KeyData getKey (long seqNum, boolean mustExist) {
    Enumeration enumObjects = m_keys.elements();
    while (enumObjects.hasMoreElements()) {
      KeyData d = (KeyData)enumObjects.nextElement();
      if (d.m_seqNum == seqNum) {
        return d;
      }
    }
    if (mustExist) {
      return null;
    }
    KeyData d = new KeyData(seqNum);
    m_keys.addElement(d);
    flushCache (m_keys, 50);
    return d;
  }

  RWLockData getRWLock (long seqNum, boolean mustExist) {
    Enumeration enumObjects = m_rwlocks.elements();
    while (enumObjects.hasMoreElements()) {
      RWLockData d = (RWLockData)enumObjects.nextElement();
      if (d.m_seqNum == seqNum) {
        return d;
      }
    }
    if (mustExist) {
      return null;
    }
    RWLockData d = new RWLockData(seqNum);
    m_rwlocks.addElement(d);
    flushCache (m_rwlocks, 50);
    return d;
  }


  /**
   * Does nothing below size entries; at or above it, removes at most 10 records whose isColored()
   * is false, so the list can stay over size when most records are colored. With 300 threads the
   * scan starts at index 75.
   */
  void flushCache (Vector v, int size) {
    if (v.size() < size) {
      return;
    }
    int removeCount = 0;
    Debug.out.println ("Flushing object type " + 
      v.elementAt(0).getClass() + "  inuse=" + v.size() + "  max=" + size);
    // remove up to 10 uncolored objects, skipping the first quarter
    for (int i = v.size()/4; i < v.size() && removeCount < 10; i++) {
      BaseData d = (BaseData)v.elementAt(i);
      if (!d.isColored()) {
        Debug.out.println ("Flushing object from cache: " + d.id());
        v.removeElementAt(i);
        // Stepping back after a removal re-examines the element that shifted into index i.
        i--;
        removeCount++;
      }
    }
  }

  public void reset () {
    m_threads.removeAllElements();
    m_mutexes.removeAllElements();
    m_conds.removeAllElements();
    m_keys.removeAllElements();
    m_rwlocks.removeAllElements();
  }
}
