/*
 * Shows a modal "Internal Error" dialog with fixed explanatory text, an error icon, and the
 * exception's message and stack trace, then reports the user's choice as an int. displayError
 * resets m_userSelection to SELECTION_ERROR, fills the text area and calls show(), which blocks
 * because the dialog is modal. Continue and Terminate store their selection and call dispose(),
 * which ends the modal show() so displayError can return the stored value. Closing the window
 * disposes without storing anything, so the reset value SELECTION_ERROR is returned. The Help
 * button is disabled and has no listener.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.CharArrayWriter;
import java.io.PrintWriter;

import jclass.bwt.JCLabel;

import symantec.itools.awt.WrappingLabel;

///////////////////////////////////////////////////////////////////////////
///
///	InternalErrorDialog - internal error dialog
///
///////////////////////////////////////////////////////////////////////////

public class InternalErrorDialog extends Dialog
{
    //
	// Attributes.
	//

	public static final int SELECTION_ERROR = 0;		///> constant meaning error
	public static final int SELECTION_CONTINUE = 1;		///> constant meaning user selected continue
	public static final int SELECTION_TERMINATE = 2;	///> constant meaning user selected terminate

	// display message
	private static final String INTERNAL_ERROR_STRING = new String(
		"Visual Threads encountered the unexpected exception described below." +
		" As this condition may indicate the presence of a bug in Visual Threads," +
		" please provide the information displayed in this box in a problem report." +
		"  You may attempt to continue this session, however," +
		" the error may cause subsequent errors or unexpected behavior.");

	/**
	 * Written by the button handlers and read by displayError only after show() returns; any path
	 * that disposes without a button press leaves the value displayError reset it to.
	 */
	private int m_userSelection = SELECTION_ERROR;		///> selection of user

	/**
	 * Created once in a static initializer and shared by every instance as the owner required by
	 * the Dialog constructor, since the no-argument constructor has no parent to pass.
	 */
	private static Frame m_frame = new Frame();			///> parent frame for dialog
	/**
	 * Guards addNotify so the inset adjustment of size and child positions runs at most once per
	 * instance, even if the peer is created again.
	 */
	boolean fComponentsAdjusted = false;

	Panel actionPanel;
    Button continueButton;
    Button terminateButton;
    Button helpButton;
    Panel mainPanel;
    WrappingLabel errorLabel;
    TextArea errorText;
    JCLabel errorImagePanel;
	
    public InternalErrorDialog()
    {
		//		
		// Invoke parent constructor.
		//

		super(m_frame, true);

		//
		// Auto-layout.
		//

        setLayout(new BorderLayout(0, 0));
        setVisible(false);
        // The size excludes window insets; addNotify enlarges it by the insets once the peer
        // exists and they are known.
        setSize(560, 425);
        actionPanel = new Panel();
        actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 50, 5));
        actionPanel.setBounds(0, 392, 560, 33);
        add("South", actionPanel);
        continueButton = new Button();
        continueButton.setLabel("Continue");
        continueButton.setBounds(143, 5, 64, 23);
        actionPanel.add(continueButton);
        terminateButton = new Button();
        terminateButton.setLabel("Terminate");
        terminateButton.setBounds(257, 5, 70, 23);
        actionPanel.add(terminateButton);
        helpButton = new Button();
        helpButton.setLabel("Help");
        helpButton.setBounds(377, 5, 40, 23);
        actionPanel.add(helpButton);
        mainPanel = new Panel();
		mainPanel.setLayout(new GridBagLayout());
        mainPanel.setBounds(0, 0, 560, 392);
        add("Center", mainPanel);
        errorLabel = new WrappingLabel();
        try
        {
            // Placeholder text only; the constructor replaces it with INTERNAL_ERROR_STRING
            // further down, so a veto here is ignored.
            errorLabel.setText("error text");
        }
        catch (PropertyVetoException pve)
        {
        }
        
        errorLabel.setBounds(100, 20, 430, 141);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = new Insets(20, 10, 0, 20);
        ((GridBagLayout) mainPanel.getLayout()).setConstraints(errorLabel, gbc);
        mainPanel.add(errorLabel);
        errorText = new TextArea();
        errorText.setBounds(20, 181, 520, 191);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        // The text area spans all three grid columns of row 2 and, with weights of 1.0, takes all
        // extra space when the dialog is resized.
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(20, 20, 20, 20);
        ((GridBagLayout) mainPanel.getLayout()).setConstraints(errorText, gbc);
        mainPanel.add(errorText);
        errorImagePanel = new JCLabel();
        errorImagePanel.setBounds(20, 20, 60, 60);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(20, 20, 0, 0);
        ((GridBagLayout) mainPanel.getLayout()).setConstraints(errorImagePanel, gbc);
        mainPanel.add(errorImagePanel);

		// give the dialog a title
		setTitle("Internal Error");

		//
		// Register action and window listeners.
		//

		addWindowListener(new InternalErrorDialog.SymWindow(this));
		// Only Terminate and Continue get this listener, so events from any other button are never
		// delivered to it.
		SymAction symAction = new InternalErrorDialog.SymAction();

		terminateButton.addActionListener(symAction);
		continueButton.addActionListener(symAction);

		//
		// Set default colors.
		//

		errorText.setBackground(ColorDatabase.getInstance().getTextBackground());
		errorText.setForeground(ColorDatabase.getInstance().getTextForeground());

		// disable help button

		helpButton.setEnabled(false);
		
		try
		{
			// The wrapping label must be invalidated and the dialog revalidated so the long
			// message is laid out again with its new line breaks.
			errorLabel.setText(INTERNAL_ERROR_STRING);
			errorLabel.invalidate();
			validate();
		}
		catch (PropertyVetoException pve)
		{
			// On a veto the label keeps its placeholder text and the dialog still works.
			Debug.out.println("unable to set internal error string");
		}

		//
		// Set up image on JCLabel with internal error image.
		//

		errorImagePanel.setLabel(Util.getImage(Util.SEV_ERROR_BIG, this));
	}

	//
	// InternalErrorDialog - constructor
	//
	public InternalErrorDialog(String title)
	{
		// Construct controls
		this();
		// Set the title
		this.setTitle(title);
	}

	//
	// Override addNotify() method to adjust components.
	//

	public void addNotify()
	{
		// Record the size of the window.

		Dimension size = getSize();

		// Let the parent do whatever it needs to.

		super.addNotify();
		// The size is read before super.addNotify because insets are only known once the peer
		// exists. For example, with insets of 4 on the left, right and bottom and 23 on top, 560
		// by 425 becomes 568 by 452.
		if (fComponentsAdjusted)
			return;

		// Take into the account the insets.

		setSize(insets().left + insets().right + size.width,
			insets().top + insets().bottom + size.height);

		// Change the children positions to reflect the left upper corner
		// positioned at (0,0).

		Component[] children = getComponents();
		// Each child is shifted right and down by the left and top insets so positions given from
		// (0,0) land inside the window border.
		for (int i = 0; i < children.length; i++)
		{
			Point location = children[i].getLocation();
			location.translate(insets().left, insets().top);
			children[i].setLocation(location);
		}

		fComponentsAdjusted = true;
	}

	//
	// Handle WINDOW_CLOSING event message.
	//

	void InternalErrorDialog_WindowClosing(WindowEvent event)
	{
		// No selection is stored, so displayError returns SELECTION_ERROR, the value it set before
		// calling show().
		dispose();
	}

	void terminateButton_Action(ActionEvent event)
	{
		// dispose() ends the modal show() in displayError, which then returns this value.
		m_userSelection = SELECTION_TERMINATE;
		dispose();
	}

	void continueButton_Action(ActionEvent event)
	{
		m_userSelection = SELECTION_CONTINUE;
		dispose();
	}

	//
	// Display an internal error.
	//

	public int displayError(Throwable cause)
	{
		// set the user selection to error so that closing the window
		// without a choice reports an error

		m_userSelection = SELECTION_ERROR;

		// If the throwable has no message, string concatenation prints "null" here and at the
		// start of the text area.
		Debug.out.println("displaying internal error dialog: " + cause.getMessage());
		// The stack trace is written into an in-memory character buffer so it can be shown in the
		// text area instead of a console.
		CharArrayWriter writer = new CharArrayWriter();
		cause.printStackTrace(new PrintWriter(writer));
		errorText.setText(cause.getMessage() + "\n\n" + writer.toString());
		// Blocks until a button handler or the window-closing handler disposes the dialog.
		show();
		return m_userSelection;
	}

	///////////////////////////////////////////////////////////////////////////
	///
	///	Members and classes
	///	-------------------
	///
	///////////////////////////////////////////////////////////////////////////

	//
	// SymWindow - window event handler class
	//

	static class SymWindow extends WindowAdapter
	{
		private InternalErrorDialog owner;

		public void windowClosing(WindowEvent event)
		{
			// Only close events whose source is the owning dialog are forwarded.
			if (event.getSource() == owner)
			{
				owner.InternalErrorDialog_WindowClosing(event);
			}
		}

		SymWindow(InternalErrorDialog adaptee)
		{
			this.owner = adaptee;
			owner = adaptee;
		}
	}

	//
	// SymAction - action event handler class
	//

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// The source is compared by identity with each button; events from any other source
			// are ignored.
			if (object == InternalErrorDialog.this.terminateButton)
				InternalErrorDialog.this.terminateButton_Action(event);
			else if (object == InternalErrorDialog.this.continueButton)
				InternalErrorDialog.this.continueButton_Action(event);
		}
	}
}
