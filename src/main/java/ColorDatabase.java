/*
 * Holds the GUI's shared colors and fonts in one eagerly created instance reached through
 * getInstance, plus a seven-entry named palette indexed from 0. The link color and font size come
 * from the saved-state properties when the instance is built, and the rest are fixed defaults.
 * Only foreground and background can be changed afterwards, through setDefaultColors.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

//  class ColorDatabase
//
//  This is the singular Database class for handling defaults
//  and initialization of the colors needed by the GUI.
//
//
public final class ColorDatabase
{
    /**
     * Built during class initialization, so GlobalState's saved state must be readable the first
     * time this class is used.
     */
    private static ColorDatabase pmInstance = new ColorDatabase();
    private Color m_defObject;
    /**
     * Built from the link color's RGB components; e.g. red 200, green 0, blue 0 gives
     * "[color=200-0-0]".
     */
    private String m_defObjectString;
    private Color m_background;
    private Color m_foreground;
    private Color m_textForeground;
    private Color m_textBackground;
    private Color m_tableBackground;
    private Color m_tableHighLight;
    private Color m_tableForeground;
    private Color m_tableLabel;
    private Font m_defFont;
    private Font m_defFontBold;
    private Color[] m_colors;
    private String[] m_colorNames;
    private int m_numColors;

    public ColorDatabase()
    {	
    	// Color(int) takes red, green and blue from bits 16-23, 8-15 and 0-7 and ignores the top
    	// byte.
    	m_defObject = new Color(GlobalState.getInstance().m_savedState.getIntProperty("LinkColor",0xffffffff));
    	m_defObjectString = new String("[color=" + m_defObject.getRed() + "-" + m_defObject.getGreen() + "-" + m_defObject.getBlue() + "]");
	    // Background and foreground start as the platform's control colors and can later be
	    // replaced by setDefaultColors.
	    m_background = SystemColor.control;
	    m_foreground = SystemColor.controlText;
	    m_textBackground = Color.white;
	    m_textForeground = Color.black;
        // The plain and bold fonts read the same FontSize property, so they are always the same
        // size.
        m_defFontBold = new Font("TimesRoman", Font.BOLD, GlobalState.getInstance().m_savedState.getIntProperty("FontSize",0xffffffff));
        m_defFont = new Font("TimesRoman", Font.PLAIN, GlobalState.getInstance().m_savedState.getIntProperty("FontSize",0xffffffff));
	    m_tableBackground = Color.white;
	    m_tableHighLight = Color.lightGray;
	    m_tableForeground = Color.black;
	    m_tableLabel = Color.gray;
        m_colors = new Color[7];
        m_colorNames = new String[7];

        // Define the available colors.
        m_colors[0] = Color.red.darker();
        m_colorNames[0] = new String("red");
        m_colors[1] = Color.green.darker();
        m_colorNames[1] = new String("green");
        m_colors[2] = Color.blue;
        m_colorNames[2] = new String("blue");
        m_colors[3] = Color.cyan.darker();
        m_colorNames[3] = new String("cyan");
        m_colors[4] = Color.magenta.darker();
        m_colorNames[4] = new String("magenta");
        m_colors[5] = Color.orange.darker();
        m_colorNames[5] = new String("orange");
        m_colors[6] = Color.black;
        m_colorNames[6] = new String("black");
        // Always 7. Valid indexes for getColor and getColorName run 0 to 6, and any other index
        // throws ArrayIndexOutOfBoundsException.
        m_numColors = m_colors.length;
    }

    public static ColorDatabase getInstance()
    {
        return pmInstance;
    }

    /**
     * The option argument is ignored; every caller gets the same color.
     */
    public Color getDefObjectColor(int option)
    {
        return m_defObject;
    }

    public String getDefObjectColorString(int option)
    {
        return m_defObjectString;
    }

    public Color getBackground()
    {
        return m_background;
    }

    public Color getForeground()
    {
        return m_foreground;
    }

    public Color getTextForeground()
    {
        return m_textForeground;
    }

    public Color getTextBackground()
    {
        return m_textBackground;
    }

    public Color getTableBackground()
    {
        return m_tableBackground;
    }

    public Color getTableHighLight()
    {
        return m_tableHighLight;
    }

    public Color getTableLabel()
    {
        return m_tableLabel;
    }

    public Color getTableForeground()
    {
        return m_tableForeground;
    }

    public Font getDefFont()
    {
        return m_defFont;
    }

    public Font getDefFontBold()
    {
        return m_defFontBold;
    }

    public void save()
    {
        return;
    }

    public void restore()
    {
        return;
    }

    public int getNumColors()
    {
        return m_numColors;
    }

    public Color getColor(int index)
    {
        return m_colors[index];
    }
    
    public String getColorName(int index)
    {
        return m_colorNames[index];
    }

    public void setDefaultColors (Color foreground, Color background)
    {
        // Only these two change; text and table colors keep their defaults.
        m_foreground = foreground;
        m_background = background;

        Debug.out.println( "FG: " + foreground + "  BG: " + background );

    }
}
