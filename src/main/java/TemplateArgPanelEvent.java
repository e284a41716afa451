/*
 * Composite panel for an event argument. Row 1 holds an editable combo box of event-name patterns,
 * and rows 2 to 4 hold three nested object panels for the calling function, the thread and the
 * object acted on. getValue builds an EventRef from the combo box text, the thread and object
 * panels' objects and the caller panel's trimmed text. setValue spreads an EventRef back over the
 * same four controls. getWeight returns 8, against the default of 1.
 */
import com.dec.vt.lib.EventRef;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public final class TemplateArgPanelEvent extends TemplateArgPanel
{
	VTComboBox choice;
	TemplateArgPanelObject callerPanel;
	TemplateArgPanelObject threadPanel;
	TemplateArgPanelObject objPanel;

	static final String[] m_eventNames =
	{
		"*.lock*",
		"mutex.lock",
		"mutex.lock*",
		"mutex.unlock",
		"mutex*",
		"thread.*",
		"thread.start",
		"thread.cancel",
		"cond.init",
		"cond.signal",
		"cond.wait",
		"cond.block",
		"cond.unblock",
		"cond.*",
		"rwlock.*",
		"rwlock.lock.*",
		"rwlock.unlock.*"
	};
	
	public TemplateArgPanelEvent(Frame parent, TemplateArg arg, int pxlWidth)
	{
		// The argument's own name and description are not used: the border is unlabelled, the
		// description is fixed, and the height is 340.
		super(parent, "", "Type of event", pxlWidth, 340);
		
		// The combo box starts with "*" as its text and keeps a history of 20 entries.
		choice = new VTComboBox("*");
		choice.setHistorySize(20);
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 0; 
		gridBagConstraints.gridy = 1;
		
		gridBagConstraints.weightx = 1.0;
		  
		gridBagConstraints.fill = gridBagConstraints.BOTH;
		gridBagConstraints.insets  = new Insets (0, 5, 0, 0);

		((GridBagLayout)getLayout()).setConstraints(choice, gridBagConstraints);
		add(choice);
	
		choice.setEditable(true);
		
		for (int i = 0; i < m_eventNames.length; i++)
		{
			choice.add(m_eventNames[i]);
		}
		
		callerPanel = new TemplateArgPanelObject(parent,
			"", "Function causing event", pxlWidth,
			TemplateArgPanelObject.TYPE_FUNCTION);
	
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();

		gridBagConstraints4.gridx = 0; 
		gridBagConstraints4.gridy = 2;
		
		gridBagConstraints4.weightx  = 1.0;
		// weighty 2 is set on the three nested panels and not on the combo box row, so extra
		// height goes to the nested panels.
		gridBagConstraints4.weighty = 2;
		  
		gridBagConstraints4.fill = gridBagConstraints4.BOTH;
		gridBagConstraints4.insets  = new Insets (0, 5, 0, 0);

		((GridBagLayout)getLayout()).setConstraints(callerPanel, gridBagConstraints4);
		add(callerPanel);
	
		threadPanel = new TemplateArgPanelObject(parent,
			"", "Thread executing the event", pxlWidth,
			TemplateArgPanelObject.TYPE_THREAD);
	
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();

		gridBagConstraints5.gridx = 0; 
		gridBagConstraints5.gridy = 3;
		
		gridBagConstraints5.weightx  = 1.0;
		gridBagConstraints5.weighty = 2;
		  
		gridBagConstraints5.fill = gridBagConstraints5.BOTH;
		gridBagConstraints5.insets  = new Insets (0, 5, 0, 0);

		((GridBagLayout)getLayout()).setConstraints(threadPanel, gridBagConstraints5);
		add(threadPanel);
	
		objPanel = new TemplateArgPanelObject(parent,
			"", "Object acted upon by the event", pxlWidth,
			TemplateArgPanelObject.TYPE_ANY);
	
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();

		gridBagConstraints6.gridx = 0; 
		gridBagConstraints6.gridy = 4;
		
		gridBagConstraints6.weightx  = 1.0;
		gridBagConstraints6.weighty = 2;
		  
		gridBagConstraints6.fill = gridBagConstraints6.BOTH;
		gridBagConstraints6.insets  = new Insets (0, 5, 0, 0);

		((GridBagLayout)getLayout()).setConstraints(objPanel, gridBagConstraints6);
		add(objPanel);
	}
	
	public int getWeight()
	{
		return 8;
	}
	
	public Value getValue()
		throws MissingParameterException
	{
		// EventRef takes its arguments in the order name, thread, object, caller, which differs
		// from the order shown on screen. The caller is read from the caller panel's text field
		// rather than through getObject.
		return new Value(new EventRef(choice.getText(), threadPanel.getObject(),
			objPanel.getObject(), callerPanel.textField.getText().trim()));
	}
	
	public void setValue(Value v)
	{
		EventRef eventRef = v.m_eventRef;
		
		// The name is added before it is selected, so a name outside m_eventNames can still become
		// the selection.
		choice.add(eventRef.m_eventName);
		choice.select(eventRef.m_eventName);
		callerPanel.setValue(new Value(eventRef.m_caller));
		threadPanel.setValue(new Value(eventRef.m_thread));
		objPanel.setValue(new Value(eventRef.m_object));
	}
}
