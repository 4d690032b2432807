/*
 * Both methods return at once, so every line and every open call is discarded.
 */
package logging;

/**
 * Writes nothing.
 */
public class NullLogger implements ILogger
{
	public void writeLine( Severity severity, String line ) { }

	public void open( String fileName ) { }
}
