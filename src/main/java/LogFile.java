import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;

import java.io.File;

/**
 Manages the trace file and its state (open/close/on/off). This is a
 wrapper class for the EventDB output file methods.
 
 */

public class LogFile 
{
    /**
     * Lifecycle: EMPTY, then NOT_VERIFIED after setFilename, NOT_OPEN after setFileAndVerify, then
     * OPEN_ON or OPEN_OFF. closeFile returns the state to EMPTY.
     */
    public final static int EMPTY = 0;                //has not been set at all    
    public final static int NOT_VERIFIED = 1;        //has been set only    
    public final static int NOT_OPEN = 2;            //has been verified but not opened    
    public final static int OPEN_ON = 3;            //open for writing    
    public final static int OPEN_OFF = 4;            //open but no writing    

    private int m_state = EMPTY;

    static LogFile m_instance;

    private String m_filename;

	
    public LogFile() 
    {
        // The last instance constructed becomes the shared one; getInstance() is null before any
        // is built.
        m_instance = this;
    }

    public static LogFile getInstance() 
    {
        return m_instance;
    }

    /**
     * Set the filename again. Do not open it, just leave the string around.
     * Set the state to NOT_VERIFIED after it is set and remains in that
     * state until verified.
     */
    public boolean setFilename(String filename) 
    {
        if ( (filename != null) && (filename.length() > 0) ) 
        {
            m_state = NOT_VERIFIED;
            m_filename = filename;
            return true;
        }
        return false;
    }

/*
*   Set filename to this, and verify the filename exists.
*   If it does NOT exist, return false.
*/
    public boolean setFileAndVerify(String filename) 
                throws com.dec.vt.lib.SecurityException, FileNotFoundException 
    {
        // Closing first keeps the event database from holding two outputs; closeFile sets EMPTY,
        // which is overwritten here.
        if ( (m_state == OPEN_ON) || (m_state == OPEN_OFF) ) 
            closeFile();            // kill an open file and set the new name
        m_state = NOT_OPEN;            // new filename means not open

        m_filename = filename;
        // With false the name is only registered with the event database, and no file is opened.
        ProgramModel.getInstance().getEventDB().OutputFileSet(m_filename, false);
    
        File f = new File(filename);
        boolean found = f.exists();

        m_state = NOT_OPEN;
        m_filename = filename;

        return found;
    }

    /**
     * Any exception from OutputFileSet leaves the name changed but the state as it was before the
     * open.
     */
    public void openFile(String filename) throws IOException,
                                com.dec.vt.lib.SecurityException, 
                                FileNotFoundException 
    {
        if ( (m_state == OPEN_ON) || (m_state == OPEN_OFF) ) 
            closeFile();
        m_filename = filename;
        // This one will open it.
        ProgramModel.getInstance().getEventDB().OutputFileSet(m_filename, true);
        m_state = OPEN_ON;
    }

    public void openFile() throws IOException, com.dec.vt.lib.SecurityException, 
                            FileNotFoundException 
    {
        if ( (m_state == OPEN_ON) || (m_state == OPEN_OFF) ) 
            closeFile();
        // This one will open it.        
        ProgramModel.getInstance().getEventDB().OutputFileSet(m_filename, true);

        m_state = OPEN_ON;
    }

    public int getState() 
    {
        return m_state;
    }

    public String getFilename() 
    {
        return m_filename;
    }

    public void closeFile() 
    {
        ProgramModel.getInstance().getEventDB().OutputFileClose();
        m_state = EMPTY;
    }

    public void setLogging(boolean logging) 
    {
        // Switching has no effect unless a file is open; the state does not change.
        if ( (m_state == EMPTY) || (m_state == NOT_OPEN) || (m_state == NOT_VERIFIED) ) 
        {
            // nothing to switch for a file that is not open.
            return;
        }

        EventDB edb = ProgramModel.getInstance().getEventDB();
        try 
        {
            if (logging) 
            {
                edb.OutputFileEnable(true);        //file is already there just set active
                m_state = OPEN_ON;
            } 
            else 
            {
                edb.OutputFileEnable(false);        //file stays open, writing stops
                m_state = OPEN_OFF;
            }
        } 
        catch (FileNotFoundException fnfe) 
        {
            // this means that the file was not opened
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(Message.ERROR, fnfe), fnfe, -1L);
        }
    }

}
