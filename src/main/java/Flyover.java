/*
 * Shows a small one-line window of colored text near a point on a parent component after a delay,
 * and passes mouse presses, releases and clicks on it back to registered listeners as if they had
 * happened on the parent. display() sizes and places the window and opens a latch. A dedicated
 * thread waits on that latch, sleeps two seconds and then makes the window visible. remove()
 * interrupts that sleep and hides the window, so a pointer that leaves early never sees it. exit()
 * stops the thread before disposing of the window.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

class Flyover extends Window implements Runnable, MouseListener {

    Vector      m_listeners = new Vector();
    ColoredString m_text;
    Color       m_background;
    Thread      m_thread;
    Latch       m_latch;
    Component   m_parent;
    FontMetrics m_fontMetric;
    int         m_textInset;
    /**
     * Cleared only by exit(); the thread checks it after each wake-up and returns when it is
     * false.
     */
    boolean     m_running;
  
    public Flyover(Frame frame, Font font, int inset, Color background) {
	super(frame);
	m_fontMetric = getFontMetrics(font);
	m_textInset = inset;
	m_background = background;
  
	addMouseListener(this);
  
	m_running = true;
  
	m_latch = new Latch();
	m_latch.close();
	m_thread = new Thread(this, "Flyover Thread");
	m_thread.start();
    }
  
    public void addFlyoverListener(FlyoverListener listener) {
	m_listeners.addElement(listener);
    }
    /**
     * Maps a point in this window to the parent: window screen position plus the event offset,
     * minus the parent's screen position. For example, a window at (300,200), an event at (5,4)
     * and a parent at (100,50) give (205,154). The new event's timestamp is 0.
     */
    MouseEvent translateMouse(MouseEvent event) {
	Point location = getLocation();
	location.translate(event.getX(), event.getY());
	Point pl = m_parent.getLocationOnScreen();
	int x = location.x - pl.x;
	int y = location.y - pl.y;
  
	return new MouseEvent(m_parent,
			      event.getID(),
			      0,
			      event.getModifiers(),
			      x,
			      y,
			      event.getClickCount(),
			      event.isPopupTrigger());
    }
  
    // Listener protocol for MouseListener
  
    public void mousePressed(MouseEvent e) {
	MouseEvent mod = translateMouse(e);

	Enumeration se = m_listeners.elements();
	while (se.hasMoreElements()) { 
	    ((FlyoverListener)(se.nextElement())).flyoverMousePressed(mod);
	}
    }
  
    public void mouseReleased(MouseEvent e) {
	// Hiding first means the flyover is gone before listeners react to the release.
	remove();
	MouseEvent mod = translateMouse(e);

	Enumeration se = m_listeners.elements();
	while (se.hasMoreElements()) { 
	    ((FlyoverListener)(se.nextElement())).flyoverMouseReleased(mod);
	}
    }
  
    public void mouseClicked(MouseEvent e) {
	remove();
	MouseEvent mod = translateMouse(e);

	Enumeration se = m_listeners.elements();
	while (se.hasMoreElements()) { 
	    ((FlyoverListener)(se.nextElement())).flyoverMouseClicked(mod);
	}
    }
  
    public void mouseMoved(MouseEvent e) {
    }
  
    public void mouseDragged(MouseEvent e) {
    }
  
    public void mouseEntered(MouseEvent e) {
    }
  
    public void mouseExited(MouseEvent e) {
	remove();
    }
  
    public void display(Component parent, int x, int y, ColoredString text) {
	m_parent = parent;
	Point location = parent.getLocationOnScreen();
  
	location.translate(x, y);
  
	// Width is the text width plus the inset on both sides, e.g. 80 px of text with inset 3 gives
	// 86. Height uses maximum ascent plus descent, so any glyph fits.
	int width = m_fontMetric.stringWidth(text.str) + m_textInset * 2;
	int height = m_fontMetric.getMaxAscent() + m_fontMetric.getMaxDescent() + m_textInset * 2;
  
	m_text = text;
  
	setSize(width, height);
	setLocation(location);
	m_latch.open();
    }
  
    public void run() {
	for (;;) {
	    // Closing before entering means each display() call releases the thread for one pass only.
	    m_latch.close();
	    m_latch.enter();
	    if (!m_running) return;
	    // An interrupt from remove() during this wait skips setVisible and goes back to wait for
	    // the next display().
	    try {Thread.sleep(2000);} catch (InterruptedException e) {continue;}
	    setVisible(true);
	}
    }
  
    public void exit() {
	m_running = false;
	// Repeats opening and interrupting until the thread has seen m_running false, whether it was
	// waiting on the latch or sleeping.
	while (m_thread.isAlive()) {
	    m_latch.open();
	    m_thread.interrupt();
	    Thread.currentThread().yield();
	}
	setVisible(false);
	dispose();
    }
  
    public synchronized void remove() {
	m_thread.interrupt();
	setVisible(false);
    }
  
    public synchronized void paint(Graphics g) {
	Rectangle b = getBounds();
	g.setColor(m_background);
	g.fillRect(0, 0, b.width, b.height);
	g.setColor(Color.black);
	// drawRect spans width+1 pixels, so width-1 keeps the border inside the window.
	g.drawRect(0, 0, b.width-1, b.height-1);
	// A null color leaves the text in the black used for the border.
	if (m_text.color != null) g.setColor(m_text.color);
	// The baseline is the inset plus the maximum ascent, matching the height computed in
	// display().
	g.drawString(m_text.str, m_textInset, m_fontMetric.getMaxAscent() + m_textInset);
    }
}
