package logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Appends each line with its severity to the file named to open, Debug lines left out.
 * Lines written before open are dropped.
 */
public class Logger extends ConsoleLogger
{
	public Logger()
	{
		out = null;
	}

	public void open( String fileName ) throws IOException
	{
		out = new PrintStream( new FileOutputStream( fileName, true ), true );
	}
}
