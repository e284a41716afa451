/**
 * AttributeWindow for a KeyData; only forwards it to the superclass constructor.
 */
public class KeyAttributeWindow extends AttributeWindow
{
    public KeyAttributeWindow(KeyData kd) 
    {
    	super(kd);
    }
}
