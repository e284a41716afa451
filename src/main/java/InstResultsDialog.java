import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.BrokenConnectException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.ProcessException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

///////////////////////////////////////////////////////////////////////////
///
///	InstResultsDialog - atom inst results dialog
///
///////////////////////////////////////////////////////////////////////////

public class InstResultsDialog extends Dialog implements Runnable
{
	//
	// Attributes.
	//

	String					m_command;			// instrumentation command
	String					m_image;			// IMAGE of experiment
	String[]				m_argv;				// arg vector for process
	String[]				m_envp;				// environ vector for process

	volatile boolean		m_peerCreated;		// peer created flag
	Thread					m_textThread;		// output reading thread
	Thread					m_timerThread;		// instrumentation timer thread
	EventDB					m_eventDB;			// process control EventDB
	boolean					m_duringInst = true;// during inst flag

	TextArea textArea;
    Panel timePanel;
    Label dynTimeLabel;
    Checkbox runCheckbox;
    Panel buttonPanel;
    Button stopButton;
    Button runButton;
    Button dismissButton;
    Button helpButton;

	public InstResultsDialog
		(	Frame parent,
			boolean modal,
			String image,
			String[] argv,
			String[] envp,
			String command)
	{
        super(parent, modal);           // call counterpart in base class

		//
		// Save attributes.
		//

		m_image = image;
		m_argv = argv;
		m_envp = envp;
		m_command = command;

		//
		// Initialize data members.
		//

		m_peerCreated = false;
		// The EventDB is fetched once here; every later instrumentation call goes through this
		// instance.
		m_eventDB = ProgramModel.getInstance().getEventDB();

		//
		// Auto-layout.
		//

        setLayout(new GridBagLayout());
        setVisible(false);
        // The requested 609x420 client area is enlarged by the window insets.
        setSize(insets().left + insets().right + 609, insets().top + insets().bottom + 420);
        
        //
		// Create components.
		//

        textArea = new TextArea();
        textArea.setBounds(insets().left + 5, insets().top + 5, 599, 339);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 0, 5);
        ((GridBagLayout) getLayout()).setConstraints(textArea, gbc);
        add(textArea);
        
        timePanel = new Panel();
        timePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 5));
        timePanel.setBounds(insets().left + 10, insets().top + 344, 599, 33);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 10, 0, 0);
        ((GridBagLayout) getLayout()).setConstraints(timePanel, gbc);
        add(timePanel);
        
        dynTimeLabel = new Label("00:00:00");
        dynTimeLabel.setBounds(30, 5, 62, 23);
        timePanel.add(dynTimeLabel);
        
        runCheckbox = new Checkbox ("Run the program as soon as instrumentation is complete.");
        runCheckbox.setBounds(122, 5, 347, 23);
        timePanel.add(runCheckbox);

        buttonPanel = new Panel();
        buttonPanel.setLayout(new GridLayout(1, 4, 12, 0));
        buttonPanel.setBounds(insets().left + 10, insets().top + 387, 589, 23);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
        add(buttonPanel);
        
        stopButton = new Button();
        stopButton.setActionCommand("button");
        stopButton.setLabel("Stop Instrumentation");
        stopButton.setBounds(0, 0, 589, 23);
        buttonPanel.add(stopButton);
        
        runButton = new Button();
        runButton.setActionCommand("button");
        runButton.setLabel("Run Program");
        runButton.setBounds(151, 0, 287, 23);
        buttonPanel.add(runButton);
        runButton.setEnabled(false);
        
        dismissButton = new Button();
        dismissButton.setActionCommand("button");
        dismissButton.setLabel("Dismiss");
        dismissButton.setBounds(302, 0, 186, 23);
        buttonPanel.add(dismissButton);
        dismissButton.setEnabled(false);

        helpButton = new Button();
        helpButton.setActionCommand("button");
        helpButton.setLabel("Help");
        helpButton.setBounds(453, 0, 136, 23);
        buttonPanel.add(helpButton);

		//
		// Miscellaneous setup.
		//

		this.setTitle("Atom Instrumentation Results");

		// The clock thread is created here but started only at the beginning of run().
		m_timerThread = new Thread(new AtomTimer(dynTimeLabel), "Atom Inst Clock");

		//
		// Set default colors.
		//

        textArea.setBackground(ColorDatabase.getInstance().getTextBackground());
		textArea.setForeground(ColorDatabase.getInstance().getTextForeground());

		//
		// Register action and window listeners.
		//

		addWindowListener(new InstResultsDialog.SymWindow(this));
		SymAction symAction = new InstResultsDialog.SymAction();

		dismissButton.addActionListener(symAction);
		helpButton.addActionListener(symAction);
		runButton.addActionListener(symAction);
		stopButton.addActionListener(symAction);
	}

	//
	// Override show() method to auto-position the dialog.
	//

	public void show()
	{
		FrameView.autoPosition(this);
		super.show();
	}

	//
	// Override addNotify() method to detect peer creation.
	//

	public void addNotify()
	{
		super.addNotify();
		// The flag is volatile because run() polls it from another thread.
		m_peerCreated = true;
	}

	//////////////////////////
	//  WINDOW  MESSAGES    //
	//////////////////////////

	//
	// Handle dialog 'Window closing' message.
	//

	void InstResultsDialog_WindowClosing(WindowEvent event)
	{
		//
		// If during instrumentation, ask for confirmation.
		//

		if (m_duringInst)
		{
			// The confirmation dialog is modal and receives this dialog, so the user can choose
			// whether to dismiss while instrumentation is still running.
			ConfirmInstDismissDialog cdialog = new ConfirmInstDismissDialog(
				(Frame) getParent(),
				true,								// modal dialog
				this);
			cdialog.show();
		}

		//
		// Otherwise, process as 'Dismiss' action.
		//

		else
			dismissButton_Action(null);
	}

	//
	// Set thread of reader.
	//

	public void setThread (Thread thread)
	{
		m_textThread = thread;
	}

	//
	// Read and display the instrumentation output until it ends.
	//

	public void run()
	{
		//
		// Local variables.
		//

		String output;							// output from process
		int outputLength;						// length of output
		int totalLength;						// length of all output
		boolean success = true;					// success flag

		//
		// Start the dynamic time clock.
		//

		m_timerThread.start();

		//
		// Wait for the peer to be created.
		//

		try {
			// Polls every 10 ms until addNotify has run, so the TextArea has a native peer before
			// text is set or the caret moved. An interrupt simply ends the wait early.
			while (! m_peerCreated)
				Thread.sleep(10);
		}
		catch (InterruptedException exception) {
		}

		//
		// Initialize the dialog.
		//

		textArea.setEditable(false);
		textArea.setText("");

		output = "Program: " + m_image + '\n' +
			"Command: " + m_command + "\n\n" +
			"Start of instrumentation\n\n";
		outputLength = output.length();

		//
		// Loop to output text from instrumentation.
		//

		totalLength = 0;
		// The loop ends when a read returns an empty string, which also covers every error branch
		// below, since each one sets output to "".
		while (outputLength != 0)
		{
			//
			// Output to the screen and place in buffer.
			//

			textArea.append(output);

			totalLength += outputLength;

			//
			// Delete excess text if necessary.
			//

			if (totalLength > 30000)
			{
				// Once more than 30000 characters are shown, the first 29000 are dropped and a
				// short notice is put in their place. For example, 30500 becomes 1500, plus the
				// notice length.
				textArea.replaceRange(
					"",
					0,
					29000);
				totalLength -= 29000;

				String message =
					"The beginning of the instrumentation output for\n\n\t" +
					m_image +
					"\n\nwas deleted.\n\n";
				int messageSize = message.length();

				textArea.insert(message, 0);
				// totalLength must stay equal to the text length, because it is used as the caret
				// position.
				totalLength += messageSize;
			}

			//
			// Set the caret to end of text.
			//

			textArea.setCaretPosition(totalLength);

			//
			// Read more output from the process.
			//

			try {
				// A ProcessException sets success to false but does not break. The loop still ends
				// because output is reset to "".
				output = m_eventDB.ProcessGetInstrumentOutput();
			} catch (BadValueException exception) {
				MessageHandler.getInstance().handleMessage(this,
					new Message(Message.ERROR, "InternalError",
						"InstResultsDialog.run()",
						"Attempt to get instrumentation output before instrumentation is started."),
					exception, -1L);
				output = "";
				success = false;
				break;
			} catch (ProcessException exception) {
				MessageHandler.getInstance().handleMessage(this,
					new Message(Message.ERROR, "ProcessCommError"),
					exception, -1L);
				output = "";
				success = false;
			} catch (IOException exception) {
				output = "\nError reading instrumentation output.\n";
				textArea.append(output);
				// The caret goes to the new end of the text, which totalLength follows.
				totalLength += output.length();
				textArea.setCaretPosition(totalLength);
				success = false;
				break;
			}

			outputLength = output.length();
		}

		//
		// Tell the process instrumentation is complete.
		//

		try {
			// Finish is called even when reading failed, so the process is always told that
			// instrumentation is over.
			m_eventDB.ProcessInstrumentFinish();

			output = "\nInstrumentation completed for " + m_image + '\n';
		} catch (BadValueException exception) {
			MessageHandler.getInstance().handleMessage(this,
				new Message(Message.ERROR, "InternalError",
					"InstResultsDialog.run()",
					"Attempt to finish instrumentation before it is started."),
				exception, -1L);
			output = "";
			success = false;
		} catch (ProcessException exception) {
			MessageHandler.getInstance().handleMessage(this,
				new Message(Message.ERROR, "ProcessCommError"),
				exception, -1L);
			output = "";
			success = false;
		} catch (BrokenConnectException exception) {
			output = "\n" + exception.getMessage() +
				"\nInstrumentation not successfully completed for " + m_image + '\n';
			success = false;
		}

		//
		// Update dialog.
		//

		textArea.append(output);
		// Whatever the outcome, the dialog now leaves the running state: Stop and the checkbox are
		// disabled and Dismiss is enabled, the same as in stopButton_Action.
		textArea.setCaretPosition(totalLength + output.length());

		m_duringInst = false;
		stopButton.setEnabled(false);
		runCheckbox.setEnabled(false);
		dismissButton.setEnabled(true);

		//
		// If the checkbox is selected, run the program as soon as
		// instrumentation is finished; otherwise enable the
		// 'Run Program' button.
		//

		if (success)
		{
			// The checkbox state is read only after it has been disabled, so the user's last
			// choice before completion decides whether the program runs automatically.
			if (runCheckbox.getState())
				runButton_Action(null);
			else
				runButton.setEnabled(true);
		}

		//
		// Stop the timer clock and the text reading threads.
		//

		m_timerThread.stop();
		// m_textThread must have been set through setThread before run reaches this point.
		// Stopping the reader thread here ends the method, so nothing placed after this line would
		// run.
		m_textThread.stop();
	}

	//
	// Handle 'Dismiss' button action.
	//

	void dismissButton_Action(ActionEvent event)
	{
		setVisible(false);
	}

	//
	// Handle 'Help' button action.
	//

	void helpButton_Action(ActionEvent event)
	{
		VTHelp.getInstance().display(568L);
	}

	//
	// Handle 'Run' button action.
	//

	void runButton_Action(ActionEvent event)
	{
		//
		// Attempt to run the program, then dismiss the dialog.
		//

		try
		{
			// The program is run with the image, arguments and environment given to the
			// constructor.
			ProgramModel.getInstance().runProgram(m_image, m_argv, m_envp);
			ControlPanel.getInstance().runProgram();
		}
		catch (ProcessException exception) 
		{
			MessageHandler.getInstance().handleMessage(this,
				new Message(Message.ERROR, "CannotRun", m_image),
				exception, 1501L);
		}
		catch (FileNotFoundException exception)
		{
			MessageHandler.getInstance().handleMessage(this,
				new Message(Message.ERROR, "CannotRun", m_image),
				exception, 1501L);
		}
		finally
		{
			// The dialog is dismissed whether or not the run succeeded.
			dismissButton_Action(null);
		}
	}

	//
	// Handle 'Stop Instrumentation' button action.
	//

	void stopButton_Action(ActionEvent event)
	{
		// m_duringInst is cleared first so that closing the window afterwards dismisses directly
		// instead of asking for confirmation.
		m_duringInst = false;
		stopButton.setEnabled(false);
		runCheckbox.setEnabled(false);
		dismissButton.setEnabled(true);

		try
		{
			m_eventDB.ProcessInstrumentInterrupt();
		}
		catch (BadValueException exception) 
		{
			MessageHandler.getInstance().handleMessage(this,
				new Message(Message.ERROR, "InternalError",
					"InstResultsDialog.stopButton_Action()",
					"Attempt to finish instrumentation before it is started."),
				exception, -1L);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///
	///	Members and Classes
	///	-------------------
	///
	///////////////////////////////////////////////////////////////////////////

	//
	// SymWindow - window event handler class
	//

	static class SymWindow extends WindowAdapter
	{
		private InstResultsDialog owner;

		public void windowClosing(WindowEvent event)
		{
			// Only closing events from the owning dialog are forwarded.
			if (event.getSource() == owner)
			{
				owner.InstResultsDialog_WindowClosing(event);
			}
		}

		SymWindow(InstResultsDialog adaptee)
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
			if (object == InstResultsDialog.this.dismissButton)
				InstResultsDialog.this.dismissButton_Action(event);
			else if (object == InstResultsDialog.this.runButton)
				InstResultsDialog.this.runButton_Action(event);
			else if (object == InstResultsDialog.this.stopButton)
				InstResultsDialog.this.stopButton_Action(event);
			else if (object == InstResultsDialog.this.helpButton)
				InstResultsDialog.this.helpButton_Action(event);
		}
	}
}
