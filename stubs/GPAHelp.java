// Plain stand-in for the native help viewer binding, written for this project: it names the help file and topic in a small window.
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class GPAHelp
{
	private Dialog m_window;
	private Label m_topicLabel;

	public GPAHelp(Frame frame, String helpFile)
	{
		m_window = new Dialog(frame, "Help", false);
		// a viewer of its own: usable beside the program's modal dialogs
		m_window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		m_window.setLayout(new GridLayout(2, 1));
		m_window.add(new Label("  Help file: " + helpFile + "  "));
		m_topicLabel = new Label();
		m_window.add(m_topicLabel);
		m_window.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				m_window.setVisible(false);
			}
		});
	}

	public void helpOn(long context)
	{
		m_topicLabel.setText("  Topic: " + context);
		m_window.pack();
		if (!m_window.isVisible())
			FrameView.autoPosition(m_window);
		m_window.setVisible(true);
		m_window.toFront();
	}

	public void helpQuit()
	{
		m_window.dispose();
	}
}
