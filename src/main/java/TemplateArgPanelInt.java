/*
 * Panel for an integer argument, using a combo box field that is 10 columns wide when valueType is
 * 4 and 18 otherwise. Text is read as decimal, or as hexadecimal after a "0x" or "0X" prefix. It
 * is checked on focus loss with a beep and refocus on failure. getValue parses the text to a long
 * and tags it with valueType. setValue always shows the stored long in decimal.
 */
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;

public final class TemplateArgPanelInt extends TemplateArgPanel
{
	VTComboBox textField;
	private int	m_valueType;
	
	public TemplateArgPanelInt(Frame parent, TemplateArg arg,
		int pxlWidth, int valueType)
	{
		super(parent, arg, pxlWidth, 95);
	
		// valueType is kept so that getValue can tag each result with it.
		m_valueType = valueType;
		
		if (valueType == 4)
		{
			textField  = new VTComboBox("", 10);
		}
		else
		{
			textField  = new VTComboBox("", 18);
		}

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 4; 
		gridBagConstraints.gridy = 0;
		
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.anchor = gridBagConstraints.WEST;
		gridBagConstraints.fill = gridBagConstraints.NONE;
		gridBagConstraints.insets  = new Insets (0, 5, 0, 5);

		((GridBagLayout)getLayout()).setConstraints(textField, gridBagConstraints);
		add(textField);
	
		SymFocus aSymFocus = new SymFocus(this);
		textField.addFocusListener(aSymFocus);
	}

	void textField_LostFocus(FocusEvent event)
	{
		String data = textField.getText().trim();
		
		if (data.length() > 0)
		{
			// Parse only to check that the text is an integer.
			try
			{
				int radix = 10;
				
				// "0x1F" is parsed as "1F" in radix 16, giving 31. A sign before the prefix, as in
				// "-0x10", is not stripped, so that text fails to parse.
				if (data.startsWith("0x") || data.startsWith("0X"))
				{
					radix = 16;
					data = data.substring(2);
				}
				
				// Values beyond the long range are rejected, so "0xFFFFFFFFFFFFFFFF" overflows and
				// fails the check.
				Long.parseLong(data, radix);
			}
			catch (NumberFormatException e)
			{
				Toolkit.getDefaultToolkit().beep();
				textField.requestFocus();
			}
		}
	}
	
	
	public String getText()
	{
		return textField.getText().trim();
	}
	
	
	public Value getValue()
		throws MissingParameterException, NumberFormatException
	{
		long l = 0;

		String data = textField.getText().trim();

		if (data.length() == 0)
		{
			// Empty text means the argument was not given, as in the float panel.
			throw new MissingParameterException();
		}
		
		try
		{
			int radix = 10;
			
			if (data.startsWith("0x") || data.startsWith("0X"))
			{
				radix = 16;
				data = data.substring(2);
			}
			
			l = Long.parseLong(data, radix);
		}
		catch (NumberFormatException e)
		{
			MessageHandler.getInstance().handleMessage(
				ControlPanel.getInstance(),
				new Message(Message.ERROR,
					"NotInteger", data), null, -1);
			// The message goes to the user first; the new exception does not carry the text.
			throw new NumberFormatException();
		}
		
		Value v =  new Value(l);
		// The cast keeps only the low 8 bits of valueType.
		v.m_type = (byte)m_valueType;
		
		return v;
	}

	
	public void setValue(Value v)
	{
		// The value is always shown in decimal, so text entered as "0x1F" comes back as "31".
		textField.setText(Long.toString(v.m_long));
	}

	
	/**
	 * This nested class is static and holds its panel explicitly; it acts only on focus loss from
	 * that panel's field.
	 */
	static class SymFocus extends java.awt.event.FocusAdapter
	{
		public void focusLost(java.awt.event.FocusEvent event)
		{
			Object object = event.getSource();
			if (object == panel.textField)
			{
				panel.textField_LostFocus(event);
			}
		}
		
		SymFocus(TemplateArgPanelInt adaptee)
		{
			panel  = adaptee;
		}
		
		private TemplateArgPanelInt panel;
	}
}
