/*
 * A single-use confirmation dialog tied to one InstResultsDialog. Stop calls that dialog's stop
 * handler and then closes this one, while Cancel and closing the window only close this one. Every
 * close both hides and disposes the dialog.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import symantec.itools.awt.WrappingLabel;

//  class ConfirmInstDismissDialog
//
//  Asks for confirmation before the Instrumentation Results dialog box
//  is dismissed while instrumentation is in progress.
//  The dialog box contains a label explaining the consequence,
//  a STOP button that stops the instrumentation, and
//  a CANCEL button that closes this dialog box.
//
//
public class ConfirmInstDismissDialog extends Dialog
{
    /**
     * The results dialog whose stopButton_Action runs when the user confirms; it must be non-null
     * before Stop is pressed.
     */
    InstResultsDialog m_instResultsDialog;
    WrappingLabel confirmLabel;
    Panel buttonPanel;
    Button stopButton;
    Button cancelButton;

    public ConfirmInstDismissDialog(Frame parent, boolean modal, InstResultsDialog
        instResultsDialog)
    {
        super(parent, modal);

        m_instResultsDialog = instResultsDialog;
        
        // Caution Dialog attributes:
        setLayout(new GridBagLayout());
        setVisible(false);
        // Insets are added to a 355 by 123 content area here. GridBagLayout then places the
        // children when laying out, so the setBounds calls below hold only until then.
        setSize(insets().left + insets().right + 355, insets().top + insets().bottom + 123);

        confirmLabel = new WrappingLabel();
        // setText declares PropertyVetoException; it is caught and ignored, so the dialog is still
        // built.
        try {
            confirmLabel.setText("If you dismiss the Instrumentation Results box now, " + "the instrumentation in progress will be stopped prematurely.");

        }
        catch (PropertyVetoException e)
        {}
        confirmLabel.setBounds(insets().left + 20, insets().top + 19, 315, 61);
        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(0,20,0,20);
        ((GridBagLayout)getLayout()).setConstraints(confirmLabel, gridBagConstraints1);
        add(confirmLabel);

        buttonPanel = new Panel();
        // With one row and two buttons, GridLayout works out two columns, so Stop and Cancel sit
        // side by side with a 30-pixel gap.
        buttonPanel.setLayout(new GridLayout(1, 1, 30, 0));
        buttonPanel.setBounds(insets().left + 20, insets().top + 80, 315, 23);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0,20,0,20);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, gridBagConstraints1);
        add(buttonPanel);
        stopButton = new Button();
        // Both buttons share this action command, so SymAction tells them apart by event source
        // instead.
        stopButton.setActionCommand("button");
        stopButton.setLabel("Stop Instrumentation");
        stopButton.setBounds(0, 0, 315, 23);
        stopButton.setBackground(new Color(12632256));
        buttonPanel.add(stopButton);
        
        cancelButton = new Button();
        cancelButton.setActionCommand("button");
        cancelButton.setLabel("Cancel");
        cancelButton.setBounds(172, 0, 142, 23);
        cancelButton.setBackground(new Color(12632256));
        buttonPanel.add(cancelButton);
        setTitle("Confirm: Dismiss Instrumentation");

        // Register for Window events
        addWindowListener(new SymWindow(this));
        
        // Register for Action  events
        SymAction lSymAction = new SymAction();
        stopButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
    }

    public void show()
    {
        FrameView.autoPosition(this);
        super.show();
    }

// Support Action events by forwarding them to appropriate methods.

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();

            if (object == stopButton)
                stopButton_Action(event);
            else if (object == cancelButton)
                cancelButton_Action(event);
        }
    }

// Support Window events by forwarding them to appropriate methods.

    static class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            Object object = event.getSource();

            if (object == owner)
                owner.WindowClosing(event);
        }

        SymWindow(ConfirmInstDismissDialog adaptee)
        {
            owner = adaptee;
        }

        private ConfirmInstDismissDialog owner;
    }

    /**
     * Closing from the title bar is treated like Cancel and does not stop the instrumentation.
     */
    void WindowClosing(WindowEvent event)
    {
        cancelButton_Action(null);
    }

    void stopButton_Action(ActionEvent event)
    {
        // Stops first and closes second; null is passed because the handler is called without an
        // event.
        m_instResultsDialog.stopButton_Action(null);
        cancelButton_Action(null);
    }

    void cancelButton_Action(ActionEvent event)
    {
        setVisible(false);
        // dispose releases the window's native resources after the dialog has been hidden.
        dispose();
    }
}
