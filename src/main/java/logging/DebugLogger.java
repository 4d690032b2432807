package logging;

/**
 * Appends every line, Debug included, with its severity to the file named to open.
 */
public class DebugLogger extends Logger
{
	public DebugLogger()
	{
		writeDebug = true;
	}
}
