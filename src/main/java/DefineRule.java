/*
 * Collects one value per template argument and, on OK, turns the values into a rule stored in the
 * EventDB. The constructor uses chooseArgPanelType to pick a TemplateArgPanel for each argument
 * from its m_repType. It stacks the panels between the statement label and a 2 by 2 button grid,
 * and fills them from m_oldRule when one is given. okButton_Action reads the panels, creates the
 * rule and validates each argument in the EventDB. It then updates RuleSetupDialog and the
 * RuleAndTemplatePanel, and removes the original table row for modify and repair. Any failure
 * reports a message and leaves the dialog open.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.Value;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

public class DefineRule extends Dialog {

    /**
     * Fixed pixel width given to each argument panel and used as the dialog's content width.
     */
    final int m_panelWidth = 465;
    /**
     * Index i matches m_template.m_argv[i] and position i in the rule's value array.
     */
    TemplateArgPanel m_argPanels[];
    TemplateData m_template;
    int m_argCount;
    RuleAndTemplatePanel m_rtp;  // rule table for adding new rule
    int m_row;   // row to insert/modify
    Frame m_frame;
    /**
     * MODIFY_RULE and REPAIR_RULE both delete the rule at m_row after the new rule is inserted,
     * while COPY_RULE keeps it.
     */
    int m_opType; // 0 new rule, 1 copy and modify, 2 or 3 modify
    Rule m_oldRule;

    Button okButton;
    Button cancelButton;
    Button helpOnThis;
    Button helpUsingTemplates;
    Button colorButton;

    Panel buttonPanel;

    JCLabel templateLabel;

    /**
     * Set by the first addNotify so the inset adjustment runs only once.
     */
    boolean fComponentsAdjusted = false;


    /**
     * Public constructor - builds the dialog for defining, copying or
     * modifying a rule from the given template.
     */
    public DefineRule (RuleAndTemplatePanel rtp, Frame frame, boolean modal, JCString rtLabel, TemplateData template,
			Rule oldRule, int row, int opType) {
        super(frame, modal);
        m_frame = frame;
	m_rtp = rtp;
	m_template = template;
	m_oldRule = oldRule;
	m_row = row;
	// The argument count sizes the panel array and sets the button panel's grid row.
	m_argCount = m_template.m_argv.length;
	m_opType = opType;

        setLayout(new GridBagLayout());
        setVisible(false);

        templateLabel = new JCLabel();
        templateLabel.setLabel("Here is the statement of the rule.");
        templateLabel.setAlignment(0);
        templateLabel.setInsets(new Insets(2,5,2,5));
        templateLabel.setBounds(insets().left, insets().top, 0, 0);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill= GridBagConstraints.NONE;
        gbc.insets = new Insets(24,10,0,19); 
        ((GridBagLayout)getLayout()).setConstraints(templateLabel,gbc);
        add(templateLabel);
        buttonPanel = new Panel();
        // Filled in add order: the two help buttons on top, OK and Cancel below.
        buttonPanel.setLayout(new GridLayout(2, 2, 60, 10));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Arguments occupy rows 1 to m_argCount, so with 3 arguments the buttons go in row 5.
        gbc.gridy = m_argCount+2;
        gbc.fill= GridBagConstraints.BOTH;
        gbc.insets = new Insets(10, 60,10,60); 
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel,gbc);
        add(buttonPanel);
        helpOnThis = new Button();
        helpOnThis.setLabel("Help on this template");
        buttonPanel.add(helpOnThis);
        helpUsingTemplates = new Button();
        helpUsingTemplates.setLabel("Help using templates");
        buttonPanel.add(helpUsingTemplates);
        okButton = new Button();
        okButton.setLabel("OK");
        buttonPanel.add(okButton);
        cancelButton = new Button();
        cancelButton.setLabel("Cancel");
        buttonPanel.add(cancelButton);

        // Only the four listed operation types set a title; any other value leaves it unset.
        switch (m_opType) {
                case RuleAndTemplatePanel.NEW_RULE:
                	setTitle("Define a new rule.");
			break;

                case RuleAndTemplatePanel.MODIFY_RULE:
                case RuleAndTemplatePanel.REPAIR_RULE:
                	setTitle("Modify a rule.");
			break;

                case RuleAndTemplatePanel.COPY_RULE:
                	setTitle("Copy a rule and modify the copy.");
			break;
        }

        templateLabel.setLabel(rtLabel);

        // Base height for the label and buttons; each panel adds its height, so two 40-pixel
        // panels give 179.
        int height = 99;       

	m_argPanels = new TemplateArgPanel[m_argCount];


        for (int i=0; i<m_argCount; i++) {

            TemplateArgPanel panel = chooseArgPanelType(i);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = i + 1;
            gbc.weightx = 1.0;
            // Each panel type supplies its own vertical weight, so extra height goes to the panels
            // that ask for it.
            gbc.weighty = panel.getWeight();
            gbc.fill= GridBagConstraints.BOTH;
            gbc.insets = new Insets(0,0,0,0); 
            ((GridBagLayout)getLayout()).setConstraints(panel,gbc);
            add(panel);

            height += panel.getSize().height;

	    // Assumes m_oldRule holds at least m_argCount parameters in the template's argument order.
	    if (m_oldRule!=null) {
		// for copy or modify operations, fill them with orig data
		panel.setValue(m_oldRule.m_parameters[i]);
	    }

	    m_argPanels[i] = panel;
        }

        // Width stays at m_panelWidth and height is the sum built above, each plus the insets.
        setSize(insets().left + insets().right + m_panelWidth, insets().top + insets().bottom + height);

        SymWindow aSymWindow = new SymWindow(this);
	this.addWindowListener(aSymWindow);

        // One SymAction serves all four buttons and dispatches by event source.
        SymAction lSymAction = new SymAction();
	okButton.addActionListener(lSymAction);
	cancelButton.addActionListener(lSymAction);
	helpOnThis.addActionListener(lSymAction);
	helpUsingTemplates.addActionListener(lSymAction);

    }








    /**
     * Returns the panel for the argument's m_repType, or null after reporting an internal error
     * for an unknown type.
     */
    private TemplateArgPanel chooseArgPanelType(int i) {

	TemplateArgPanel panel = null;


        switch (m_template.m_argv[i].m_repType) {

            case -7:
		panel = new TemplateArgPanelChoice(m_frame, m_template.m_argv[i], m_panelWidth, TemplateArgPanelChoice.CHOICE_TYPE_STATISTIC);
		break;
	    // Float types
            case -6:
            case -5:
		panel = new TemplateArgPanelFloat(m_frame, m_template.m_argv[i], m_panelWidth);
		break;
            case -3:
		panel = new TemplateArgPanelEvent(m_frame, m_template.m_argv[i], m_panelWidth);	
		break;
            case -2:
    		// This panel is built 75 pixels wider than the others.
    		panel = new TemplateArgPanelProgRef(m_frame, m_template.m_argv[i], m_panelWidth+75);	
		break;
            case -1:
                // For rep type -1 the first possible value decides the panel's last argument,
                // TYPE_THREAD for 20 and TYPE_MUTEXORLOCK for 18 or 22.
                switch (m_template.m_argv[i].m_possibleValue[0]) {
                    case 20:
		        panel = new TemplateArgPanelObject(m_frame, m_template.m_argv[i], m_panelWidth, TemplateArgPanelObject.TYPE_THREAD);
		        break;
                    case 18:
                    case 22:
		        panel = new TemplateArgPanelObject(m_frame, m_template.m_argv[i], m_panelWidth, TemplateArgPanelObject.TYPE_MUTEXORLOCK);
		        break;
                }
		break;
	    // Integer types
            case 4:
            case 5:
		// Both integer rep types share one panel class, which gets the rep type itself to tell
		// them apart.
		panel = new TemplateArgPanelInt(m_frame, m_template.m_argv[i], m_panelWidth, m_template.m_argv[i].m_repType);
		break;
	    // String types
            case 15:
		panel = new TemplateArgPanelString(m_frame, m_template.m_argv[i], m_panelWidth);	
		break;
	    case 32:
		panel = new TemplateArgPanelChoice(m_frame, m_template.m_argv[i], m_panelWidth, TemplateArgPanelChoice.CHOICE_TYPE_OP);
		break;
            default:
                MessageHandler.getInstance().handleMessage(this, 
			new Message(Message.ERROR, "InternalError", "DefineRule.chooseArgPanelType", "Unknown type: " + 
		                         m_template.m_argv[i].m_repType), null, -1L);
		break;
        }
	return panel;
    }


    public void show() {
        FrameView.autoPosition(this);
        super.show();
    }


    static class SymWindow extends WindowAdapter {

      private DefineRule owner;

      public void windowClosing (WindowEvent event) {
        if (event.getSource() == owner) {
          owner.WindowClosing(event);
        }
      }

      SymWindow(DefineRule adaptee) {
        this.owner = adaptee;
      }

    }

   /**
    * Closing the window disposes the dialog without creating a rule.
    */
   void WindowClosing(WindowEvent event) {
      dispose();
   }

    /**
     * Used by Cancel and after a successful OK.
     */
    void cancelButton_Action(ActionEvent event) {
        setVisible(false);
	dispose();
    }

    /**
     * Reads every panel before returning, so all missing values are reported in one pass before
     * anything is created.
     */
    void okButton_Action(ActionEvent event) {
	EventDB eventDB = ProgramModel.getInstance().getEventDB();
	Value values[] = new Value[m_argCount];

	// Collect each argument value
	boolean paramsOK = true;
	for (int i=0; i<m_argCount; i++) {
	    try {
	       	values[i] = m_argPanels[i].getValue();
	    } catch (MissingParameterException excep) {
	        // The message names the argument by its description, or by its name when the
	        // description is empty.
	        paramsOK = false;
		String desc = m_template.m_argv[i].m_description;
		if (desc.length() == 0) 
		    desc = m_template.m_argv[i].m_name;
		MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
		    new Message(Message.ERROR, "ReqTemplateParam", desc), null, -1L);
	    } catch (NumberFormatException nfex) {
		// An unparsable number blocks the rule, but no message is raised here.
		paramsOK = false;
	    }
	}
        // Returning keeps the dialog open with the user's entries so they can be corrected.
        if ( ! paramsOK ) return;

	

	Rule r = new Rule(m_template.m_templateNum, 1, values);

	// Only copy, modify and repair carry over the old rule's actions and disabled state.
	if (m_opType==RuleAndTemplatePanel.MODIFY_RULE || m_opType==RuleAndTemplatePanel.REPAIR_RULE || 
	    m_opType==RuleAndTemplatePanel.COPY_RULE) {

	    // In case of modify rule actions, transfer over the old rules actions
	    r.m_actions = m_oldRule.m_actions;


	    try {
		eventDB.RuleCreate(r);
	    } catch (VTException ex) {
		MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(Message.ERROR), ex, -1L);
		return;
            }
	    // The old rule's enabled state comes from the rule table, not the EventDB.
	    if (! m_rtp.getRuleTable().ruleIsEnabled(m_oldRule)) {
		// The old rule was disabled, so disable the new one as well.
		try {	
		    eventDB.RuleEnable(r.m_ruleSeq, false);			
                } catch (NoSuchObjectException exc) {
		    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(Message.ERROR, "InternalError",
		        "DefineRule.okButtonAction", "No such object"), exc, -1L);
		}
	    }
        
	} else {
	    try {
		eventDB.RuleCreate(r);
	    } catch (VTException ex) {
		MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(Message.ERROR), ex, -1L);
		return;
            }
	}


	// Now, validate the argument values
	for (int i=0; i<m_argCount; i++) {
	    // A non-null Attribute marks the argument as invalid for the stored rule.
	    Attribute invalidAttribute = eventDB.RuleArgValidate(r.m_ruleSeq, i);

	    if (invalidAttribute != null) {
	        // One value is invalid; tell the user and delete the rule
	        MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), 
		    new Message(Message.ERROR, "InvalidParameter", m_template.m_argv[i].m_name, invalidAttribute.m_name), null, -1L);
		try {
	            // Removes the just-created rule so no invalid rule stays in the EventDB; a missing
	            // rule is ignored.
	            eventDB.RuleDelete(r.m_ruleSeq);
		} catch (NoSuchObjectException ex) {
		}
		// Stops at the first invalid argument, so later arguments go unchecked.
		return;
	    }
	}

	// Only a created and validated rule reaches the setup dialog and the rule table.
	RuleSetupDialog.getInstance().insertRule(r);

	// insert rule in table
	m_rtp.insertRule(r);
	m_rtp.selectBottomRule();

	// delete original rule if modify
	if (m_opType==RuleAndTemplatePanel.REPAIR_RULE || m_opType==RuleAndTemplatePanel.MODIFY_RULE) {
	    // The table index is m_row minus one, so m_row 3 deletes index 2; copy skips this and both
	    // rules remain.
	    m_rtp.getRuleTable().deleteRule(m_row - 1);
	}
	// Closes the dialog the same way Cancel does.
	cancelButton_Action(event);
    }

    void helpOnThis_Action(ActionEvent event) {
	VTHelp.getInstance().display(m_template.m_helpDefine);
    }

    void helpUsingTemplates_Action(ActionEvent event) {
	// A fixed help topic that does not depend on the template, unlike helpOnThis.
	VTHelp.getInstance().display(553L);
    }

    class SymAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == okButton) {
                okButton_Action(event);
	    } else if (object == cancelButton) {
                cancelButton_Action(event);
	    } else if (object == helpOnThis) {
                helpOnThis_Action(event);
	    } else if (object == helpUsingTemplates) {
                helpUsingTemplates_Action(event);
	    }
        }
    }


    /**
     * The size from the constructor is read before super.addNotify creates the peer, and the
     * insets are read after it.
     */
    public void addNotify(){
	    Dimension d = getSize();
	    super.addNotify();

	    if (fComponentsAdjusted) {
		return;
	    }


	    // Change the size of the dialog to account for the dialog insets.
	    Insets insets = getInsets();
	    // Grows the dialog by the insets: left and right insets of 4 turn width 465 into 473.
	    setSize(getInsets().left + getInsets().right + d.width,
               insets.top + insets.bottom + d.height);

	    // Shift all the components to account for the dialog inset
	    Component components[] = getComponents();
	    // Each component moves right by the left inset and down by the top inset.
	    for (int i = 0; i < components.length; i++) {
		Point p = components[i].getLocation();
		p.translate(getInsets().left, getInsets().top);
		components[i].setLocation(p);
	    }
	    fComponentsAdjusted = true;
    }





}
