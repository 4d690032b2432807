package logging;

/**
 * Writes every line, Debug included, with its severity to standard output.
 */
public class DebugConsoleLogger extends ConsoleLogger
{
	public DebugConsoleLogger()
	{
		writeDebug = true;
	}
}
