/*
 * Draws a scrolling strip chart on an AWT canvas, where each column is one time interval holding
 * stacked thread-state areas against the left scale and an event-rate line against the right
 * scale. updateNow is called per event and counts events until the event time reaches the next
 * column boundary. It then hands the totals to updateGraphData and addToGraph, which write one or
 * more columns into parallel arrays, and shiftDataLeft slides older columns out when the strip is
 * full. createNewImage, run on resize and reset, sizes the off-screen image, both scales and the
 * column count, and paint redraws everything from the arrays. Mouse clicks map back to a column to
 * open event details, a violation dialog or a popup, and the interval chooser rescales time.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;

import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

// This file contains the RunningGraph class.
//

// This is the 'Running Graph', a sliding graph of the thread states and the
// event rate. Each column covers one time interval; when the graph is full,
// older columns are shifted out to the left.
//

public class RunningGraph extends Canvas
			  implements Serializable, ComponentListener, ItemListener,
			  	     MouseListener {


	/**
	 * Event database queried for thread-state totals each time columns are written.
	 */
	private EventDB m_eventDB;

	private Font			m_scaleFont;	// Font for the left and right scale.
	private Font			m_labelFont;	// Font for various labels.
	private Color 			m_runningThreadColor;
	private Color 			m_blockedThreadColor;
	private Color			m_deadlockedThreadColor;
	private Color 			m_terminatedThreadColor;
	private Color 			m_eventRateColor;
	private Color 			m_background;
	private Color 			m_foreground;
	private Color 			m_readyThreadColor;
	/**
	 * Current canvas size, copied from getSize on construction, resize and reset.
	 */
	private int			m_width,
					m_height;
	/**
	 * Size of the off-screen image; createNewImage compares it with m_width and m_height to decide
	 * whether to rebuild, and reset zeroes m_iHeight to force a rebuild.
	 */
	private int			m_iWidth,
					m_iHeight;
	private Image			m_image;

	private int			m_range;

	/**
	 * m_leftX is the x of the left axis; columns start one pixel to its right.
	 */
	private	int			m_leftX,
					m_leftHeight;	// height of the scales.
	private int			m_leftMax;	// maximum value for left scale.
	private int			m_leftTick;
	/**
	 * Pixels per thread on the left scale and pixels per event on the right; both are computed
	 * against m_leftHeight, so the two scales share one height.
	 */
	private float			m_leftFactor;
	private float			m_rightFactor;

	private	int			m_rightX;
	private	int			m_rightHeight;
	private int			m_rightMax;	// maximum value for right scale.
	private int			m_rightTick;

	/**
	 * Y of the baseline; areas and the rate line rise from it, and violation icons and time labels
	 * go below it.
	 */
	private int			m_scaleBottom;

	private String[]		m_leftLabels;
	private String[]		m_rightLabels;

	/**
	 * m_leftLabelIndent is the pixel width of the top left label, used to right-align the left
	 * labels against the axis.
	 */
	private int			m_leftLabelIndent,
					m_rightLabelIndent;

	private int			m_graphWidth;

	// The graph is constructed out of tick marks.
	// Each tick mark represents a constant time period (m_interval).

	private int			m_graphTickWidth;	// width of one tick.
	private int			m_graphTickNum;		// number of ticks.
	private String[]		m_graphTickLabels;	// array of labels for ticks.
	private int			m_graphLabelGap;

	/**
	 * 0 means the graph is off; other values are set by itemStateChanged and are in the same units
	 * as EventData.m_time.
	 */
	private long			m_interval;	// interval between ticks.

	/**
	 * False until the first event after construction or reset; while false, paint shows only the
	 * background and the next updateNow re-anchors the time scale.
	 */
	private boolean			m_updateNow = false;

	/**
	 * Parallel per-column arrays filled at indexes 0 to m_endValue-1; the thread arrays hold
	 * stacked heights rather than per-state counts, as set in addToGraph.
	 */
	private int[]			m_blockedThreads;
	private int[]			m_runningThreads;
	private int[]			m_readyThreads;
	private int[]			m_terminatedThreads;
	private int[]			m_deadlockedThreads;
	private int[]			m_eventRate;
	private long[]			m_violationEvents;	// indicates whether a violation happened
	private boolean[]		m_multiViolationEvents;	// indicates whether multiple violations occured.
	private long[]			m_scaleTime;		// use long for scaletime so we don't wrap
	/**
	 * Event number stored per column; a click returns it and paint compares it with
	 * m_selectedEvent.
	 */
	private long[]			m_events;
	/**
	 * Largest per-column rate and thread count seen; addToGraph raises a scale only when a value
	 * exceeds these.
	 */
	private int			m_maxRate;
	private int			m_maxThreads;	// largest thread count seen.
	private long			m_selectedEvent;	// event selected for attributes.
	int				m_selectedEventCol;		// column of selected item.
	/**
	 * Last violating event and number of violations since the previous column was written;
	 * addToGraph consumes and clears them.
	 */
	private long			m_currentViolationEvent;
	private int			m_currentViolationCount;
	private static final int	m_maxValues = 100;
	/**
	 * Count of filled columns, so also the index of the next column to fill;
	 * m_scaleTime[m_endValue] is the time at which that column is due.
	 */
	private int			m_endValue;	// index of last item.
	/**
	 * Event number and time from the previous updateNow; the difference in event numbers is the
	 * count of events since then.
	 */
	private long			m_lastEventNumber;
	private long			m_lastUpdateTime;
	/**
	 * Events counted since columns were last written.
	 */
	private long			m_eventsAccum;

	/**
	 * 1, 2 or 3 by image height; only 3 draws the legend and time labels, and 1 labels only the
	 * top tick of each scale.
	 */
	private int	 		m_size;		// bigger or smaller graph?

	private boolean			m_displayTerminated;
	private boolean			m_displayDeadlocked;
	
	/**
	 * Baseline y of the legend text.
	 */
	private static final int	LEGEND_Y = 20;

	/**
	 * Created on the first right-button click and reused after that.
	 */
	EventPopup				m_eventPopup;

	/**
	 * Sets colors and fonts, registers this canvas as its own component and mouse listener,
	 * allocates every column array at m_maxValues entries and starts with an interval of 1000000.
	 * The image stays null here; createNewImage builds it on resize or reset.
	 */
	public RunningGraph () {

		super();

		ColorDatabase	colorDatabase = ColorDatabase.getInstance();

		this.setBackground(colorDatabase.getTableBackground());

		m_scaleFont   	    =   new Font("Courier", Font.PLAIN, 10);
		m_labelFont   	    =   new Font("Courier", Font.PLAIN, 12); 
		m_runningThreadColor=   new Color(0,130,0);
		m_blockedThreadColor=   new Color(220,0,0);
		m_readyThreadColor  =   new Color(255,255,0);
		m_terminatedThreadColor = new Color(255,130,0);
		m_deadlockedThreadColor = Color.gray;
		m_eventRateColor    =   Color.blue;
		m_background	    =	this.getBackground();
		m_foreground	    =   Color.black;

		this.addComponentListener(this);
		this.addMouseListener(this);

		Dimension	d = this.getSize();
		 
		m_width  = d.width;
		m_height = d.height;

		// A zero image size means the first createNewImage call never returns early.
		m_iHeight = 0;
		m_iWidth  = 0;
		m_range	  = 100;
		m_image   = null;

		m_maxRate	 = 1;
		m_maxThreads	 = 1;
		m_lastEventNumber= 0;

		m_displayTerminated = false;
		m_displayDeadlocked = false;

		m_blockedThreads = new int[m_maxValues];
		m_violationEvents= new long[m_maxValues];
		m_multiViolationEvents = new boolean[m_maxValues];
		m_runningThreads = new int[m_maxValues];
		m_readyThreads   = new int[m_maxValues];
		m_terminatedThreads = new int[m_maxValues];
		m_deadlockedThreads = new int[m_maxValues];
		m_eventRate	 = new int[m_maxValues];
		m_scaleTime	 = new long[m_maxValues];
		m_events	 = new long[m_maxValues];
		m_graphTickLabels = new String[m_maxValues];

		m_scaleTime[0] = 0;
		m_endValue = 0;
		m_eventsAccum = 0;
		m_selectedEvent = 0;
		m_currentViolationEvent = 0;
		m_currentViolationCount = 0;

		m_eventDB  = ProgramModel.getInstance().getEventDB();

		m_interval = 1000000;

	}


	/**
	 * Rebuilds the image and layout only when the canvas size differs from the image size.
	 * Example: 500 by 150 gives size 3, baseline 120, leftTick 27 and scale height 113; a graph
	 * width of 400 holds 20 ticks of 20 pixels, so the width becomes 405 and the right axis sits
	 * at x 455.
	 */
	private void createNewImage () {

		if (m_iHeight == m_height && m_iWidth == m_width) {

			return;

		}

		m_iHeight = m_height;
		m_iWidth  = m_width;

		m_image = this.createImage (m_iWidth, m_iHeight);

		// Height above 100 is large, above 60 medium, otherwise small.
		if (m_iHeight > 100) {

			m_size = 3;	// large
		}
		else if (m_iHeight > 60) {

			m_size = 2;	// medium
		}
		else {
			m_size = 1;	// small
		}

	
		if (m_size == 3) {

			m_scaleBottom = m_iHeight - 30;	// Space for legend.
		}
		else {

			m_scaleBottom = m_iHeight - 10;
		}

		m_leftHeight  = m_scaleBottom - 10 ; // 10 pixels indent at top for aesthetics.

		// Rounding the scale height to four equal ticks plus 5 pixels keeps the labeled ticks on
		// the spacing drawScales uses.
		m_leftTick    = m_leftHeight / 4;

		m_leftHeight  = 4 * m_leftTick + 5;

		m_leftX	      = 50;
		// Leaves 50 pixels on each side for the scale labels.
		m_graphWidth =  m_iWidth - 50 - m_leftX;

		m_graphTickWidth = 20;

		m_graphTickNum = m_graphWidth / m_graphTickWidth;

		// Narrow canvases fall back to 5-pixel columns; wide ones are capped at 99 so boundary
		// index m_graphTickNum still fits the 100-entry arrays. Example: a width of 2100 gives 105
		// ticks, capped to 99 with width 2095/99 = 21.
		if (m_graphTickNum < 2) {

			m_graphTickWidth = 5;
			m_graphTickNum = m_graphWidth / m_graphTickWidth;
		}
		else if (m_graphTickNum >= m_maxValues -1) {

			m_graphTickNum = m_maxValues - 1;
			m_graphTickWidth = (m_graphWidth - 5) / m_graphTickNum; 
		}

		// Adjust graph width to work better with tick width

		m_graphWidth = m_graphTickNum * m_graphTickWidth + 5;

                m_rightX      = m_leftX + m_graphWidth;
		
		// reset both scales.
			
		setScaleRange (m_maxThreads, m_maxRate);

		// Clears all time labels until columns are written again.
		setupGraphTickLabels();

		// With 0 new columns this drops the oldest columns that no longer fit when the column
		// count shrank, keeping the newest.
		this.shiftDataLeft(0);

		if (m_endValue > m_graphTickNum) {

			m_endValue = m_graphTickNum;
		}

		// Rebuilds every boundary from the first column's start so they match the new column
		// count.
		updateTimeScale(m_scaleTime[0]);

	}

	/**
	 * A zero argument leaves that scale as it is. Each value is rounded up to a fixed step for
	 * headroom: 7 threads give a scale of 12, and a rate of 12000 gives (22000/10000)*10000 =
	 * 20000.
	 */
	private void setScaleRange (int maxThreads, int maxRate) {

		Debug.out.println ("Set Range "+maxThreads+" "+maxRate );

		int scale = 0;

		if (maxThreads != 0) {

			if (maxThreads <= 6) {
	
				scale = 8;
			}
			else if (maxThreads <= 10) {
	
				scale = 12;
			}
			else if (maxThreads <= 18) {

				scale = 20;
			}
			else if (maxThreads <= 35) {

				scale = 40;
			}
			else if (maxThreads <= 90) {

				scale = 100;
			}
			else if (maxThreads <= 180) {

				scale = 200;
			}
			else if (maxThreads <= 250) {

				scale = 300;
			}
			else {
				scale = maxThreads + 100;
			}

			// Example: scale height 113 and scale 12 give about 9.4 pixels per thread.
			m_leftFactor = ((float)m_leftHeight) / ((float)scale);

			if (scale != m_leftMax) {

				m_leftLabels = computeScaleLabels(scale);
				// Measures with the image's graphics, so m_image must exist before any call with a
				// nonzero thread count; index 3 holds the largest value.
				m_leftLabelIndent = m_image.getGraphics().getFontMetrics()
					.stringWidth(m_leftLabels[3]);
				m_leftMax = scale;
			}
		}

		if (maxRate != 0) {

			if (maxRate <= 80) {

				scale = 100;
			}
			else if (maxRate <= 800) {

				scale = 1000;
			}
			else if (maxRate <= 1600) {

				scale = 2000;
			}
			else if (maxRate <= 7000) {

				scale = 10000;
			}
			else {
				scale = ((maxRate + 10000)/10000 ) * 10000;
			}

			// As on the left, the factor divides the shared m_leftHeight.
			m_rightFactor = ((float)m_leftHeight) / ((float)scale);

			if (scale != m_rightMax) {

				m_rightLabels = computeScaleLabels(scale);
				m_rightMax = scale;
			}
		}

			

	}

	/**
	 * The label gap is how many intervals pass between time labels; formatTickTime uses it.
	 * Replacing the array removes all existing labels.
	 */
	private void setupGraphTickLabels () {

		if (m_interval == 10000000) {

			m_graphLabelGap = 6;
		}
		else {

			m_graphLabelGap = 5;
		}

		m_graphTickLabels = new String[m_maxValues];

	}


	/**
	 * Returns four labels at quarter steps. For example, 2000 gives 500, 1000, 1500 and 2000.
	 */
	String[] computeScaleLabels (int max) {

		String[] labels = new String[4];

		// Integer division truncates: a max of 10 gives 2, 4, 6 and 8, so the top label equals max
		// only when max is a multiple of 4.
		int	 inc   = max/4;

		for (int i = 1; i <= 4; i++) {

			int value = inc*i;
		
			labels[i-1] = Integer.toString(value);
		}

		return labels;

	}

	/**
	 * selectedEvent maps the click to a column and returns 0 when no filled column was hit. The
	 * left button opens the violated rule's alarm dialog for a violation icon, or the event
	 * attributes frame otherwise; the right button shows the shared event popup.
	 */
	public void mouseClicked (MouseEvent e) {

		long event = selectedEvent (e.getX(), e.getY());

		if (event == 0) {

			return;
		}

		EventData  eventData;

		try {
			eventData = EventCache.getInstance().retrieve(event);

			// If the event was selected before, repaint graph to  
			// un-highlight it.
			//

			if (m_selectedEvent != 0) {

				paint(this.getGraphics());
			}

			int modifiers = e.getModifiers();
			
			if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {

				// m_selectedEvent is 0 here only when selectedEvent returned a violation event
				// from below the baseline, since filled columns never hold event number 0.
				if (m_selectedEvent == 0 && eventData.m_violatedRule != 0) {

					// Display the violated rule instead.

					Rule violatedRule = (Rule)RuleSetupDialog.getInstance().getRules().elementAt(eventData.m_violatedRule);

					if (violatedRule == null) {

						return;
					}

					AlarmDialog		alarmDialog = new AlarmDialog(ControlPanel.getInstance(),
										false,eventData,violatedRule, false);

					alarmDialog.show();

					return;
				}
			
				EventAttributesFactory factory = EventAttributesFactory.getInstance();

				FrameView frame = factory.getEventAttributes(eventData);

				frame.show();
			}
			else if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {

				// Bring up popup.
			
				if (m_eventPopup == null) {
				
					// Built once and reused for later right clicks.
					m_eventPopup = new EventPopup (this, null, false, true);

					// override background color

					this.setBackground (ColorDatabase.getInstance().getBackground());
				}

				m_eventPopup.show(this, e.getX(), e.getY(), eventData);
			}
			else {

				return;
			}
		}
		catch (OutOfScopeException oose) {

			// An out-of-scope event clears the selection and shows nothing.
			m_selectedEvent = 0;	// no more selected event.
			return;
		}
		catch (VTException vte) {

			// Any other lookup failure is reported as an error message.
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
				new Message (Message.ERROR,
				"Unable to determine the callstack.",
					false), vte, -1);

			return;
		}

	}

	public void mouseEntered (MouseEvent e) {

	}

	public void mouseExited  (MouseEvent e) {

	}

	public void mousePressed (MouseEvent e) {

	}

	public void mouseReleased (MouseEvent e) {

	}
	
	/**
	 * Acts only on selections. Index 0 turns sampling off, indexes 1 to 4 pick intervals of 10000,
	 * 100000, 1000000 and 10000000, and any other index keeps the current interval.
	 */
	public void itemStateChanged(ItemEvent ie) {
                        
                if (ie.getStateChange() == ItemEvent.DESELECTED) {

                                return;
                }       
                                
                Choice  c = (Choice)ie.getSource();

                int option = c.getSelectedIndex();

		long oldInterval = m_interval;

		switch (option) {

			case 0:
				// off.
				m_interval = 0;
				break;
			case 1:
				m_interval = 10000;
				break;
			case 2:
				m_interval = 100000;
				break;
			case 3:
				m_interval = 1000000;
				break;
			case 4:
				m_interval = 10000000;
				break;
			default:
				break;
			
		}
		
		if (m_interval != 0 && oldInterval != m_interval) {

			// A shorter interval puts fewer events in each column, so the rate scale is divided by
			// the interval ratio. Example: going from 1000000 to 100000 with a rate scale of 1000
			// gives 1000/10 - 9 = 91, which setScaleRange rounds to 1000. A longer interval keeps
			// the current rate scale.
			if (m_interval < oldInterval) {

				m_rightMax /= (int)(oldInterval / m_interval);
				m_rightMax -= 9;
				m_maxRate = m_rightMax;
			}

			setScaleRange(m_maxThreads, m_rightMax);

			setupGraphTickLabels();

			// Update the graph. 

			updateTimeScale (m_lastUpdateTime);
		}

		// Every selection, including off and an unchanged interval, empties the graph and discards
		// counted events.
		m_endValue = 0;
		m_eventsAccum = 0;

	}

	/**
	 * The first call after construction or reset anchors the time scale at this event's time and
	 * primes m_lastEventNumber so the event counts as one. Events accumulate until the event time
	 * reaches the next boundary m_scaleTime[m_endValue], or until end of file or process
	 * termination forces a flush. A flush fetches thread totals and writes columns, and every call
	 * repaints directly.
	 */
	public void updateNow (int mask, EventData data, int eventState) {

		if (!m_updateNow) {

			updateTimeScale(data.m_time);
			m_lastEventNumber = data.m_eventNum - 1;
		}

		m_updateNow = true;

		// With the interval off nothing is counted, and the remembered time and event number stay
		// unchanged.
		if (m_interval == 0) {

			return;
		}

		// Event number 0 is neither counted nor graphed but still updates the remembered time and
		// number.
		if (data.m_eventNum != 0) {

			// Adds the gap in event numbers, so events skipped between calls still count.
			m_eventsAccum += (data.m_eventNum - m_lastEventNumber);

			if (data.m_violatedRule != 0) {

				m_currentViolationCount++;
				m_currentViolationEvent = data.m_eventNum;
			}

			// Only add to the graph once the next tick is reached, or at the end of file or process.

			if (data.m_time >= m_scaleTime[m_endValue] 
				|| eventState == ProgramModel.EVENT_EOF
					|| eventState == ProgramModel.EVENT_PROCESS_TERMINATED) {

				long[]	threadData = null;

				// check if we're told to show system events..
				int showSystem = 0;

                		// Flag 1 asks SummaryGet to include system events when the saved
                		// ShowSystemEvents property is set.
                		if (GlobalState.getInstance().m_savedState.getBooleanProperty("ShowSystemEvents", false)) {

                        		showSystem = 1;
                		}

				try {

					// Of the summary, index 1 is passed as total threads, 2 as non-blocked, 8 as
					// running, 9 as terminated and 10 as deadlocked.
					threadData = m_eventDB.SummaryGet (1, showSystem);
				}
				catch (BadValueException bve) {

				}

				// After a failed lookup the columns are still written, with zero thread counts.
				if (threadData == null) {

					threadData = new long[11];
				}
			
				updateGraphData (data, (int)m_eventsAccum, (int)threadData[1], (int)threadData[2],
					 (int)threadData[8], (int)threadData[9], (int)threadData[10]);
			}
		}

		m_lastUpdateTime = data.m_time;
		m_lastEventNumber = data.m_eventNum;

		// getGraphics returns null when the canvas is not displayable, hence the check before
		// dispose.
		Graphics g = this.getGraphics();
		paint(g);
		if (g != null) {

			g.dispose();
		}

	}


	/**
	 * Works out how many columns the elapsed time spans and spreads the events evenly over them.
	 * Example: interval 1000000, next boundary 5000000 and event time 7300000 give timeVal 2300000
	 * and count 3, so 90 events become 30 per column.
	 */
	private void updateGraphData(EventData data, int eventCount, int totalThreads,
		int nonBlockedThreads, int runningThreads, int terminatedThreads, int deadlockedThreads) {

		if (m_interval == 0) {

			return;
		}

		// These flags stay set until reset, so the terminated and deadlocked areas and legend
		// entries remain once seen.
		if (deadlockedThreads > 0) {

			m_displayDeadlocked = true;
		}

		if (terminatedThreads > 0) {

			m_displayTerminated = true;
		}

		long	timeVal = data.m_time - m_scaleTime[m_endValue];

		int	count = (int)(timeVal/m_interval) + 1;

		// An event earlier than the boundary, as on an end-of-file flush, still writes one column.
		if (count < 1) {

			count = 1; 
		}

		addToGraph(data, count, eventCount / count, totalThreads,
			nonBlockedThreads, runningThreads, terminatedThreads, deadlockedThreads);

		m_eventsAccum = 0;

	}

	/**
	 * Makes room for num new columns and returns where they should start. diff is how many columns
	 * must leave the front: with 20 columns, 18 filled and num 5, diff is 3, the 15 newest move to
	 * 0 to 14, boundaries 15 to 20 are rebuilt and 15 is returned. Returns 0 unchanged when num
	 * already fits.
	 */
	private int shiftDataLeft(int num) {

		int diff = num - (m_graphTickNum - m_endValue);

		if (diff < 0) {

			return 0;
		}

		int	newEnd = m_endValue - diff;

		// When num exceeds the strip nothing is kept; the scale restarts num - m_graphTickNum + 1
		// intervals past the next boundary, and the negative result tells addToGraph to refill
		// every column.
		if (newEnd < 0) {

			updateTimeScale (m_scaleTime[m_endValue] + (m_interval * (num - m_graphTickNum + 1)));

			return newEnd;
		}

		m_selectedEventCol -= diff;	// because we're shifting the array left.
						// keep the selected column proper.

		// Remove diff entries at the start.

		for (int i=0; i< m_endValue-diff; i++) {

			m_eventRate[i] = m_eventRate[i+diff];
			m_blockedThreads[i] = m_blockedThreads[i+diff];
			m_violationEvents[i] = m_violationEvents[i+diff];
			m_multiViolationEvents[i] = m_multiViolationEvents[i+diff];
			m_events[i] = m_events[i+diff];
			m_runningThreads[i] = m_runningThreads[i+diff];
			m_readyThreads[i] = m_readyThreads[i+diff];
			m_terminatedThreads[i] = m_terminatedThreads[i+diff];
			m_deadlockedThreads[i] = m_deadlockedThreads[i+diff];
			m_scaleTime[i] = m_scaleTime[i+diff];
			m_graphTickLabels[i] = m_graphTickLabels[i+diff];
	
		}

	
		// When no columns survive there is no earlier boundary to step from, so the loop below,
		// which reads m_scaleTime[i-1], is skipped.
		if (m_endValue - diff > 0) {

			m_scaleTime[m_endValue] = m_scaleTime[m_endValue-1] + m_interval;
		}
		else {

			// we're re-initing the graph. 
			
			return newEnd;
		}


		// Boundaries from the new end through m_graphTickNum are stepped on from the last kept
		// column, and those slots lose old labels and violation marks.
		for (int i=m_endValue - diff; i<=  m_graphTickNum; i++) {

                        m_scaleTime[i] = m_scaleTime[i-1] + m_interval;
			m_graphTickLabels[i] = null;
			m_violationEvents[i] = 0;
			m_multiViolationEvents[i] = false;
		}

		
		return newEnd;

	}

	/**
	 * Writes num copies of one sample from m_endValue on, shifting first if they do not fit. The
	 * thread arrays get stacked heights: terminated holds the total, blocked the total minus
	 * terminated, deadlocked non-blocked plus deadlocked, ready non-blocked minus terminated,
	 * running the running count. paint fills them in that order, each drawn over the previous one.
	 */
	private void addToGraph (EventData data, int num, int eventCount, int totalThreads,
		int nonBlockedThreads, int runningThreads, int terminatedThreads, int deadlockedThreads) {

		// Scales only grow here; they shrink only on reset or an interval change.
		if (eventCount > m_maxRate) {

			m_maxRate = eventCount;

			setScaleRange (0, eventCount);
		}

		if (totalThreads > m_maxThreads) {

			m_maxThreads = totalThreads;

			setScaleRange (totalThreads,0);
		}


		int	startValue = m_endValue;
		int	count = num;

		if ((m_endValue + count) > m_graphTickNum) {

			// So we have to delete entries from our various arrays
			// and shift things left. 

			startValue = shiftDataLeft(count);

			// A negative start means the strip restarted, so the sample fills all m_graphTickNum
			// columns.
			if (startValue < 0) {

				startValue = 0;
				count = m_graphTickNum;
			}
		}

		for (int i=0; i<count; i++) {

			m_eventRate[startValue+i] = eventCount;
			m_events[startValue+i] = data.m_eventNum;	

			m_terminatedThreads[startValue+i] = totalThreads;

			m_blockedThreads[startValue+i] = totalThreads - terminatedThreads;
			m_deadlockedThreads[startValue+i] = nonBlockedThreads + deadlockedThreads;

			m_readyThreads[startValue+i] = nonBlockedThreads - terminatedThreads;
			m_runningThreads[startValue+i] = runningThreads;

			// Always overwrite.

			m_graphTickLabels[startValue+i] = this.formatTickTime(m_scaleTime[startValue+i]);

			// The pending violation is cleared after the first pass, so when one sample fills
			// several columns only the first carries the icon.
			m_violationEvents[startValue+i] = m_currentViolationEvent;
			m_multiViolationEvents[startValue+i] = m_currentViolationCount > 1;
			m_currentViolationCount = 0;
			m_currentViolationEvent = 0;
		}

		m_endValue = startValue + count;

		if (m_endValue > m_graphTickNum)  {
		
			m_endValue = m_graphTickNum;
		}

	}

	/**
	 * Labels a column only when its start, counted in intervals, is a multiple of m_graphLabelGap;
	 * with interval 1000000 and gap 5, time 15000000 gets a label (15 % 5 = 0) but 16000000 does
	 * not. The second shortFormatTime argument is 2, 1 or 0 by interval.
	 */
	private String formatTickTime (long time) {

		if ((time / m_interval) % m_graphLabelGap == 0) {

			if (m_interval == 10000) {
		
				return Util.shortFormatTime(time, 2);
			}
			else if (m_interval == 100000) {
		
				return Util.shortFormatTime(time, 1);
			}
			else {
				return Util.shortFormatTime(time, 0);
			}
		}
		return null;
	}

	/**
	 * Sets boundaries 0 through m_graphTickNum one interval apart; filled columns keep their data
	 * but are read against the new times.
	 */
	private void updateTimeScale(long startTime) {

		m_scaleTime[0] = startTime;

		for (int i=1; i<=m_graphTickNum; i++) {

			m_scaleTime[i] = m_scaleTime[i-1] + m_interval;
		}

	}


	/**
	 * Walks filled columns from x = m_leftX + 1, each m_graphTickWidth wide; with m_leftX 50 and
	 * width 20, x 95 hits column 2 (91 to 110). Below the baseline a column with a violation
	 * returns that event without selecting it; otherwise the column's event and index become the
	 * selection. Clicks left of the first column never advance lowValue and return 0.
	 */
	private long selectedEvent(int x, int y) {

		m_selectedEvent = 0; 

		int	lowValue = m_leftX + 1;

		for (int i=0; i<m_endValue; i++) {

			if (x < lowValue) {

				continue;
			}
			else if (x < lowValue + m_graphTickWidth) {

				if (y > m_scaleBottom && m_violationEvents[i] != 0) {

					return m_violationEvents[i];
				}

				m_selectedEvent = m_events[i];
				m_selectedEventCol = i;
			
				return m_events[i];
			}
	
			lowValue += m_graphTickWidth;
		}

		return 0;
	}


	/**
	 * Picks the small icon from the violated rule's template flags: bit 1 error, bit 2 warning,
	 * otherwise information. Returns null if the event cannot be retrieved; a missing rule yields
	 * the error icon.
	 */
	private Image getErrorIcon (long eventNum) {

		EventData        eventData;

                try {
                        eventData = EventCache.getInstance().retrieve(eventNum);
                }
                catch (VTException vte) {

                        return null;
                }

		Rule violatedRule = (Rule)RuleSetupDialog.getInstance().getRules().elementAt(eventData.m_violatedRule);
                                       
                int templateFlags = 1;
                        
		if (violatedRule != null) {

                        templateFlags = RuleSetupDialog.getInstance().getTemplateForRule(violatedRule).m_templateFlags;
		}

		// Pick the icon from the rule template's flags.

		if ((templateFlags & 1) != 0) {
			
			return Util.getImage (Util.SEV_ERROR_SMALL);
		}
		else if ((templateFlags & 2) != 0) {
			
			return Util.getImage (Util.SEV_WARNING_SMALL);
		}
		else {

			return Util.getImage (Util.SEV_INFO_SMALL);
		}
			

		
	}


	// Main routine.
	// paint.

	public void paint (Graphics g) {

		// Nothing is drawn until a resize or reset has sized both the canvas and the image and
		// produced a positive scale height.
		if (m_height < 1 || m_width < 1) {

			return;
		}

		if (m_iHeight < 1 || m_iWidth < 1) {

			return;
		}

		
		if (m_leftHeight < 1) {

			return;
		}

		// All drawing goes to the off-screen image, which is copied to the screen once at the end.
		Graphics drawingG = m_image.getGraphics();

		drawingG.setColor (m_background);
		drawingG.fillRect (0, 0, m_iWidth, m_iHeight);

		// Before the first event only the cleared background is shown.
		if (m_updateNow == false) {

			drawingG.dispose();
			g.drawImage (m_image, 0, 0, null);
			return;
		}

		// Draw scales and legend.
	
		this.drawScales (drawingG);
		this.drawLegend (drawingG);

		// Each area starts from column 0's own height, so the first column is flat-topped and
		// later ones slope from the previous column's height to their own.
		int	lastRateY 		= m_scaleBottom - (int)(m_eventRate[0] * m_rightFactor);
		int	lastBlockedY		= m_scaleBottom - (int)(m_blockedThreads[0] * m_leftFactor);
		int	lastRunningY		= m_scaleBottom - (int)(m_runningThreads[0] * m_leftFactor);
		int	lastReadyY		= m_scaleBottom - (int)(m_readyThreads[0] * m_leftFactor);
		int	lastTerminatedY		= m_scaleBottom - (int)(m_terminatedThreads[0] * m_leftFactor);
		int	lastDeadlockedY		= m_scaleBottom - (int)(m_deadlockedThreads[0] * m_leftFactor);

		Polygon terminatedPoly, blockedPoly, deadlockedPoly, runningPoly, readyPoly;

		int	xValue = m_leftX + 1;

		for (int i=0; i<m_endValue; i++) {

			// Terminated heights feed the optional area and the outline drawn after the other
			// areas, which appears even while the terminated area is hidden.
			int	y = m_scaleBottom - (int)(m_terminatedThreads[i] * m_leftFactor);

			if (m_displayTerminated) {	// only display it if it exists.

				drawingG.setColor (m_terminatedThreadColor);

				terminatedPoly  = new Polygon();
			
				terminatedPoly.addPoint (xValue, lastTerminatedY);
                        	terminatedPoly.addPoint (xValue  + m_graphTickWidth, y);
                        	terminatedPoly.addPoint (xValue  + m_graphTickWidth, m_scaleBottom);
                        	terminatedPoly.addPoint (xValue, m_scaleBottom);

				drawingG.fillPolygon (terminatedPoly);

			}


			// Draw the blocked threads area.

			drawingG.setColor (m_blockedThreadColor);

			int	secondY = m_scaleBottom - (int)(m_blockedThreads[i] * m_leftFactor);

			blockedPoly  = new Polygon();
		
			blockedPoly.addPoint (xValue, lastBlockedY);
                        blockedPoly.addPoint (xValue  + m_graphTickWidth, secondY);
                        blockedPoly.addPoint (xValue  + m_graphTickWidth, m_scaleBottom);
                        blockedPoly.addPoint (xValue, m_scaleBottom);

			drawingG.fillPolygon (blockedPoly);

			lastBlockedY = secondY;

		
			// Deadlocked threads area.

			if (m_displayDeadlocked)  {

				drawingG.setColor (m_deadlockedThreadColor);

				secondY = m_scaleBottom - (int)(m_deadlockedThreads[i] * m_leftFactor);

				deadlockedPoly  = new Polygon();
		
				deadlockedPoly.addPoint (xValue, lastDeadlockedY);
                        	deadlockedPoly.addPoint (xValue  + m_graphTickWidth, secondY);
                        	deadlockedPoly.addPoint (xValue  + m_graphTickWidth, m_scaleBottom);
                        	deadlockedPoly.addPoint (xValue, m_scaleBottom);

				drawingG.fillPolygon (deadlockedPoly);
				lastDeadlockedY = secondY;
			}

			// Ready Threads area.

			drawingG.setColor (m_readyThreadColor);

			secondY = m_scaleBottom - (int)(m_readyThreads[i] * m_leftFactor);

			readyPoly  = new Polygon();
		
			readyPoly.addPoint (xValue, lastReadyY);
                        readyPoly.addPoint (xValue  + m_graphTickWidth, secondY);
                        readyPoly.addPoint (xValue  + m_graphTickWidth, m_scaleBottom);
                        readyPoly.addPoint (xValue, m_scaleBottom);

			drawingG.fillPolygon (readyPoly);

			lastReadyY = secondY;

			// Running Threads

			drawingG.setColor (m_runningThreadColor);
			secondY = m_scaleBottom - (int)(m_runningThreads[i] * m_leftFactor);
			
			runningPoly  = new Polygon();
		
			runningPoly.addPoint (xValue, lastRunningY);
                        runningPoly.addPoint (xValue  + m_graphTickWidth, secondY);
                        runningPoly.addPoint (xValue  + m_graphTickWidth, m_scaleBottom);
                        runningPoly.addPoint (xValue, m_scaleBottom);
			
			drawingG.fillPolygon (runningPoly);

			lastRunningY = secondY;

			drawingG.setColor (m_foreground);
			drawingG.drawLine (xValue, lastTerminatedY, xValue+m_graphTickWidth, y);
			lastTerminatedY = y;


			drawingG.setColor (m_eventRateColor);
			// The rate uses the right-scale factor; all thread heights use the left one.
			y = m_scaleBottom - (int)(m_eventRate[i] * m_rightFactor);
			drawingG.drawLine (xValue, lastRateY, xValue + m_graphTickWidth, y);
			// make the graph wider.
			drawingG.drawLine (xValue, lastRateY-1, xValue + m_graphTickWidth, y-1);
			lastRateY = y;

			if (m_violationEvents[i] != 0) {

				// Draw an icon if there was a violation at this interval.

				Image	errorIcon = this.getErrorIcon(m_violationEvents[i]);

				if (errorIcon != null) {

					// Centered under its column, 11 pixels below the baseline; selectedEvent
					// treats clicks below the baseline as clicks on it.
					drawingG.drawImage (errorIcon, xValue + (m_graphTickWidth - errorIcon.getWidth(null))/2,
						m_scaleBottom + 11, null);
				}

				// The dots mark a column that had more than one violation.
				if (m_multiViolationEvents[i] && errorIcon != null) {

					drawingG.setColor (m_foreground);

					drawingG.drawString ("...", xValue+m_graphTickWidth, m_scaleBottom + 11 + errorIcon.getHeight(null) - 2);
				}
			}


			// Both event number and column must match because a sample written over several
			// columns repeats its event number.
			if (m_events[i] == m_selectedEvent && i == m_selectedEventCol) {

				drawingG.setColor(m_foreground);

				// Draw thick line.

				drawingG.drawLine (xValue+m_graphTickWidth-3, 22, xValue + m_graphTickWidth - 3, m_scaleBottom);
				drawingG.drawLine (xValue+m_graphTickWidth-2, 22, xValue + m_graphTickWidth - 2, m_scaleBottom);
				drawingG.drawLine (xValue+m_graphTickWidth-1, 22, xValue + m_graphTickWidth - 1, m_scaleBottom);

			}

			xValue += m_graphTickWidth;
		}

		drawingG.dispose();
		g.drawImage (m_image, 0, 0, null);

	}

	/**
	 * Places swatches and names left to right at fixed steps from m_leftX + 10, adding Terminated
	 * and Deadlocked only once seen; the Events entry is pinned 60 pixels left of the right axis.
	 */
	private void drawLegend (Graphics g) {

		// The legend shows the thread states and the event rate.
		// It is only drawn for the large graph.
		
		if (m_size != 3) {

			
			return;
		}


		int	xPoint = m_leftX+10;


		g.setColor (m_foreground);

		g.drawString ("Threads:" , xPoint, LEGEND_Y);

		xPoint += 60;

		g.setColor (m_runningThreadColor);

		g.fillRect (xPoint, LEGEND_Y - 7, 6, 6);

		g.setColor (m_foreground);

		g.drawString ("Running" , xPoint + 10, LEGEND_Y);

		xPoint += 70;

		g.setColor (m_readyThreadColor);

		g.fillRect (xPoint, LEGEND_Y - 7, 6, 6);

		g.setColor (m_foreground);

		g.drawString ("Ready" , xPoint + 10, LEGEND_Y);

		xPoint += 55;

		g.setColor (m_blockedThreadColor);

		g.fillRect (xPoint, LEGEND_Y - 7, 6, 6);

		g.setColor (m_foreground);

		g.drawString ("Blocked" , xPoint + 10, LEGEND_Y);

		xPoint += 65;


		if (m_displayTerminated) {

			g.setColor (m_terminatedThreadColor);

			g.fillRect (xPoint, LEGEND_Y - 7, 6, 6);

			g.setColor (m_foreground);

			g.drawString ("Terminated" , xPoint + 10, LEGEND_Y);

			xPoint += 85;
		}

	
		if (m_displayDeadlocked) {

			g.setColor (m_deadlockedThreadColor);

			g.fillRect (xPoint, LEGEND_Y - 7, 6, 6);

			g.setColor (m_foreground);

			g.drawString ("Deadlocked" , xPoint + 10, LEGEND_Y);

			xPoint += 75;
		}

		xPoint = m_rightX-60;

		g.setColor (m_eventRateColor);

		g.fillRect (xPoint, LEGEND_Y - 7, 6, 6);

		g.setColor (m_foreground);

		g.drawString ("Events" , xPoint + 10, LEGEND_Y);



       	}

	/**
	 * Draws both axes with four ticks at multiples of m_leftTick, left labels right-aligned by
	 * m_leftLabelIndent and right labels in the rate color; small graphs label only the top tick.
	 * Bottom ticks mark column boundaries, and on large graphs each carries the time label of the
	 * column to its left, shifted 15 pixels left.
	 */
	private void drawScales (Graphics g) {

		g.setColor (m_foreground);
		
		g.drawLine (m_leftX, m_scaleBottom, m_leftX, m_scaleBottom - m_leftHeight);

		g.setColor (m_foreground);

		for (int i=1; i<5; i++) {

			g.drawLine (m_leftX, m_scaleBottom - (m_leftTick*i) - 2, m_leftX - 5, 
				m_scaleBottom - (m_leftTick*i) - 2);
			
			if (m_size > 1 || i == 4) {
			
				g.drawString (m_leftLabels[i-1], m_leftX - 6 - m_leftLabelIndent,
					m_scaleBottom - (m_leftTick*i) + 3);
			}
			

		}


		g.setColor (m_foreground);

		// And now on the right.
		
		g.drawLine (m_rightX, m_scaleBottom, m_rightX, m_scaleBottom - m_leftHeight);

		g.setColor (m_eventRateColor);

		for (int i=1; i<5; i++) {

			// The right scale reuses m_leftTick because both scales share m_leftHeight.
			g.drawLine (m_rightX, m_scaleBottom - (m_leftTick*i) - 2, m_rightX + 5, 
				m_scaleBottom - (m_leftTick*i) - 2);

			if (m_size > 1 || i == 4) {

				g.drawString (m_rightLabels[i-1], m_rightX + 6,
					m_scaleBottom - (m_leftTick*i) + 3);
			}

		}

		// Draw bottom line.
		
		g.setColor (m_foreground);
		g.drawLine (m_leftX, m_scaleBottom, m_leftX + m_graphWidth, m_scaleBottom);

		for (int i=1; i<=m_graphTickNum; i++) {

			g.drawLine (m_leftX + i * m_graphTickWidth, m_scaleBottom, m_leftX + i * m_graphTickWidth, m_scaleBottom + 5);

			if (m_size != 3) {

				continue;
			}

			if (m_graphTickLabels[i-1] != null) {

				g.drawString (m_graphTickLabels[i-1], m_leftX + i * m_graphTickWidth - 15, m_scaleBottom + 15);
			}



		}
	}

	// Reset - basically clear the graph, its points and images - ready for re-sizing.
	//

	public void reset () {

		// Reset all the variables used by running graph to their initial values.

		m_displayTerminated = false;
		m_displayDeadlocked = false;

		Dimension	d = this.getSize();
		 
		m_width  = d.width;
		m_height = d.height;

		m_lastUpdateTime = 0;
		m_lastEventNumber = 0;


		// With m_updateNow false, paint shows a blank graph and the next updateNow re-anchors the
		// time scale.
		m_updateNow = false;

		// Zeroing the image height forces createNewImage to rebuild at an unchanged size, and
		// zeroing both maxima forces fresh scale labels.
		m_iHeight = 0;

		m_rightMax = 0;
		m_leftMax = 0;

		m_maxThreads = 1;
		m_maxRate = 1;

		createNewImage();

		// Clearing the column count empties the graph after createNewImage has laid out the
		// current size.
		m_endValue = 0;
		m_eventsAccum = 0;
		m_selectedEvent = 0;
		m_currentViolationEvent = 0;
		m_currentViolationCount = 0;

		// paint image.

		paint (this.getGraphics());

	}


	public void componentHidden (ComponentEvent e) {

	}
	
	public void componentMoved (ComponentEvent e) {

	}

	/**
	 * Rebuilds the layout only if the size changed, trimming existing columns to the new column
	 * count.
	 */
	public void componentResized (ComponentEvent e) {
	
		Dimension	d = this.getSize();
		 
		m_width = d.width;
		m_height = d.height;

		createNewImage ();

	} 

	public void componentShown (ComponentEvent e) {

	}


}
