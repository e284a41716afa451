/**
 * Attribute window for a RWLockData, passed straight to AttributeWindow.
 */
public class RWLockAttributeWindow extends AttributeWindow {

    public RWLockAttributeWindow(RWLockData lock) {
	super(lock);
    }

}
