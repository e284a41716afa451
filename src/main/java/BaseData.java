import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;

import java.awt.Color;

import jclass.util.JCString;

/**
 *
 * Stores general information about each object
 *
 * @see ObjectData
 */

public class BaseData extends ObjectData {


	/**
	 * The name to be used in in all visualization
	 *
 	 */
	 private JCString m_bestName;
	 /**
	  * Display name chosen by updateNames(); m_bestName caches it with color and must be cleared
	  * whenever this or the color changes.
	  */
	 private String m_name;

	/**
	 * Constants for determining what type of naming the user selected to be used
	 * in visualization 
	 *
	 */
	static public final int NAME_BY_NAME	 		= 0;
	static public final int NAME_BY_OBJECT_ID 	= 1;
	static public final int NAME_BY_VAR_NAME 	= 2;

	
	/**
	 * A reference to the attribute window that describes this object  
	 * (if one exists)
	 *
	 */
	AttributeWindow 	m_attributeWindow;
	private Color 		m_color;

	/**
	 * Creates a default BaseData
	 *
 	 */
	public BaseData()
	{
		super.m_seqNum = 0;
		super.m_type = 0;
		m_attributeWindow = null;  
		m_color = null;  
		m_name = null;  
		m_bestName = null;
	}

	/**
	 * Constructs a BaseData and loads its data from the database
	 *
	 * @param		seqNum the obect id to associate with this object
	 * @param		type the type of the object (i.e. mutex, cond, thread)
	 *
 	 */
	public BaseData(long seqNum, byte type)
	{
		// The id and type are written before the lookup, because ObjectGetData reads them to find
		// the record; on failure they are set again so the object stays identifiable.
		super.m_seqNum = seqNum;
		super.m_type = type;
		
		try {
			ProgramModel.getInstance().getEventDB().ObjectGetData(this);
		} catch (VTException e) {
			super.m_seqNum = seqNum;
			super.m_type = type;
		}
		
		// Runs even when the lookup failed, so m_name is never null afterward; it falls back to a
		// generated name.
		updateNames();
	}
	/**
	 * Formats a readable string of all the all of the member data in the 
	 * BaseData.
	 *
	 * @return  a formatted string representing the stored data
 	 */
	public String toString()
	{
		StringBuffer strB = new StringBuffer();
		strB.append("\nBaseData m_seqNum == " + super.m_seqNum + " m_type == " + super.m_type);
		
		strB.append("\nm_name == " + m_name + " m_bestName == " + m_bestName);
		strB.append("\nm_attributeWindow == " + m_attributeWindow);
		
		strB.append("\nm_objectName == " + super.m_objectName + " m_variableName " + m_variableName);
		strB.append("\nm_creationEventNum == " + super.m_creationEventNum + " m_variableAddress " + super.m_variableAddress);
		
		strB.append("otherwise known as: " + super.toString() + "\n");
		
		return strB.toString();
	}

	/**
	 * Sets the name of the BaseData (this name is displayed by visualization)
	 *
	 * @param	objectName the name of the object 
 	 */
	public void setName(String objectName) {
		Debug.out.println("Setname on " + m_name +" to " + objectName);
		super.m_objectName = objectName;
		updateNames();
	}

	public String name() {
		return m_name;
	}

	/**
	 * Builds the string that will be passed to the GUI to be displayed
	 *
	 * @return  the object color applied to the objects name
 	 */
	public JCString bestName() {
		// Built lazily and cached; setColor and a name change null it so the next call rebuilds
		// with current values.
		if (m_bestName == null) {
			m_bestName = new JCString("");
			m_bestName.add(color());
			m_bestName.add(name());
		}
		
		return m_bestName;
	}
	
	
	/**
	 * Formats the name with its color, escaping square brackets
	 *
	 * @return  a formatted string that can be interpreted by jclass to show the
 			  color
	 */
	public String stringName()
	{
		int red		= color().getRed();
		int green	= color().getGreen();
		int	blue	= color().getBlue();
		
		String name = m_name;
		// Only the first "[" and the first "]" after that escaping are escaped, so a name such as
		// "a[1][2]" keeps its later brackets unescaped.
		int index = name.indexOf("[");
		if (index != -1)
		{
			name = name.substring(0, index) + "\\" + name.substring(index, name.length());
			int secondIndex	= name.indexOf("]");
			if (secondIndex	!= -1)
				name = name.substring(0, secondIndex) + "\\" + name.substring(secondIndex, name.length());
		}
		// Example: red 255, green 0, blue 64 and name "m" give "[color=255-0-64]m".
		return "[color=" + red + "-" + green + "-" + blue + "]" + name;
	}

	/**
	 *  Returns unique identifier for this object.
	*/
    public long id() {
        return super.m_seqNum;
    }
	/**
	 * If the object is a thread, the routine passed to pthread_create is
	 * viewed as the object type.  Therefore a Thread also has a type
	 * if the object is a thread.  Note that many objects may have the same
	 * object_type, while the seqNum is unique.
 	 */
    public String objectType() {
           String lType = "";
           Attribute lA[];
           
	try {
		lA = getAttributes();
	} catch (NoSuchObjectException e) { lA = null; } 
	  catch (OutOfScopeException e) { lA = null; }

	   if (lA == null)
		  return lType;

            // Later attributes overwrite earlier ones, so among Type, Kind and Start Routine the
            // last one in the array wins.
            for (int i = 0; i < lA.length; i++) {
                if (lA[i].m_name.compareTo("Type") == 0)
                    lType = lA[i].m_string;

                if (lA[i].m_name.compareTo("Kind") == 0)
                    lType = lA[i].m_string;

                // A start routine, when present, is used as the type
                if (lA[i].m_name.compareTo("Start Routine") == 0)
                    lType = lA[i].m_string;
            }
	
	    return lType; 
    }
     
   /**
    * Gets the event number of the event that created this object.
    *
 	 */
    public long creationEventNum() {
          return super.m_creationEventNum;
    }
 

    /**
     * Get the variable name associated with this object, or a hex number
     * indicating the address of the variable if there is no name.
 	 */
    public String variableName() {
        if (super.m_variableName!=null && super.m_variableName.length() > 0) {
            return super.m_variableName;
	}


	// Hex address without padding, for example address 4096 gives "0x1000".
	return "0x" + Long.toString(super.m_variableAddress, 16); 
    }

   /**
    * Returns the starting routine of the object; same as objectType().
 	 */
	public String startRoutine() {
		return objectType();
	}
                        
    
    /**
     * Returns the eventNum of the last relation added to the object.
     * This is the program point of the last known update to the obj.
     *
     */
    public long lastUpdateEventNum() {
    	// Returns 0 when the database rejects the object; callers treat 0 as "no event" and do
    	// nothing.
    	long eventNum = 0;
    	try
    	{
    		eventNum = ProgramModel.getInstance().getEventDB().ObjectGetLastEvent(this);
    	}
    	catch (BadValueException e)
    	{}
    	return eventNum;
    }
	
	/**
	 * Returns the type of the object
	 *
	 * @return  the character that represents the type of this object
 	 */
	public int type() {
		return super.m_type; 
	}
	
	/**
	 * Returns which kind of name is used as the best name of this object
	 *  
	 * @return  one of the NAME_BY_ constants
 	 */
	public int getTypeOfBestName()
	{
		if (super.m_objectName != null && super.m_objectName.length() > 0)
			return NAME_BY_NAME;
		else if (super.m_variableName != null && super.m_variableName.length() > 0)
			return NAME_BY_VAR_NAME;
		else
			return NAME_BY_OBJECT_ID;
	}
	
	public Color color() {
		if (m_color != null)
			return m_color;
			
		// There was no color assigned to this, so find the default
		return ColorDatabase.getInstance().getDefObjectColor(super.m_type);
	}
	
	
	/**
	 * Returns whether this object has been assigned a special color
	 *
	 * @return  true if a color has been assigned to the object
 	 */
	public boolean isColored()
	{
		if (m_color == null)
			return false;
			
		return true;
	}

	/**
	 * Update to decide which name to use in all visualization
	 *
 	 */
	private void updateNames() {
		// Priority is object name, variable name, display name, then a name made from type and id,
		// for example "Mutex_42" for type 18 and id 42.
		String old_name = m_name;
		
		if (super.m_objectName != null && super.m_objectName.length() > 0)
			m_name = super.m_objectName;
		else if (super.m_variableName != null && super.m_variableName.length() > 0)
			m_name = super.m_variableName;		
		else if (super.m_displayName != null && super.m_displayName.length() > 0)
			m_name = super.m_displayName;
		else {  
			// If there is no useful name, come up with one
			switch (super.m_type)
			{
				case -8 :  m_name = "System"; break;
				case 18 :  m_name = "Mutex_"  + Long.toString(super.m_seqNum); break;
				case 19 :  m_name = "Cond_"   + Long.toString(super.m_seqNum); break;
				case 20 :  m_name = "Thread_" + Long.toString(super.m_seqNum); break;
				case 21 :  m_name = "Key_"	  + Long.toString(super.m_seqNum); break;
				case 22 :  m_name = "Lock_"   + Long.toString(super.m_seqNum); break;
				default :  m_name = "Unknown"; break;
			}
		}
		
		// Compared by reference, so a new but equal string also clears the cached best name.
		if (old_name != m_name)
			m_bestName = null;
	}

	/**
	 * Specifies a user selected color for the object
	 *
	 * @param	p_color a color for this object
 	 */
	public void setColor(Color p_color) {
		m_color=p_color;
		m_bestName = null;
		updateNames();
	} 
	
	/**
	 * @return an enumerated list of the fields and values specific to this type.  (Not statistics)
 	 */
	public Attribute[] getAttributes() throws NoSuchObjectException, OutOfScopeException {
		// BadValueException is turned into NoSuchObjectException so callers face only the two
		// declared exceptions.
		try {
			return ProgramModel.getInstance().getEventDB().ObjectGetAttributes(this);
		} catch (BadValueException e) { throw new NoSuchObjectException(); }
	}

	/**
	 * @return a statistic from the database.
 	 */
	public Attribute[] getStatistics() throws NoSuchObjectException, OutOfScopeException {
		return ProgramModel.getInstance().getEventDB().ObjectGetStats(this);
	}

	/**
	 * returns the relationship in which this object was involved.
 	 */	
	public Relationship[] getRelations() throws NoSuchObjectException {
		return ProgramModel.getInstance().getEventDB().ObjectGetRelations(this, 255);
	}

	/**
	 * Displays the source line url that created this object
 	 */
	public void displayCreationSource() {
		EventAttributes.displayEventSource(super.m_creationEventNum);
	}
	
	/**
	 * Displays the callstack of the event that created this object, taken
	 * from the database 
 	 */
	public void displayCreationCallStack() {
		
		// Event number 0 means there is no creation event, so no window is opened.
		if (super.m_creationEventNum == 0)
			return;
		
		try {
			EventData lE = ProgramModel.getInstance().getEventDB().EventGetData(super.m_creationEventNum);
			EventAttributesFactory.getInstance().getEventAttributes(lE).setVisible(true);
			
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
												new Message(Message.WARNING,
															"Unable to display the callstack.", false),
															e, -1L);
		}
	}

	/**
	 * Displays the callstack of the last event that updated this object, 
	 * taken from the database 
 	 */
	public void displayLastEventCallStack() {
		
		long event = lastUpdateEventNum();
		
		if (event == 0)
			return;
		
		try {
			EventData lE = ProgramModel.getInstance().getEventDB().EventGetData(event);
			EventAttributesFactory.getInstance().getEventAttributes(lE).setVisible(true);
			
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
												new Message(Message.WARNING,
															"Unable to display the callstack.", false),
															e, -1L);
		}
	}

	/**
	 * Displays the source line url of the last event that updated this object
 	 */
	public void displayLastEventSource() {
		long event = lastUpdateEventNum();
		
		if (event == 0)
			return;
		
		EventAttributes.displayEventSource(event);
	}
		
	/**
	 * Displays the callstack of the event passed into this routine
	 *
	 * @param	event
 	 */
	public void displayRelationCallStack(long event) {
		
		if (event == 0)
			return;
		
		try {
			EventData lE = ProgramModel.getInstance().getEventDB().EventGetData(event);
			EventAttributesFactory.getInstance().getEventAttributes(lE).setVisible(true);
			
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
												new Message(Message.WARNING,
															"Unable to display the callstack.", false),
															e, -1L);
		}
	}
	
	/**
	 * Displays the source of the event passed into this routine
	 *
 	 */
	public void displayRelationSource(long event) {
		if (event == 0)
			return;
		
		EventAttributes.displayEventSource(event);
	}
	
    /**
	 * Returns the attribute window used by the user to view this object
	 *
	 * @return	The Attribute Window, if one exists
 	 */
    AttributeWindow getAttributeWindow() {
		// The stored window is reused only while it still shows this object; otherwise an unpinned
		// window of the same type is taken over.
		if (m_attributeWindow != null && m_attributeWindow.getObject() == this)
			return m_attributeWindow;
		
		AttributeWindow window = ViewHandler.getInstance().getUnpinnedWindow(super.m_type);
		if (window != null)
		{
			window.newObject(this);
			setAttributeWindow(window);
		}
		
		return window;
	}
	
	/**
	 * Sets the attribute window for this object
	 *
 	 */
	public void setAttributeWindow(AttributeWindow window)
	{
		m_attributeWindow = window;
	}

	/**
	 * remove attribute window
 	 */
	void removeWindow()
	{
		m_attributeWindow = null;
	}

	/**
	 * Creates an attribute window fot this obect (to be viewed by the user)
	 *
	 * @return	the newly created AttributeWindow
 	 */
	AttributeWindow createAttributeWindow() {
		
		// Each case casts this to the matching subclass, so the type code must agree with the real
		// class or a ClassCastException follows; unknown types get no window.
		switch (super.m_type)
		{
			case 18		:
				m_attributeWindow = new MutexAttributeWindow((MutexData)this);			
				return m_attributeWindow;
			case 19		:
				m_attributeWindow = new CVAttributeWindow((CondData)this);			
				return m_attributeWindow;
			case 20	:
				m_attributeWindow = new ThreadAttributeWindow((ThreadData)this);			
				return m_attributeWindow;
			case 21	:
				m_attributeWindow = new KeyAttributeWindow((KeyData)this);			
				return m_attributeWindow;
			case 22	:
				m_attributeWindow = new RWLockAttributeWindow((RWLockData)this);			
				return m_attributeWindow;
		}
		
		m_attributeWindow = null;
		return null;
	}


}
