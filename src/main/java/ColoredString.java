/*
 * Holds a string, a color and an image for one piece of display content, any of which may be null.
 * Each shorter constructor passes null for the parts it omits to the three-argument one.
 */
import java.awt.Color;
import java.awt.Image;

//  class ColoredString
//
//  Container class for a string with an associated color.
//
//
final class ColoredString {
    String str;
    Color color;
    Image image;

    ColoredString(String str) {
        this( null, str, null );
    }
    ColoredString(Image image) {
        this( image, null, null );
    }
    ColoredString(String str, Color color) {
        this( null, str, color );
    }
    ColoredString(Image image, String str, Color color) {
        this.image = image;
        this.str = str;
        this.color = color;
    }
    /**
     * Describes all three fields for debugging output.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "ColoredString: str == " + str + " color == " + color + " image == " + image );
        return sb.toString();
    }
}
