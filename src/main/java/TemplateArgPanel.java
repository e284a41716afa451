/*
 * Base panel for editing one template argument. It draws a border labelled "<name>", uses a
 * GridBagLayout, and puts an optional description label in row 0 across three columns. Subclasses
 * add their input controls to other grid cells and implement getValue and setValue. getWeight
 * returns 1 unless a subclass overrides it.
 */
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.beans.PropertyVetoException;

import jclass.bwt.JCLabel;

import symantec.itools.awt.BorderPanel;

public abstract class TemplateArgPanel extends BorderPanel
{
	Frame m_frame;
	Label descriptionLabel;
	JCLabel jCLabel;
	
	
	public TemplateArgPanel(
		Frame parent, TemplateArg arg, int pxlWidth, int pxlHeight)
	{
		// Takes the border label and the description from the argument's m_name and m_description
		// fields.
		this(parent, arg.m_name, arg.m_description, pxlWidth, pxlHeight);
	}
	
	public TemplateArgPanel(
		Frame parent,
		String name,
		String description,
		int pxlWidth, int pxlHeight)
	{
		m_frame = parent;
		
		try
		{
			// A null or empty name leaves the border unlabelled; a name such as "count" shows as
			// "<count>".
			if (name != null && name.length() > 0)
			{
				setLabel("<" + name + ">");
			}
		}
		catch (PropertyVetoException e)
		{
		}
			
		try
		{
			setAlignStyle(0);
		}
		catch (PropertyVetoException e)
		{
		}
	   
		GridBagLayout gridBag = new GridBagLayout();
		setLayout(gridBag);

		setSize(pxlWidth, pxlHeight);
	 
	  try
	  {
		  setBevelStyle(0);
	  }
	  catch (PropertyVetoException e)
	  {
	  }

	  // description must not be null, since length() is called on it; an empty description adds no
	  // label.
	  if (description.length() > 0)
	  {
		  descriptionLabel = new Label(description);
		  
		  GridBagConstraints gridBagConstraints = new GridBagConstraints();
		   
		  gridBagConstraints.gridx = 0; 
		  gridBagConstraints.gridy = 0; 
		   
		  gridBagConstraints.gridwidth = 3;
		   
		  gridBagConstraints.anchor = gridBagConstraints.WEST;
		  gridBagConstraints.fill = gridBagConstraints.NONE;
		  gridBagConstraints.insets  = new Insets (0, 10, 5, 0);
		   
		   
		  gridBag.setConstraints(descriptionLabel, gridBagConstraints);
		  add(descriptionLabel);
	  }
	}

	public abstract Value getValue();
	public abstract void setValue(Value v);

	/**
	 * TemplateArgPanelEvent overrides this and returns 8.
	 */
	public int getWeight()
	{
		return 1;
	}
}
