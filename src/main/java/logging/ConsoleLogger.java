package logging;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Writes each line with its severity to standard output, Debug lines left out.
 */
public class ConsoleLogger implements ILogger
{
	/** Where lines go; null drops them */
	protected PrintStream out = System.out;
	
	/** Whether Debug lines are written too */
	protected boolean writeDebug = false;

	public void writeLine( Severity severity, String line )
	{
		if( out != null && ( writeDebug || severity != Severity.Debug ) )
			out.println( "[" + severity + "] " + line );
	}

	/** Standard output needs no opening */
	public void open( String fileName ) throws IOException { }
}
