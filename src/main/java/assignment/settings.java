/*
 * Holds the editor's preferences: the logger choice and log file, the dialog directories, four
 * label display and generation flags, and a most-recently-used list. loadSettings reads a
 * line-based "Key: value" file, skips lines starting with '#', and collects MRU entries between
 * the BEGIN MRU: and :END MRU marker lines. saveSettings writes the same keys back to the path
 * most recently passed to loadSettings, or to the globals default if none was. Between the two
 * calls, the getters, setters and addMRUItem change only in-memory state, and nothing is written
 * until saveSettings runs.
 */
package assignment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

import logging.ILogger;

public class settings
{
    // Form Settings
    private String SettingsFile = globals.settingsFileName;
    /**
     * Index 0 is the most recent entry, because addMRUItem inserts at the front; loadSettings
     * appends in file order, so a save and load keeps the order.
     */
    private ArrayList<String> MRUList = new ArrayList<String>();
    private int LoggerType = 0; // 0 = DebugConsoleLogger, 1 = ConsoleLogger, 2 = NullLogger, 3 = Logger, 4 = DebugLogger, 5 = DebugConsoleLogger
    private String logFile = "log.txt";
    /**
     * An empty string means unset; getDialogLocation prefers this over previousDialogLocation.
     */
    private String defaultDialogLocation = "";
    private String previousDialogLocation = "";
    private boolean showNodeLabels = true;
    private boolean showTransitionLabels = true;
    private boolean autogenerateNodeLabels = false;
    private boolean autogenerateTransitionLabels = false;
    
    /**
     * Replaces SettingsFile first, so a later saveSettings writes back to this path. Fields whose
     * keys are absent keep their current values, and MRU entries are appended to whatever the list
     * already holds.
     */
    public void loadSettings(String settingsFile) throws IOException
    {
        SettingsFile = settingsFile;
        globals.log.writeLine("Attempting to load Settings File  \"" + SettingsFile + "\"");
        
        FileInputStream fin = new FileInputStream(SettingsFile);
        BufferedReader breader = new BufferedReader(new InputStreamReader(fin));
        
        String curlin = breader.readLine();
        while (curlin != null)
        {
            // Keys are matched on a lowercased copy, so "LogType: " and "logtype: " both match,
            // but string values are cut from the original line and keep their case.
            if (curlin.startsWith("#") == false)
            {
                // effectively ignore any commented out line
                if (curlin.toLowerCase().startsWith("logtype: ") == true)
                {
                    // 9 is the length of "logtype: "; for example "LogType: NullLogger" leaves
                    // "NullLogger" and sets 2. Matching is by prefix, so trailing text is ignored,
                    // and an unrecognised name falls back to 1.
                    String ltype = curlin.substring(9);
                    if (ltype.startsWith("DebugConsoleLogger") == true)
                        LoggerType = 0;
                    else if (ltype.startsWith("ConsoleLogger") == true)
                        LoggerType = 1;
                    else if (ltype.startsWith("NullLogger") == true)
                        LoggerType = 2;
                    else if (ltype.startsWith("Logger") == true)
                        LoggerType = 3;
                    else if (ltype.startsWith("DebugLogger") == true)
                        LoggerType = 4;
                    else if (ltype.startsWith("DebugConsoleLogger") == true)
                        LoggerType = 5;
                    else
                        LoggerType = 1;
                }
                else if (curlin.toLowerCase().startsWith("logfile: ") == true)
                {
                    // 9 is the length of "logfile: "; the rest of the line, including any trailing
                    // spaces, becomes the file name.
                    logFile = curlin.substring(9);
                }
                else if (curlin.toLowerCase().startsWith("defaultlocation: ") == true)
                {
                    // 17 is the length of "defaultlocation: ".
                    defaultDialogLocation = curlin.substring(17);
                }
                else if (curlin.toLowerCase().startsWith("previousdirectory: ") == true)
                {
                    // 19 is the length of "previousdirectory: ".
                    previousDialogLocation = curlin.substring(19);
                }
                else if (curlin.toLowerCase().startsWith("shownodelabels: ") == true)
                {
                    // The value is lowercased, so "False" or "FALSE" turns the flag off; any other
                    // value, including an empty one, turns it on. The three flags below follow the
                    // same rule.
                    String val = curlin.toLowerCase().substring(16);
                    if (val.startsWith("false") == true)
                        showNodeLabels = false;
                    else
                        showNodeLabels = true;
                }
                else if (curlin.toLowerCase().startsWith("showtransitionlabels: ") == true)
                {
                    String val = curlin.toLowerCase().substring(22);
                    if (val.startsWith("false") == true)
                        showTransitionLabels = false;
                    else
                        showTransitionLabels = true;
                }
                else if (curlin.toLowerCase().startsWith("generatenodelabels: ") == true)
                {
                    String val = curlin.toLowerCase().substring(20);
                    if (val.startsWith("false") == true)
                        autogenerateNodeLabels = false;
                    else
                        autogenerateNodeLabels = true;
                }
                else if (curlin.toLowerCase().startsWith("generatetransitionlabels: ") == true)
                {
                    String val = curlin.toLowerCase().substring(26);
                    if (val.startsWith("false") == true)
                        autogenerateTransitionLabels = false;
                    else
                        autogenerateTransitionLabels = true;
                }
                else if (curlin.startsWith("BEGIN MRU:") == true)
                {
                    // Every line up to the end marker becomes an entry, even one starting with
                    // '#'. The marker line itself is skipped by the readLine at the bottom of the
                    // outer loop, and with no marker the loop reads to end of file.
                    curlin = breader.readLine();
                    while (curlin != null && curlin.startsWith(":END MRU") == false)
                    {
                        MRUList.add(curlin);
                        curlin = breader.readLine();
                    }
                } 
            }
            curlin = breader.readLine();
        }
        
        fin.close();
    }
    
    /**
     * Truncates and rewrites SettingsFile in the format loadSettings reads. Any exception is
     * logged and not rethrown, so callers cannot tell whether the save succeeded.
     */
    public void saveSettings()
    {
        try
        {
            FileOutputStream fout = new FileOutputStream(SettingsFile);
            PrintStream ps = new PrintStream(fout);
            
            // Codes outside 0 to 4 fall through to the default and keep "ConsoleLogger"; for
            // example, code 5 is saved as ConsoleLogger and loads back as 1.
            String ltype = "ConsoleLogger";
            switch (getLoggerType())
            {
                case 0 : ltype = "DebugConsoleLogger";
                    break;
                case 1 : ltype = "ConsoleLogger";
                    break;
                case 2 : ltype = "NullLogger";
                    break;
                case 3 : ltype = "Logger";
                    break;
                case 4 : ltype = "DebugLogger";
                    break;
                default :
                    break;
            }
            ps.println("LogType: " + ltype);
            
            ps.println("LogFile: " + logFile);
            
            ps.println("DefaultLocation: " + defaultDialogLocation);
            ps.println("PreviousDirectory: " + previousDialogLocation);
            // Written as True or False; the loader only checks whether the lowercased value starts
            // with "false".
            if (showNodeLabels == true)
                ps.println("ShowNodeLabels: True");
            else
                ps.println("ShowNodeLabels: False");
            if (showTransitionLabels == true)
                ps.println("ShowTransitionLabels: True");
            else
                ps.println("ShowTransitionLabels: False");
            if (autogenerateNodeLabels == true)
                ps.println("GenerateNodeLabels: True");
            else
                ps.println("GenerateNodeLabels: False");
            if (autogenerateTransitionLabels == true)
                ps.println("GenerateTransitionLabels: True");
            else
                ps.println("GenerateTransitionLabels: False");
            
            // Add Opening MRUList
            ps.println("BEGIN MRU:");
            // Entries are written most recent first, matching the order loadSettings appends them
            // in.
            for (int i = 0; i < MRUList.size(); i++)
                ps.println(MRUList.get(i));
            ps.println(":END MRU");
            
            fout.close();
        } 
        catch (Exception ex)
        {
            globals.log.writeLine(ILogger.Severity.Error, "Failed to open settings file");
        }
    }
    /**
     * Returns null both for an empty list and for an index at or beyond the size, logging the
     * reason at Debug level. A negative index reaches ArrayList.get and throws.
     */
    public String getMRUItem(int index)
    {
        if (MRUList.size() == 0)
        {
            globals.log.writeLine(ILogger.Severity.Debug, "MRU List Empty. Nothing to retrieve.");
            return null;
        }
        
        if (MRUList.size() > index)
            return MRUList.get(index);
        
        globals.log.writeLine(ILogger.Severity.Debug, "MRU Index Not Present: " + Integer.toString(index));
        return null;
    }
    
    /**
     * For example, with a limit of 3, adding b to [a,b,c] gives [b,a,c], and adding d gives
     * [d,a,b]. An item already present moves to the front without growing the list.
     */
    public void addMRUItem(String item) 
    {
        // Add item to MRUList as most recently used, but
        // keep the list 'fresh', so only most recent 5 used.
        
        if (MRUList.size() == 0)
        {
            // List is empty, add item straight in
            MRUList.add(0, item);     
        }
        else if (MRUList.contains(item))
        {
            // Already in MRUList, remove and add as most recent.
            MRUList.remove(item);
            // remove(Object) deletes the first entry equal to item, so the list keeps no duplicate
            // of it.
            MRUList.add(0, item);
        }
        else if (MRUList.size() < globals.MRUSize)
        {
            // Under 5 items in MRUList so can just add to start of list
            MRUList.add(0, item);
        }
        else
        {
            // List full, so shift items along and lose last item.
            MRUList.remove(MRUList.size()-1);
            MRUList.add(0, item);
            
        }
    }
    
    public int getMRUCount() 
    {
        return MRUList.size();
    }
    
    /**
     * Clears only the in-memory list; the file changes at the next saveSettings.
     */
    public void clearMRU()
    {
        MRUList.clear();
    }

    public int getLoggerType() 
    {
        return LoggerType;
    }

    public void setLoggerType(int loggerType) 
    {
        LoggerType = loggerType;
    }

    public String getLogFile() 
    {
        return logFile;
    }

    public void setLogFile(String filename) 
    {
        logFile = filename;
    }

    /**
     * Sets the location that getDialogLocation returns only while defaultDialogLocation is empty.
     */
    public void setLastDirectory(String directory) 
    {
        previousDialogLocation = directory;
    }


    /**
     * For example, default "" and previous "/home/x" gives "/home/x"; with both empty it returns
     * null, so callers must handle that.
     */
    public String getDialogLocation() 
    {
        if (defaultDialogLocation.isEmpty())
            if (previousDialogLocation.isEmpty())
                return null;
            else
                return previousDialogLocation;
        else
            return defaultDialogLocation;
    }

    public boolean showNodeLabels()
    {
        return showNodeLabels;
    }
    
    public boolean showTransitionLabels()
    {
        return showTransitionLabels;
    }
    
    public boolean autoGenerateNodeLabels()
    {
        return autogenerateNodeLabels;
    }
    
    public boolean autoGenerateTransitionLabels()
    {
        return autogenerateTransitionLabels;
    }
    
    /**
     * Shares its name with the getter above; passing a boolean selects this setter overload, and
     * the three below follow the same pattern.
     */
    public void showNodeLabels(boolean value)
    {
        showNodeLabels = value;
    }
    
    public void showTransitionLabels(boolean value)
    {
        showTransitionLabels = value;
    }
    
    public void autoGenerateNodeLabels(boolean value)
    {
        autogenerateNodeLabels = value;
    }
    
    public void autoGenerateTransitionLabels(boolean value)
    {
        autogenerateTransitionLabels = value;
    }
}
