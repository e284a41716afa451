/*
 * Receives mouse presses, releases and clicks forwarded from a flyover window.
 */
import java.awt.event.MouseEvent;

interface FlyoverListener {
  void flyoverMousePressed(MouseEvent e);
  void flyoverMouseReleased(MouseEvent e);
  void flyoverMouseClicked(MouseEvent e);
}
