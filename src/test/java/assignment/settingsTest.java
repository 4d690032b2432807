/*
 * Tests the settings class by saving and reloading every key, by parsing a hand-written file, and
 * by ordering recent files, and checks what MainWindow.main does with the settings file at start.
 * Tests write and overwrite the shared settings file in the working directory. The tests that
 * launch main can replace System.out, change globals.log and open frames, so restore puts these
 * back after each test.
 */
package assignment;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;

import logging.ConsoleLogger;
import logging.DebugConsoleLogger;
import logging.DebugLogger;

/**
 * The settings file, the recent files order and the logger that main picks. The tests run in
 * target/, where the program reads and writes .settings.
 */
public class settingsTest
{
	Path file = new File( globals.settingsFileName ).toPath();
	/**
	 * JUnit builds a new instance for each test, so this holds the stream in place before the test
	 * swaps it.
	 */
	PrintStream stdout = System.out;

	@After
	public void restore()
	{
		System.setOut( stdout );
		// Resetting the logger stops a file logger picked by one test from carrying into the next.
		globals.log = new DebugConsoleLogger();
		for( java.awt.Frame f : java.awt.Frame.getFrames() )
			f.dispose();
	}

	@Test
	public void firstStartWritesDefaultSettings() throws IOException
	{
		// With no settings file, main takes the first-start path and writes defaults.
		Files.deleteIfExists( file );
		MainWindow.main( new String[0] );
		String text = Files.readString( file );
		assertTrue( text.startsWith( "LogType: DebugConsoleLogger\nLogFile: log.txt\n" ) );
		assertTrue( text.endsWith( "BEGIN MRU:\n:END MRU\n" ) );
	}

	@Test
	public void saveAndLoadKeepEveryKey() throws IOException
	{
		settings s = new settings();
		s.setLoggerType( 1 );
		s.setLogFile( "my.log" );
		s.setLastDirectory( "/tmp" );
		s.showNodeLabels( false );
		s.autoGenerateTransitionLabels( true );
		s.addMRUItem( "a.lts" );
		s.addMRUItem( "b.lts" );
		// The reload below reads globals.settingsFileName, so the save is expected to land there.
		s.saveSettings();

		settings back = new settings();
		back.loadSettings( globals.settingsFileName );
		assertEquals( 1, back.getLoggerType() );
		assertEquals( "my.log", back.getLogFile() );
		assertEquals( "/tmp", back.getDialogLocation() );
		assertFalse( back.showNodeLabels() );
		// Transition labels were never set, so they keep their default of true, and node label
		// generation keeps false.
		assertTrue( back.showTransitionLabels() );
		assertFalse( back.autoGenerateNodeLabels() );
		assertTrue( back.autoGenerateTransitionLabels() );
		assertEquals( 2, back.getMRUCount() );
		// The newest entry sits at index 0.
		assertEquals( "b.lts", back.getMRUItem( 0 ) );
	}

	@Test
	public void loadMatchesKeysInAnyCaseAndSkipsComments() throws IOException
	{
		Path other = new File( "other.settings" ).toPath();
		// The commented key is skipped, and keys match in any case. An unknown LogType and an
		// empty value are expected to leave the defaults. Inside the MRU block, a leading # is
		// kept as a file name.
		Files.writeString( other, "# LogFile: no.log\nlogfile: x.log\nLOGTYPE: Bogus\nShowNodeLabels: \nBEGIN MRU:\n# kept\n:END MRU\n" );
		settings s = new settings();
		s.loadSettings( other.toString() );
		assertEquals( "x.log", s.getLogFile() );
		assertEquals( 1, s.getLoggerType() );
		assertTrue( s.showNodeLabels() );
		assertEquals( "# kept", s.getMRUItem( 0 ) );
		assertNull( s.getMRUItem( 1 ) );
	}

	@Test
	public void recentFilesAreNewestFirstAndAtMostFive()
	{
		settings s = new settings();
		// Adding e, d, c, b, a gives abcde. Adding f drops the oldest, e, giving fabcd. Adding c
		// again moves it to the front, giving cfabd.
		for( String f : new String[] { "e", "d", "c", "b", "a", "f", "c" } )
			s.addMRUItem( f );
		String order = "";
		for( int i = 0; i < s.getMRUCount(); i++ )
			order += s.getMRUItem( i );
		assertEquals( "cfabd", order );
	}

	@Test
	public void mainPicksTheFileLoggerOfTheSettings() throws IOException
	{
		File log = new File( "debug-test.log" );
		log.delete();
		Files.writeString( file, "LogType: DebugLogger\nLogFile: " + log.getName() + "\n" );
		MainWindow.main( new String[0] );
		assertEquals( DebugLogger.class, globals.log.getClass() );
		String text = Files.readString( log.toPath() );
		assertTrue( text.contains( "[Debug] Updating MRU Menu" ) );
		assertTrue( text.contains( "[Info] Autocreating LTS" ) );
	}

	@Test
	public void consoleLoggerLeavesDebugLinesOut() throws IOException
	{
		Files.writeString( file, "LogType: ConsoleLogger\n" );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush pushes each line into the buffer before it is read.
		System.setOut( new PrintStream( out, true ) );
		MainWindow.main( new String[0] );
		assertEquals( ConsoleLogger.class, globals.log.getClass() );
		assertTrue( out.toString().contains( "[Info] Autocreating LTS" ) );
		assertFalse( out.toString().contains( "[Debug]" ) );
	}
}
