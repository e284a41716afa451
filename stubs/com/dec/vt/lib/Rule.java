// Replacement for the engine library's Rule class, written for this project.
package com.dec.vt.lib;

public class Rule {
    public int m_ruleSeq;
    public int m_templateType;
    public int m_actions;
    public Value[] m_parameters;

    public Rule(int templateType, int actions) {
        this(templateType, actions, new Value[0]);
    }

    /** One integer argument (type 4). */
    public Rule(int templateType, int actions, int argument) {
        this(templateType, actions, new Value[] {new Value((long)argument)});
        m_parameters[0].m_type = 4;
    }

    public Rule(int templateType, int actions, Value[] params) {
        m_templateType = templateType;
        m_actions = actions;
        m_parameters = params;
    }
}
