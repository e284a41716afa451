/**
 * Pairs a source file name with a line number.
 */
class StackEntry
{
	public String	m_fileName;
	public int		m_lineNumber;
	
	public StackEntry(String fileName, int lineNumber)
	{
		m_fileName = fileName;
		m_lineNumber = lineNumber;
	}
}
