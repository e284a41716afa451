/**
 * Named string settings, implemented by GlobalState.
 */
public interface PropertyMgr
{
	/**
	 * @return the value, or null when the name is not set
	 */
	public String getString(String name);

	public void set(String name, String value);

	/**
	 * VTComboBox removes the entry after its last history item so that reading back stops there.
	 */
	public void remove(String name);
}
