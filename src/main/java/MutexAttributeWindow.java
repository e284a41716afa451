/**
 * Attribute window for a mutex, built wholly by AttributeWindow's constructor.
 */
public class MutexAttributeWindow extends AttributeWindow
{
    public MutexAttributeWindow(MutexData mutex)
    {
	super(mutex);
    }
}
