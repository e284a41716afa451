// Replacement for the engine library's ObjectData class, written for this project.
package com.dec.vt.lib;

public class ObjectData {
    public long m_seqNum;
    public byte m_type;
    public String m_objectName;
    public String m_variableName;
    public String m_displayName;
    public long m_creationEventNum;
    public long m_variableAddress;
}
