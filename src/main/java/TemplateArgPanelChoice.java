/*
 * Panel whose combo box holds one of three lists, chosen by choiceDataType: comparison operators,
 * library names from the event database, or statistic names. getValue turns the selected text into
 * a Value. An operator is mapped to its code through parallel arrays and tagged type 32, a library
 * name is a plain string, and a statistic name is a string tagged type -7. setValue does the
 * reverse and adds the name to the list when it is absent, so any stored value can be shown.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TemplateArgPanelChoice extends TemplateArgPanel
{
	public static final int CHOICE_TYPE_OP = 1;
	public static final int CHOICE_TYPE_LIBRARY = 2;
	public static final int CHOICE_TYPE_STATISTIC = 3;
	
	VTComboBox choice;
	int m_choiceDataType;
	
	/**
	 * m_opCodes and m_opNames are parallel: index i pairs a code with a name, so "greater than" at
	 * index 2 maps to 3 and back.
	 */
	static final long[] m_opCodes =
	{
		1L,
		4L,
		3L,
		5L,
		2L
	};

	static final String[] m_opNames =
	{
		"equal to",
		"greater than or equal to",
		"greater than",
		"less than or equal to",
		"less than"
	};

	
	
	public TemplateArgPanelChoice(Frame parent,
		TemplateArg arg, int pxlWidth, int choiceDataType)
	{
		this(parent, arg.m_name, arg.m_description, pxlWidth, choiceDataType);
	}
	
	
	public TemplateArgPanelChoice(Frame parent,
		String name,
		String description,
		int pxlWidth, int choiceDataType)
	{
		// Every choice panel has a fixed height of 95 pixels.
		super(parent, name, description, pxlWidth, 95);

		m_choiceDataType = choiceDataType;
		
		choice  = new VTComboBox();
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// The combo box sits at column 4 of row 0, to the right of the three description columns.
		// weightx 1.0 gives it the spare width.
		gridBagConstraints.gridx = 4; 
		gridBagConstraints.gridy = 0;
		
		gridBagConstraints.weightx = 1.0;
		  
		gridBagConstraints.fill = gridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets  = new Insets (0, 5, 0, 5);

		((GridBagLayout)getLayout()).setConstraints(choice, gridBagConstraints);
		add(choice);
	
		choice.setEditable(false);
		
		switch (choiceDataType)
		{
			case CHOICE_TYPE_OP:
			{
				for (int i = 0; i < m_opNames.length; i++)
				{
					choice.add(m_opNames[i]);
				}
				break;
			}
			
			case CHOICE_TYPE_LIBRARY:
			{
				String[] srcFiles = null;
				
				// If the database query throws, the constructor returns early, leaving the combo
				// box empty; the statistics case below does the same.
				try
				{
					srcFiles = ProgramModel.getInstance().getEventDB().SymbolFind(
						25,
						"*",
						"*",
						"*"
					);
				}
				catch (BadValueException e)
				{
					return;
				}
				
				for (int i = 0; i < srcFiles.length; i++)
				{
					// These four library names are never offered in the list.
					if (	srcFiles[i].equals("libpthread.so")
							||	srcFiles[i].equals("libpthreaddebug.so")
							||	srcFiles[i].equals("libmach.so")
							||	srcFiles[i].equals("libpthreadevent_vt.so"))
					{
						continue;
					}
					
					choice.add(srcFiles[i]);
				}
				
				// Only the library list is editable, so a name that is not listed can be typed.
				// When the query returns no names, "*" is the only entry.
				choice.setEditable(true);
				
				if (srcFiles.length == 0)
				{
					choice.add("*");
				}
				break;
			}

			case CHOICE_TYPE_STATISTIC:
			{
				String[] statistics = null;
				
				try
				{
					statistics = ProgramModel.getInstance().getEventDB().
					ObjectGetStatisticNames(0, 0);
				}
				catch (BadValueException e)
				{
					return;
				}
				
				for (int i = 0; i < statistics.length; i++)
				{
					choice.add(statistics[i]);
				}
				break;
			}
		}
	}
	
	
	public String getText()
	{
		return choice.getSelectedItem();
	}
	
	
	public Value getValue()
		throws MissingParameterException
	{
		Value value = null;
		
		switch (m_choiceDataType)
		{
			case CHOICE_TYPE_OP:
			{
				// Text that matches no operator name leaves the code at 0.
				long opCode = 0;
				
				String opName = getText();
				
				for (int i = 0; i < m_opNames.length; i++)
				{
					if (m_opNames[i].equals(opName))
					{
						opCode = m_opCodes[i];
						break;
					}
				}
				
				value = new Value(opCode);
				value.m_type = 32;
				break;
			}
			
			case CHOICE_TYPE_LIBRARY:
			{
				value = new Value(getText());
				break;
			}
			
			case CHOICE_TYPE_STATISTIC:
			{
				value = new Value(getText());
				value.m_type = -7;
				break;
			}
		}
		
		return value;
	}
	
	
	public void setValue(Value v)
	{
		String name = "";
		
		switch (m_choiceDataType)
		{
			case CHOICE_TYPE_OP:
			{
				long id = v.m_long;
				
				// An id with no matching code leaves name as "", which is then added to the list
				// and selected below.
				for (int i = 0; i < m_opCodes.length; i++)
				{
					if (m_opCodes[i] == id)
					{
						name = m_opNames[i];
						break;
					}
				}
				break;
			}
			
			case CHOICE_TYPE_LIBRARY:
			case CHOICE_TYPE_STATISTIC:
			{
				name = v.m_string;
				break;
			}
		}
		
		choice.select(name);
		
		// If the name wasn't in the list, add it and re-select.
		
		if (!choice.getSelectedItem().equals(name))
		{
			choice.add(name);
			choice.select(name);
		}
	}
}
