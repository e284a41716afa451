/**
 * Holds a severity, a text and a help ID for reporting; every constructor delegates to the
 * six-argument one. With useBundle, the text and help ID are looked up by key in a MessageBundle
 * fetched once from MessageHandler when the class loads. Otherwise the key itself becomes the text
 * and the help ID stays -1. Up to three non-null arguments are applied with Util.replacePerCentS
 * in order, arg1 first. The Exception constructor uses the exception's class toString as the
 * bundle key. Message(severity) alone leaves the text null.
 */
final class Message
{
	private static final MessageBundle m_bundle = 
		(MessageBundle)MessageHandler.getInstance().getMessageBundle();
		
	private String m_string;
	private long m_helpID;
	private int m_severity;
	
	public static final int ERROR   = 0;
	public static final int WARNING = 1;
	public static final int INFO    = 2;
	
	public Message(int severity)
	{
		this(severity, null, false, null, null, null);
	}
	
	public Message(int severity, Exception ex)
	{
		this(severity, ex.getClass().toString(), true, null, null, null);
	}
	
	public Message(int severity, String msgKey)
	{
		this(severity, msgKey, true, null, null, null);
	}

	public Message(int severity, String msgKey, boolean useBundle)
	{
		this(severity, msgKey, useBundle, null, null, null);
	}

	public Message(int severity, String msgKey, String arg)
	{
		this(severity, msgKey, true, arg, null, null);
	}

	public Message(int severity, String msgKey, String arg1, String arg2)
	{
		this(severity, msgKey, true, arg1, arg2, null);
	}

	public Message(int severity, String msgKey, String arg1, String arg2, String arg3)
	{
		this(severity, msgKey, true, arg1, arg2, arg3);
	}
	
	public Message(int severity, String msgKey, boolean useBundle, String arg1, String arg2, String arg3)
	{
		m_severity = severity;
		m_helpID   = -1L;
		
		String str;
		
		if (useBundle == true)
		{
			str = m_bundle.getString(msgKey);
			m_helpID = m_bundle.getHelpID(msgKey);
		}
		else
			str = msgKey;
		
		if (arg1 != null)
			str = Util.replacePerCentS(str, arg1);
		if (arg2 != null)
			str = Util.replacePerCentS(str, arg2);
		if (arg3 != null)
			str = Util.replacePerCentS(str, arg3);
			
		m_string = str;
	}
	
	public int getSeverity()
	{
		return m_severity;
	}
	
	public String getString()
	{
		return m_string;
	}
	
	public long getHelpID()
	{
		return m_helpID;
	}
}
