/*
 * Panel for a floating-point argument, using a 5-column combo box field at column 4. When the
 * field loses focus, its text is checked by parsing it as a Double; on failure the panel beeps and
 * takes the focus back. getValue throws MissingParameterException for empty text, reports
 * "NotNumber" and throws for unparsable text, and otherwise returns a double Value. setValue shows
 * the stored scaled long divided back to a decimal.
 */
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;

public final class TemplateArgPanelFloat extends TemplateArgPanel
{
	VTComboBox textField;
	
	
	public TemplateArgPanelFloat(Frame parent, TemplateArg arg, int pxlWidth)
	{
		super(parent, arg, pxlWidth, 95);
		
		textField  = new VTComboBox("", 5);
		textField.setBackground(
			ColorDatabase.getInstance().getTextBackground());
		textField.setForeground(
			ColorDatabase.getInstance().getTextForeground());
		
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
			// Parse only to check that the text is a number.
			try
			{
				// Double accepts forms such as "-0.5" and "1e3".
				new Double(data).doubleValue();
			}
			catch (NumberFormatException e)
			{
				Toolkit.getDefaultToolkit().beep();
				// Keeping the focus holds the user in the field until the text parses. Empty text
				// passes here and is caught later by getValue.
				textField.requestFocus();
			}
		}
	}

	
	public String getText()
	{
		return textField.getText().trim();
	}
	
	
	public Value getValue()
		throws MissingParameterException
	{
		double d = 0;

		String data = textField.getText().trim();

		if (data.length() == 0)
		{
			// Empty text means the argument was not given; callers can tell this apart from bad
			// input by the exception type.
			throw new MissingParameterException();
		}
		
		try
		{
			d = new Double(data).doubleValue();
		}
		catch (NumberFormatException e)
		{
			MessageHandler.getInstance().handleMessage(
				ControlPanel.getInstance(),
				new Message(Message.ERROR,
					"NotNumber", data), null, -1);
			// The user is told first, then a new exception without the text is thrown, so the
			// caller only learns that parsing failed.
			throw new NumberFormatException();
		}
		
		return new Value(d);
	}
	
	
	public void setValue(Value v)
	{
		// m_long holds the value times 100 (type -5) or 100000 (-6), so a -6 250000 shows as "2.5".
		double d = v.m_long / (v.m_type == -5 ? 100. : 100000.);
		
		// Any type other than -5 divides by 100000. Double.toString can use exponent form, so
		// m_long 10 of type -6 shows as "1.0E-4".
		textField.setText(Double.toString(d));
	}
	
	
	/**
	 * This nested class is static and holds its panel explicitly; it acts only on focus loss from
	 * that panel's field.
	 */
	static class SymFocus extends java.awt.event.FocusAdapter
	{
		public void focusLost(FocusEvent event)
		{
			Object object = event.getSource();
			if (object == panel.textField)
			{
				panel.textField_LostFocus(event);
			}
		}
		
		SymFocus(TemplateArgPanelFloat adaptee)
		{
			panel  = adaptee;
		}
		
		private TemplateArgPanelFloat panel;
	}
}
