/*
 * Drives the main window through its menu entries on the Swing event thread, with file choosers
 * and input dialogs answered by the test itself. A replacement JFileChooser hands out queued
 * files, and a background thread fills in the next option pane, so no test waits for a person.
 * Each test then checks the window title, the view's nodes and messages, the settings or the files
 * written, reloading saved files with LTS.load. Files must be queued, and answer started, before
 * the menu click that opens the dialog.
 */
package assignment;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayDeque;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's jobs, run from its menu entries in a real window (under Xvfb)
 */
public class MainWindowTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	MainWindow win;
	ForceLTSView view;

	/** Answers the file chooser with the files queued, and cancels once they run out */
	ArrayDeque<File> chosen = new ArrayDeque<File>();

	/** Answers the next input dialog, until the test ends */
	Thread answering;

	@Before
	public void start() throws Exception
	{
		// The window is built on the event thread, and its chooser is replaced before any menu
		// entry can use it.
		SwingUtilities.invokeAndWait( () -> {
			win = new MainWindow( new settings() );
			win.jfc = new JFileChooser()
			{
				// Open and save dialogs both take the next queued file; an empty queue acts as
				// Cancel.
				public int showOpenDialog( Component parent ) { return pick(); }
				public int showSaveDialog( Component parent ) { return pick(); }
				int pick()
				{
					if( chosen.isEmpty() )
						return CANCEL_OPTION;
					setSelectedFile( chosen.poll() );
					return APPROVE_OPTION;
				}
			};
		} );
		view = win.theView;
	}

	@After
	public void stop()
	{
		// Ends a helper thread that is still polling for a dialog that never came.
		if( answering != null )
			answering.interrupt();
		win.window.dispose();
	}

	File file( String name, String text ) throws IOException
	{
		File f = new File( dir.getRoot(), name );
		Files.writeString( f.toPath(), text );
		return f;
	}

	/** Queue files for the chooser, then click the menu entry of that text */
	void menu( String text, File... files ) throws Exception
	{
		for( File f : files )
			chosen.add( f );
		// invokeAndWait returns only after the entry's handler has finished, so the assertions
		// that follow see its results. A text that matches no entry makes find return null, and
		// the click then throws.
		SwingUtilities.invokeAndWait( () -> find( win.theMenu.getComponents(), text ).doClick( 0 ) );
	}

	/**
	 * Searches submenus depth-first and returns the first item whose text matches exactly, so
	 * recent-file entries can be found by their path.
	 */
	JMenuItem find( Component[] items, String text )
	{
		for( Component c : items )
		{
			JMenuItem found = null;
			if( c instanceof JMenu )
				found = find( ( (JMenu) c ).getMenuComponents(), text );
			else if( c instanceof JMenuItem && ( (JMenuItem) c ).getText().equals( text ) )
				found = (JMenuItem) c;
			if( found != null )
				return found;
		}
		return null;
	}

	/** Types text into the next input dialog and presses OK; null cancels it */
	void answer( String text )
	{
		// Polls every 100 ms, up to 100 times. A modal dialog holds up the click made through
		// invokeAndWait in menu, so the answer has to come from this other thread.
		answering = new Thread( () -> {
			for( int i = 0; i < 100; i++ )
			{
				for( Window w : Window.getWindows() )
					if( w instanceof JDialog && w.isShowing() )
					{
						// The dialog's first content component is taken as its option pane.
						JOptionPane pane = (JOptionPane) ( (JDialog) w ).getContentPane().getComponent( 0 );
						// The input is set before the value, because setting the value closes the
						// dialog, which then reads the input.
						SwingUtilities.invokeLater( () -> {
							pane.setInputValue( text );
							pane.setValue( JOptionPane.OK_OPTION );
						} );
						return;
					}
				// An interrupt from stop ends the wait.
				try { Thread.sleep( 100 ); } catch( InterruptedException e ) { return; }
			}
		} );
		// As a daemon thread, a helper left waiting cannot keep the JVM running.
		answering.setDaemon( true );
		answering.start();
	}

	/** A mouse event of the current tool on the named node, or on a point */
	void press( String node ) throws Exception
	{
		// A node's position is offset by node_radius from the point pressed, as the move test
		// checks, so this point lands on the node.
		graphVector p = view.nodeMap.get( node ).position;
		press( (int) p.x + ForceLTSView.node_radius, (int) p.y + ForceLTSView.node_radius );
	}

	void press( int x, int y ) throws Exception
	{
		// mousePressed is called directly on the event thread with button 1 and one click,
		// bypassing the event queue.
		SwingUtilities.invokeAndWait( () -> view.mousePressed( new MouseEvent( view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1 ) ) );
	}

	/** Open a file and lay its nodes out in a row, so that no two overlap */
	File open( String text ) throws Exception
	{
		File f = file( "open.lts", text );
		menu( "Open...", f );
		// For four nodes the x values are 50, 110, 170 and 230 at y 450, so a press on one node
		// never hits another.
		int x = 50;
		for( ForceLTSView.graphNode n : view.theNodes )
		{
			n.position = new graphVector( x, 450 );
			x += 60;
		}
		return f;
	}

	String title()
	{
		return win.window.getTitle();
	}

	/**
	 * s1 and s2 each have one b move to s3, so they are bisimilar, giving three classes: s0, {s1,
	 * s2} and s3.
	 */
	static final String DIAMOND = "s0 a s1\ns0 a s2\ns1 b s3\ns2 b s3\n";

	@Test
	public void startsWithAnEmptyUntitledLTS()
	{
		assertEquals( "LTS Spring Embedder v0.4 - [Untitled]", title() );
		assertTrue( view.getLTS().getNodes().isEmpty() );
	}

	@Test
	public void openDrawsTheFileAndListsItInRecentFiles() throws Exception
	{
		// Opening sets the title to the absolute path, marks s0 as start, and ties it to the
		// anchor node.
		File f = open( DIAMOND );
		assertEquals( "LTS Spring Embedder v0.4 - [" + f.getAbsolutePath() + "]", title() );
		assertEquals( 4, view.theNodes.size() );
		assertTrue( view.nodeMap.get( "s0" ).isStartNode );
		assertTrue( view.nodeMap.get( "s0" ).springs.contains( view.anchorNode ) );

		// After New, the recent-files entry, whose text is the absolute path, reloads the file.
		menu( "New" );
		assertEquals( 0, view.getLTS().getNodes().size() );
		menu( f.getAbsolutePath() );
		assertEquals( 4, view.getLTS().getNodes().size() );
	}

	@Test
	public void openOfAFileThatIsNoLTSKeepsTheCurrentOne() throws Exception
	{
		File f = open( DIAMOND );
		// The bad file makes load return null. The test expects an error message and no new
		// recent-files entry, and the save below proves the diamond is still current, with 3 of
		// its 4 transitions written back.
		menu( "Open...", file( "bad.lts", "s0 a\n" ) );
		assertEquals( "ERROR!", view.messageTitle );
		assertEquals( 1, win.theSettings.getMRUCount() );

		// Removing a transition from the view's LTS changes what Save writes.
		view.getLTS().removeTransition( view.getLTS().getTransitions().iterator().next() );
		menu( "Save" );
		assertEquals( 3, LTS.load( f.getPath() ).getTransitions().size() );
	}

	@Test
	public void saveAsWritesAFileThatLoadsBack() throws Exception
	{
		// The lone x adds a marker, so the copy holds five transitions, and the title follows the
		// new file.
		open( DIAMOND + "x\n" );
		File copy = new File( dir.getRoot(), "copy.lts" );
		menu( "Save As...", copy );
		assertTrue( title().endsWith( "[" + copy.getAbsolutePath() + "]" ) );
		LTS back = LTS.load( copy.getPath() );
		assertEquals( view.getLTS().getNodes(), back.getNodes() );
		assertEquals( 5, back.getTransitions().size() );
	}

	@Test
	public void exitSavesTheSettings() throws Exception
	{
		// The file is deleted first, so its existence afterwards shows that Exit wrote it.
		File saved = new File( ".settings" );
		saved.delete();
		// The manager allows everything except exit, which it turns into an exception so the test
		// can go on after Exit. It is removed in finally.
		System.setSecurityManager( new SecurityManager()
		{
			public void checkPermission( Permission perm ) { }
			public void checkExit( int status ) { throw new SecurityException( "exit" ); }
		} );
		try
		{
			win.handleMenuEvent( "Exit" );
			fail( "did not exit" );
		}
		catch( SecurityException e )
		{
			assertTrue( saved.exists() );
		}
		finally
		{
			System.setSecurityManager( null );
		}
	}

	@Test
	public void viewEntries() throws Exception
	{
		open( DIAMOND );
		ForceLTSView.graphNode s1 = view.nodeMap.get( "s1" );
		graphVector before = new graphVector( s1.position.x, s1.position.y );
		// One Sim Iterate step is expected to move s1.
		menu( "Sim Iterate" );
		assertNotEquals( before.toString(), s1.position.toString() );

		// Refresh starts the timer, and the test expects it to stop by itself within about ten
		// seconds.
		menu( "Refresh" );
		assertTrue( view.timer.isRunning() );
		for( int i = 0; i < 100 && view.timer.isRunning(); i++ )
			Thread.sleep( 100 );
		assertFalse( view.timer.isRunning() );

		// Reset Layout is expected to build new node objects, so nodeMap no longer holds the old
		// s1.
		menu( "Reset Layout" );
		assertNotSame( s1, view.nodeMap.get( "s1" ) );

		// After one click each, the test expects both label settings to be off.
		menu( "Show Node Labels" );
		menu( "Show Transition Labels" );
		assertFalse( win.theSettings.showNodeLabels() );
		assertFalse( win.theSettings.showTransitionLabels() );
	}

	@Test
	public void helpAndAboutShowTheirMessages() throws Exception
	{
		menu( "Help" );
		assertEquals( "Help", view.messageTitle );
		menu( "About" );
		assertEquals( "About LTS Spring Embedder v0.4", view.messageTitle );
	}

	@Test
	public void selectDeselectMoveAndSetStartNode() throws Exception
	{
		File f = open( DIAMOND );
		// Select takes the node under the press, and Deselect clears it.
		menu( "Select" );
		press( "s2" );
		assertSame( view.nodeMap.get( "s2" ), view.selectedNode );
		menu( "Deselect" );
		assertNull( view.selectedNode );

		menu( "Move Node" );
		press( "s3" );
		SwingUtilities.invokeAndWait( () -> {
			view.mouseDragged( new MouseEvent( view, MouseEvent.MOUSE_DRAGGED, 0, 0, 300, 100, 0, false ) );
			view.mouseReleased( null );
		} );
		// The drag ends at x 300, and the node's x is node_radius less; releasing clears the
		// selection.
		assertEquals( 300 - ForceLTSView.node_radius, view.nodeMap.get( "s3" ).position.x, 0 );
		assertNull( view.selectedNode );

		// The start node chosen in the view is saved and loads back as the start.
		menu( "Set Start Node" );
		press( "s1" );
		menu( "Save" );
		assertEquals( new LTSNode( "s1" ), LTS.load( f.getPath() ).getStartNode() );

		// Removing s3 keeps s1 as start, and s0 stays unmarked.
		menu( "Remove Node" );
		press( "s3" );
		assertEquals( new LTSNode( "s1" ), view.getLTS().getStartNode() );
		assertFalse( view.nodeMap.get( "s0" ).isStartNode );
	}

	@Test
	public void addNodeAndTransitionWithGeneratedLabels() throws Exception
	{
		// Started first so that any input dialog these entries open gets null and does not block.
		answer( null );
		menu( "Auto-Generate Node Labels" );
		menu( "Auto-Generate Transition Labels" );
		menu( "Add Node" );
		press( 20, 500 );
		press( 120, 500 );
		menu( "Add Transition" );
		press( 20, 500 );
		press( 120, 500 );

		// The first transition with a target is the one added between the two pressed nodes; the
		// test expects a generated label 36 characters long.
		LTSTransition t = view.getLTS().getTransitions().stream().filter( x -> x.getNode2() != null ).findFirst().get();
		assertEquals( 36, t.getName().length() );
		assertEquals( 2, view.getLTS().getNodes().size() );
	}

	@Test
	public void removeNodeAndTransition() throws Exception
	{
		// The Add Node dialog names the new node lone. Removing s3 drops both b moves, and
		// removing s0→s2 leaves only s0 a s1.
		File f = open( DIAMOND );
		menu( "Add Node" );
		answer( "lone" );
		press( 20, 300 );
		menu( "Remove Node" );
		press( "lone" );
		menu( "Remove Node" );
		press( "s3" );
		menu( "Remove Transition" );
		press( "s0" );
		press( "s2" );
		assertEquals( 1, view.getLTS().getTransitions().size() );

		// with no transitions left the LTS has no start node
		menu( "Remove Transition" );
		// Removing s0→s1 leaves s0, s1 and s2 drawn with no transitions.
		press( "s0" );
		press( "s1" );
		menu( "Set Start Node" );
		press( "s1" );
		assertFalse( view.nodeMap.get( "s0" ).isStartNode );

		// the nodes still drawn are saved, as lone nodes
		menu( "Save" );
		LTS back = LTS.load( f.getPath() );
		assertEquals( new LTSNode( "s1" ), back.getStartNode() );
		assertEquals( 3, back.getNodes().size() );
	}

	@Test
	public void aNodeAddedBeforeOpenStaysOutOfTheOpenedFile() throws Exception
	{
		// A node added to the untitled LTS must not carry over, so Save writes back exactly the
		// four diamond transitions.
		menu( "Auto-Generate Node Labels" );
		menu( "Add Node" );
		press( 20, 500 );
		File f = open( DIAMOND );
		menu( "Save" );
		assertEquals( 4, LTS.load( f.getPath() ).getTransitions().size() );
	}

	@Test
	public void compareReportsEquivalentStartNodes() throws Exception
	{
		// Compare takes two files from the chooser. s0 and t0 each do a, then b, then stop, so
		// they are bisimilar, and the title stays untitled.
		menu( "Compare...", file( "a.lts", DIAMOND ), file( "b.lts", "t0 a t1\nt1 b t2\n" ) );
		assertEquals( "The two selected LTS are equivalent or equal.", view.messageText );
		assertEquals( "LTS Spring Embedder v0.4 - [Untitled]", title() );
	}

	@Test
	public void simplifyKeepsOneNodeForEachClass() throws Exception
	{
		File f = open( DIAMOND );
		// Three classes as traced for DIAMOND; the opened file name is kept, as simplify keeps it.
		menu( "Simplify" );
		assertEquals( 3, view.getLTS().getNodes().size() );
		assertEquals( f.getAbsolutePath(), win.currentLTS.getFileName() );
	}

	@Test
	public void showColoursGivesBisimilarNodesOneColour() throws Exception
	{
		open( DIAMOND );
		// s1 and s2 share a colour, so three colours are counted.
		menu( "Show Colours" );
		assertEquals( view.nodeColors.get( new LTSNode( "s1" ) ), view.nodeColors.get( new LTSNode( "s2" ) ) );
		assertEquals( 3, view.uniqueColors );
	}

	static final String P = "p0 s p1\np2 a p0\n";
	static final String Q = "q0 s q1\n";

	@Test
	public void composeWithSyncSet() throws Exception
	{
		File p = open( P );
		// The single answer s serves whichever sync-set dialog opens. The missing file leaves P's
		// three nodes. Q then gives composeA's six pairs with three moves, and P's file name is
		// kept.
		answer( "s" );
		menu( "Compose with...", new File( dir.getRoot(), "missing.lts" ) );
		assertEquals( 3, view.getLTS().getNodes().size() );
		menu( "Compose with...", file( "q.lts", Q ) );
		assertEquals( 6, view.getLTS().getNodes().size() );
		assertEquals( 3, view.getLTS().getTransitions().stream().filter( t -> t.getNode2() != null ).count() );
		assertEquals( p.getAbsolutePath(), win.currentLTS.getFileName() );
	}

	@Test
	public void parallelReachKeepsTheReachablePairs() throws Exception
	{
		open( P );
		answer( "s" );
		// Only p0|q0 and the p1|q1 that its sync move reaches remain, in getNodes order.
		menu( "Parallel Reach...", file( "q.lts", Q ) );
		assertEquals( "[p0|q0, p1|q1]", view.getLTS().getNodes().toString() );
	}
}
