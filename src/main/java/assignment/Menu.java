package assignment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import logging.ILogger;

/**
 * Handles the menu for the application user interface
 */
public class Menu extends JMenuBar
{
	/** File Menu Structure Definition: Used to create the menu.
	 * Note special elements: "_" for line separators, "+" or "-" at the start to indicate on/off (check box) 
	 */
	String[] fileItems = {"New", "Input New", "_", "Open...", "Recent Files", "Compare...", "_", "Save", "Save As...", "_", "Exit"};

	/** Edit Menu Structure Definition: Used to create the menu.
	 * Note special elements: "_" for line separators, "+" or "-" at the start to indicate on/off (check box) 
	 */
	String[] editItems = {"Compose with...", "Parallel Reach...", "Simplify", "_", "Auto-Generate Node Labels", "Auto-Generate Transition Labels"};
	
	/** View Menu Structure Definition: Used to create the menu.
	 * Note special elements: "_" for line separators, "+" or "-" at the start to indicate on/off (check box) 
	 */
	String[] viewItems = {"Refresh", "Sim Iterate", "Reset Layout", "_", "-Show Colours", "Show Node Labels", "Show Transition Labels"};
	
	/** Tools Menu Structure Definition: Used to create the menu.
	 * Note special elements: "_" for line separators, "+" or "-" at the start to indicate on/off (check box) 
	 */
	String[] toolItems = {"Select", "Deselect", "Move Node", "Set Start Node", "Add Transition", "Add Node", "Remove Transition", "Remove Node"};
	
	/** Help Menu Structure Definition: Used to create the menu.
	 * Note special elements: "_" for line separators, "+" or "-" at the start to indicate on/off (check box) 
	 */
	String[] helpItems = {"Help", "_", "About"};
	
	/** The Recent menu items reference */
	private JMenu recentFiles = null;
	
	/** the app settings store */
	settings theSettings;
	
	/**	The listener for menu open events */
	ActionListener openListener = null;
	
	/** Reference to the MainWindow class */
	MainWindow mainApp;
	
	/**
	 * Create the menu
	 * @param theMain the main application object
	 * @param prefs the program settings
	 */
	public Menu( MainWindow theMain, settings prefs )
	{
		super();
		
		theSettings = prefs;
		mainApp = theMain;
		
		JMenu fileMenu = new JMenu( "File" );
		JMenu editMenu = new JMenu( "Edit" );
		JMenu viewMenu = new JMenu( "View" );
		JMenu toolMenu = new JMenu( "Tools" );
		JMenu helpMenu = new JMenu( "Help" );
		
		// This must be built before updateMRUList, which attaches it to every recent file item.
		// The command it receives is the file path set in updateMRUList.
		openListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event) 
			{
				mainApp.handleOpenEvent( event.getActionCommand() );
				globals.log.writeLine( ILogger.Severity.Debug, "Menu item [" + event.getActionCommand() + "] was pressed." );
			}
		};
		
		recentFiles = new JMenu( "Recent Files" );
		updateMRUList();
		
		ActionListener menuListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event) 
			{
				// A leading + or - is dropped before dispatch. Checkbox labels are made with
				// substring, so their commands are not the literals, and handleMenuEvent matches
				// them with startsWith.
				String as = event.getActionCommand();
				if( as.startsWith("+") || as.startsWith("-") )
					as = as.substring(1);
				mainApp.handleMenuEvent( as );
			}
		};
		
		ActionListener toolListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event) 
			{
				// Tool item text is passed unchanged, and switchTool maps any unknown name to tool
				// 0.
				mainApp.switchTool( event.getActionCommand() );
			}
		};
		
		/* File Menu */
		int i;
		// The File menu is built here rather than with setupMenu, because its "Recent Files" entry
		// is replaced by the recentFiles submenu.
		for( i = 0; i<fileItems.length; i++ )
		{
			if( fileItems[ i ] == "Recent Files" )
				fileMenu.add( recentFiles );
			else if( fileItems[ i ].startsWith("_") )
				fileMenu.addSeparator();
			else if( fileItems[ i ].startsWith("+") || fileItems[ i ].startsWith("-") )
			{
				// Checkbox menu item
				JCheckBoxMenuItem item = new JCheckBoxMenuItem( fileItems[ i ].substring(1) );
				item.addActionListener( menuListener );
				
				if( fileItems[ i ].startsWith("+") )
					item.setState( true );
				else
					item.setState( false );
				
				fileMenu.add( item );
			}
			else
			{
				JMenuItem item = new JMenuItem( fileItems[ i ] );
				item.addActionListener( menuListener );
				fileMenu.add( item );
			}
		}
		
		/* Edit Menu */
		if( theSettings.autoGenerateNodeLabels() )
			editItems[ 4 ] = "+" + editItems[ 4 ];
		else
			editItems[ 4 ] = "-" + editItems[ 4 ];
		
		// Indices 4 and 5 are the two auto-generate entries in editItems. A leading + shows the
		// item checked and - unchecked, so inserting items before them shifts these indices.
		if( theSettings.autoGenerateTransitionLabels() )
			editItems[ 5 ] = "+" + editItems[ 5 ];
		else
			editItems[ 5 ] = "-" + editItems[ 5 ];

		//setup menu
		setupMenu( editItems, editMenu, menuListener );
		
		/* View Menu */
		HashMap<Integer, KeyStroke> shortcuts = new HashMap<Integer, KeyStroke>(); 
		// Keys are positions in viewItems, with separators counted. Position 0 is Refresh on F5,
		// and 1 is Sim Iterate on F6.
		shortcuts.put( 0, KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0, false ) );
		shortcuts.put( 1, KeyStroke.getKeyStroke( KeyEvent.VK_F6, 0, false ) );
		
		// Indices 5 and 6 are Show Node Labels and Show Transition Labels. "Show Colours" at index
		// 4 always starts unchecked because of its fixed - prefix.
		if( theSettings.showNodeLabels() )
			viewItems[ 5 ] = "+" + viewItems[ 5 ];
		else
			viewItems[ 5 ] = "-" + viewItems[ 5 ];
		
		if( theSettings.showTransitionLabels() )
			viewItems[ 6 ] = "+" + viewItems[ 6 ];
		else
			viewItems[ 6 ] = "-" + viewItems[ 6 ];

		// setup the menu
		setupMenu( viewItems, viewMenu, menuListener, shortcuts );
		
		/* Tools Menu */
		// setup the menu
		setupMenu( toolItems, toolMenu, toolListener );

		/* Help Menu */
		setupMenu( helpItems, helpMenu, menuListener );
		
		// Add the menus to the menubar
		add( fileMenu );
		add( editMenu );
		add( viewMenu );
		add( toolMenu );
		add( helpMenu );
	}

	/**
	 * Update the MRU list items in the recent files list 
	 */
	public void updateMRUList()
	{
		globals.log.writeLine( ILogger.Severity.Debug, "Updating MRU Menu" );
		// The submenu is emptied and rebuilt, so each call shows the current settings list without
		// duplicates.
		recentFiles.removeAll(); // remove all items and then add them again
		
		if( theSettings.getMRUCount() == 0  )
		{
			globals.log.writeLine( ILogger.Severity.Debug, "No MRU Items" );
			return;
		}
		
		String lItem;
		
		// Null entries are skipped, so the submenu can hold fewer items than getMRUCount reports.
		for( int i = 0; i < theSettings.getMRUCount(); i++ )
		{
			if( theSettings.getMRUItem(i) != null )
			{
				lItem = theSettings.getMRUItem(i);
				globals.log.writeLine( ILogger.Severity.Debug, "Adding MRU Item: " + lItem );
				JMenuItem item = new JMenuItem( lItem );
				// The action command is the full path, which openListener passes to
				// handleOpenEvent.
				item.setActionCommand( lItem );
				item.addActionListener( openListener );
				recentFiles.add( item );
			}
			else
			{
				globals.log.writeLine( ILogger.Severity.Debug, "MRU Item NULL" );
			}
		}
	}
	
	/**
	 * Builds items in array order. "_" gives a separator, a + or - prefix gives a checkbox (+
	 * checked), and anything else gives a plain item. All items share one listener.
	 */
	protected void setupMenu( String[] menuItems, JMenu theMenu, ActionListener act )
	{
		int i;
		for( i = 0; i<menuItems.length; i++ )
		{
			if( menuItems[ i ].startsWith("_") )
				theMenu.addSeparator();
			else if( menuItems[ i ].startsWith("+") || menuItems[ i ].startsWith("-") )
			{
				// Checkbox menu item
				JCheckBoxMenuItem item = new JCheckBoxMenuItem( menuItems[ i ].substring(1) );
				item.addActionListener( act );
				
				if( menuItems[ i ].startsWith("+") )
					item.setState( true );
				else
					item.setState( false );
				
				theMenu.add( item );
			}
			else
			{
				JMenuItem item = new JMenuItem( menuItems[ i ] );
				item.addActionListener( act );
				theMenu.add( item );
			}
		}
	}
	
	/**
	 * This works like the three-argument version, and also sets an accelerator on any item whose
	 * array index is a key in shortcutKeys.
	 */
	protected void setupMenu( String[] menuItems, JMenu theMenu, ActionListener act, HashMap<Integer, KeyStroke> shortcutKeys )
	{
		int i;
		for( i = 0; i<menuItems.length; i++ )
		{
			if( menuItems[ i ].startsWith("_") )
				theMenu.addSeparator();
			else if( menuItems[ i ].startsWith("+") || menuItems[ i ].startsWith("-") )
			{
				// Checkbox menu item
				JCheckBoxMenuItem item = new JCheckBoxMenuItem( menuItems[ i ].substring(1) );
				item.addActionListener( act );
				
				if( menuItems[ i ].startsWith("+") )
					item.setState( true );
				else
					item.setState( false );
				
				if( shortcutKeys.containsKey( i ) )
					item.setAccelerator( shortcutKeys.get( i ) );
				
				theMenu.add( item );
			}
			else
			{
				JMenuItem item = new JMenuItem( menuItems[ i ] );
				item.addActionListener( act );
				if( shortcutKeys.containsKey( i ) )
					item.setAccelerator( shortcutKeys.get( i ) );

				theMenu.add( item );
			}
		}
	}

}
