/*
 * Provides a one-row panel with a single editable text field whose trimmed contents become a
 * string Value, and blank input raises MissingParameterException. Every constructor funnels into
 * the five-argument one, with "*" as the initial text unless one is supplied.
 */
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TemplateArgPanelString extends TemplateArgPanel {

   VTComboBox textField;

   /**
    * default string is "*"
    */
   public TemplateArgPanelString(Frame frame, String name, String description, int pxlWidth) {
      this(frame, name, description, "*", pxlWidth);
   }


   /**
    * create the panel using TemplateArg.m_name and TemplateArg.m_description in the
    * lables.
    */
   public TemplateArgPanelString(Frame frame, TemplateArg arg, int pxlWidth) {
      this(frame, arg.m_name, arg.m_description, "*", pxlWidth);
   }


   /**
    * create the panel using TemplateArg.m_name and TemplateArg.m_description in the
    * lables.  supply the initial string value.
    */
   public TemplateArgPanelString(Frame frame, TemplateArg arg, String initialValue, int pxlWidth) {
      this(frame, arg.m_name, arg.m_description, initialValue, pxlWidth);
   }


   public TemplateArgPanelString(Frame frame, String name, String description, String initialValue, int pxlWidth) {
      super(frame, name, description, pxlWidth, 95);
      
      textField = new VTComboBox( initialValue, 40 );
      
      GridBagConstraints gbc = new GridBagConstraints();
      // The field sits in row 0, column 4, and its weight lets it take the row's spare width.
      gbc.gridx = 4;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 5, 0, 5);
      ((GridBagLayout) getLayout()).setConstraints(textField, gbc);
      this.add(textField);
   }
   
   public String getText()
   {
      // Surrounding spaces are dropped, so input made only of whitespace counts as empty.
      return textField.getText().trim();
   }
   
   public Value getValue() throws MissingParameterException {
      String str = getText();
      if (str.length() == 0) 
         throw new MissingParameterException();
      return new Value(str);
   }

   public void setValue(Value v) {
      // Only the value's string part is shown.
      textField.setText( v.m_string );
   }
}
