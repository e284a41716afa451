/*
 * A Properties table kept in one file, with typed helpers for booleans, ints and rectangles.
 * saveState writes the table with store, and on the first save made through this object it first
 * renames an existing file with an ".old" suffix, deleting any earlier ".old". Later saves just
 * overwrite the file. loadState merges the file's entries in only if the file exists. Read and
 * write errors go to MessageHandler and are not thrown.
 */
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

public class SavedState extends Properties
{
	String m_filespec;
	/**
	 * Becomes true after the first saveState call, so the first save's backup is not replaced by a
	 * file this object itself wrote.
	 */
	boolean m_beenSavedYet;

	public SavedState(String filespec)
	{
		m_filespec = filespec;
		m_beenSavedYet = false;
	}

	public void saveState()
	{
		Debug.out.println(new StringBuffer("Saving ... ").append(m_filespec).toString());
		File file = new File(m_filespec);
		if(file.exists() == true && m_beenSavedYet == false)
		{
			// Re-name it ".old":
			File oldFile = new File(new StringBuffer(m_filespec).append(".old").toString());
			if(oldFile.exists())
				oldFile.delete(); // too bad!
			file.renameTo(oldFile);
		}
		try
		{
			FileOutputStream stream = new FileOutputStream(m_filespec);
			try
			{
				store(stream, m_filespec);
			}
			finally
			{
				stream.close();
			}
		}
		catch(IOException e)
		{
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
				new Message(Message.ERROR,"CantWriteFile", file.toString()),
				e, 1511L);
		}
		// Set even when the write failed, so a retry makes no further backup.
		m_beenSavedYet = true;
	}

	public void loadState()
	{
		Debug.out.println(new StringBuffer("Loading ... ").append(m_filespec).toString());
		File file = new File(m_filespec);
		if(file.exists() == false)
			return;
		try
		{
			FileInputStream stream = new FileInputStream(m_filespec);
			try
			{
				// Properties.load adds to the current entries, so keys absent from the file keep
				// their values.
				load(stream);
			}
			finally
			{
				stream.close();
			}
		}
		catch(IOException e)
		{
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
				new Message(Message.ERROR,"CantReadFile", file.toString()), e, -1L);
		}
	}

	public Object put(String name, boolean value)
	{
		if(value == true)
			return put(name, "true");
		else
			return put(name, "false");
	}

	public boolean getBooleanProperty(String name, boolean def)
	{
		String str = getProperty(name);
		if(str == null)
			return def;
		// Only the exact text "true" gives true; "TRUE" or "yes" give false.
		if(str.equals("true"))
			return true;
		else
			return false;
	}

	public int getIntProperty(String name, int def)
	{
		String str = getProperty(name);
		if(str == null)
			return def;
		// A missing key or a non-numeric stored value gives the default.
		try
		{
			return (new Integer(str)).intValue();
		}
		catch(NumberFormatException ex)
		{
			return def;
		}
	}

	// Stores the rectangle as "x,y,width,height"
	public Object put(String name, Rectangle rect)
	{
		String value = new String("");
		value = Integer.toString(rect.x);
		value += ",";
		value += Integer.toString(rect.y);
		value += ",";
		value += Integer.toString(rect.width);
		value += ",";
		value += Integer.toString(rect.height);
		// For example, Rectangle(10, 20, 300, 200) is stored as "10,20,300,200".
		return put(name, value);
	}

	public Rectangle getRectangleProperty(String name)
	{
		Rectangle rect = new Rectangle();
		String str = getProperty(name);
		if(str == null)
			return rect;
		// Example: "-5,20,30" gives x -5 clamped to 0, y 20, and width 30 raised to 50. The height
		// is left at 0 and also raised to 50.
		StringTokenizer st = new StringTokenizer(str, ",");
		int index = 0;
		try
		{
			String s;
			// nextToken throws rather than returning null, so the loop ends by the exception
			// below, as it does at a non-numeric part. Values beyond the fourth are ignored.
			while((s = st.nextToken()) != null)
			{
				int i = Integer.valueOf(s).intValue();
				if(index == 0)
					rect.x= i;
				else if(index == 1)
					rect.y = i;
				else if(index == 2)
					rect.width= i;
				else if(index == 3)
					rect.height= i;
				index++;
			}
		}
		catch(NoSuchElementException | NumberFormatException ex){}
		// Ensure valid coordinates:
		if(rect.x < 0) rect.x = 0;
		if(rect.y < 0) rect.y = 0;
		if(rect.width < 50) rect.width = 50;
		if(rect.height < 50) rect.height = 50;
		return rect;
	}
}
