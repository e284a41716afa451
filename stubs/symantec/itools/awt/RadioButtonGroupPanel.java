// Replacement for the symantec.itools.awt RadioButtonGroupPanel class, written for this project (plain AWT).
package symantec.itools.awt;

import java.awt.*;
import java.beans.PropertyVetoException;

/** A BorderPanel whose Checkbox children form one radio group. */
public class RadioButtonGroupPanel extends BorderPanel
{
    private CheckboxGroup m_group = new CheckboxGroup();
    private int m_selected = -1;

    /** Selects the i-th Checkbox, now or when it is added. */
    public void setSelectedRadioButtonIndex(int i) throws PropertyVetoException
    {
        m_selected = i;
        select(null);
    }

    private void select(Component added)
    {
        Component[] c = getComponents();
        for (int i = 0, n = 0; i < c.length; i++)
        {
            if (c[i] instanceof Checkbox && n++ == m_selected && (added == null || added == c[i]))
            {
                ((Checkbox) c[i]).setState(true);
            }
        }
    }

    protected void addImpl(Component c, Object constraints, int index)
    {
        super.addImpl(c, constraints, index);
        if (c instanceof Checkbox)
        {
            ((Checkbox) c).setCheckboxGroup(m_group);
            select(c);
        }
    }
}
