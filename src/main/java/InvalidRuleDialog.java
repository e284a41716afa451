/*
 * Modal dialog that warns that some rules fail validation against a program and lets the user run
 * anyway or cancel. The constructor lays out an icon, three text rows and a row of three buttons
 * with GridBagLayout, then fills in the rule count and the program name. Run Now and Cancel each
 * set m_proceedWithRun and hide the dialog. Because the dialog is modal, the caller's show returns
 * at that point and reads the choice through proceedWithRun. Closing the window only hides it and
 * leaves the flag as it was, and Help opens the help viewer without closing anything.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

public class InvalidRuleDialog extends Dialog 
{
	/**
	 * Choice read by proceedWithRun after the dialog is hidden: false at first and after Cancel,
	 * true only after Run Now.
	 */
	private boolean m_proceedWithRun = false;
	/**
	 * Makes addNotify apply its inset adjustment once, even if the peer is created again.
	 */
	boolean fComponentsAdjusted = false;

	JCLabel imagePanel1;
	Label label1;
	Label label2;
	Label label3;
	Panel panel1;
	Button runButton;
	Button cancelButton;
	Button helpButton;
	
//  Constructor
	public InvalidRuleDialog (Frame parent, int num, String programName) 
	{
		// Modal, so showing the dialog blocks the caller until Run Now, Cancel or a window close
		// hides it.
		super(parent, true);
		
		setLayout( new GridBagLayout() );
		setVisible(false);
		setSize(374,186);
		imagePanel1 = new JCLabel();
		imagePanel1.setBounds(15,15,32,32);
		{
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets( 15, 15, 15, 0 );
			( (GridBagLayout)getLayout() ).setConstraints(imagePanel1, gbc);
			add(imagePanel1);
		}
		
		label1 = new Label(" rules fail validation against this program:");
		label1.setBounds(15, 61, 359, 23);
				{
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets( 0, 15, 0, 0 );
			( (GridBagLayout)getLayout() ).setConstraints(label1, gbc);
			add(label1);
		}
		
		label2 = new Label("user program name");
		label2.setBounds(45, 84, 329, 23);
		{
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets( 0, 45, 0, 0 );
			( (GridBagLayout)getLayout() ).setConstraints(label2, gbc);
			add(label2);
		}
		
		
		label3 = new Label("Edit rules before running if you want to see violations.");
		label3.setBounds(15, 107, 359, 23);
		{
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets( 0, 15, 0, 0 );
			( (GridBagLayout)getLayout() ).setConstraints(label3, gbc);
			add(label3);
		}
		
		panel1 = new Panel();
		// One row of three equal cells with 40-pixel horizontal gaps, one cell per button added
		// below.
		panel1.setLayout(new GridLayout(1,3,40,0));
		panel1.setBounds(15,145,344,26);
		{
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets( 15, 15, 15, 15 );
			gbc.ipadx = 10;
			( (GridBagLayout)getLayout() ).setConstraints(panel1, gbc);
			add(panel1);
		}

		runButton = new Button();
		runButton.setLabel("Run Now");
		runButton.setBounds(0,0,88,26);
		panel1.add(runButton);
		
		cancelButton = new Button();
		cancelButton.setLabel("Cancel");
		cancelButton.setBounds(128,0,88,26);
		panel1.add(cancelButton);
		
		helpButton = new Button();
		helpButton.setLabel("Help");
		helpButton.setBounds(256,0,88,26);
		panel1.add(helpButton);
		
		setTitle("Invalid Rules");
		imagePanel1.setLabel( Util.getImage(Util.TEMPLATE_FLAGGED_BIG) );
		// Singular wording only for exactly one rule; any other count is printed, e.g. num 3 gives
		// "3 rules fail validation against this program:", and 0 takes the same path.
		if (num == 1)
			label1.setText("One rule fails validation against this program:");
		else
			label1.setText(Integer.toString(num) + " rules fail validation against this program:");
		label2.setText(programName);
		
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		cancelButton.addActionListener(lSymAction);
		runButton.addActionListener(lSymAction);
		
		// Help neither hides the dialog nor changes the choice; -1L is passed as the help ID.
		helpButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				VTHelp.getInstance().display(-1L); 
			}
		});		
	}
		

	/**
	 * Called when the native peer is created, which is when the window's insets become known; the
	 * size is read first because the window is enlarged from it below.
	 */
	public void addNotify() 
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		// Without this guard a second call would grow the window and shift components again. After
		// it, the window grows by the insets so the content area keeps the recorded size, e.g.
		// 374x186 with insets of 23 top, 4 left, right and bottom becomes 382x213, and each
		// component moves right and down by the left and top insets.
		if (fComponentsAdjusted)
			return;
		// Adjust components according to the insets
		setSize(insets().left + insets().right + d.width, insets().top + insets().bottom + d.height);
		Component components[] = getComponents();

		for (int i = 0; i < components.length; i++) 
		{
			Point p = components[i].getLocation();
			p.translate(insets().left, insets().top);
			components[i].setLocation(p);
		}

		fComponentsAdjusted = true;
	}
	
	/**
	 * Positions the window only when it is being shown; hiding skips positioning.
	 */
	public void setVisible(boolean b) 
	{
		if (b)
		{
			FrameView.autoPosition(this);
		}

		super.setVisible(b);
	}	
	
	
	/**
	 * Hides the dialog when its window is closed
	 */
	static class SymWindow extends WindowAdapter 
	{
		private InvalidRuleDialog owner;
		
		public void windowClosing(WindowEvent event) 
		{
			Object object = event.getSource();
			// Acts only on close events whose source is this dialog.
			if (object == owner)
				owner.Dialog1_WindowClosing(event);
		}
		
		SymWindow(InvalidRuleDialog parent) 
		{
			owner = parent;
		}
	}


	/**
	 * Hides only; m_proceedWithRun is not touched, so closing after an earlier Run Now leaves it
	 * true.
	 */
	void Dialog1_WindowClosing(WindowEvent event) 
	{
		setVisible(false);
	}

	/**
	 * Handles GUI actions
	 */
	class SymAction implements ActionListener
	{
		/**
		 * Only Cancel and Run Now are registered with this listener; Help has its own.
		 */
		public void actionPerformed(ActionEvent event) 
		{
			Object object = event.getSource();
			if (object == cancelButton)
				cancelButton_ActionPerformed(event);
			else if (object == runButton)
				runButton_ActionPerformed(event);
		}
	}
	
	
	void cancelButton_ActionPerformed(ActionEvent event) 
	{
		m_proceedWithRun = false;
		setVisible(false);
	}

	/**
	 * The flag is set before hiding so it is already in place when the modal show returns to the
	 * caller.
	 */
	void runButton_ActionPerformed(ActionEvent event) 
	{
		m_proceedWithRun = true;
		setVisible(false);
	}
	
	/**
	 * Meaningful once the dialog has been hidden.
	 */
	public boolean proceedWithRun()
	{
		return m_proceedWithRun;
	}
}
