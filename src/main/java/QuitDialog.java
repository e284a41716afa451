/*
 * A yes/no confirmation dialog for quitting, laid out with absolute positions. Choosing No or
 * closing the dialog's own window disposes it. Choosing Yes asks the parent window to close by
 * posting it a WINDOW_CLOSING event and leaves the dialog open. SymWindow and SymAction route the
 * AWT events to the matching handler methods.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class QuitDialog extends Dialog {
    boolean fComponentsAdjusted = false;
    Button  yesButton;
    Button  noButton;
    Label   questionLabel;

    public QuitDialog(Frame parent, boolean modal) {
	super(parent, modal);

	//{{INIT_CONTROLS
	setLayout(null);
	setSize(insets().left + insets().right + 337,insets().top + insets().bottom + 135);
	yesButton = new Button(" Yes "); 
	yesButton.setBounds(insets().left + 72,insets().top + 80,79,22);
	add(yesButton);
	noButton = new Button("  No  "); 
	noButton.setBounds(insets().left + 185,insets().top + 80,79,22);
	add(noButton);
	questionLabel = new Label("Do you really want to quit?",Label.CENTER);
	questionLabel.setBounds(78,33,180,23);
	add(questionLabel);
	//}}

	setTitle("A Basic Application - Quit");
	setResizable(false);
	//{{REGISTER_LISTENERS
	addWindowListener(new SymWindow(this));
	SymAction lSymAction = new SymAction();
	noButton.addActionListener(lSymAction);
	yesButton.addActionListener(lSymAction);
	//}}
    }

    /**
     * The size is read before the peer exists. The dialog then grows by its insets and every child
     * shifts by the left and top inset. fComponentsAdjusted stops a second call from shifting the
     * children again.
     */
    public void addNotify() {
	// Record the size of the window prior to calling parents addNotify.
	Dimension d = getSize();

	super.addNotify();

	if (fComponentsAdjusted)
	    return;

	// Adjust components according to the insets
	setSize(insets().left + insets().right + d.width, insets().top + insets().bottom + d.height);
	Component components[] = getComponents();
 	for (int i = 0; i < components.length; i++){
	    Point p = components[i].getLocation();
	    p.translate(insets().left, insets().top);
	    components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    public QuitDialog(Frame parent, String title, boolean modal) {
	this(parent, modal);
	setTitle(title);
    }

    public void show() {
	FrameView.autoPosition(this);
	super.show();
    }

    void QuitDialog_WindowClosing(WindowEvent event) {
	dispose();
    }

    /**
     * The close request goes through the system event queue, so the parent's own window listeners
     * decide what happens. The cast needs the parent to be a Window, which the Frame taken by both
     * constructors is.
     */
    void yesButton_Clicked(ActionEvent event) {
	// ask the parent window to close
	Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent((Window)getParent(), WindowEvent.WINDOW_CLOSING));
    }

    void noButton_Clicked(ActionEvent event) {
	dispose();
    }

    static class SymWindow extends WindowAdapter {
	private QuitDialog dialog;

	SymWindow(QuitDialog dialog) {
	    this.dialog = dialog;
	}

	/**
	 * Events are acted on only when their source is the dialog this adapter was built with.
	 */
	public void windowClosing(WindowEvent event) {
	    Object object = event.getSource();
	    if (object == dialog)
		dialog.QuitDialog_WindowClosing(event);
	}
    }

    class SymAction implements ActionListener {
	/**
	 * The handler is chosen by comparing the event source with the two buttons. Other sources are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent event) {
	    Object object = event.getSource();
	    if (object == noButton)
		noButton_Clicked(event);
	    else if (object == yesButton)
		yesButton_Clicked(event);
	}
    }
}
