package assignment;

import logging.DebugConsoleLogger;
import logging.ILogger;

/** 
 * Global application variables and settings
 */
public class globals 
{
	/**
	 * Only static members are used here. main replaces log with the configured logger at startup,
	 * so callers read globals.log each time rather than keeping a copy.
	 */
	protected globals()	{ }
	
	/** The logger we are using! */
	public static ILogger log = new DebugConsoleLogger();
	
	/** Application name string component  */
	public final static String appName = "LTS Spring Embedder";
	
	/** Application major version string component  */
	public final static Integer appMajorVersion = 0;
	
	/** Application minor version string component  */
	public final static Integer appMinorVersion = 4;
	
	/** Application patch level string component */
	public final static Integer appPatchLevel = 0;
	
	/** Settings file name */
	public final static String settingsFileName = ".settings";
	
	/** Maximum size of the most recently used file list  */
	public final static int MRUSize = 5;
	
	/** Returns a string of the product name and version */
	public static String getAppNameString()
	{
	    // For example, 0, 4 and 0 give "LTS Spring Embedder v0.4". A patch level of 2 would give
	    // "LTS Spring Embedder v0.4-2".
	    String appString = globals.appName + " v" + globals.appMajorVersion.toString() + "." + globals.appMinorVersion.toString();
	    if (globals.appPatchLevel.intValue() != 0)
	    {
	      appString = appString + "-" + globals.appPatchLevel.toString();
	    }
	    
	    return appString;
	}
}
