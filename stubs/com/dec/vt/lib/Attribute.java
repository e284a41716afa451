// Replacement for the engine library's Attribute class, written for this project.
package com.dec.vt.lib;

public class Attribute extends Value {
    public String m_name;

    Attribute(String name, int type, long l, String s) {
        m_name = name;
        m_type = (byte)type;
        m_long = l;
        m_string = s;
    }
}
