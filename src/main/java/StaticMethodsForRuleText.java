import com.dec.vt.lib.ObjectRef;
import com.dec.vt.lib.Value;

public class StaticMethodsForRuleText {

    // This class is just a bunch of static routines, so
    // no constructor required

    // This constructs text to represent a parameter value (with possible type indirection)
    public static String constructRuleParam( Value p, boolean formatForRule ) {
	// Delegates with an empty label prefix, so a program reference in event table format prints
	// only the library name.
	return constructRuleParam(p, formatForRule, "");
    }

    /**
     * Builds rule text when formatForRule is true and display text when it is false. Unknown type
     * codes yield "param".
     */
    public static String constructRuleParam( Value p , boolean formatForRule, String labelPrefix ) {
	StringBuffer result = new StringBuffer();

	switch ( p.m_type ) {
	case -7:
	case 15:
	case 16:
	    result.append("\""+p.m_string+"\"");
	    break;
	case 4:
	case 5:
	    result.append(quoteExpNotation(String.valueOf(p.m_long), formatForRule));
	    break;
	case -6:
	    // The stored long is scaled by 1e5 before printing, so 250000 prints as 2.5.
	    result.append(quoteExpNotation(String.valueOf(p.m_long/1e5), formatForRule));
	    break;
	case -5:
	    // The stored long is scaled by 100, so 1234 prints as 12.34.
	    result.append(quoteExpNotation(String.valueOf(p.m_long/100.0), formatForRule));
	    break;
	case 32:
	    if ( formatForRule ) {
		// Rule text keeps the raw operator code. Display text indexes boolStrings, so a code
		// outside 0..7 throws ArrayIndexOutOfBoundsException.
		result.append((int)p.m_long);
	    } else {
		String[] boolStrings = { "bad", "=", "<", ">", ">=", "<=", "Exists()", "Valid()" };
		result.append(boolStrings[(int)p.m_long]);
	    }
	    break;
	case -2:
	    String libraryName = p.m_progRef.m_libraryRef;
	    String functName = p.m_progRef.m_value;
	    if (formatForRule) {  // for rule display format
		result.append('\"');
		if ( libraryName != null ) result.append(libraryName);
		result.append("\" \"");
		if ( functName != null ) result.append(functName);
		result.append('\"');
	    } else {  // for event table format
		boolean inFunction = false;
		// The prefix decides the wording: only a prefix ending in "function " puts the function
		// name before the library.
		if (labelPrefix.endsWith("function ")) {
		    inFunction = true;
		}
		if (inFunction) {
		    if ( functName != null ) result.append(functName);
		    result.append(" in library ");
		}
		if ( libraryName != null ) result.append(libraryName);
	    }
	    break;
	case -3:
	    if (formatForRule) {
		result.append('\"');
		result.append(p.m_eventRef.m_eventName).append("\" \"");
		result.append(p.m_eventRef.m_caller).append("\" ");
		// The thread and object references recurse into the ObjectRef form, where a null reference
		// prints as "*".
		result.append(constructRuleParam(p.m_eventRef.m_thread, formatForRule));
		result.append(" ");
		result.append(constructRuleParam(p.m_eventRef.m_object, formatForRule));
	    } else {
	    	result.append("event type ");
		result.append(p.m_eventRef.m_eventName);
	    	result.append(" in function ");
		result.append(p.m_eventRef.m_caller);
	    	result.append(" by thread ");
		result.append(constructRuleParam(p.m_eventRef.m_thread, formatForRule));
	    	result.append(" acting on object ");
		result.append(constructRuleParam(p.m_eventRef.m_object, formatForRule));
	    }
	    break;
	case -1:
	    result.append(constructRuleParam(p.m_objectRef, formatForRule));
	    break;
	default:
	    result.append("param");
	    break;
	}

	return result.toString();
    }

    /**
     * Only rule text gets quotes, and only when the number has exponent notation (contains 'E'),
     * such as "1.0E-5". Plain numbers pass through unchanged.
     */
    private static String quoteExpNotation(String out, boolean formatForRule) {
	if (! formatForRule) {
	    return out;
	}

	// Place exp notation in quotes for readability
	int idx = out.indexOf('E');
	if (idx == -1)
	    return out;

	return new StringBuffer("\"").append(out).append("\"").toString();
    }

    private static String constructRuleParam( ObjectRef p, boolean formatForRule ) {
	// A null reference acts as a wildcard.
	if (p == null) return "*";

	StringBuffer result = new StringBuffer();

	String exp = "";
	// An unknown expression type reports an internal error but still builds text, with an empty
	// expression keyword.
	switch ( p.m_expressionType ) {
	case 1:
	    exp = "name";
	    break;
	case 2:
	    exp = "id";
	    break;
	case 3:
	    exp = "startFunction";
	    break;
	case 4:
	    exp = "variable";
	    break;
	case 5:
	    exp = "creatorFunction";
	    break;
	default:
	    // Shouldn't get here unless the enum changes
	    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
		new Message(Message.ERROR,
		    "InternalError", "RuleTable:constructRuleParam",
		"Unexpected ObjectRef.m_expressionType "+p.m_expressionType), null, -1L);
	}

	if ( formatForRule ) {
	    // Start of filter text
	    String objectName = getObjectTypeName(p.m_objectType, false);
	    // The type is quoted, since "condition variable" must reach SavedRules as one token.
	    result.append("\""+objectName+"\" "+exp+" \""+p.m_expression+"\"");
	} else {
	    // Start of display text
	    result.append(exp+" "+p.m_expression);
	}

	return result.toString();
    }

    /**
     * Types 18 to 22 have names. Any other type gives "".
     */
    public static String getObjectTypeName(int type, boolean beginWithUpperCase) {
	String result = "";
	switch ( type ) {
	case 22:
	    result = "lock";
	    if ( beginWithUpperCase ) {
		result = "Lock";
	    }
	    break;
	case 18:
	    result = "mutex";
	    if ( beginWithUpperCase ) {
		result = "Mutex";
	    }
	    break;
	case 19:
	    result = "condition variable";
	    if ( beginWithUpperCase ) {
		result = "Condition variable";
	    }
	    break;
	case 20:
	    result = "thread";
	    if ( beginWithUpperCase ) {
		result = "Thread";
	    }
	    break;
	case 21:
	    result = "key";
	    if ( beginWithUpperCase ) {
		result = "Key";
	    }
	    break;
	default:
	    //  unknown object types yield an empty string
	}

	return result;
    }
    /**
     * Uses the same type codes as getObjectTypeName. Unknown types give "".
     */
    public static String getObjectTypePrefix(int type) {
	String result = "";
	switch ( type ) {
	case 22:
	    result = "Lock_";
	    break;
	case 18:
	    result = "Mutex_";
	    break;
	case 19:
	    result = "Cond_";
	    break;
	case 20:
	    result = "Thread_";
	    break;
	case 21:
	    result = "Key_";
	    break;
	default:
	    //  unknown object types yield an empty string
	}

	return result;
    }


   /**
	Given a StringBuffer, insert \n's such that the
	number of characters per line do not exceed width.
	Does not try to break in the middle of a word.
   */
    static void wrapLine(StringBuffer sb, int width)
    {
	// Text no longer than width is left untouched.
	int length = sb.length();

	if (length <= width)
	    return;

	int nextSpace = -1;
	int startIdx = -1;
	int breakIdx = -1;
	int lineCnt = 0;
	while (true) {
	    // The current line has passed width. Break at the last space seen, or else at the next
	    // space from startIdx.
	    if (lineCnt > width) {
		if (breakIdx != -1)
		    nextSpace = breakIdx;
		else {
		    nextSpace = indexOf(sb, length, ' ', startIdx);

		    // Stops wrapping when no later space exists.
		    if (nextSpace == -1 || nextSpace == 1)
			break;
		}

		// Break at first space after (start+width) index
		sb.setCharAt(nextSpace, '\n');

		// Set next start idx to char after \n
		startIdx = nextSpace;
		// Wrapping changes characters in place and never inserts them, so length stays valid.
		lineCnt = 0;
		breakIdx = -1;
		continue;
	    } else {
		// Steps one character, treating a bracketed "[...]" run as a single step so no break lands
		// inside it.
		nextSpace = getNextSkipBrackets(sb, length, startIdx);

		if (nextSpace == -1)
		    break;

		lineCnt++;

		// An existing newline starts a new line count and forgets the earlier space.
		if (sb.charAt(nextSpace) == '\n') {
		    lineCnt = 0;
		    breakIdx = -1;
		}

		// Remembers the latest space as the preferred break point.
		if (sb.charAt(nextSpace) == ' ')
		    breakIdx = nextSpace;

		startIdx = nextSpace;
	    }
	}
    }

    private static int indexOf(StringBuffer sb, int len, char ch, int startIdx)
    {
	// Returns the first index of ch at or after startIdx, or -1 if there is none.
	if (startIdx >= len)
	    return -1;

	int retIdx = -1;
	for (int idx = startIdx; idx < len; idx++) {
	    if (sb.charAt(idx) == ch) {
		retIdx = idx;
		break;
	    }
	}

	return retIdx;
    }

    private static int getNextSkipBrackets(StringBuffer sb, int len, int startIdx)
    {
	int idx = startIdx + 1;

	if (idx >= len)
	    return -1;

	// An unclosed '[' only advances one character.
	while (idx < len && sb.charAt(idx) == '[') {
	    idx++;
	    int nextIdx = indexOf(sb, len, ']', idx);
	    if (nextIdx != -1)
		idx = nextIdx + 1;
	}

	// Returns -1 when the scan runs past the end of the buffer.
	if (idx >= len)
	    idx = -1;

	return idx;
    }
}
