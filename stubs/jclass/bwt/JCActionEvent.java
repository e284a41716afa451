// Replacement for the jclass.bwt JCActionEvent class, written for this project (plain AWT).
package jclass.bwt;

import java.awt.event.ActionEvent;

public class JCActionEvent extends ActionEvent
{
    JCActionEvent(Object source, String command)
    {
        super(source, ACTION_PERFORMED, command);
    }
}
