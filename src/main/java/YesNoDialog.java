import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

/**
 * Modal question dialog. Show it, then read getAnswer() once it is hidden.
 */
public class YesNoDialog extends Dialog
{
	/**
	 * Shows a dialog with an optional icon, message and buttons for
	 * yes/no and help.
	 * 
	 * @param parent the parent frame
	 * @param title the dialog title
	 * @param icon the icon to use or null for default
	 * @param msg1, msg2, msg3 message text to display
	 * @param yestext text for the yes button
	 * @param notext text for the no button
	 * @param helpId the id of the page to show help.  -1 hides the help button.
	 */
	public YesNoDialog(Frame parent, String title, Image icon, String msg1,
			String msg2, String msg3,
			String yestext, String notext, long helpId)
	{
		// Always modal, so setVisible(true) blocks until a button or window close hides the
		// dialog.
		super(parent, true);
		
		m_helpId = helpId;
		int height = 70;
		int lines = 0;
		// msg1 must not be null.
		int maxwidth = msg1.length();
		
		lines = 1;
		// msg3 is shown only when msg2 is non-empty. Otherwise it is ignored.
		if (msg2 != null && msg2.length() > 0)
		{
			lines++;
			if (msg2.length() > maxwidth) maxwidth = msg2.length();
		
			if (msg3 != null && msg3.length() > 0)
			{
				lines++;
				if (msg3.length() > maxwidth) maxwidth = msg3.length();
			}
		}

		// Allows about 7 pixels per character plus 30, with a minimum of 350. For example, 60
		// characters gives 450, and 40 characters gives 310, which becomes 350.
		int width = (maxwidth * 7) + 30;
		if (width < 350) width = 350;
		
		// For example, three lines with an icon give 70 + 40 + 60 = 170.
		height += (lines-1) * 20; // adjust height for extra message lines
		if (icon == null) icon = Util.getImage(Util.QUESTION); // default icon
		// If the default image is also null, no icon is added and no icon height is reserved.
		if (icon != null) height += 60;

		setLayout(new GridBagLayout());
		setVisible(false);
		setSize(width, height);

		// The next grid row. The icon shares row 0 with the first message.
		int line = 0;
		
		//
		// Add the icon at the left, if any
		//
		if (icon != null)
		{
			iconLabel = new JCLabel(); // icon at left
			iconLabel.setBounds(15,15,40,31);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = line;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = gbc.NONE;
			gbc.insets = new Insets(5, 5, 5, 0);
			((GridBagLayout)getLayout()).setConstraints(iconLabel, gbc);
			add(iconLabel);
			iconLabel.setLabel(icon);
		}

		//
		// Add the message text, in labels
		//
		
		/* message panel */
		label1 = new Label(msg1);
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.gridx = 1;
		gbc1.gridy = line++;
		// A lone message is centered. Several messages are left-aligned together.
		if (lines == 1)
			gbc1.anchor = GridBagConstraints.CENTER;
		else
			gbc1.anchor = gbc1.WEST;
		gbc1.insets = new Insets(5, 5, 0, 0);
		((GridBagLayout)getLayout()).setConstraints(label1, gbc1);
		add(label1);

		if (msg2 != null && msg2.length() > 0)
		{
			// We have two lines of message.
			label2 = new Label(msg2);
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.gridx = 1;
			gbc2.gridy = line++;
			gbc2.anchor = gbc2.WEST;
			gbc2.fill = gbc2.HORIZONTAL;
			gbc2.insets = new Insets(5, 15, 0, 0);
			((GridBagLayout)getLayout()).setConstraints(label2, gbc2);
			add(label2);
	
			if (msg3 != null && msg3.length() > 0)
			{
				// We have three lines of message.
				label3 = new Label(msg3);
				GridBagConstraints gbc3 = new GridBagConstraints();
				gbc3.gridx = 1;
				gbc3.gridy = line++;
				gbc3.anchor = gbc3.WEST;
				gbc3.fill = gbc3.HORIZONTAL;
				gbc3.insets = new Insets(5, 15, 0, 0);
				((GridBagLayout)getLayout()).setConstraints(label3, gbc3);
				add(label3);
			}
		}
		
		//
		// Create the three buttons at the bottom
		//
		buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1,3,40,0));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = line++;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 15, 15, 0);
		gbc.ipadx = 10;
		((GridBagLayout)getLayout()).setConstraints(buttonPanel, gbc);
		add(buttonPanel);
		yesButton = new Button();
		
		if (yestext == null || yestext.length() <= 0)
		{
			yestext = "Yes";
		}
		
		yesButton.setLabel(yestext);
		buttonPanel.add(yesButton);
		noButton = new Button();

		if (notext == null || notext.length() <= 0)
		{
			notext = "No";
		}
		
		noButton.setLabel(notext);
		buttonPanel.add(noButton);
		helpButton = new Button();
		helpButton.setLabel("Help");
		buttonPanel.add(helpButton);
		// Any id other than -1 shows the button. It then opens that help page without closing the
		// dialog.
		if (m_helpId == -1)
		{
			helpButton.setVisible(false);
		}

		if (title == null)
			setTitle("Answer Yes or No");
		else
			setTitle(title);
		
		addWindowListener(new YesNoDialog.SymWindow(this));
		SymAction lSymAction = new SymAction();
		noButton.addActionListener(lSymAction);
		yesButton.addActionListener(lSymAction);

		helpButton.addActionListener
		(
		 	new ActionListener()
			{
		 		public void actionPerformed(ActionEvent e)
				{
					VTHelp.getInstance().display(m_helpId);
		 		}
			}
		);

	}

	/**
	 * Repositions the dialog every time it is shown.
	 */
	public void setVisible(boolean b)
	{
		if (b) FrameView.autoPosition(this);
		super.setVisible(b);
	}

	static class SymWindow extends WindowAdapter
	{
		private YesNoDialog owner;
		
		SymWindow(YesNoDialog theOwner)
		{
			owner = theOwner;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == owner)
				owner.YesNoDialog_WindowClosing(event);
		}
	}

	/**
	 * Closing the window leaves m_answer unchanged. getAnswer then returns the previous answer, or
	 * false if none was given.
	 */
	void YesNoDialog_WindowClosing(WindowEvent event)
	{
		this.setVisible(false);    // hide the Dialog
	}


	JCLabel iconLabel;
	Label label1;
	Label label2;
	Label label3;
	Panel buttonPanel;
	Button yesButton;
	Button noButton;
	Button helpButton;

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == noButton)
				noButton_ActionPerformed(event);
			else if (object == yesButton)
				yesButton_ActionPerformed(event);
		}
	}

	void noButton_ActionPerformed(ActionEvent event)
	{
		m_answer = false;
		this.setVisible(false);    // hide the Dialog
	}

	void yesButton_ActionPerformed(ActionEvent event)
	{
		m_answer = true;
		this.setVisible(false);    // hide the Dialog
	}

	/**
	 * Meaningful only after the dialog has been hidden by Yes or No.
	 */
	boolean getAnswer()
	{
		return m_answer;
	}

	private long m_helpId;
	private boolean m_answer;
}
