/**
 * Attribute window for a CondData object; all its behavior comes from AttributeWindow.
 */
public class CVAttributeWindow extends AttributeWindow {

	public CVAttributeWindow(CondData obj)
	{
		super(obj);	
	}
}
