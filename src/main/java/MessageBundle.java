/*
 * Supplies the application's message table as a ListResourceBundle. Each row pairs a lookup key
 * with user-facing text and a help identifier stored as a Long. The resource bundle machinery
 * reads keys and texts through getContents, while getHelpID scans the same static table for the
 * third column. Rows cover named error conditions and, under keys written the way Class.toString()
 * renders them, particular exception classes. A help identifier of -1 appears both on rows and as
 * the result when a key is not found.
 */
import java.util.ListResourceBundle;

/**
 * As a public ListResourceBundle subclass named MessageBundle, this is what
 * ResourceBundle.getBundle("MessageBundle", ...) falls back to when no locale-specific variant
 * exists.
 */
public class MessageBundle extends ListResourceBundle {
	/**
	 * Each row is {key, text, help id}. Bundle lookups use only the key and text columns, so the
	 * third column is reached only through getHelpID, which casts it to Long; any other type there
	 * would throw ClassCastException. Texts containing %s hold placeholders that this class never
	 * fills in. Keys such as "class java.io.IOException" equal the string Class.toString() returns
	 * for that exception type, so a caller can find text from an exception's class.
	 */
	static final Object[][] contents = 
		{{ "NoPlay", "Unable to play trace file.", new Long(-1) }
        ,{ "NoRun", "Unable to run program.", new Long(1501) }
        ,{ "NoOptions", "Unable to change options.", new Long(-1) }
        ,{ "NoAttach", "Unable to attach to process.", new Long(-1) }
        ,{ "NoHelp", "The Help Viewer does not appear to be installed.\n\nIn order to use help, you must install the base subset of the Graphical Program Analysis tools (GPABASE200 or higher).", new Long(-1) }
        ,{ "AtomInvCommand", "Invalid instrumentation command: %s", new Long(1517) }
        ,{ "CantOpenFile", "Cannot open file: %s", new Long(-1) }
        ,{ "CantReadFile", "Cannot read file: %s", new Long(1511) }
        ,{ "CantWriteFile", "Cannot write file: %s", new Long(-1) }
        ,{ "LogIOProblem", "Possible corruption in trace file : %s", new Long(1505) }
        ,{ "FileNotFound", "File not found: %s", new Long(1502) }
        ,{ "ImageNotFound", "Image file not found", new Long(1502) }
        ,{ "InternalError", "Internal Error in function %s: %s.", new Long(-1) }
        ,{ "NeedLog", "Specify a trace file to open.", new Long(1503) }
        ,{ "NeedLogForRule", "At least one of the rules requires a trace file. Specify a trace file to open.", new Long(1503) }
        ,{ "NoProg", "Specify a program to run.", new Long(1504) }
        ,{ "NotNumber", "Not a number: %s", new Long(-1) }
        ,{ "NotInteger", "Not an integer: %s", new Long(-1) }
        ,{ "NYI", "This feature has not been implemented yet: %s", new Long(-1) }
        ,{ "OutOfMemory", "Memory exhausted analyzing program, historical data has been purged.\n\nThe process has reached its address space or heap limits.  Information about deleted objects, and most of the event history has been purged.  You may continue analysis with no loss of correctness.", new Long(-1) }
        ,{ "ProtectedDir", "The directory is protected: %s", new Long(1510) }
        ,{ "ProtectedFile", "The file is protected: %s", new Long(1512) }
	,{ "ProtectedOrMissingFile", "The file is protected or missing: %s", new Long(1512) }
        ,{ "ReqTemplateParam", "Specify the required parameter: %s", new Long(-1) }
        ,{ "RuleFileError", "There is an error in rules file %s at line %s.", new Long(-1) } 
        ,{ "InvalidParameter", "Invalid parameter value: %s: %s", new Long(-1)}
        ,{ "UnknownFile", "Unknown file: %s", new Long(1502) }
        ,{ "UnknownProg", "Unknown program file: %s", new Long(1502) }
        ,{ "UnknownWD", "Unknown working directory: %s", new Long(1500) }
        ,{ "SourceNotFound", "Cannot find source file: %s, check the source directory list", new Long(-1) }
        ,{ "SourceUnreadable","Cannot read from source file: %s", new Long(-1)}
        ,{ "ProcessCommError", "Cannot communicate with process.", new Long(1513) }
        ,{ "ProcNotFound", "Cannot find /proc or pthreads process information.", new Long(-1) }
        ,{ "BrokenConnection", "The connection to the pthreads process was broken unexpectedly.", new Long(1513) }
        ,{ "InvalidPid", "Invalid process id: %s", new Long(-1) }
        ,{ "IOFailed", "Unable to complete I/O to process or trace file.", new Long(-1) }
        ,{ "OutOfScope", "The requested data is no longer available.", new Long(-1) }
        ,{ "NoFilenamesInStack", "Cannot display source.  Unable to find any filenames in this event's stack.", new Long(1506) }
        ,{ "UnfoundFilenameInStack", "Cannot display source.  Unable to find the file %s in this event's stack.", new Long(1514) }
        ,{ "UnableToOpenFilename", "Cannot display source.  Unable to open file %s.", new Long(1521) }
        ,{ "NoSymbols", "No symbol information in file: %s", new Long(1515) }
        ,{ "NotSupported", "Cannot run statically linked applications.", new Long(1501) }
        ,{ "DebugFailed", "Unable to attach debugger to process.", new Long(1516) }
        ,{ "CannotRun", "Unable to run program: %s", new Long(-1) }
        ,{ "TimeMapAlert", "There are no timestamps in the specified trace file.\n\nThis indicates that timestamps were not available when the file was generated.  The trace file may still be analyzed, however, all time-based information will be incorrect.", new Long(-1) }
        ,{ "LoggingOn", "Recording to a trace file will be turned on", new Long(-1) }
        ,{ "LoggingOff", "Trace file recording is off", new Long(-1) }
	,{ "class java.io.FileNotFoundException", "The specified file does not exist or is protected.", new Long(1502) }
	,{ "class java.io.IOException", "Failure during I/O operation.", new Long(1505) }
        ,{ "class com.dec.vt.lib.FileNotFoundException","The specified file does not exist.", new Long(1502) }
        ,{ "class com.dec.vt.lib.IOException", "Failure during I/O operation.", new Long(1505) }
        ,{ "class com.dec.vt.lib.SecurityException", "Permission failure accessing file.", new Long(1512) }
	,{ "class com.dec.vt.lib.AckFailException", "Unable to acknowledge a synchronization request with the application being debugged.", new Long(-1) } 
        ,{"class com.dec.vt.lib.BadValueException", "An unexpected error occurred internal to Visual Threads.", new Long(1529)}
	,{ "class com.dec.vt.lib.BrokenConnectException", "Failure trying to communicate with another process.", new Long(1513) }
        ,{"class com.dec.vt.lib.LogFileException", "The trace file does not represent an entire application run.", new Long(1522)}
        ,{ "class com.dec.vt.lib.NYIException", "This feature is not yet implemented by Visual Threads.", new Long(-1) }
        ,{ "class com.dec.vt.lib.NoPermisssionException", "You do not have permission to access that file.", new Long(1512) }
        ,{ "class com.dec.vt.lib.NoReadException", "Unable to read data collection options from application.", new Long(1523) } 
        ,{ "class com.dec.vt.lib.NoSuchObjectException", "The specified object does not exist.", new Long(1524) } 
        ,{ "class com.dec.vt.lib.NoSuchPidException", "The specified process id does not exist.", new Long(1525) }
        ,{ "class com.dec.vt.lib.NoSymbolException","Missing information about symbols.", new Long(1515) }
        ,{ "class com.dec.vt.lib.NoSyncException","Synchronization is not supported in this context.", new Long(-1) }
        ,{ "class com.dec.vt.lib.NoWriteException","Unable to change application process data collection options.", new Long(1526) }
        ,{ "class com.dec.vt.lib.OutOfScopeException", "The requested data is no longer available.", new Long(1527) }
        ,{"class com.dec.vt.lib.VTException", "An unexpected error occurred internal to Visual Threads.", new Long(1529)}
        ,{ "class com.dec.vt.lib.ProcessException", "Failure attempting to run the specified program.", new Long(1520) }
        ,{ "class com.dec.vt.lib.InvalidDataException","", new Long(-1) }
        ,{ "CannotTurnOnNow","Unable to turn on the requested rule.\n\nThis rule requires configuration changes that are not possible after the application starts running.  Please terminate the running program before enabling this rule.", new Long(1530) }
        };
        

        /**
         * Returns the static array itself, so the bundle's key-to-text lookup and getHelpID both
         * rest on one table; ListResourceBundle calls this to build its lookup.
         */
        public Object[][] getContents() {
                return contents;
        }
        
        /**
         * Searches the table by key without going through the bundle's own lookup. For example,
         * getHelpID("NoRun") returns 1501 and getHelpID("NoPlay") returns -1. A null key throws
         * NullPointerException because equals is called on it.
         */
        public long getHelpID(String key) {
        	// Every call walks the rows in order and builds no index, so the cost grows with the
        	// length of the table.
        	for (int i = 0; i < contents.length; i++) {
        		// The first matching row wins, using exact, case-sensitive string equality.
        		if (key.equals(contents[i][0]))
        			return ((Long) contents[i][2]).longValue();
        	}
        	// An unknown key gives the same -1 as a row stored with -1, so callers cannot tell a
        	// missing key from a row that has no help id.
        	return -1;
        }
}
