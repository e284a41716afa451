/*
 * Output stream that passes every write unchanged to System.err; each override only calls the
 * FilterOutputStream version.
 */
import java.io.FilterOutputStream;
import java.io.IOException;

class MyFilterOutputStream extends FilterOutputStream
{
	MyFilterOutputStream()
	{
		super(System.err);
	}
	
	public void write(int b) throws IOException
	{
		super.write(b);
	}
	
	public void write(byte b[]) throws IOException
	{
		super.write(b);
	}
	
	public void write(byte b[], int off, int len) throws IOException
	{
		super.write(b,off,len);
	}
}
