import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Single free-text argument field placed at grid column 4, row 0.
 */
public class TemplateArgPanelString extends TemplateArgPanel {

   VTComboBox textField;

   /**
    * default string is "*"
    */
   public TemplateArgPanelString(Frame frame, String name, String description, int column) {
      this(frame, name, description, "*", column);
   }


   /**
    * create the panel using TemplateArg.m_name and TemplateArg.m_description in the
    * lables.
    */
   public TemplateArgPanelString(Frame frame, TemplateArg t, int column) {
      this(frame, t.m_name, t.m_description, "*", column);
   }


   /**
    * create the panel using TemplateArg.m_name and TemplateArg.m_description in the
    * lables.  supply the initial string value.
    */
   public TemplateArgPanelString(Frame frame, TemplateArg t, String s, int column) {
      this(frame, t.m_name, t.m_description, s, column);
   }


   public TemplateArgPanelString(Frame frame, String name, String description, String initialValue, int column) {
      super(frame, name, description, column, 95);
      
      // 40 is the width argument passed to VTComboBox.
      textField = new VTComboBox( initialValue, 40 );
      
      GridBagConstraints gbc = new GridBagConstraints();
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
      return textField.getText().trim();
   }
   
   /**
    * Surrounding whitespace is trimmed. Empty text throws MissingParameterException rather than
    * returning an empty value.
    */
   public Value getValue() throws MissingParameterException {
      String str = getText();
      if (str.length() == 0) 
         throw new MissingParameterException();
      return new Value(str);
   }

   public void setValue(Value v) {
      textField.setText( v.m_string );
   }
}
