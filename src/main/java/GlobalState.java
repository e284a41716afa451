/*
 * Keeps the application's persisted settings as one shared instance backed by a SavedState file
 * named .vtini in the user's home directory. Building the instance loads the file and repairs an
 * out-of-range font size or link color. When no Version entry exists it writes a full set of
 * defaults, and it then takes the version from the VERSION system property when one is given.
 * Typed getters and setters store every value as a string; nothing reaches the file until save()
 * is called.
 */
import java.io.File;

public final class GlobalState implements PropertyMgr 
{
    /**
     * Created during class initialization, so the file is read the first time the class is used.
     */
    private static GlobalState pmInstance = new GlobalState();
    /**
     * Field initializers run before the constructor body, so this object exists when loadState is
     * called.
     */
    SavedState m_savedState = new SavedState(System.getProperty("user.home") + File.separatorChar + ".vtini");

  
    private GlobalState() {
	m_savedState.loadState();

	// A loaded font size outside 8..36 (or unset, read as -1) is reset to 12.
	if (m_savedState.getIntProperty("FontSize", -1) < 8 
	    || m_savedState.getIntProperty("FontSize", -1) > 36) {
	    m_savedState.put("FontSize", Integer.toString(12));
	}
	// A missing entry reads as -1 and, like any negative stored value, is replaced by 128.
	if (m_savedState.getIntProperty("LinkColor", -1) < 0) {
	    m_savedState.put("LinkColor", Integer.toString(128));
	}

	// A missing Version is taken as a settings file never written before, so every default below
	// is written once.
	if (m_savedState.getProperty("Version") == null) {
	    // System.getProperty() retrieves the properties (name\value pairs)
	    // specified in the JVM classes and java command line arguments. 
	    // In this case we are retrieving the value of VERSION with a key
	    // 'VERSION'.
  
	    String versionStr = System.getProperty("VERSION");

	    if (versionStr == null) 
		versionStr = "";
	    m_savedState.put("Version", versionStr);
  
	    m_savedState.put("IsSynched", false);
	    m_savedState.put("DoesTSE", false);
	    m_savedState.put("DoesKey", false);
	    m_savedState.put("DoesOnce", false);
	    m_savedState.put("DoesLibc", true);
  
	    m_savedState.put("Speed", Integer.toString(10));
	    m_savedState.put("DiskSpace", Integer.toString(0));
	    m_savedState.put("CallDepth", Integer.toString(10));
	    m_savedState.put("UpdateInterval", Integer.toString(2));
	    m_savedState.put("DebugGUIFlag", Integer.toString(0));
	    m_savedState.put("ShowSystemEvents", false);

	    String runFile = "/usr/examples/VisualThreads/phil";
         
	    if (runFile == null) runFile = "";
	    m_savedState.put("RunFile", runFile);
   
	    String replayFile = "/usr/examples/VisualThreads/phil.trc";
    
	    if (replayFile == null) 
		replayFile = "";
	    m_savedState.put("ReplayFile", replayFile);
 
	    m_savedState.put("CPCoordX", Integer.toString(250)); // control panel X coordinate
	    m_savedState.put("CPCoordY", Integer.toString(250));
	    m_savedState.put("FontSize", Integer.toString(12));
 	}  
        // This is where the Program version state is maintained
  
	String versionProp = System.getProperty("VERSION");

	// A VERSION property overrides whatever version the file held; without it the stored value
	// stays.
	if (versionProp != null) {
	    String versionStr = versionProp;
	    if (versionStr == null) 
		versionStr = "";
	    m_savedState.put("Version", versionStr);
	} 
    }
    public static GlobalState getInstance() {
	return pmInstance;
    }
    // Property Manager Methods

    boolean getboolean(String name) {
	return m_savedState.getBooleanProperty(name, false);
    }

    void set(String name, boolean value) {
	m_savedState.put(name, value);
    }

    int getint(String name) {
	// Missing entries read as -1, so callers cannot tell them apart from a stored -1.
	return m_savedState.getIntProperty(name, -1);
    }
  
    void set(String name, int value) {
	m_savedState.put(name, Integer.toString(value));
    }

    public String getString(String name) {
	// May return null for an unset key; the constructor's Version check relies on this.
	return m_savedState.getProperty(name);
    }

    public void set(String name, String value) {
	// Null is stored as an empty string, so later reads of this key return a value.
	if (value == null)
	    value = "";
	m_savedState.put(name, value);
    }

    public void remove(String name) {
	m_savedState.remove(name);
    }

    // Method to Reset the defaults 

    public void setDefaults() {

	// Writes the same defaults as the first-run block in the constructor; LinkColor is left as it
	// is.
	String versionStr = System.getProperty("VERSION");

	if (versionStr == null) 
	    versionStr = "";

        m_savedState.put("Version", versionStr);

	m_savedState.put("IsSynched", false);
	m_savedState.put("DoesTSE", false);
	m_savedState.put("DoesKey", false);
	m_savedState.put("DoesOnce", false);
	m_savedState.put("DoesLibc", true);
  
	m_savedState.put("Speed", Integer.toString(10));
	m_savedState.put("DiskSpace", Integer.toString(0));
	m_savedState.put("CallDepth", Integer.toString(10));
	m_savedState.put("UpdateInterval", Integer.toString(2));
	m_savedState.put("DebugGUIFlag", Integer.toString(0));
	m_savedState.put("ShowSystemEvents", false);

	String runFile = "/usr/examples/VisualThreads/phil";
         
	if (runFile == null) 
	    runFile = "";
	m_savedState.put("RunFile", runFile);
 
	String replayFile = "/usr/examples/VisualThreads/phil.trc";

	if (replayFile == null) 
	    replayFile = "";
	m_savedState.put("ReplayFile", replayFile);

	m_savedState.put("CPCoordX", Integer.toString(250)); // control panel X coordinate
	m_savedState.put("CPCoordY", Integer.toString(250));
	m_savedState.put("FontSize", Integer.toString(12));
    }

    public void save()  {
	m_savedState.saveState();
    }
}
