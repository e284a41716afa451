/*
 * Asks the user, after an image file could not be found, whether to pick a replacement so program
 * addresses can be symbolized. The constructor places the icon and name, two message rows and a
 * Yes/No button row in a four-row grid. Two small adapters route window closing and button actions
 * to the handler methods. Yes opens the control panel's file chooser; a chosen file is loaded into
 * the event database as a symbol table and, only if that succeeds, recorded as the program file
 * before the dialog closes.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

public class ImageMissingDialog extends Dialog {
    private String m_imageName;
    Panel imagePanel;
    JCLabel iconLabel;
    Label missingLabel;
    Label imageName;
    Label symbolizedLabel;
    Label qustionLabel;
    Panel buttonPanel;
    Button yesButton;
    Button noButton;
    /**
     * Static, so every dialog uses the panel passed to the most recent constructor.
     */
    static ControlPanel m_cp;

    public ImageMissingDialog(ControlPanel cp, boolean modal) {
	super(cp, modal);
	m_cp = cp;
	//{{INIT_CONTROLS
	setLayout(new GridBagLayout());
	setVisible(false);
	setSize(468,161);
	imagePanel = new Panel();
	imagePanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
	imagePanel.setBounds(82,19,304,33);
	GridBagConstraints gbc = new GridBagConstraints();
	// Rows 0 to 3 of one column hold the image line, the two message lines and the buttons; only
	// the first and last rows fill their cells.
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.fill = gbc.BOTH;
	gbc.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)getLayout()).setConstraints(imagePanel, gbc);
	add(imagePanel);
	iconLabel = new JCLabel(" ");
	iconLabel.setBounds(30,5,17,23);
	imagePanel.add(iconLabel);
	missingLabel = new Label("Image file not found.  ");
	missingLabel.setBounds(77,5,131,23);
	imagePanel.add(missingLabel);
	imageName = new Label("text");
	imageName.setBounds(238,5,36,23);
	imagePanel.add(imageName);
	symbolizedLabel = new Label("Program addresses cannot be symbolized without it.");
	symbolizedLabel.setBounds(83,52,301,23);
	GridBagConstraints gbc_1 = new GridBagConstraints();
	gbc_1.gridx = 0;
	gbc_1.gridy = 1;
	gbc_1.fill = gbc_1.NONE;
	gbc_1.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)getLayout()).setConstraints(symbolizedLabel, gbc_1);
	add(symbolizedLabel);
	qustionLabel = new Label("Do you wish to specify a new image file?");
	qustionLabel.setBounds(116,75,235,23);
	GridBagConstraints gbc_2 = new GridBagConstraints();
	gbc_2.gridx = 0;
	gbc_2.gridy = 2;
	gbc_2.fill = gbc_2.NONE;
	gbc_2.insets = new Insets(0, 0, 10, 0);
	((GridBagLayout)getLayout()).setConstraints(qustionLabel, gbc_2);
	add(qustionLabel);
	buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,30,5));
	buttonPanel.setBounds(82,108,303,33);
	GridBagConstraints gbc_3 = new GridBagConstraints();
	gbc_3.gridx = 0;
	gbc_3.gridy = 3;
	gbc_3.fill = gbc_3.BOTH;
	gbc_3.insets = new Insets(0, 0, 0, 1);
	((GridBagLayout)getLayout()).setConstraints(buttonPanel, gbc_3);
	add(buttonPanel);
	yesButton = new Button();
	yesButton.setLabel("Yes");
	yesButton.setBounds(104,5,35,23);
	buttonPanel.add(yesButton);
	noButton = new Button();
	noButton.setLabel("No");
	noButton.setBounds(169,5,30,23);
	buttonPanel.add(noButton);
	setTitle("Missing Image");
	addWindowListener(new SymWindow(this));
	//}}

	//{{REGISTER_LISTENERS
	SymAction lSymAction = new SymAction();
	yesButton.addActionListener(lSymAction);
	noButton.addActionListener(lSymAction);
	//}}
	imageName.setFont(Util.getBoldFont());
	iconLabel.setLabel(Util.getImage(Util.QUESTION));
    }

    public void setImageName(String name) {
	m_imageName = name;
	imageName.setText(name);
	// Width grows about 7 px per character on a 260 px base, e.g. a 20-character name gives 400;
	// the height is kept.
	setSize(7*(name.length())+260, getSize().height);
    }

    public ImageMissingDialog(ControlPanel cp, String title, boolean modal) {
	this(cp, modal);
	setTitle("Missing Image");
    }

    public void show() {
	// Positioning happens before super.show(), so the location is set before the dialog appears.
	FrameView.autoPosition(this);
	super.show();
    }

    void ImageMissingDialog_WindowClosing(WindowEvent event) {
	dispose();
    }

    void yesButton_Action(ActionEvent event) {
	FileDialog fd = m_cp.getProgramFileDialog();
	FrameView.autoPosition(fd, this);

	ControlPanel.initFileBrowser(fd, m_imageName);
 
        // The file dialog is modal, so this blocks until the user picks a file or cancels.
        fd.setVisible(true);

        String imagePath = null;
        String file = fd.getFile();
        String directoryPath = null;

        // A null file means the chooser was cancelled, and this dialog stays open.
        if (file != null) {
            directoryPath = fd.getDirectory();
            imagePath = directoryPath + file;
        } else {
            return;
        }
        Debug.out.println("file = " + imagePath);

        EventDB eventDB = ProgramModel.getInstance().getEventDB();

        try {
            // The symbol table is loaded first, so a file that cannot be read never becomes the
            // program file.
            eventDB.AddObjectSymbolTable(imagePath);
        } catch (VTException verr) {
            // On failure the error is reported against this dialog, which stays open for another
            // try.
            MessageHandler.getInstance().handleMessage(this,
            new Message(Message.ERROR, "Unable to read symbolic information.", false),
            verr, -1);
            return;
        }
        ProgramModel.getInstance().setProgramFile(imagePath);
          setVisible(false);
	  dispose();
    }

    void noButton_Action(ActionEvent event) {
	setVisible(false);
	dispose();
    }

    static class SymWindow extends WindowAdapter {

	private ImageMissingDialog adaptee;
    
	public void windowClosing(WindowEvent event) {
	    // Only closing events from the dialog this adapter was built for are handled.
	    if(event.getSource() == adaptee)
		adaptee.ImageMissingDialog_WindowClosing(event);                    
	}
    
	SymWindow(ImageMissingDialog adaptee) {
	    this.adaptee = adaptee;
	}
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // Actions are routed by comparing the source with the two buttons; any other source is
            // ignored.
            if(object == yesButton)
                yesButton_Action(event);
            else if(object == noButton)
                noButton_Action(event);
        }
    }
}
