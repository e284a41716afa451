/*
 * Shared static helpers: an image cache keyed by the index constants below, microsecond time
 * formatting, lazily built font variants, a frame lookup and attribute formatting. Images load on
 * first request through getImage(int, Component), which blocks on a MediaTracker. When loading
 * fails it falls back to one shared built-in 16 by 16 image, and the initImageButton overloads
 * feed buttons from this cache. Every font variant is derived from m_defaultFont, whose size is
 * read from GlobalState's FontSize setting when the class is initialized, so GlobalState must be
 * usable before Util is first touched. Both time formatters split microseconds into hours,
 * minutes, seconds and fraction the same way.
 */
import com.dec.vt.lib.Attribute;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.beans.PropertyVetoException;
import java.net.URL;
import java.text.DecimalFormat;

import symantec.itools.awt.ImageButton;

class Util {
  
// image indices into m_imageNames, starting with 1
    public static final int ENABLE_ON              = 1;
    public static final int ENABLE_OFF             = 2;
    public static final int ENABLE_FLAGGED         = 3;
    public static final int ENABLE_SUPPRESSED      = 4;

    public static final int SEV_ERROR_SMALL        = 5;
    public static final int SEV_ERROR_BIG          = 6;
    public static final int SEV_WARNING_SMALL      = 7;
    public static final int SEV_WARNING_BIG        = 8;
    public static final int SEV_INFO_SMALL         = 9;
    public static final int SEV_INFO_BIG           = 10;

    public static final int ACTION_ALARM           = 11;
    public static final int ACTION_LOGON           = 12;
    public static final int ACTION_LOGOFF          = 13;
    public static final int ACTION_REPORT          = 14;
    public static final int ACTION_NONE            = 15;

    public static final int PINNED                 = 16;
    public static final int UNPINNED               = 17;

    public static final int NAV_UP                 = 18;
    public static final int NAV_DOWN               = 19;
    public static final int NAV_ERRORS             = 20;
    public static final int ATOM                   = 21;
    public static final int PLAY                   = 22;
    public static final int PAUSE                  = 23;
    public static final int TEMPLATE               = 24;
    public static final int DVT16                  = 25;
    public static final int DVT36                  = 26;
    public static final int ACTION_SUPPRESSED      = 27;
    public static final int TEMPLATE_FLAGGED_BIG   = 28;
    public static final int QUESTION               = 29;
    public static final int MINI_PLAY              = 30;
    public static final int MINI_PAUSE             = 31;

    /**
     * Size of the image cache, one more than the largest index constant (31) because slot 0 of
     * m_imageNames holds an empty name; a new image needs its name appended to m_imageNames, a
     * constant equal to that position, and this value raised so every index stays below it.
     */
    private static final int IMAGE_MAX = 32;
  
    /**
     * Cache with one slot per index, created on the first getImage call; a slot holding
     * m_defaultImage marks a file that failed to load, and that file is not retried.
     */
    static Image[] m_images;
    /**
     * Component that getImage(int) hands to the MediaTracker; the first VTImageButton passed to
     * the index-based initImageButton sets it, and while it is null the control panel is used
     * instead.
     */
    static Component m_mediaTrackerComponent;
    /**
     * Fallback image, built once and shared by every slot whose file could not be loaded.
     */
    private static Image m_defaultImage;
    /**
     * File names resolved on the class path, positioned to match the index constants; entry 0 is
     * empty since no constant uses it.
     */
    public static String[] m_imageNames = {""                    , 
                                           "enableOn.gif"        ,
                                           "enableOff.gif"       ,
                                           "flaggedTemplate.gif" ,
                                           "enableSuppressed.gif",
                                           "severityError.gif"   ,
                                           "severityErrorBig.gif",
                                           "severityWarning.gif" ,
                                           "severityWarningBig.gif",
                                           "severityInfo.gif" ,
                                           "severityInfoBig.gif" ,
                                           "actionAlarm.gif"     ,
                                           "actionStartLog.gif"  ,
                                           "actionStopLog.gif"   ,
                                           "actionReport.gif"    ,
                                           "actionNone.gif"      ,
                                           "pinned.gif"          ,
                                           "unpinned.gif"        ,
                                           "Up.gif"              ,
                                           "Down.gif"            ,
                                           "NavErrors.gif"       ,
                                           "atom.gif"            ,
                                           "play3.gif"           ,
                                           "stop3.gif"           ,
                                           "template.gif"        , 
                                           "dvticon16.gif"       ,
                                           "dvticon36.gif"       ,
                                           "actionSuppressed.gif",
                                           "flaggedTemplateBig.gif",
                                           "iconquestion.gif",
                                           "miniPlay.gif",
                                           "miniPause.gif"
                                          };
    /**
     * Base for all font variants below; with a FontSize of 12 the small font is 10 points, the
     * large bold 14, and the bold and text fonts 12.
     */
    private static Font m_defaultFont = new Font ("Dialog",Font.PLAIN,
      GlobalState.getInstance().getint("FontSize"));
    /**
     * This and the next three fonts are built on first request from m_defaultFont and reused
     * afterwards.
     */
    private static Font m_textFont  = null;
    private static Font m_smallFont = null;
    private static Font m_boldFont = null;
    private static Font m_largeBoldFont = null;

  // replaces the first occurrence of %s in format with a string representation
  // of str.
  
    public static String replacePerCentS (String format, String str) {
        // Only the first %s is replaced, so format "a %s b %s" with str "x" gives "a x b %s"; a
        // null str is inserted as the text null by string concatenation.
        int index = format.indexOf ("%s" );
        if (index == -1) {
            return format;
        }
        return format.substring (0, index) + str +
            format.substring (index + 2, format.length());
    }
    
  // formats a time given in microseconds. The different formattings are chosen by
  // useFormat.
  
    public static String formatTime (long time, int useFormat) {
  
        // useFormat picks the layout: 1 gives [HH:][MM:]SS.ffffff with six fraction digits, 4 the
        // same prefix with two, 2 only HH:MM, and 3 only the seconds within the current minute
        // plus a fraction. Once a field is written, every following field is zero-padded to two
        // digits.
        String outputString = "";
        long totalSecs = time / 1000000l;          /*converting to seconds */
        long fraction = time - (totalSecs * 1000000l);
        // totalMinutes is narrowed to int, so the split assumes totalSecs / 60 fits in an int.
        int totalMinutes = (int) (totalSecs / 60l);   /* converting to minutes */
        int totalHours = totalMinutes / 60;       /* converting to hours  */
        // Seconds and minutes are remainders within the next larger unit: for 3725.5 s (3725500000
        // µs) totalSecs is 3725, fraction 500000, totalMinutes 62, totalHours 1, minutes 2 and
        // seconds 5.
        long seconds = totalSecs - (60 * totalMinutes);
        int minutes = totalMinutes - (60 * totalHours);
        boolean usePrevField = false;
    
        // Format 3 skips the hour and minute fields, leaving usePrevField false so the seconds are
        // not padded: 61.5 s prints as 1.500000.
        if (useFormat != 3) {
            // Format 2 always writes the hours, so 3725 s gives 01:02 and 125 s gives 00:02.
            if (totalHours > 0 || useFormat == 2) {
                if (totalHours < 10) {
                    outputString = outputString.concat("0");
                }
                outputString = outputString.concat(Integer.toString(totalHours) + ":");
                usePrevField = true;
            }
    
            // usePrevField records that a larger field was written, so a zero minute still shows
            // between nonzero hours and seconds: 3605 s in format 1 gives 01:00:05.000000.
            if (minutes > 0 || usePrevField == true) {
                usePrevField = true;
                if (minutes < 10) {
                    outputString = outputString.concat("0");
                }
                // Only formats 1 and 4 put a colon after the minutes; format 2 ends with them.
                if (useFormat == 1 || useFormat == 4) {
                    outputString = outputString.concat(Integer.toString(minutes) + ":");
                } else {
                    outputString = outputString.concat(Integer.toString(minutes));
                }
            }
        }
        if (useFormat == 2) {
            return outputString;
        }
    
        if (seconds < 10 && usePrevField == true) {
            outputString = outputString.concat("0");
        }
        outputString = outputString.concat(Long.toString(seconds)).concat(".");
        String temp = new String(""); 
        if (useFormat == 4) {
             // Format 4 keeps the first two digits of the fraction padded to six, so 45678
             // microseconds shows as ".04".
             temp = Long.toString(1000000l + fraction).substring(1); 
             if (temp.length() > 2) {
                 outputString = outputString.concat(temp.substring(0, 2));
             } else {
                 outputString = outputString.concat(temp);
             }
        } else {
            // A zero fraction becomes six zeros in format 1 but two in format 3, so exactly 5 s
            // reads 5.000000 or 5.00.
            if (fraction == 0l) {
            	if (useFormat == 1) {
            	    outputString = outputString.concat("000000");
	            } else {
            	    outputString = outputString.concat("00");
                }
            } else {
                long i = fraction;
                // One leading zero is added per missing digit until the fraction would reach six
                // digits: 4500 and 45000 both fall below 100000, giving 004500.
                while ((i / 100000l) < 1) {
                    outputString = outputString.concat("0");
                    i *= 10;
                }
                outputString = outputString.concat(Long.toString(fraction));
            }
        } 
        return outputString;
    }

    /**
     * Like formatTime but hours and minutes show only when nonzero; format 0 stops at seconds,
     * format 1 shows hundredths of a second (fraction/10000) padded to two digits, and any other
     * format shows milliseconds (fraction/1000) padded to three.
     */
    public static String shortFormatTime (long time, int format) {
        String outputString = "";
        String rval = null;
        long totalSecs = time / 1000000l;          /*converting to seconds */
        long fraction = time - (totalSecs * 1000000l);
        int totalMinutes = (int) (totalSecs / 60l);   /* converting to minutes */
        int totalHours = totalMinutes / 60;       /* converting to hours  */
        long seconds = totalSecs - (60 * totalMinutes);
        int minutes = totalMinutes - (60 * totalHours);
        // The fraction is scaled to the shown precision, hundredths for format 1 and milliseconds
        // otherwise; format 0 computes it but never prints it.
        long eventFraction;
        if (format == 1)
        {
            // Hundredths of a second, 0..99, padded to two digits, so 50000 microseconds shows ".05".
            eventFraction = fraction / 10000l;
        } else {
            eventFraction = fraction / 1000l;
        }
        boolean usePrevField = false;
    
        // Unlike formatTime, hours appear only when nonzero and minutes only when nonzero or after
        // hours, so in format 0, 65 s shows 01:05 and 5 s just 5.
        if (totalHours > 0) {
            usePrevField = true;
            if (totalHours < 10) {
                outputString = outputString.concat("0");
            }
            outputString = outputString.concat(Integer.toString(totalHours) + ":");
        }
        if (minutes > 0 || usePrevField == true) {
            usePrevField = true;
            if (minutes < 10) {
                outputString = outputString.concat("0");
            }
            outputString = outputString.concat(Integer.toString(minutes) + ":");
        }

        if (seconds < 10 && usePrevField == true) {
            outputString = outputString.concat("0");
        }
        outputString = outputString.concat(Long.toString(seconds));
        // Format 0 ends at whole seconds, so 3725.05 s gives 01:02:05.
        if (format == 0)  {
            return outputString;
        }
        outputString = outputString.concat(".");
    
        if (format == 1) {   
            if (eventFraction < 10) {
                outputString = outputString.concat("0");
            }
            outputString = outputString.concat(Long.toString(eventFraction));
        } else 	{
	        // A zero millisecond count is written as two zeros, so exactly 5 s gives 5.00; 3725.05
	        // s in format 2 gives 01:02:05.050.
	        if (eventFraction == 0l) {
	            outputString = outputString.concat("00");
	        } else {
	            // Pads to three digits, so 5 ms shows ".005" and 50 ms ".050".
	            if (eventFraction < 100) {
	                outputString = outputString.concat("0");
	            }
	            if (eventFraction < 10) {
	                outputString = outputString.concat("0");
	            }
	            outputString = outputString.concat(Long.toString(eventFraction));
	        }
        }
        return outputString;
    }

    /**
     * Resolves fileName on the system class path and passes the URL to the button; a missing
     * resource is logged and the button left untouched, and a vetoed image change is logged with
     * its stack trace.
     */
    public static void initImageButton (ImageButton button, String fileName, String disabledFileName) {
        URL url = ClassLoader.getSystemResource (fileName); 
        if (url == null) {
            Debug.out.println ("couldn't find " + fileName);
            return;
        }
        try {
            button.setImageURL (url); 
        } catch (PropertyVetoException pve) {
            Debug.out.println ("couldn't set " + url + " in " + button);
            pve.printStackTrace();
        }
    }

    /**
     * Same lookup and error handling as the ImageButton overload, for a VTImageButton.
     */
    public static void initImageButton (VTImageButton button, String fileName, String disabledFileName) {
        URL url = ClassLoader.getSystemResource (fileName); 
        if (url == null) {
            Debug.out.println ("couldn't find " + fileName);
            return;
        }
        try {
            button.setImageURL (url); 
        } catch (PropertyVetoException pve) {
            Debug.out.println ("couldn't set " + url + " in " + button);
            pve.printStackTrace();
        }
    }

    /**
     * Takes the image from the shared cache by index constant instead of by file name; the first
     * button passed here becomes the component that every later getImage(int) call tracks loading
     * with.
     */
    public static void initImageButton (VTImageButton button, int imageNum, String disabledFileName) {
        if (m_mediaTrackerComponent == null) {
            m_mediaTrackerComponent = button;
        }
        button.setImage (getImage (imageNum));
    }

    /**
     * Passes the component registered by the index-based initImageButton, or null before one is
     * registered, in which case getImage(int, Component) substitutes the control panel.
     */
    static synchronized Image getImage (int imageNum) {
        return getImage (imageNum, m_mediaTrackerComponent);
    }

    /**
     * Builds the fallback icon from the table as 16 rows of 16 packed ARGB values starting at
     * offset 0, using MemoryImageSource's default RGB color model; each call creates a new Image,
     * and getImage keeps one in m_defaultImage.
     */
    public static Image loadDefaultImage () {
        int[]	mapData = { -7039794, -11382107, -16777101, -16777101,
                                    -12451684, -12451684, -12451684, -12451684,
                                    -12451684, -12451684, -16777101, -16777101,
                                    -16777101, -16240277, -15166390, -16240277,
                                    -11382107, -5394986, -15724412, -10878803,
                                    -3800857, -4390690, -3800866, -4390690,
                                    -4390690, -3800857, -10288979, -16777101,
                                    -16777101, -14039486, -15707549, -16773005,
                                    -16777101, -6513458, -5407786, -3800866,
                                    -15204212, -16777101, -16777101, -16777101,
                                    -16777101, -14614388, -5422403, -10853500,
                                    -14039486, -15170478, -16777101, -12451684,
                                    -16777101, -3270425, -20993, -3276569,
                                    -16777101, -16777101, -16777101, -16777101,
                                    -16777101, -16240277, -14568126, -11350438,
                                    -8690796, -9240395, -3276569, -3276569,
                                    -5963562, -65281, -16897, -16777101,
                                    -16777101, -16777101, -16777101, -16777101,
                                    -16777101, -16240277, -14568118, -15178909,
                                    -10288979, -9240395, -12451684, -16777101,
                                    -589569, -65281, -2701585, -4342306,
                                    -16777101, -16777101, -16777101, -16777101,
                                    -16777101, -16240277, -14572214, -16777101,
                                    -16777101, -16777101, -16777101, -16777101,
                                    -15204245, -16777101, -16777101, -5394986,
                                    -10263635, -16777101, -16777101, -5439455,
                                    -3276784, -1638400, -4384752, -16777101,
                                    -16777101, -16777101, -16777101, -16777101,
                                    -9240519, -16777101, -16777101, -14605940,
                                    -1, -4352851, -1114112, -1114112, -2228216,
                                    -1638400, -1114112, -1114112, -1114112,
                                    -3801072, -16777101, -16777101, -5439455,
                                    -13041574, -16777101, -16777101,
                                    -15724412, -551780, -555900, -16777101,
                                    -9737406, -12413886, -12413886, -13553309,
                                    -4906719, -1114112, -1114112, -9764798,
                                    -10878902, -1114112, -9764798, -16777101,
                                    -16777101, -551780, -553844, -16250765,
                                    -1579256, -256, -2695664, -256, -2695664,
                                    -13026982, -11927470, -3276784, -16777101,
                                    -14090141, -5439455, -13041574, -10263635,
                                    -2057, -560269, -15198101, -256,
                                    -3748328, -3224040, -12434854, -12434854,
                                    -15198101, -16777101, -15204245, -16777101,
                                    -16777101, -9240519, -4367749, -2171153,
                                    -4378294, -1114112, -14079645, -256,
                                    -3748328, -5388767, -5391071, -14605973,
                                    -16250765, -16777101, -16777101, -16777101,
                                    -16777101, -16252813, -4896157, -2712395,
                                    -3801072, -1114112, -15198101, -256,
                                    -15198101, -16773005, -1575160, -256,
                                    -14079645, -16777101, -16777101, -16777101,
                                    -16777101, -16777101, -13037461, -1585450,
                                    -549723, -9764798, -16777101, -256,
                                    -15198101, -16777101, -16773005, -3739888,
                                    -1048832, -14593446, -16777101, -16777101,
                                    -16777101, -16777101, -16777101, -16777101,
                                    -6513458, -2171153, -8684611, -15724412,
                                    -16777101, -16777101, -16777101, -14079645,
                                    -2167032, -1048832, -11337943, -16777101,
                                    -16777101, -16777101, -16777101, -16777101,
                                    -16777101, -14605940, -6513458, -3223833,
                                    -16777101, -16777101, -16777101,
                                    -16777101, -14079645, -5395167, -256
                                  };

        return (Toolkit.getDefaultToolkit().createImage (new MemoryImageSource (16, 16, mapData, 0, 16)));
    }

    /**
     * Returns the cached image for an index constant, loading it on first use; loading blocks
     * until the MediaTracker reports the image complete or failed, and because the method is
     * synchronized on the class, other image requests wait meanwhile. A negative index, or one of
     * 32 or more, throws ArrayIndexOutOfBoundsException.
     */
    static synchronized Image getImage (int imageNum, Component c) {
        if (m_images == null) {
            m_images = new Image[IMAGE_MAX];
        }
        if (m_images[imageNum] != null) {
            return m_images[imageNum];
        }
        // Resolution goes through the system class loader, so the image files must be on the
        // application class path.
        URL url = ClassLoader.getSystemResource (m_imageNames[imageNum]); 
        if (url != null) {
            m_images[imageNum] = Toolkit.getDefaultToolkit().getImage (url);
            if (m_images[imageNum] != null) {
                if (c == null) {
                    // MediaTracker needs a component; the control panel stands in when none was
                    // given or registered.
                    c = ControlPanel.getInstance();
                }
                MediaTracker tracker = new MediaTracker (c);
                tracker.addImage (m_images[imageNum], 0);
                try {
                    // An interrupt ends the wait early and is swallowed; the error check below
                    // then sees only the errors reported so far.
                    tracker.waitForID (0);
                } catch (InterruptedException e) {
                }
                // A failed load clears the slot so the fallback below fills it.
                if (tracker.isErrorAny()) {
                    m_images[imageNum] = null;
                }
            } 
        }
        
        // Reached when the resource is missing or failed to load; the shared fallback is stored in
        // the slot, so later calls return it without retrying or logging again.
        if (m_images[imageNum] == null) {
            Debug.out.println ("Unable to load image " + 
                m_imageNames[imageNum]);
            if (m_defaultImage == null) {
                m_defaultImage = loadDefaultImage ();
            }
            m_images[imageNum] = m_defaultImage;
        }
        return m_images[imageNum];
    }

    /**
     * Keeps the default name and size and switches the style to bold.
     */
    public static Font getBoldFont () {
        if (m_boldFont == null) {
            m_boldFont = new Font (m_defaultFont.getName(), Font.BOLD, 
                       m_defaultFont.getSize());
        }
        return m_boldFont;
    }

    /**
     * Two points below the default size, keeping its name and style.
     */
    public static Font getSmallFont () {
        if (m_smallFont == null) {
            m_smallFont = new Font (m_defaultFont.getName(), m_defaultFont.getStyle(), 
                       m_defaultFont.getSize()-2);
        }
        return m_smallFont;
    }
    /**
     * Bold, two points above the default size.
     */
    public static Font getLargeBoldFont () {
        if (m_largeBoldFont == null) {
            m_largeBoldFont = new Font (m_defaultFont.getName(), Font.BOLD, 
                       m_defaultFont.getSize()+2);
        }
        return m_largeBoldFont;
    }

    /**
     * Switches the family to Monospaced, keeping the default size with a plain style.
     */
    public static Font getTextFont () {
        if (m_textFont == null) {
            m_textFont = new Font("Monospaced",Font.PLAIN,m_defaultFont.getSize());
        }
        return m_textFont;
    }

    public static Font getDefaultFont () {
        return m_defaultFont;
    }


    /**
     * Walks up the containment chain, returning c itself when it is a Frame; returns null when no
     * ancestor is a Frame, as for a component not yet added to a window or a null argument.
     */
    public static Frame getParentFrame (Component c) {
        while (c != null) {
          if (c instanceof Frame) {
            return (Frame)c;
          }
          c = c.getParent();
        }
        return null;
    }

    /**
     * Chooses the text by m_type: codes 4 and 5 print m_long as an integer, codes -5 and -6 divide
     * it by 100 and 100000 and print two or three decimals, and any other code returns m_string
     * unchanged.
     */
    public static String formatAttribute (Attribute attribute) {
      StringBuffer buffer = new StringBuffer();
      switch (attribute.m_type) {
        case 4:
        case 5:
          return Long.toString(attribute.m_long);
        case -5:
          // The pattern #0.00# keeps at least one integer digit and two to three decimals, so
          // m_long 12345 gives 123.45 and 5 gives 0.05.
          return (new DecimalFormat("#0.00#")).format((attribute.m_long)/100.0);
        case -6:
          // With this divisor 12345 gives 0.123, the fourth and fifth decimals being rounded away.
          return (new DecimalFormat("#0.00#")).format((attribute.m_long)/100000.0);
        default:
          return attribute.m_string;
      }
    }
}
