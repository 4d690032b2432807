package assignment;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import logging.ConsoleLogger;
import logging.DebugConsoleLogger;
import logging.DebugLogger;
import logging.ILogger;
import logging.Logger;
import logging.NullLogger;

/**
 * Main application window
 */
public class MainWindow implements ActionListener, WindowListener {
	
	/** The main window object */
	protected JFrame window;
	
	/** The main view */
	protected ForceLTSView theView;
	
	/** The current LTS */
	protected LTS currentLTS;
	
	/** The File Chooser */
	protected JFileChooser jfc;
	
	/** The menu system */
	protected Menu theMenu;
	
	/** the settings store */
	protected settings theSettings;
	
	/** 
	 * Constructor
	 * 
	 * @param ts The settings storage object
	 */
	public MainWindow( settings ts )
	{
		// The same settings object is handed to the menu and the view below, so toggles made
		// through the menu change what both of them read.
		theSettings = ts;
		
		window = new JFrame( globals.getAppNameString() );
		window.addWindowListener( this );
		
		window.setSize( 800, 600 );
		// Closing also goes through windowClosing, which calls exit() to save settings and end the
		// process before this default applies.
		window.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		
		// Create the file chooser dialog
		jfc = new JFileChooser();
		
		// Set the initial path if we have one stored.
		if( theSettings.getDialogLocation() != null )
			jfc.setCurrentDirectory( new File( theSettings.getDialogLocation() ) );
		
		// Create the menu
		theMenu = new Menu( this, theSettings );
		
		window.setLayout( new BorderLayout() );
		window.setJMenuBar( theMenu );
		
		// now add the main LTS render view!
		theView = new ForceLTSView( theSettings );	
		window.add( theView, BorderLayout.CENTER );
		
		// Add the toolbar
		JToolBar tb = new JToolBar( "Exciting buttons of doom" );
		addTBButtons( tb );
		window.add( tb, BorderLayout.PAGE_START );
		
		// ok, we should be ready to go now
		window.setVisible( true );
		
		globals.log.writeLine( "Autocreating LTS" );
		// This must come after the view is created, because fileNew hands the new LTS to theView.
		// It also gives currentLTS its first value, which Compose and Parallel Reach use as the
		// left operand.
		fileNew();
	}

	/**
	 * Create the toolbar buttons
	 * @param tb the toolbar
	 */
	public void addTBButtons( JToolBar tb )
	{
		JButton b = null;
		
		// open
		b = new JButton();
		b.setText( "Open" );
		b.addActionListener( this );
		tb.add( b );
		
		// compose
		b = new JButton();
		b.setText( "Compose" );
		b.addActionListener( this );
		tb.add( b );
		
		// reach
		b = new JButton();
		b.setText( "Reach" );
		b.addActionListener( this );
		tb.add( b );
		
		// redraw
		b = new JButton();
		b.setText( "Redraw" );
		b.addActionListener( this );
		tb.add( b );

		// one iterate
		b = new JButton();
		b.setText( "Iterate" );
		b.addActionListener( this );
		tb.add( b );

		// reset layout
		b = new JButton();
		b.setText( "Reset Layout" );
		b.addActionListener( this );
		tb.add( b );
	}

	/**
	 * Handle the toolbar button actions
	 */
	public void actionPerformed(ActionEvent event) {
		// The action command is the button text. The checks below compare references, so they rely
		// on the label and the compared value being the same string literal. Each label is mapped
		// to a menu event name for handleMenuEvent.
		String s = event.getActionCommand();
		
		// Open
		if( s == "Open" )
			handleMenuEvent( "Open..." );
		
		//compose
		if( s == "Compose" )
			handleMenuEvent( "Compose with..." );	

		//reach
		if( s == "Reach" )
			handleMenuEvent( "Parallel Reach..." );

		//reach
		if( s == "Parallel Reach..." )
			handleMenuEvent( "Parallel Reach..." );	

		//redraw
		if( s == "Redraw" )
			handleMenuEvent( "Refresh" );	
		
		if( s == "Iterate" )
			handleMenuEvent( "Sim Iterate" );	
		
		if( s == "Reset Layout" )
			handleMenuEvent( s );	
	}
	
	/**
	 * Handle the menu events
	 * @param menuItemPressed the menu item that was clicked
	 */
	public void handleMenuEvent( String menuItemPressed )
	{
		/*
		 * NOTE: The check box items below are matched with startsWith
		 * rather than a full length match on the menu name.
		 */
		if(  menuItemPressed == "New" ) fileNew();
		else if(  menuItemPressed == "Open..." ) fileOpen();
		else if(  menuItemPressed == "Compare..." ) 
		{
			// Each fileOpen replaces currentLTS, so it is read back after every call. If the first
			// dialog is cancelled, the value from before it stays in place; if the second is,
			// nothing is compared.
			fileOpen();
			LTS firstLTS = currentLTS;
			if( !fileOpen() ) return;
			LTS secondLTS = currentLTS;
			// The two compared LTS are kept only in locals. A fresh empty LTS becomes current
			// afterwards.
			fileNew();
			
			boolean result = LTS.bisimEquals( firstLTS, secondLTS );
			
			// now show the result
			String title = "LTS Compare";
			String message = null;
			if( result == true )
			{
				message = "The two selected LTS are equivalent or equal.";
			}
			else
			{
				message = "The two selected LTS are not equivalent or equal.";
			}
			
			theView.showMessage( title, message );
		}
		else if( menuItemPressed == "Save" ) fileSave();
		else if( menuItemPressed == "Save As..." ) fileSaveAs();
		
		else if( menuItemPressed == "Compose with..." ) editCompose();
		else if( menuItemPressed == "Parallel Reach..." ) editParallelReach();
		else if( menuItemPressed == "Simplify" ) 
		{
			// simplify returns a new LTS that replaces the current one. The view must then be
			// given it, set up and rendered again.
			currentLTS = LTS.simplify( currentLTS );
			
			// ugly hack to make the ltsview get the new lts and reconfigure
			theView.setLTS( currentLTS );
			theView.setup();
			theView.renderLTS();
		}
		
		else if( menuItemPressed == "Exit" ) exit();
		else if( menuItemPressed == "Refresh" ) updateDisplay();
		else if( menuItemPressed == "Sim Iterate" ) iterate();
		else if( menuItemPressed == "Reset Layout" ) resetLayout();
		else if( menuItemPressed.startsWith("Show Colours") ) theView.showColors();	
		else if( menuItemPressed.startsWith("Show Node Labels") ) 
		{
			// Checkbox commands arrive as substrings with the + or - prefix removed, so they are
			// not the literals and are matched with startsWith. Each toggle flips the stored
			// setting, then repaints so the labels change at once.
			theSettings.showNodeLabels( ! theSettings.showNodeLabels() );
			theView.repaint();
		}
		else if( menuItemPressed.startsWith("Show Transition Labels") ) 
		{
			theSettings.showTransitionLabels( ! theSettings.showTransitionLabels() );
			theView.repaint();
		}
		else if( menuItemPressed.startsWith("Auto-Generate Node Labels") ) theSettings.autoGenerateNodeLabels( ! theSettings.autoGenerateNodeLabels() );
		else if( menuItemPressed.startsWith("Auto-Generate Transition Labels") ) theSettings.autoGenerateTransitionLabels( ! theSettings.autoGenerateTransitionLabels() );
		else if( menuItemPressed == "About" ) theView.showMessage( "About " + globals.getAppNameString(), "A simple COMP242 assignment that lived too long.\n      (C) Copyright Jane Doe, 2009.\n \n \nLicensed under the GNU GPL v2 or later" );	
		else if( menuItemPressed == "Help" ) theView.showMessage( "Help", "There isnt any user manual available at this stage. For basic usage information, see the README file that came with this program." );	
		else
			globals.log.writeLine( ILogger.Severity.Error, "Unknown menu event name \"" + menuItemPressed + "\"" );
	}
	
	/**
	 * Set the active tool
	 * @param ToolName the name of the tool to set active
	 */
	public void switchTool( String ToolName )
	{
		// tool ids as understood by ForceLTSView.setTool
		if( ToolName == "Select" ) theView.setTool( 1 );
		else if( ToolName == "Set Start Node" ) theView.setTool( 2 );
		else if( ToolName == "Add Node" ) theView.setTool( 3 );
		else if( ToolName == "Add Transition" ) theView.setTool( 4 );
		else if( ToolName == "Remove Node" ) theView.setTool( 5 );
		else if( ToolName == "Remove Transition" ) theView.setTool( 6 );
		else if( ToolName == "Move Node" ) theView.setTool( 7 );
		else if( ToolName == "Deselect" ) theView.setTool( 8 );
		else
			theView.setTool( 0 );
	}

	/**
	 * Occurs on file open events, when we wish to load a new LTS
	 * @param fileName The file to open
	 */
	public void handleOpenEvent( String fileName )
	{
		try
		{
			// put up a loading dialog
			theView.showMessage( "Loading...", "The LTS is currently loading. This could take a while depending on the number of nodes in the LTS." );
			
			// If load throws, currentLTS keeps its previous value and the catch below only logs.
			LTS loadedLTS = LTS.load( fileName );
			
			// A null result means load did not accept the file. The current LTS, title, recent
			// files list and view are left untouched.
			if( loadedLTS == null )
			{
				theView.showMessage( "ERROR!", "The selected file does not appear to be a valid LTS. Please try again with a different file." );
				return;
			}
			currentLTS = loadedLTS;
			
			updateTitle( fileName );
			
			// put up a loading dialog
			theView.showMessage( "Configuring...", "The LTS has been loaded into memory. The LTS Renderer is now being configured. This could take a very long time if the LTS is very large." );
			
			// The path goes into the recent files list only after a successful load. The menu is
			// then rebuilt from the settings to show it.
			theSettings.addMRUItem( fileName );
			
			theMenu.updateMRUList();
			
			// ugly hack to make the ltsview get the new lts and reconfigure
			theView.setLTS( currentLTS );
			theView.setup();
			
		}
		catch( IOException e )
		{
			globals.log.writeLine( ILogger.Severity.Error, "File load failed: IO Exception" );
		}
		
		// hide the messsagebox
		theView.hideMessage();
	}

	
	/* File operations */
	
	/**
	 *  Occurs on File New
	 */
	private void fileNew() {
		globals.log.writeLine( "Creating new LTS..." );
		currentLTS = new LTS();
		
		updateTitle( "Untitled" );
		
		// ugly hack to make the ltsview get the new lts and reconfigure
		theView.setLTS( currentLTS );
		theView.setup();
	}

	/**
	 * Create a composed LTS as A|B
	 */
	private void editCompose( )
	{
		// open A, then B
		LTS ltsA = currentLTS;
		
		// currentLTS is taken as A before fileOpen replaces it with B. fileOpen returns false if
		// the dialog was cancelled or the file did not load.
		if( !fileOpen() )
		{
			globals.log.writeLine( "Compose Canceled by user" );
			return;
		}
		currentLTS.setFileName( ltsA.getFileName() );
		updateTitle( currentLTS.getFileName() );
		
		LTS ltsB = currentLTS;
		
		// showInputDialog returns null if the dialog is cancelled, and that value is passed on to
		// composeA as is.
		String syncSet = JOptionPane.showInputDialog( "Enter Sync Set:" ) ;
		
		currentLTS = LTS.composeA( ltsA, ltsB, syncSet );
		
		// The result takes A's file name, so a later Save writes to A's file rather than B's.
		currentLTS.setFileName( ltsA.getFileName() );
		updateTitle( currentLTS.getFileName() );
		
		// ugly hack to make the ltsview get the new lts and reconfigure
		theView.setLTS( currentLTS );
		theView.setup();
	}
	
	/**
	 * Create a parallel reach of A A|B
	 */
	private void editParallelReach( )
	{
		// open A, then B
		LTS ltsA = currentLTS;
		
		// This follows the same sequence as editCompose. A is the LTS that was current before the
		// dialog, and B is the one just loaded.
		if( !fileOpen() )
		{
			globals.log.writeLine( "Parallel Reach Canceled by user" );
			return;
		}
		currentLTS.setFileName( ltsA.getFileName() );
		updateTitle( currentLTS.getFileName() );
		
		LTS ltsB = currentLTS;
		
		String syncSet = JOptionPane.showInputDialog( "Enter Sync Set:" ) ;
		
		currentLTS = LTS.Parallel_ReachA( ltsA, ltsB, syncSet );
		
		currentLTS.setFileName( ltsA.getFileName() );
		updateTitle( currentLTS.getFileName() );
		
		// ugly hack to make the ltsview get the new lts and reconfigure
		theView.setLTS( currentLTS );
		theView.setup();
	}
	
	/**
	 * Occurs on File Open, opens a new LTS file
	 */
	private boolean fileOpen() 
	{
		
		// The chooser is pointed at the stored location on every call, not only at construction.
		if( theSettings.getDialogLocation() != null )
			jfc.setCurrentDirectory( new File( theSettings.getDialogLocation() ) );
		
		int returnVal = jfc.showOpenDialog(jfc);
		
		// The directory is stored whether or not a file was approved.
		theSettings.setLastDirectory( jfc.getCurrentDirectory().toString() );
		
		if (returnVal == JFileChooser.APPROVE_OPTION) 
		{
		    File file = jfc.getSelectedFile();
		    LTS before = currentLTS;
		    handleOpenEvent( file.getAbsolutePath() );
		    
		    // True means the chosen file loaded. handleOpenEvent reports load failures itself and
		    // leaves currentLTS as it was.
		    return currentLTS != before;
		} 
		
		// cancel was pressed
		globals.log.writeLine( "File open operation canceled by user." );
		
		return false;
	}

	/**
	 * Occurs on File Save, saves the current LTS
	 */
	private void fileSave() {
		
		// If the current lts hasnt been saved before, ask for a filename
		if( currentLTS.getFileName() == "" )
		{
			fileSaveAs();
			return;
		}
		
		// Flush changes to the LTS
		try{
			theView.flushChanges();
			currentLTS.save();
		}
		catch( IOException e )
		{
			// A failure is only logged, and no dialog is shown to the user.
			globals.log.writeLine( "File Save failed: " + e.toString() );
		}
	}

	/**
	 * Occurs on File Save As, save current LTS to a new file
	 */
	private void fileSaveAs()
	{
		if( theSettings.getDialogLocation() != null )
			jfc.setCurrentDirectory( new File( theSettings.getDialogLocation() ) );
		
		int returnVal = jfc.showSaveDialog(jfc);
		
		theSettings.setLastDirectory( jfc.getCurrentDirectory().toString() );
		
		if (returnVal == JFileChooser.APPROVE_OPTION) 
		{
			File file = jfc.getSelectedFile();
			
			try{
				
				theView.flushChanges();
				
				// If this throws, the recent files list and the title below are left as they were.
				currentLTS.save( file.getAbsolutePath() );
				
				theSettings.addMRUItem( file.getAbsolutePath() );
				
				theMenu.updateMRUList();
				
				updateTitle( file.getAbsolutePath() );
			}
			catch( IOException e )
			{
				globals.log.writeLine( ILogger.Severity.Error, "File Save failed: " + e.toString() );
			}
		} 
		else 
		{
			// cancel was pressed
			globals.log.writeLine( "File save operation canceled by user." );
		}
	}
	
	/**
	 * Occurs on Application exit
	 */
	private void exit()  {
		
		// Settings are saved first because System.exit does not return.
		theSettings.saveSettings();
		
		System.out.println( "Application terminated by user." );
		
		/* exit system */
		System.exit( 0 );
	}

	private void resetLayout()
	{
		theView.setup();
		theView.repaint();
	}
	
	private void updateDisplay()
	{
		globals.log.writeLine( "Updating display..." );
		
		theView.renderLTS();
		
		globals.log.writeLine( "Display updated." );
	}
	
	/**
	 * Updates the application title
	 * @param addition The string to alter the title with
	 */
	private void updateTitle( String addition )
	{
		// For example, with the values in globals and "Untitled", the title reads "LTS Spring
		// Embedder v0.4 - [Untitled]".
		window.setTitle( globals.getAppNameString() + " - [" + addition + "]" );
	}
	
	/**
	 * Perform a rendering iteration
	 */
	private void iterate()
	{
		theView.iterate();
	}

	/* ----------------------------------------------------------------------------
	 * Overrides from Window Listener, only closing is handled
	 * ---------------------------------------------------------------------------- 
	 */
	public void windowClosing(WindowEvent arg0)
	{
		// exit() ends the process, so the frame's own close operation is never reached.
		exit();
	}

	public void windowOpened(WindowEvent arg0) { }
	public void windowClosed(WindowEvent arg0) { }
	public void windowIconified(WindowEvent arg0) { }
	public void windowDeiconified(WindowEvent arg0) { }
	public void windowActivated(WindowEvent arg0) { }
	public void windowDeactivated(WindowEvent arg0) { }
	
	/**
	 * Main entry point for the program
	 * 
	 * @param args Command line arguments, unused
	 */
	public static void main(String[] args) 
	{
		System.out.println( globals.getAppNameString() + "\n     (C) Copyright Jane Doe, 2009" );
		
		System.out.println( "\nProgram Starting..." );
		
		settings theSettings = new settings();
		
		// Any exception from loading is treated as a missing file, so defaults are saved and read
		// back once. If that also fails, only the trace is printed and startup continues with the
		// settings object as it is.
		try
		{
			theSettings.loadSettings( globals.settingsFileName );
		}
		catch( Exception e )
		{
			// This warning still goes to the default logger from globals, since the configured one
			// is chosen further down.
			globals.log.writeLine( ILogger.Severity.Warning, "Settings file not found. Attempting to save default settings to create it." );
			theSettings.saveSettings();
			try
			{
				theSettings.loadSettings( globals.settingsFileName );
			}
			catch( Exception ee )
			{
				ee.printStackTrace();
			}
		}
		
		
		// Replace the static logger with the one requested in the settings file
		switch( theSettings.getLoggerType() )
		{
		// Types 0 to 4 each pick a logger, and any other value falls back to the same logger as 0.
		// This happens before the window is created, so all UI logging goes to the chosen logger.
		case 0: globals.log = new DebugConsoleLogger();
				globals.log.writeLine( ILogger.Severity.Debug, "Using DebugConsoleLogger" );
				break;
		
		case 1: globals.log = new ConsoleLogger();
				globals.log.writeLine( ILogger.Severity.Debug, "Using ConsoleLogger" );
				break;
		
		case 2: globals.log = new NullLogger();
				globals.log.writeLine( ILogger.Severity.Debug, "Using NullLogger" );
				break;
			
		case 3: globals.log = new Logger();
				globals.log.writeLine( ILogger.Severity.Debug, "Using Logger" );
				break;
				
		case 4: globals.log = new DebugLogger();
				globals.log.writeLine( ILogger.Severity.Debug, "Using DebugLogger" );
				break;
	
		default: globals.log = new DebugConsoleLogger();
				globals.log.writeLine( ILogger.Severity.Debug, "Using DebugConsoleLogger" );
				break;
		}
		
		try
		{
			// A failure to open the log file does not stop startup. The trace is printed and the
			// chosen logger stays in place.
			globals.log.open( theSettings.getLogFile() );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		// Go, Go, Go!
		new MainWindow( theSettings );
	}
}
