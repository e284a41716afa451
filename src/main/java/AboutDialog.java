import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextArea;

public class AboutDialog extends Dialog {
    Button okButton;
    TextArea textArea;
    Label DVTLabel;
    Label versionLabel;
    
    /**
     * Set after addNotify has grown the dialog and moved its children, so a later addNotify call
     * does not add the insets a second time.
     */
    boolean fComponentsAdjusted = false;
    public AboutDialog(Frame parent, boolean modal) {
	super(parent, modal);
	setLayout(null);
	setVisible(false);
	// The client area is 372 by 407, and the insets terms add room for the window border.
	setSize(insets().left + insets().right + 372,insets().top + insets().bottom + 407);
	okButton = new Button();
	okButton.setLabel("OK");
	okButton.setBounds(insets().left + 156,insets().top + 360,66,27);
	add(okButton);
	textArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
	textArea.setText("© 1999 by Acme Widgets Inc.");
	textArea.setBounds(insets().left + 12,insets().top + 120,348,228);
	textArea.setEditable(false);
	add(textArea);
	DVTLabel = new Label("Visual Threads", Label.CENTER);
	DVTLabel.setBounds(insets().left + 24,insets().top + 12,324,40);
	add(DVTLabel);
	versionLabel = new Label("",Label.CENTER);
	versionLabel.setBounds(insets().left + 24,insets().top + 60,324,40);
	add(versionLabel);

	this.addWindowListener(new SymWindow(this));
	okButton.addActionListener(new SymAction());

	setTitle("About");

	// The version shown depends on the VERSION system property at launch, not on a constant in
	// this class.
	versionLabel.setText(System.getProperty("VERSION"));

	DVTLabel.setFont(Util.getLargeBoldFont());
	versionLabel.setFont(Util.getLargeBoldFont());

	textArea.setBackground(ColorDatabase.getInstance().getTextBackground());
	textArea.setForeground(ColorDatabase.getInstance().getTextForeground());

	textArea.append("\nAll rights reserved.");

	textArea.append
	    ("\n\nRestricted Rights:  Use, duplication, or disclosure by the U.S. Government is subject to restrictions as set forth in subparagraph (c) (1) (ii) of DFARS 252.227-7013, or in FAR 52.227-19, or in FAR 52.227-14 Alt.  III, as applicable.");

	textArea.append
	    ("\n\nThis software is proprietary to and embodies the confidential technology of Acme Widgets Inc.")
;
	textArea.append
	    ("Possession, use, or copying of this software and media is authorized only pursuant to a valid written license from Acme Widgets or an authorized sublicensor.")
;

    }

    public AboutDialog(Frame parent, String title, boolean modal   ) {
	this(parent,modal);
	setTitle(title);
    }

    public void addNotify() {
	getSize();
	super.addNotify();
	// Returns at once on any addNotify after the first, so the size and positions are adjusted
	// only once.
	if (fComponentsAdjusted)
	    return;
	// Grows the dialog by the insets the peer now reports; for example, left and right insets of 4
	// each turn a width of 372 into 380.
	setSize(insets().left + insets().right + getSize().width, insets().top + insets().bottom + getSize().height);
	Component components[] = getComponents();
	// Moves every child right and down by the insets so it clears the title bar and borders.
	for (int i = 0; i < components.length; i++) {
	    Point p = components[i].getLocation();
	    p.translate(insets().left, insets().top);
	    components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    public void show() {
	// FrameView picks the position before the dialog becomes visible.
	FrameView.autoPosition(this);
	super.show();
    }

    static class SymWindow extends java.awt.event.WindowAdapter {
	public void windowClosing(java.awt.event.WindowEvent event) {
	    Object object = event.getSource();
	    // Forwards the close only when the event comes from the dialog this adapter was built for.
	    if (object == owner)
		owner.AboutDialog_WindowClosing(event);
	}
	SymWindow(AboutDialog adaptee) {
	    owner = adaptee;
	}
	private AboutDialog owner;
    }

    void AboutDialog_WindowClosing(java.awt.event.WindowEvent event) {
	dispose();
    }

    class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
	    Object object = event.getSource();
	    // Routing is by event source, so only the OK button reaches okButton_Clicked.
	    if (object == okButton)
		okButton_Clicked(event);
	}
    }

    void okButton_Clicked(java.awt.event.ActionEvent event) {
	// Hides the dialog before dispose releases its native resources.
	setVisible(false);
	dispose();

    }

}
