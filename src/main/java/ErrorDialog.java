/*
 * Shows a modal error box titled "Error" with the message centred above an OK button. The OK
 * button and the window's close box both dispose the box, which lets show return. The box is sized
 * by pack and then centred by FrameView.autoPosition over the reference frame, or over the screen
 * when there is none.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Small modal message box with an OK button.
 */
public class ErrorDialog extends Dialog
{
	/**
	 * Shows the message and returns when the user has closed the box.
	 */
	public static void show(Frame parent, String message)
	{
		// Because the dialog is modal, setVisible blocks here until one of the listeners calls
		// dispose.
		new ErrorDialog(parent, message).setVisible(true);
	}

	ErrorDialog(Frame parent, String message)
	{
		super(parent, "Error", true);
		setLayout(new BorderLayout());
		Panel messagePanel = new Panel();
		messagePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
		messagePanel.add(new Label(message));
		add("Center", messagePanel);
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		Button okButton = new Button("OK");
		buttonPanel.add(okButton);
		add("South", buttonPanel);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				dispose();
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				dispose();
			}
		});
		// pack must come before autoPosition, which centres using the current size and falls back
		// to the preferred size only when a side is zero.
		pack();
		FrameView.autoPosition(this);
	}
}
