import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventRef;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectRef;
import com.dec.vt.lib.ProgRef;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.Value;

import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StreamTokenizer;

/**
 * Reads and writes rule files: a quoted version line, then one header line per rule (type, name,
 * On/Off, action, parameter count) followed by one indented line per parameter. The type names and
 * action words written here must match what loadRule and loadRuleParam parse back.
 */
public class SavedRules
{
	// Private instance variables:
	private FileDialog m_saveDialog;
	private FileDialog m_loadDialog;
	private RuleSetupDialog m_rsd;
	private String m_defaultFileSpec;
	private BufferedWriter m_writer;
	private EventDB m_eventDB;
	private Frame m_parent;

	// Private constants:
	private final String m_versionString = "Digital Visual Threads Rules V1.0";
	private final String m_OffString = "Off";
	private final String m_OnString = "On";
	private final String m_NoActionString = "NoAction";
	private final String m_AlarmString = "Alarm";
	private final String m_StartTraceString = "StartTrace";
	private final String m_StopTraceString = "StopTrace";
	private final String m_ReportString = "Report";
	private final String m_objectRefString = "objectRef";
	private final String m_intString = "int";
	private final String m_longString = "long";
	private final String m_longScaledBy100String = "longScaledBy100";
	private final String m_longScaledBy100KString = "longScaledBy100K";
	private final String m_stringString = "string";
	private final String m_statisticString = "statistic";
	private final String m_operationString = "operation";
	private final String m_progRefString = "progRef";
	private final String m_eventRefString = "eventRef";

	// Public constants:
	public static final String m_nameString = "name";
	public static final String m_idString = "id";
	public static final String m_addressString = "variable";
	public static final String m_startString = "startFunction";
	public static final String m_creatorString = "creatorFunction";
	public static final String m_cvString = "condition variable";
	public static final String m_keyString = "key";
	public static final String m_lockString = "lock";
	public static final String m_mutexString = "mutex";
	public static final String m_threadString = "thread";

	// Constructor for the SavedRules class
	public SavedRules(Frame parent, RuleSetupDialog rsd)
	{
		m_parent = parent;
		m_rsd = rsd;
		// The event database is fetched once here, so every save and load talks to the same
		// instance.
		m_eventDB = ProgramModel.getInstance().getEventDB();

		// Instantiate file save dialog box:
		String home = System.getProperty("user.home");
		m_saveDialog = new FileDialog(parent, "Save Rules File", FileDialog.SAVE);
		m_saveDialog.setDirectory(home);
		m_saveDialog.setFile(".vtrules");

		// Instatiate file load dialog box:
		m_loadDialog = new FileDialog(parent, "Load Rules File", FileDialog.LOAD);
		m_loadDialog.setDirectory(home);
		m_loadDialog.setFile(".vtrules");

		// Calculate default file spec:
		m_defaultFileSpec = new StringBuffer(home)
			.append(File.separatorChar)
			.append(".vtrules")
			.toString();
	}

	public void showSaveDialog()
	{
		String filename;
		String fullFileSpec;

		// Show file save dialog box:
		m_saveDialog.setVisible(true);
		filename = m_saveDialog.getFile();
		// A null file name means the dialog was cancelled, so the cursor and status labels are
		// reset without saving.
		if(filename == null)
		{
			// Somebody changed his mind:
			m_rsd.setCursor(Cursor.getDefaultCursor());
			m_rsd.setStatusLabels("","");
			return;
		}
		fullFileSpec = new StringBuffer(m_saveDialog.getDirectory())
			.append(filename).toString();
		// Set to wait cursor for the save:
		m_rsd.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		boolean saved = save(fullFileSpec);
		m_rsd.setCursor(Cursor.getDefaultCursor());
		if(saved)
			m_rsd.setStatusLabels("Saved rules in:", fullFileSpec);
	}

	public void showLoadDialog()
	{
		String filename;
		String fullFileSpec;
		FileInputStream stream;

		// Show file load dialog and wait for an answer:
		m_loadDialog.setVisible(true);
		filename = m_loadDialog.getFile();
		if(filename == null)
		{
			// Somebody changed his mind:
			return;
		}
		// Set to wait cursor for the load:
		fullFileSpec = new StringBuffer(m_loadDialog.getDirectory())
			.append(filename).toString();
		m_rsd.setStatusLabels("Loading...","");
		m_rsd.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		stream = getStreamToLoad(fullFileSpec);
		if(stream == null)
		{
			// has already had error message
			m_rsd.setCursor(Cursor.getDefaultCursor());
			m_rsd.setStatusLabels("","");
			return;
		}
		// There was no error.  Get rid of the old rules:
		m_rsd.deleteRules();

		// Now load the new rules:
		if(load(fullFileSpec, stream, false))
		{
			m_rsd.putRulesInTables();
			m_rsd.setStatusLabels("Loaded rules from:", fullFileSpec);
		}
		else
		{
			m_rsd.setStatusLabels("", ""); // clear out loading message
			// Restore default rules & definitions:
			m_rsd.deleteRules();
			m_rsd.defineDefaultRules();
			m_rsd.setStatusLabels("Using default rule settings", "and definitions.");
		}
		// Restore normal cursor
		m_rsd.setCursor(Cursor.getDefaultCursor());
	}

	public void saveDefaultFile()
	{
		save(null);
	}

	/**
	 * Returns false without any message when the default file is absent, so a first run with no
	 * saved rules stays silent.
	 */
	public boolean loadDefaultFile()
	{
		if((new File(m_defaultFileSpec)).exists() == false)
			return false;
		FileInputStream stream = getStreamToLoad(m_defaultFileSpec);
		if(stream == null)
			return false;
		return load(m_defaultFileSpec, stream, true);
	}

	public boolean save(String fileSpec)
	{
		FileOutputStream stream;
		boolean autoBackup = false;

		// If destination file exists, make sure it's OK to destroy it:
		File destFile;
		// A null file spec means the automatic save to the default file: the old copy is kept as
		// ".old" instead of asking the user.
		if(fileSpec == null)
		{
			fileSpec = m_defaultFileSpec;
			autoBackup = true;
		}
		destFile = new File(fileSpec);
		if(destFile.exists() == true)
		{
			if(autoBackup == true)
			{
				// Re-name it ".old":
				File file = new File(new StringBuffer(fileSpec).append(".old").toString());
				if(file.exists())
					file.delete(); // too bad!
				destFile.renameTo(file);
			}
			else
			{
				// Ask the user if it's OK to replace it:
				YesNoDialog dialog = new YesNoDialog(m_parent, "Replace File", null,
					new StringBuffer("File ").append(fileSpec).append(" exists.").toString(),
					"Replace it, if not protected?", null, null, null, -1L);
				dialog.setVisible(true);
				if(dialog.getAnswer() == false)
					return false;
			}
		}
		// Make sure we can open the file for output:
		try
		{
			stream = new FileOutputStream(fileSpec);
		}
		catch(SecurityException e)
		{
			MessageHandler.getInstance().handleMessage(m_parent,
				new Message(Message.ERROR,"ProtectedOrMissingFile",fileSpec),
				e, 1512L);
			return false;
		}
		catch(FileNotFoundException e)
		{
			MessageHandler.getInstance().handleMessage(m_parent,
				new Message(Message.ERROR,"ProtectedOrMissingFile",fileSpec),
				e, 1511L);
			return false;
		}
		catch(IOException e) // should never happen
		{
			MessageHandler.getInstance().handleMessage(m_parent,
				new Message(Message.ERROR,"CantOpenFile", fileSpec),
				e, -1L);
			return false;
		}
		// Wrap buffered writer around output stream:
		m_writer = new BufferedWriter(new OutputStreamWriter(stream));
		// Write out the rules
		try
		{
			// The version is quoted so the tokenizer reads it back as one string, which
			// validateFirstLine compares with m_versionString.
			m_writer.write("\"" + m_versionString + "\"");
			m_writer.newLine();
			// saveRules is expected to call back into saveRule for each rule, which writes through
			// m_writer; m_writer must therefore be open before this call.
			m_rsd.saveRules();
			m_writer.flush();
			m_writer.close();
		}
		catch(IOException e)
		{
			try { stream.close(); } catch(IOException x) { }
			MessageHandler.getInstance().handleMessage(m_parent,
				new Message(Message.ERROR, "CantWriteFile", fileSpec),
				e, 1511L);
			return false;
		}
		return true;
	}

	// throws IOException
	public void saveRule(TemplateData data, Rule rule) throws IOException
	{
		boolean on = false;
		int i = data.m_templateName.indexOf(".");

		// Write out rule type and name:
		m_writer.write(data.m_templateName.substring(0,i));
		m_writer.write(" " );
		m_writer.write(data.m_templateName.substring(i+1));
		// Write out ON or OFF:
		try
		{
			on = m_eventDB.RuleIsEnabled(rule.m_ruleSeq);
		}
		catch(NoSuchObjectException e) // should never happen
		{
			on = false;
		}
		// When the enabled state cannot be read, the rule is written as Off.
		m_writer.write(new StringBuffer(" ").append(on?m_OnString:m_OffString).append(" ").toString() );
		// Write out action code:
		switch(rule.m_actions)
		{
		// With no action, an enabled rule is written as Report and a disabled one as NoAction; the
		// loader maps both back to action code 0.
		case 0:
			if(on)
				m_writer.write(m_ReportString);
			else
				m_writer.write(m_NoActionString);
			break;
		case 1:
			m_writer.write(m_AlarmString);
			break;
		case 2:
			m_writer.write(m_StartTraceString);
			break;
		case 4:
			m_writer.write(m_StopTraceString);
			break;
		// Unknown action codes are saved as NoAction and so come back as 0.
		default:
			m_writer.write(m_NoActionString);
			break;
		}
		// Write out # of parameters:
		m_writer.write(" ");
		m_writer.write(new Integer(data.m_argc).toString());
		// Write out parameters:
		for(i=0; i < data.m_argc; i++)
		{
			m_writer.newLine();
			saveRuleParam(rule.m_parameters[i]);
		}
		m_writer.newLine();
	}

	// throws IOException
	private void saveRuleParam(Value param) throws IOException
	{
		// An unknown type code leaves typeString empty, and the loader then reads that parameter
		// back as type 0.
		String typeString = "";
		// Figure out type name, and write it out:
		switch(param.m_type)
		{
		case -1:
			typeString = m_objectRefString;
			break;
		case 4:
			typeString = m_intString;
			break;
		case 5:
			typeString = m_longString;
			break;
		case -6:
			typeString = m_longScaledBy100KString;
			break;
		case -5:
			typeString = m_longScaledBy100String;
			break;
		case 15:
			typeString = m_stringString;
			break;
		case 16:
			typeString = m_nameString;
			break;
		case -7:
			typeString = m_statisticString;
			break;
		case 32:
			typeString = m_operationString;
			break;
		case -2:
			typeString = m_progRefString;
			break;
		case -3:
			typeString = m_eventRefString;
			break;
		}
		// Write out type:
		m_writer.write(new StringBuffer("    ").append(typeString).append(" ").toString());
		// Write out value:
		m_writer.write(StaticMethodsForRuleText.constructRuleParam(param, true, ""));
	}

	/**
	 * Returns null after the error has already been reported, so callers only need to restore the
	 * UI.
	 */
	private FileInputStream getStreamToLoad(String fileSpec)
	{
		// Open input stream:
		try
		{
			return new FileInputStream(fileSpec);
		}
		catch(SecurityException e)
		{
			MessageHandler.getInstance().handleMessage(m_parent,
				new Message(Message.ERROR,"ProtectedFile",fileSpec),
				e, -1L);
			return null;
		}
		catch(FileNotFoundException e)
		{
			MessageHandler.getInstance().handleMessage(m_parent,
				new Message(Message.ERROR,"ProtectedOrMissingFile",fileSpec),
				null, -1L);
			return null;
		}
		catch(IOException e) // should never happen
		{
			MessageHandler.getInstance().handleMessage(m_parent,
				new Message(Message.ERROR,"CantOpenFile", fileSpec),
				e, -1L);
			return null;
		}
	}

	/**
	 * When defaultFile is true, syntax errors go only to standard output and read errors are not
	 * reported at all, so a bad startup file never raises a dialog.
	 */
	private boolean load(String fileSpec, FileInputStream stream, boolean defaultFile)
	{
		// Wrap a tokenizer around the input stream.
		StreamTokenizer tokenizer = new StreamTokenizer(new InputStreamReader(stream));

		// Special rules for the scanner
		tokenizer.wordChars('*','*');
		tokenizer.quoteChar('\"');
		try
		{
			validateFirstLine(tokenizer);
			while(loadRule(tokenizer))
			{
			}
			stream.close();
			return true;
		}
		// Null pointer exception thrown by validate & loadRule if syntax error, number format
		// exception by loadRuleParam on a word where a number belongs
		catch(NullPointerException | NumberFormatException e)
		{
			// The rules read before the error leave the event database again.
			m_rsd.putRulesInTables();
			m_rsd.deleteRules();
			// If the rules are on the automatically loaded startup file, ignore any errors,
			// just print out an error message.
			if(defaultFile)
				System.out.println(new StringBuffer("Invalid rule file ignored.  ").append("See ")
					.append(fileSpec).append(" line ").append(Integer.toString(tokenizer.lineno())).append(".").toString());
			else
			MessageHandler.getInstance().handleMessage(m_parent,
				new Message(Message.ERROR,"RuleFileError",
					fileSpec, Integer.toString(tokenizer.lineno())),
				e, 1531L);
			return false;
		}
		// IO exception thrown by nextToken if error reading the file
		catch(IOException e)
		{
			if(defaultFile == false)
				MessageHandler.getInstance().handleMessage(m_parent,
					new Message(Message.ERROR,"CantReadFile", fileSpec),
					e, -1L);
			return false;
		}
		finally
		{
			try { stream.close(); } catch(IOException e) { }
		}
	}

	// throws NullPointerException on a syntax error
	private void validateFirstLine(StreamTokenizer t) throws NullPointerException, IOException
	{
		if(t.nextToken() == StreamTokenizer.TT_EOF)
			throw new NullPointerException();
		if(m_versionString.equals(t.sval) == false)
			throw new NullPointerException();
	}

	// throws NullPointerException on a syntax error
	private void validateWord(StreamTokenizer t, String word) throws NullPointerException, IOException
	{
		if(t.nextToken() == StreamTokenizer.TT_EOF)
			throw new NullPointerException();
		if(word.equals(t.sval) == false)
			throw new NullPointerException();
	}

	// throws NullPointerException on a syntax error
	public boolean loadRule(StreamTokenizer t) throws IOException, NullPointerException
	{
		// First word on line is type
		if(t.nextToken() == StreamTokenizer.TT_EOF)
			return false;
		String type = t.sval;

		// Get rule name on same line.
		t.nextToken();
		String name = t.sval;

		// Get string which indicates type and name.
		int ruleType = m_rsd.getTemplateTypeFromName(new StringBuffer(type).append(".").append(name).toString());
		// A result of 0 means the type and name pair is not a known template.
		if(ruleType == 0)
			throw new NullPointerException();

		// Get enable status
		t.nextToken();
		boolean enable = false;
		if(t.sval.equals(m_OnString))
			enable = true;

		// Get action string
		t.nextToken();
		String actionString = t.sval;
		int actionCode = 0;
		if(actionString.equals(m_NoActionString))
			actionCode = 0;
		else if(actionString.equals(m_AlarmString))
			actionCode = 1;
		else if(actionString.equals(m_StartTraceString))
			actionCode = 2;
		else if(actionString.equals(m_StopTraceString))
			actionCode = 4;
		else if(actionString.equals(m_ReportString))
			actionCode = 0;

		// Get # of parameters:
		t.nextToken();
		// A non-numeric count leaves nval at whatever it held before, so the count is only as
		// reliable as the file.
		int paramCount = (int)t.nval;
		Rule rule = null;
		Value[] parameters = new Value[paramCount];
		for(int i=0; i < paramCount; i++)
		{
			parameters[i] = loadRuleParam(t);
		}
		rule = new Rule(ruleType, actionCode, parameters);
		
		try
		{
			m_eventDB.RuleCreate(rule);
		}
		catch(VTException e)
		{
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
				new Message(Message.ERROR),e,-1L);
			return true;
		}
		m_rsd.insertRule(rule);
		try
		{
			// Only disabling is applied here, which assumes RuleCreate leaves new rules enabled.
			if(enable == false)
				m_eventDB.RuleEnable(rule.m_ruleSeq, enable);
		}
		catch(NoSuchObjectException e) // should never happen
		{
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
				new Message(Message.ERROR, "InternalError","SavedRules.loadRule","No such object"),
				e,-1L);
		}
		return true;
	}

	// throws NullPointerException on a syntax error
	private Value loadRuleParam(StreamTokenizer t) throws IOException, NullPointerException
	{
		// First word on line is type
		t.nextToken();
		byte type = getParamType(t.sval);
		Value value = new Value();

		// Get string(s) which indicate value
		switch(type)
		{
		case -1:
			value  = new Value(loadObject(t));
			break;
		// Type 0 comes from an unknown type word; the value is built from that word itself and no
		// further token is read.
		case 0:
			value = new Value(t.sval);
			break;
		case 4:
		case 5:
		case 32:
			t.nextToken();
			value.m_long = (long)t.nval;
			break;
		case 15:
		case 16:
		case -7:
			t.nextToken();
			value = new Value(t.sval);
			break;
		case -5:
			t.nextToken();
			// Written values such as "1.5" may arrive as words rather than numbers, so they are
			// parsed as doubles and then scaled. For example, 1.5 becomes 150 here and 150000 in
			// the 100K case.
			if(t.ttype != StreamTokenizer.TT_NUMBER)
				t.nval = (new Double(t.sval)).doubleValue();
			// The product is rounded, so 0.29 gives 29 and not 28.
			value.m_long = Math.round(t.nval * 100);
			break;
		case -6:
			t.nextToken();
			if(t.ttype != StreamTokenizer.TT_NUMBER)
				t.nval = (new Double(t.sval)).doubleValue();
			value.m_long = Math.round(t.nval * 100000);
			break;
		case -2:
			{
				// Need progRef and program name
				t.nextToken();
				String progRef = t.sval;
				t.nextToken();
				String programName = t.sval;
				value  = new Value(new ProgRef(programName, null, progRef));
				break;
			}
		case -3:
			{
				// Need event name, program name, two objects
				t.nextToken();
				String eventName = t.sval;
				t.nextToken();
				String caller = t.sval;
				ObjectRef thread = loadObject(t);
				ObjectRef object = loadObject(t);
				value = new Value(new EventRef(eventName, thread, object, caller));
				break;
			}
		}
		value.m_type = type;
		return value;
	}

	// throws NullPointerException on a syntax error
	private ObjectRef loadObject(StreamTokenizer t) throws IOException, NullPointerException
	{
		ObjectRef objectRef = new ObjectRef();

		t.nextToken();		// object type
		// A "*" in place of the object type stands for a null object, and the rest of that object
		// is not read.
		if(t.sval.equals("*"))
			return null;
		objectRef.m_objectType = getObjectType(t.sval);
		t.nextToken();		// expression type
		objectRef.m_expressionType = getExpressionType(t.sval);
		t.nextToken();		// expression itself
		objectRef.m_expression = t.sval;
		return objectRef;
	}

	/**
	 * Must stay the exact inverse of the switch in saveRuleParam. Unknown words map to 0.
	 */
	private byte getParamType(String type)
	{
		if(type.equals(m_objectRefString))
			return -1;
		else if(type.equals(m_intString))
			return 4;
		else if(type.equals(m_longString))
			return 5;
		else if(type.equals(m_longScaledBy100String))
			return -5;
		else if(type.equals(m_longScaledBy100KString))
			return -6;
		else if(type.equals(m_nameString))
			return 16;
		else if(type.equals(m_stringString))
			return 15;
		else if(type.equals(m_statisticString))
			return -7;
		else if(type.equals(m_operationString))
			return 32;
		else if(type.equals(m_progRefString))
			return -2;
		else if(type.equals(m_eventRefString))
			return -3;
		else
			return 0;
	}

	private int getExpressionType(String type)
	{
		if(type.equals(m_nameString))
			return 1;
		else if(type.equals(m_idString))
			return 2;
		else if(type.equals(m_addressString))
			return 4;
		else if(type.equals(m_startString))
			return 3;
		else if(type.equals(m_creatorString))
			return 5;
		else
			return 0;
	}

	private byte getObjectType(String type)
	{
		if(type.equals(m_threadString))
			return 20;
		else if(type.equals(m_mutexString))
			return 18;
		else if(type.equals(m_lockString))
			return 22;
		else if(type.equals(m_keyString))
			return 21;
		else if(type.equals(m_cvString))
			return 19;
		else
			return 0;
	}
}
