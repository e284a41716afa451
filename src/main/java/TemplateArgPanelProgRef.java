import com.dec.vt.lib.ProgRef;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * field for a program location expression.
 * composed of one or two template arg panels.
 */
public final class TemplateArgPanelProgRef extends TemplateArgPanel {

   TemplateArgPanelChoice libPanel;
   TemplateArgPanelObject funcPanel;

   public TemplateArgPanelProgRef(Frame frame,
				  TemplateArg arg, int pxlWidth) 
   {
      // 240 is the height passed to the base panel, enough room for two nested rows.
      super(frame, arg, pxlWidth, 240);
      
      // false when only the library panel is shown
      boolean libNeeded = true;
      String libDesc = "Image containing the function";
      String libName = "";
      // An argument named "library" shows only the library panel. funcPanel is still built, so
      // getValue can read it, but it is never added.
      if (arg.m_name.equals("library")) {
      	 libName = "";
	 libDesc = "Library or main image";
	 libNeeded = false;
	 // Height 180 leaves room for the extra dialog line.
	 Dimension dim = size();
	 resize(dim.width + 100, 180); // for extra dialog line
      } else {
	 Dimension dim = size();
	 resize(dim.width + 100, dim.height);
      }
      
      // The library field is a choice panel of the same width. Its label is empty, so the
      // description alone identifies it.
      libPanel = new TemplateArgPanelChoice(frame, libName, libDesc, pxlWidth, TemplateArgPanelChoice.CHOICE_TYPE_LIBRARY);
      GridBagConstraints gbc;
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 1.0;
      gbc.weighty = libPanel.getWeight(); 
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0, 5, 0, 0);
      ((GridBagLayout) getLayout()).setConstraints(libPanel, gbc);
      add(libPanel);
      
      // Passing this lets the function browser read the library that is currently selected.
      funcPanel = new TemplateArgPanelObject(frame, "", "Function name", pxlWidth, 
      			TemplateArgPanelObject.TYPE_FUNCTION, this);
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.weightx = 1.0;
      gbc.weighty = funcPanel.getWeight(); 
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0, 5, 0, 0);
      ((GridBagLayout) getLayout()).setConstraints(funcPanel, gbc);
      if (libNeeded) {
	 add(funcPanel);
      }
      
   }

   /**
    * Blank function or library text becomes the "*" wildcard, so this never throws for missing
    * input.
    */
   public Value getValue() throws MissingParameterException {
      
      String funcName = funcPanel.textField.getText().trim().trim();
      if (funcName.length() == 0) 
	 funcName = "*";
      String libName = libPanel.getText().trim();
      if (libName.length() == 0) 
	 libName = "*";
      return new Value(new ProgRef(funcName, null, libName));
   }
   
   /**
    * return a measurement of how space should be given to this panel relative
    * to others
    */
   public int getWeight() {
      return 2;
   }

   /**
    * Expects v.m_progRef to be non-null. The function name reaches funcPanel as a string value.
    */
   public void setValue(Value v) {
   
      funcPanel.setValue(new Value(v.m_progRef.m_value));
      libPanel.setValue(new Value(v.m_progRef.m_libraryRef));
   }


   public void setLib(String lib) {
      libPanel.setValue(new Value(lib));
   }
}
