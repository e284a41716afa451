// Replacement for the jclass.util JCCache class, written for this project (plain AWT).
package jclass.util;

import java.util.Vector;

/** A bounded cache: numBuckets buckets of at most bucketSize entries; a full bucket drops its oldest. */
public class JCCache
{
    private Vector[] m_buckets;
    private int m_bucketSize;

    public JCCache(int numBuckets, int bucketSize)
    {
        m_buckets = new Vector[numBuckets];
        m_bucketSize = bucketSize;
        for (int i = 0; i < numBuckets; i++)
        {
            m_buckets[i] = new Vector();
        }
    }

    private Vector bucket(Object key)
    {
        return m_buckets[(key.hashCode() & 0x7fffffff) % m_buckets.length];
    }

    private int indexOf(Vector b, Object key)
    {
        for (int i = 0; i < b.size(); i++)
        {
            if (((Object[]) b.elementAt(i))[0].equals(key))
            {
                return i;
            }
        }
        return -1;
    }

    public synchronized void addToCache(Object key, Object value)
    {
        Vector b = bucket(key);
        int i = indexOf(b, key);
        if (i >= 0)
        {
            b.removeElementAt(i);
        }
        else if (b.size() >= m_bucketSize)
        {
            b.removeElementAt(0);
        }
        b.addElement(new Object[] {key, value});
    }

    public synchronized Object getFromCache(Object key)
    {
        Vector b = bucket(key);
        int i = indexOf(b, key);
        return i < 0 ? null : ((Object[]) b.elementAt(i))[1];
    }
}
