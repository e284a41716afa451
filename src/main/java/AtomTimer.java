/*
 * Shows the time elapsed since construction on a label as hours, minutes and seconds, updating it
 * about once a second. run never returns, and interrupts are ignored.
 */
import java.awt.Label;

class AtomTimer implements Runnable {
    Label m_label;
    long m_firstTime;

    AtomTimer(Label label) {
	m_firstTime = System.currentTimeMillis();
	m_label = label;
    }

    public void run() {
	while (true) {
	    // For example, 3725 seconds gives 1 hour with 125 left over, then 2 minutes and 5 seconds,
	    // displayed as 01:02:05.
	    int diff = (int) ((System.currentTimeMillis() - m_firstTime) / 1000);

	    int hours = diff / 3600;
	    int diffRemainder = diff % 3600;
	    int minutes = diffRemainder / 60;
	    int seconds = diffRemainder % 60;

	    m_label.setText((hours < 10 ? "0" : "") + hours + ":" +
			((minutes < 10) ? "0" : "") + minutes + ":" +
			((seconds < 10) ? "0" : "") + seconds);
	    try {
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
	    }
	}
    }	
}
