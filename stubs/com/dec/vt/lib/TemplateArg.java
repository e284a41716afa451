// Replacement for the engine library's TemplateArg class, written for this project.
package com.dec.vt.lib;

public class TemplateArg {
    public String m_name;
    public String m_description;
    public byte m_repType;
    public byte[] m_possibleValue;
}
