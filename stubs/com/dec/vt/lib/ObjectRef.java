// Replacement for the engine library's ObjectRef class, written for this project.
package com.dec.vt.lib;

/** Selects objects: type 18..22, property 1 name, 2 id, 3 start routine, 4 variable, 5 creator function. */
public class ObjectRef {
    public int m_objectType;
    public int m_expressionType;
    public String m_expression;
}
