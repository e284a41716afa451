// Replacement for the symantec.itools.awt ScrollingPanel class, written for this project (plain AWT).
package symantec.itools.awt;

import java.awt.ScrollPane;

/** Scrolls its single child when it is larger than the view. */
public class ScrollingPanel extends ScrollPane
{
}
