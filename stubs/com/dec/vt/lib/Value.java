// Replacement for the engine library's Value class, written for this project.
package com.dec.vt.lib;

public class Value {
    public byte m_type;
    public long m_long;
    public String m_string;
    public ObjectRef m_objectRef;
    public ProgRef m_progRef;
    public EventRef m_eventRef;

    public Value() {
    }

    public Value(long l) {
        m_type = 5;
        m_long = l;
    }

    /** Stored scaled by 100000 (type -6). */
    public Value(double d) {
        m_type = -6;
        m_long = Math.round(d * 100000);
    }

    public Value(String s) {
        m_type = 15;
        m_string = s;
    }

    public Value(ObjectRef o) {
        m_type = -1;
        m_objectRef = o;
    }

    public Value(ProgRef p) {
        m_type = -2;
        m_progRef = p;
    }

    public Value(EventRef e) {
        m_type = -3;
        m_eventRef = e;
    }
}
