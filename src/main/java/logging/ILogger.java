package logging;

import java.io.IOException;

/**
 * A place the program writes its log lines to. globals.log holds the one in use.
 */
public interface ILogger
{
	/** How much a line matters. A plain writeLine(String) writes at Info. */
	public enum Severity { Debug, Info, Warning, Error }

	/**
	 * Write a line at Info
	 * @param line the text to write
	 */
	public default void writeLine( String line )
	{
		writeLine( Severity.Info, line );
	}

	/**
	 * Write a line
	 * @param severity how much the line matters
	 * @param line the text to write
	 */
	public void writeLine( Severity severity, String line );

	/**
	 * Open the file that a file logger writes to. Others ignore it.
	 * @param fileName the log file
	 */
	public void open( String fileName ) throws IOException;
}
