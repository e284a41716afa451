// Replacement for the engine library's Location class, written for this project.
package com.dec.vt.lib;

public class Location {
    public String m_name;
    public String m_filename;
    public int m_lineno;
    public long m_address;

    Location(String name, String filename, int lineno, long address) {
        m_name = name;
        m_filename = filename;
        m_lineno = lineno;
        m_address = address;
    }
}
