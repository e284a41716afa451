// Replacement for the engine library's EventRef class, written for this project.
package com.dec.vt.lib;

public class EventRef {
    public String m_eventName;
    public String m_caller;
    public ObjectRef m_thread;
    public ObjectRef m_object;

    public EventRef(String eventName, ObjectRef thread, ObjectRef object, String caller) {
        m_eventName = eventName;
        m_thread = thread;
        m_object = object;
        m_caller = caller;
    }
}
