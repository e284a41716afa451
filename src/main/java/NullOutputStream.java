/*
 * Output stream that discards output: each write override is empty, so the wrapped System.err
 * receives no bytes.
 */
import java.io.FilterOutputStream;
import java.io.IOException;

final class NullOutputStream extends FilterOutputStream
{
	NullOutputStream()
	{
		super(System.err);
	}
	
	public void write(int i) throws IOException
	{
		// NothingToDo
	}
	
	public void write(byte b[]) throws IOException
	{
		// NothingToDo
	}
	
	public void write(byte b[], int off, int len) throws IOException
	{
		// NothingToDo
	}
}
