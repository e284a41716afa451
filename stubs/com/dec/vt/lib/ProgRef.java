// Replacement for the engine library's ProgRef class, written for this project.
package com.dec.vt.lib;

public class ProgRef {
    public String m_value;
    public String m_libraryRef;

    /** The middle argument is unused (callers pass null). */
    public ProgRef(String function, String unused, String library) {
        m_value = function;
        m_libraryRef = library;
    }
}
