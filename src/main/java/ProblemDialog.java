import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.MissingResourceException;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

/**
 * Display error/warning/info/special messages to the user
 * based on the type it is a error/warning/info/special dialog
 */
public class ProblemDialog extends Dialog
{

	/**
	 * A helpid of -2 hides the Help button. Other values are handled by the public constructor.
	 */
	private ProblemDialog(Frame parent, boolean modal, long helpid)
	{
		super(parent, modal);
		setLayout(new GridBagLayout());

		setVisible(false);
		m_errorLabel = new JCLabel();

		GridBagConstraints gbc;

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 0.01;
		gbc.weighty = 0.01;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_errorLabel, gbc);
		add(m_errorLabel);

		m_detailedLabel = new JCLabel();

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.01;
		gbc.weighty = 0.01;
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_detailedLabel, gbc);
		add(m_detailedLabel);

		m_errorText = new TextArea();

		m_errorText.setEditable(false);

		gbc = new GridBagConstraints();
		// The text area sits in column 0, under the icon, and is removed in addNotify unless debug
		// mode is on.
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_errorText, gbc);
		add(m_errorText);

		iconLabel = new JCLabel();

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10,10,0,0);
		((GridBagLayout)getLayout()).setConstraints(iconLabel, gbc);
		add(iconLabel);

		buttonRow = new Panel();

		buttonRow.setLayout(new GridBagLayout());

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(20,10,10,10);
		((GridBagLayout)getLayout()).setConstraints(buttonRow, gbc);
		add(buttonRow);

		buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1, 1, 40, 0));
		buttonRow.add(buttonPanel);

		m_OKButton = new Button();
		m_OKButton.setLabel("OK");
		buttonPanel.add(m_OKButton);

		m_helpButton = new Button();
		m_helpButton.setLabel("Help");
		buttonPanel.add(m_helpButton);
		if (helpid == -2)
		{
			m_helpButton.setVisible(false);
		}

		setTitle("Error Dialog");

		addWindowListener(new SymWindow(this));

		SymAction lSymAction = new SymAction();
		m_OKButton.addActionListener(lSymAction);
		m_helpButton.addActionListener(lSymAction);
		m_errorText.setBackground(ColorDatabase.getInstance().getTextBackground());
		m_errorText.setForeground(ColorDatabase.getInstance().getTextForeground());
	}

    /**
     * Public static method to allow for displaying a warning dialog
     */
	public static void showWarning(
		Frame parent,
		String summary,
		Exception e,
		long helpid)
	{
		// The first argument is the image type passed to Util.getImage for the icon:
		// SEV_WARNING_BIG for warning, SEV_ERROR_BIG for error, SEV_INFO_BIG for info.
		displayDialog(Util.SEV_WARNING_BIG, parent, "Warning", summary, e,  helpid);
	}

    /**
     * Public static to display an error dialog
     */
	public static void showError(
		Frame parent,
		String summary,
		Exception e,
		long helpid)
	{
		displayDialog(Util.SEV_ERROR_BIG, parent, "Error", summary, e, helpid);
	}

    /**
     * Public static method to allow for display an information dialog. This can be used
     * to display splash screen information
     */
	public static void showInfo(
		Frame parent,
		String summary,
		Exception e,
		long helpid)
	{
		displayDialog(Util.SEV_INFO_BIG, parent, "Information", summary, e, helpid);
	}

    /**
     * Creates a modal dialog and sets it visible.
     * @param type the type of dialog
     * @param parent the parent window of the dialog
     * @param Title the dialogs title
     * @param summary the summary message to display
     * @param e the error from which to obtain the details
     * @param helpid the help ID for the help button
     */

	private static void displayDialog(
		int type,
		Frame parent, 
		String Title,
		String summary,
		Exception e,
		long helpid)
	{
		Debug.out.println("dialog is : " + 
			type + parent + summary + e + helpid);

		// The dialog is modal, so setVisible blocks the caller until the user dismisses it.
		new ProblemDialog(type, parent, Title, summary, e, helpid).setVisible(true);
	}


	/**
	 * The constructor that does all the real work
	 * @param type the type of dialog
	 * @param parent the parent of the dialog
	 * @param Title the dialog title
	 * @param e the exception from which to optain details
	 */
	private ProblemDialog(
		int type,
		Frame parent,
		String Title,
		String summary,
		Exception e,
		long helpid)
	{
		/**
		 * Create the modal dialog to block the calling window until
		 * the dialog is dismissed by the user
		 */
		this(parent, true, helpid);
		setTitle(Title);
		//
		// fill in the content
		//
		String causeAndAction = "";
		String stackTrace = "";

		long errorID = -1;

		/**
		 * See if we have a nice key to get (cause and action)
		 * by looking up the key from the class that generated the error
		 * these mappings are setup in the message propierty bundle.
		 */
		if (e != null)
		{
			try
			{
				// Both the text and the help ID are looked up by the exception's class string. If
				// the text is missing, the class name is shown instead and errorID stays -1.
				causeAndAction = MessageHandler.getInstance().getMessageBundle().
					getString(e.getClass().toString());
				errorID = ((MessageBundle)
					MessageHandler.getInstance().getMessageBundle()).
						getHelpID(e.getClass().toString());
			}
			catch (MissingResourceException mre)
			{
				causeAndAction = e.getClass().toString();
			}

			// The exception message, not the printed trace, goes into the detailed label.
			stackTrace = e.getMessage();

			if (causeAndAction == null)
				causeAndAction = "";
			if (stackTrace == null)
				stackTrace = "";

			stackTrace = highlightFileAndErrorVars(stackTrace);
		}

		// Without a summary, the cause text moves to the top label and is not repeated in the
		// detailed one.
		if (summary == null || summary.length() == 0)
		{
			summary = causeAndAction;
			causeAndAction = "";
		}
		// A newline is added only when both parts are non-empty, so no blank line is left when
		// either is missing.
		if (causeAndAction != null &&
			stackTrace != null && causeAndAction.length() > 0 &&
									stackTrace.length() > 0)
		{
			causeAndAction += "\n";
		}

		StringBuffer labelText = new StringBuffer(summary);
		// Both labels are wrapped at 70 characters before they are set.
		StaticMethodsForRuleText.wrapLine(labelText, 70);
		m_errorLabel.setAlignment(0);
		m_errorLabel.setText(labelText.toString());

		labelText = new StringBuffer(causeAndAction);
		labelText.append(stackTrace);
		StaticMethodsForRuleText.wrapLine(labelText, 70);

		// The markup added by highlightFileAndErrorVars is parsed here into label fonts.
		m_detailedLabel.setLabel(JCString.parse(this, labelText.toString()));
		m_detailedLabel.setAlignment(0);

		// Store off the help ID for later lookup
		if (helpid > 0)
			m_helpID = helpid;
		else
			m_helpID = errorID;
		// The Help button is disabled when no help ID was passed (helpid of 0 or less) and the
		// bundle gave none.
		if (m_helpID == -1)
		{
			Debug.out.println("invalid help ID" + m_helpID);
			m_helpButton.setEnabled(false);
		}
		if (e != null)
		{
			CharArrayWriter ca = new CharArrayWriter();
			e.printStackTrace( new PrintWriter(ca));
			// The full stack trace goes only to the text area, which is visible only in debug
			// mode.
			m_errorText.setText(e.getMessage()+"\n\n"+ca.toString());
		}
		iconLabel.setLabel(Util.getImage(type));
	}

	// replace all occurrences (use with care!):
	public static String subst (String s, String from, String to) {
	// The search resumes after the inserted text, so a replacement that contains from is not
	// replaced again. For example, subst("aXa", "a", "ab") gives "abXab". An empty from matches at
	// every position.
	int i = 0;
	while ( (i = s.indexOf (from, i)) != -1) {
	  s = s.substring (0, i) + to + s.substring (i + from.length());
	  i = i + to.length();
	}
	return s;
	}

	String highlightFileAndErrorVars(String input)
	{
		// Each label gets a bold font after it. Error: and Process: first reset to the default
		// font, which ends any bold still open from an earlier label.
		input = subst(input, "File:", "File:[FONT=Dialog-bold-12]");
		input = subst(input, "Directory:","Directory:[FONT=Dialog-bold-12]");
		input = subst(input, "Error:", "[DEFAULT_FONT]Error:[FONT=Dialog-bold-12]");
		input = subst(input, "Process:","[DEFAULT_FONT]Process:[FONT=Dialog-bold-12]");

		return input;
	}

	/**
	 * Remove the text area unless in debug mode
	 */
    public void addNotify()
	{
		// The text area must be removed before the peer is created and the dialog packed, so the
		// layout is sized without it.
		if (!Debug.m_debugMode)
		{
			remove(m_errorText);
		}

		super.addNotify();
		pack();
	}

	private ProblemDialog(java.awt.Frame parent, String title, boolean modal)
	{
		this(parent, modal, 0);
		setTitle(title);
	}

	public void setVisible(boolean b)
	{
		// The dialog is positioned relative to its parent each time it is shown.
		if (b)
			FrameView.autoPosition( this, this.getParent());
		super.setVisible(b);
	}

	static class SymWindow extends WindowAdapter
	{
		private ProblemDialog owner;
		public void windowClosing(WindowEvent event)
		{

			Object object = event.getSource();
			// Only close events from the owning dialog dispose it.
			if (object == owner)
				owner.ProblemDialog_WindowClosing(event);
		}
		SymWindow (ProblemDialog adaptee)
		{
			owner = adaptee;
		}
	}

	void ProblemDialog_WindowClosing(WindowEvent event)
	{
		setVisible(false);
		dispose();
	}


	// Routes button presses to their handlers
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Takes you to appropriate method
			Object object = event.getSource();
			if (object == m_OKButton)
				mOKButton_ActionPerformed(event);
			if (object == m_helpButton)
				mHelpButton_ActionPerformed(event);
		}
	}

	void mHelpButton_ActionPerformed(
		ActionEvent event)
	{
		VTHelp.getInstance().display(m_helpID);
	}

	void mOKButton_ActionPerformed(
		ActionEvent event)
	{
		setVisible(false);
		dispose();
	}

	JCLabel m_errorLabel;
	JCLabel m_detailedLabel;
	java.awt.TextArea m_errorText;
	JCLabel iconLabel;
	java.awt.Panel buttonRow;
	java.awt.Panel buttonPanel;
	java.awt.Button m_OKButton;
	java.awt.Button m_helpButton;
	private long m_helpID;
}
