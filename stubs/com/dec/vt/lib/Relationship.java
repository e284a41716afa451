// Replacement for the engine library's Relationship class, written for this project.
package com.dec.vt.lib;

/** m_relationType: 1 waiter, 2 owner, 4 owns, 8 waiting on, 16 reader. */
public class Relationship {
    public byte m_relationType;
    public byte m_type;
    public long m_seqNum;
    public long m_time;
    public long m_eventNum;

    public Relationship(byte relationType, byte type, long seqNum, long time, long eventNum) {
        m_relationType = relationType;
        m_type = type;
        m_seqNum = seqNum;
        m_time = time;
        m_eventNum = eventNum;
    }
}
