// Replacement for the engine library's TemplateData class, written for this project.
package com.dec.vt.lib;

public class TemplateData {
    public int m_templateNum;
    public String m_templateName;
    public String m_className;
    public String m_definitionFormat;
    public int m_templateFlags;
    public int m_argc;
    public TemplateArg[] m_argv;
    public long m_helpDefine;
    public long m_helpTemplate;
    public long m_helpViolation;
    String m_message;
}
