// Replacement for the engine library's EventData class, written for this project.
package com.dec.vt.lib;

public class EventData implements Cloneable {
    public long m_eventNum;
    public String m_eventName;
    public long m_object;
    public byte m_objectType;
    public long m_thread;
    public long m_time;
    public int m_violatedRule;

    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
