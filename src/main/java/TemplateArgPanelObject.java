/*
 * Builds a one-row panel for entering an object reference, made of an optional object-type choice,
 * an optional expression-kind choice, a text field and a "..." button that opens a browser dialog.
 * The type passed to the constructor decides which widgets exist: the type choice is created for
 * every type except TYPE_THREAD and TYPE_FUNCTION, and the expression choice for every type except
 * TYPE_FUNCTION, so later methods test those fields or m_type before using them. Choosing a
 * wildcard object type disables the other widgets and resets the text to "*". The object picked in
 * a browser is cached, so changing the expression kind can rewrite the text from it. getObject
 * turns the widgets into an ObjectRef, and setValue loads one back.
 */
import com.dec.vt.lib.ObjectData;
import com.dec.vt.lib.ObjectRef;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Panel with three choices:
 * A choice of object type, an expression type, and an expression
 */
public final class TemplateArgPanelObject extends TemplateArgPanel 
								implements ItemListener 
{

   /**
    * Last object picked in a browser dialog. It is kept when a later dialog returns nothing, so
    * switching the expression choice can still regenerate the text.
    */
   BaseData m_obj;		// cached objectBrowser selection if any

   /**
    * m_type can be TYPE_ANY (any object type), TYPE_THREAD (just thread objects),
    * TYPE_MUTEXORLOCK or TYPE_FUNCTION
    */
   int m_type;
   /**
    * The constructor checks for these values, but any other value is only reported and is still
    * stored.
    */
   static final int TYPE_ANY = 1;
   static final int TYPE_THREAD = 2;
   static final int TYPE_MUTEXORLOCK = 3;
   static final int TYPE_FUNCTION = 4;
   
   /**
    * Null when m_type is TYPE_FUNCTION.
    */
   ChoiceObjectExp expChoice;
   /**
    * Null for TYPE_THREAD and TYPE_FUNCTION.
    */
   ChoiceObjectType objTypeChoice;

   /**
    * Set only by the six-argument constructor and handed to the function browser; it stays null
    * otherwise.
    */
   private TemplateArgPanelProgRef caller;

   VTComboBox textField;

   Button dotsButton;

   /**
    * Uses TYPE_ANY, so both choices are shown.
    */
   public TemplateArgPanelObject(Frame frame, TemplateArg arg, int pxlWidth) {
      this(frame, arg.m_name, arg.m_description, pxlWidth, TYPE_ANY);
   }


   public TemplateArgPanelObject(Frame frame, TemplateArg arg, int pxlWidth, int type) {
      this(frame, arg.m_name, arg.m_description, pxlWidth, type);
   }

   public TemplateArgPanelObject(Frame frame, String name, String description,
				 int pxlWidth, int type, TemplateArgPanelProgRef caller) 
   {
      this(frame, name, description, pxlWidth, type);
      this.caller = caller;
   }


   public TemplateArgPanelObject(Frame frame, String name, String description, 
   						int pxlWidth, int type) 
   {
      super(frame, name, description, pxlWidth, 120);
      
      // An unknown type is reported, but construction carries on and the branches below build it
      // like TYPE_ANY.
      if (type != TYPE_ANY && type != TYPE_THREAD && type != TYPE_MUTEXORLOCK &&
      	type != TYPE_FUNCTION) {
         MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
         		new Message(Message.ERROR, "InternalError",
			       "TemplateArgPanelObject constructor",
			       "Unexpected type " + type),
			       null,
			       -1);
      }
      m_type = type;

      // Next free grid column; each widget that exists takes the next one. With TYPE_FUNCTION the
      // text field lands in column 0, and with TYPE_ANY in column 2.
      int x = 0;
      
      if (type == TYPE_THREAD || type == TYPE_FUNCTION) {
         objTypeChoice = null;
      } else {
         objTypeChoice = new ChoiceObjectType(type == TYPE_MUTEXORLOCK);
	 GridBagConstraints gbc = new GridBagConstraints();
	 gbc.gridx = x++;
	 gbc.gridy = 1;
	 gbc.fill = GridBagConstraints.BOTH;
	 gbc.insets = new Insets(0, 5, 0, 0);
	 ((GridBagLayout) getLayout()).setConstraints(objTypeChoice, gbc);
      	 add(objTypeChoice);
      }
      
      if (type == TYPE_FUNCTION) {
         expChoice = null;
      } else {
	 expChoice = new ChoiceObjectExp();
	 GridBagConstraints gbc = new GridBagConstraints();
	 gbc.gridx = x++;
	 gbc.gridy = 1;
	 gbc.fill = GridBagConstraints.BOTH;
	 gbc.insets = new Insets(0, 5, 0, 0);
	 ((GridBagLayout) getLayout()).setConstraints(expChoice, gbc);
      	 add(expChoice);
	 // While a type choice exists, the remaining widgets start disabled until a non-wildcard type
	 // is picked in itemStateChanged.
	 if (objTypeChoice != null) {
	    expChoice.setEnabled(false);
	 }

      }
      
      textField = new VTComboBox( "*" );
      
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = x++;
      gbc.gridy = 1;
      // Only the text field gets horizontal weight, so it absorbs any extra width.
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 5, 0, 5);
      ((GridBagLayout) getLayout()).setConstraints(textField, gbc);
      add(textField);
      if (objTypeChoice != null) {
         textField.setEnabled(false);
      }
      
      dotsButton = new Button();
      dotsButton.setLabel("...");
      gbc = new GridBagConstraints();
      gbc.gridx = x++;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 0, 0, 5);
      ((GridBagLayout) getLayout()).setConstraints(dotsButton, gbc);
      add(dotsButton);
      if (objTypeChoice != null) {
         dotsButton.setEnabled(false);
      }
   
      SymAction lSymAction = new SymAction();
      dotsButton.addActionListener(lSymAction);
      // Listens to whichever choices exist; both route to itemStateChanged, which tells them apart
      // by event source.
      if (type != TYPE_FUNCTION) {
         expChoice.addItemListener(this);
      }
      if (objTypeChoice != null) {
         objTypeChoice.addItemListener(this);
      }
   }

   /**
    * return a measurement of how space should be given to this panel relative
    * to others
    */
   public int getWeight() {
      // TemplateArgPanelProgRef uses this value as the GridBag weighty of its function panel.
      return 2;
   }
   
   public String getText() {
      return textField.getText().trim();
   }
   
   public ObjectRef getObject() throws MissingParameterException {
   
      // Blank text is an error rather than a wildcard, while the default text "*" passes.
      String expr = textField.getText().trim();
      if (expr.length() == 0) {
         throw new MissingParameterException();
      }

      int objType=0;
      // Thread and function panels have no type choice, so their object type is fixed here.
      // Otherwise the chosen type is used, and 0 yields null rather than a reference.
      if (m_type == TYPE_THREAD) {
         objType = 20;
      } else if (m_type == TYPE_FUNCTION) {
         objType = 4;
      } else {
      
         objType = objTypeChoice.getObjectType();
	 
         if (objType == 0) {
	    // no object chosen
	    return null;

         }
      }
      
      ObjectRef o = new ObjectRef();
      // For TYPE_FUNCTION, expChoice is null here and the text is the function's name (1).
      o.m_expressionType = expChoice == null ? 1 : expChoice.getExpressionType();
      o.m_objectType = objType;
      o.m_expression = expr;
      return o;
   }
   
   /**
    * The wrapped reference may be null when no object type is chosen.
    */
   public Value getValue() throws MissingParameterException {
      return new Value(getObject());
   }

   public void setValue(Value v) {
      ObjectRef o = v.m_objectRef;
      // A null reference resets the type choice to 0 and, for functions, shows the value's plain
      // string instead; enabled states are left unchanged.
      if (o == null) {
         if (m_type != TYPE_THREAD && m_type != TYPE_FUNCTION) {
	    objTypeChoice.setValue(0);
	 }
	 if (m_type == TYPE_FUNCTION) {
	    textField.setText( v.m_string );
	 }
	
	 return;
      }
      
      textField.setText( o.m_expression );
      // A loaded reference makes the text field and button usable, even where the type choice
      // would have kept them disabled.
      textField.setEnabled(true);
      dotsButton.setEnabled(true);
      if (m_type != TYPE_THREAD && m_type != TYPE_FUNCTION) {
         objTypeChoice.setValue(o.m_objectType);
      }
      if (m_type != TYPE_FUNCTION) {
         expChoice.setValue(o.m_expressionType);
	 expChoice.setEnabled(true);
      }
   }
   
   
   void dotsButton_Action(ActionEvent event) {
      int objType = 999;
      // The mode is inferred from which choices exist: no choices means function, and no type
      // choice means thread.
      if (objTypeChoice == null) {
         if (expChoice == null) {
	    objType = 4;
	 } else {
	    objType = 20;
	 }
      } else {
         objType = objTypeChoice.getObjectType();
      }
      
      BaseData selected = null;
      int expType;
      // Other modes pass the expression choice's index to the select browser. The function browser
      // gets the owning program-reference panel instead, and expType 4 makes the text come from
      // the object's name.
      if (objType != 4) {
	 expType = expChoice.getSelectedIndex();
	 SelectBrowser browser = new SelectBrowser(super.m_frame, true, objType, expType);
	 browser.show();
	 selected = browser.getSelectedObject();
      } else {
      	 functionBrowser browser = new functionBrowser(super.m_frame, true, caller);
	 browser.show();
	 selected = browser.getSelectedObject();
	 expType = 4;
      }

      if (selected != null) { // user may have hit cancel in dialog
         m_obj = selected;
      }
      // Even after a cancel, a previously cached object rewrites the text using the current
      // expression kind.
      if (m_obj != null) {
      	 textField.setText( getExpressionString(m_obj, expType) );
      }
   }
   
   /**
    * Maps an expression index to text taken from the object: 0 gives the variable name, 1 the
    * object name (the object must be an ObjectData), 2 the numeric id, 3 the start routine and 4
    * the name. Unknown indexes are reported and fall back to the name.
    */
   private String getExpressionString(BaseData data, int expType) {
      switch (expType) {
         case 0 : 
	    return data.variableName();
	 case 1:
	    return ((ObjectData) data).m_objectName;
	 case 2:
	    return Long.toString(data.id());
	 case 3:
	    return data.startRoutine();
	 case 4:
	    return data.name();

	 default:
            Debug.out.println("deprecated handleMessage called -- please use new one");
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), 
	    		new Message(Message.ERROR, "InternalError",
			       "TemplateArgPanelThread:dotsButton_Action",
			       "Unexpected choice index"),
                               null,
		               -1);
      }
      return data.name();
   }

   
   /**
    * Forwards only clicks from the "..." button.
    */
   class SymAction implements ActionListener {
   
      public void actionPerformed(ActionEvent event) {

	 Object object = event.getSource();
	 if (object == dotsButton)
	    dotsButton_Action(event);
      }
   }
   
   public void itemStateChanged(ItemEvent event) {
   
      // if the source of the event is objTypeChoice in a non-wildcard state
      // then set the expChoice and the textField to enabled, and
      // if the source is objTypeChoice and it is now in the wildcard state
      // then disable expChoice and set textField.text to "*"
      // if the source is expChoice and m_obj is not null then set
      // the text field based on the cached object
   
      if (event.getSource() == objTypeChoice) {
         boolean enable = ! objTypeChoice.wildcardSelected();
	 expChoice.setEnabled(enable);
	 textField.setEnabled(enable);
	 dotsButton.setEnabled(enable);
	 if (! enable) {
            textField.setText("*");
	 }
      } else {
         // Only expChoice events reach here. Without a cached object, the text stays as typed.
         int expType = expChoice.getSelectedIndex();
      	 if (m_obj != null) {
      	    textField.setText( getExpressionString(m_obj, expType) );
      	 }
      }
   }
}
