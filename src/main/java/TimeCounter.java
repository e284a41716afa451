import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.Serializable;

/**
 * paints the time on the screen - seconds or hrs:min
 */
public class TimeCounter extends Canvas 
      implements Serializable
{
   private long m_time;
   private int m_precision;
   private Font m_timeFont;
   private Font m_labelFont;
   private Font m_labelFontSmall;


   public TimeCounter() {
      setSize(94, 66);
      setBackground(Color.black);
      m_timeFont = new Font("Monospaced", Font.PLAIN, 12);
      m_labelFont = m_timeFont;
      m_labelFontSmall = new Font("Monospaced", Font.BOLD, 10);
      m_precision = 0;
   }

   /**
    * m_time is divided by 1,000,000 to get seconds. For example 75,000,000 gives 75 s, which is 1
    * min and 15 s, so the two-line layout is used.
    */
   public void paint(Graphics g) {

      // if the time is less than one minute we use a nicer looking display
      // with larger and centered numerics. if more than one minute, then we
      // do a two-line display format.

      long sec = m_time / 1000000;
      int min = (int) (sec / 60);
      sec = sec - min * 60;
     
      g.setColor(Color.yellow);
      g.setFont(m_timeFont);

      if (min < 1) {

	 String t = Util.formatTime(m_time, 1);
	 // Single-digit seconds are drawn further right to keep them visually centred.
	 if (sec < 10) {
	    g.drawString(t, 18, 30); // main part
	 } else {
	    g.drawString(t, 10, 30); // main part
	 }
	 g.setFont(m_labelFont);
	 g.drawString("Seconds", 22, 50);
	 return;

      } else {

	 g.drawString(Util.formatTime(m_time, 2), 30, 15);
	 g.setFont(m_labelFontSmall);
	 g.drawString("Hrs:Min", 30, 25);

	 String t = Util.formatTime(m_time, 3);
	 g.setFont(m_timeFont);
	 g.drawString(t, 10, 42); // main part

	 g.setFont(m_labelFontSmall);
	 g.drawString("Seconds", 32, 54);
      }
   }

   public void setTime(long count) {
      m_time = count;
      repaint();
   }

   /**
    * The stored precision is not used by paint, which chooses formats 1 to 3 itself.
    */
   public void setPrecision(int p) {
      m_precision = p;
   }
}
