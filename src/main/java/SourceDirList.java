/*
 * Keeps one process-wide, ordered list of directory strings used to find source files, loaded from
 * and saved to GlobalState's saved-state properties. The private constructor fills the list with
 * readProperties and, if that yields no entries, seeds it with the "RunWD" property when that is
 * set. canon resolves a file spec by trying the path as given, then each listed directory, then
 * the directories of the starting and current program files, and last a form with the "~alt~"
 * suffix removed. Edits through clear and addDirectory stay in memory until writeProperties stores
 * the list as a count plus numbered keys.
 */
import java.awt.Frame;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class SourceDirList
{
    /**
     * Created eagerly, so the constructor, and with it the first read of GlobalState's saved
     * state, runs when this class is initialized.
     */
    private static SourceDirList m_instance = new SourceDirList();

    /**
     * Raw Vector of String paths; its order is both the search order in canon and the index i in
     * each SOURCEDIR key.
     */
    private Vector m_dirVector;

    private SourceDirGUI m_sourceDirGUI = null;

    private GlobalState m_globalState;

    /**
     * Entry i is stored under this prefix plus i, e.g. "SourceDirectory_0", "SourceDirectory_1".
     */
    private static final String SOURCEDIR = "SourceDirectory_";

    private static final String SOURCEDIRCOUNT = "SourceDirectoryCount";


    public static SourceDirList getInstance()
    {
        return m_instance;
    }


    private SourceDirList()
    {
        m_dirVector = new Vector();
        m_globalState = GlobalState.getInstance();

        readProperties();

        // The "RunWD" default applies only when no numbered entries were read; it is not written
        // back until writeProperties runs.
        if (m_dirVector.size() == 0)
        {
            String defaultdir = m_globalState.m_savedState.getProperty("RunWD");
            if (defaultdir != null)
            {
                m_dirVector.addElement(defaultdir);
                
            }
        }
    }


    public void clear()
    {
        // Changes memory only; the stored properties keep the old list until writeProperties is
        // called.
        m_dirVector.removeAllElements();
    }

    
    public void addDirectory(String dir)
    {
        // No duplicate or existence check; a repeated directory is simply searched twice in canon.
        m_dirVector.addElement(dir);
    }
    

    public Enumeration getDirList()
    {
        // The Enumeration walks the live vector, not a copy.
        return m_dirVector.elements();
    }


    /**
     * Canonicalize filespec
     * 
     * Searches for the filespec in a predetermined order and
     * returns a File that points to a file that exists.
     * 
     * Returns null if no file with the specified name exists
     */
    File canon(String filespec)
    {
        File      pathfile = new File(filespec);
        File      testPath;
        String    filename;
        Enumeration e;

        // A spec that exists as given, relative to the working directory if not absolute, wins
        // over every search directory.
        if (pathfile.exists())
            return pathfile;

        // Only the last path component is searched for, e.g. "a/b/foo.c" is looked up as "foo.c"
        // in each directory.
        filename = pathfile.getName();

        for (e = m_dirVector.elements(); e.hasMoreElements();)
        {
            String  directory = (String) e.nextElement();
            Debug.out.println("checking " + directory);

            testPath = new File(directory, filename);
            Debug.out.println("filespec is " + testPath.toString());
            if (testPath.exists())
                return testPath;
        }

        /*
         * Check the directory of the starting program, then the
         * directory of the current program.
         */

        File useBin = new File(ProgramModel.getInstance().getStartingProgramFile());
        
        // If the program path has no parent, getParent returns null and the File resolves to the
        // bare filename.
        testPath = new File(useBin.getParent(), filename);
        if (testPath.exists())
            return testPath;

        useBin = new File(ProgramModel.getInstance().getProgramFile());
        
        testPath = new File(useBin.getParent(), filename);
        if (testPath.exists())
            return testPath;

        /*
         * If this is an unmodified module name, don't spend time
         * looking for version dependent modulenames.
         */

        int atposition = filename.lastIndexOf("~alt~");

        // The marker is looked for in the name only; e.g. "foo.c~alt~2" gives atposition 5, while
        // a name with no marker ends the search here.
        if (atposition == -1)
            return null;

        /*
         * Check the filespec with the ~alt~ suffix stripped.
         */

        int lastatpos = filespec.lastIndexOf("~alt~");

        // Cuts the full spec at its last marker, e.g. "/src/foo.c~alt~2" becomes "/src/foo.c",
        // which is tested as a path first.
        String altfile = filespec.substring(0, lastatpos);
      
        pathfile = new File(altfile);

        if (pathfile.exists())
            return pathfile;

        /*
         * Look for the base name without the ~alt~ suffix in each directory.
         */

        String altbasename = filename.substring(0, atposition);

        Debug.out.println("altbasename is " + altbasename);

        // Second pass over the same directories, now with the stripped base name such as "foo.c".
        for (e = m_dirVector.elements(); e.hasMoreElements();)
        {
            String  directory = (String) e.nextElement();

            Debug.out.println("~alt~ checking " + directory);

            File altfilespec = new File(directory, altbasename);

            Debug.out.println("altfilespec is " + altfilespec.toString());

            if (altfilespec.exists())
                return altfilespec;

        }

        // Nothing matched; showSource turns this null into a FileNotFoundException.
        return null;
    }


    void showDialog(Frame f)
    {
        // The GUI is built once with this list and the first Frame given; later calls reuse it and
        // ignore f for construction.
        if (m_sourceDirGUI == null)
        {
            m_sourceDirGUI = new SourceDirGUI(this, f, true);
        }

        FrameView.autoPosition(m_sourceDirGUI);

        m_sourceDirGUI.setVisible(true);
    }

    
    public void readProperties()
    {
        // A missing count reads as -1, which is clamped to zero entries.
        int value = m_globalState.m_savedState.getIntProperty(SourceDirList.SOURCEDIRCOUNT, -1);

        int numEntries = ((value < 0) ? 0 : value);
        if (numEntries < 0)
        {
            numEntries = 0;
        }
        
        // setSize pads with nulls, then every index up to the count is overwritten with its
        // numbered property.
        m_dirVector.setSize(numEntries);
        
        for (int i = 0; i < numEntries; i++)
        {
            m_dirVector.setElementAt(m_globalState.m_savedState.getProperty(SourceDirList.SOURCEDIR + i), i);
        }
    }

    
    public void writeProperties()
    {
        // The old count is read before it is overwritten so that numbered keys beyond the new size
        // can be removed, e.g. old 5 and new 3 removes keys 3 and 4.
        int oldCount = m_globalState.m_savedState.getIntProperty(SourceDirList.SOURCEDIRCOUNT, -1);
        int newCount = m_dirVector.size();
        
        m_globalState.m_savedState.put(SourceDirList.SOURCEDIRCOUNT, Integer.toString(newCount));

        for (int i = 0; i < newCount; i++)
        {
            String name = (String) m_dirVector.elementAt(i);
            // A null entry is stored as an empty string, so every key from 0 to newCount-1 is
            // written.
            m_globalState.m_savedState.put(SourceDirList.SOURCEDIR + i, ((name == null) ? "" : name));
        }
        
        for (int i = newCount; i < oldCount; i++)
        {
            m_globalState.m_savedState.remove(SourceDirList.SOURCEDIR + i);
        }
    }
}
