/*
 * Shows a small dialog asking the user to press OK once a debugger has attached. The message label
 * sits above a single OK button in a GridBagLayout. Pressing OK only hides the dialog, which ends
 * a modal show and lets the caller go on. Closing the window disposes it instead. show places the
 * dialog with FrameView.autoPosition before displaying it.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DebuggerDialog extends Dialog {
	Label messageLabel;
	Button OKButton;

	public DebuggerDialog(Frame parent, boolean modal) {
		super ( parent, modal);
		
		setLayout(new GridBagLayout() );

		setVisible(false);

		// The size is a 357 by 95 content area plus the current insets on each side.
		setSize( (insets().left + insets().right) + 357, (insets().top + insets().bottom) + 95);
		messageLabel = new Label("Press OK when the debugger has attached.");
		messageLabel.setBounds((insets().left + 40), (insets().top + 19), 276, 23);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill= GridBagConstraints.NONE;
        gbc.insets = new Insets(0,0,0,0);
        ((GridBagLayout)getLayout()).setConstraints(messageLabel,gbc);
		add(messageLabel);
		OKButton = new Button();
		OKButton.setLabel("OK");
		OKButton.setBounds((insets().left + 163), (insets().top + 62), 31, 23);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill= GridBagConstraints.NONE;
        // A 10 pixel bottom inset keeps the OK button off the dialog's lower edge.
        gbc.insets = new Insets(0,0,10,0);
        ((GridBagLayout)getLayout()).setConstraints(OKButton,gbc);
		add(OKButton);
		setTitle("Debugger ready?");

		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);

		SymAction lSymAction = new SymAction();
		OKButton.addActionListener(lSymAction);
	}

    /**
     * The title set here replaces the default title set by the two-argument constructor.
     */
    public DebuggerDialog(Frame parent, String title, boolean modal) {
        this(parent, modal);
        setTitle(title);
    }

    /**
     * Positioning happens on every show, before the dialog becomes visible.
     */
    public void show() {
        FrameView.autoPosition(this);
        super.show();
    }



	static class SymWindow extends WindowAdapter {

      private DebuggerDialog owner;

      public void windowClosing (WindowEvent event) {
        // Only a close of the owning dialog triggers disposal; other sources are ignored.
        if (event.getSource() == owner) {
          owner.DebuggerDialog_WindowClosing(event);
        }
      }

      SymWindow(DebuggerDialog adaptee) {
        this.owner = adaptee;
      }

   }

	void DebuggerDialog_WindowClosing(WindowEvent event) {
		dispose();
	}

	void OKButton_Action(ActionEvent event) {
		// Hiding rather than disposing releases a modal caller blocked in show.
		setVisible(false);
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == OKButton)
				OKButton_Action(event);
		}
	}
}
