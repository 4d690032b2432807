/*
 * Checks LTS by writing text to files in a temporary folder and reading it back with LTS.load, so
 * every case also goes through the file format. Results are compared as sorted text from lines(),
 * so the order in which transitions were added never matters. The tests cover loading and saving,
 * colouring, bisimulation comparison, quotienting, and both forms of parallel composition,
 * including empty inputs.
 */
package assignment;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file format and the rules of the LTS algorithms
 */
public class LTSTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A fresh file for each call, so texts never mix; text that breaks the format gives null, as
	 * load does.
	 */
	LTS lts( String text ) throws IOException
	{
		File f = dir.newFile();
		Files.writeString( f.toPath(), text );
		return LTS.load( f.getPath() );
	}

	/** The transitions as sorted "from label to" lines, a lone node as its name */
	static String lines( LTS lts )
	{
		// The TreeSet sorts and merges duplicates, so two LTS with the same transitions in any
		// order print the same.
		TreeSet<String> lines = new TreeSet<String>();
		for( LTSTransition t : lts.getTransitions() )
			lines.add( t.getNode2() == null ? t.getNode1().toString() : t.getNode1() + " " + t.getName() + " " + t.getNode2() );
		return lines.toString();
	}

	@Test
	public void loadReadsSpacesTabsBlankLinesAndLoneNodes() throws IOException
	{
		// The leading blank line is skipped, and "  x  " trims to one field, so x is a lone node
		// and, being first, the start node. "\t" trims to an empty field and is skipped, and
		// readLine takes the \r\n ending as one line break.
		LTS lts = lts( "\n  x  \ns0\ta   s1\n\t\ns1 b s0\r\n" );
		assertEquals( "[s0 a s1, s1 b s0, x]", lines( lts ) );
		assertEquals( new LTSNode( "x" ), lts.getStartNode() );
		// In list order the first transition is x's marker, with a null target.
		assertNull( lts.getTransitions().iterator().next().getNode2() );
	}

	@Test
	public void loadRejectsLinesOfTwoOrMoreThanThreeFields() throws IOException
	{
		// Two fields and four fields both break the format, and load returns null rather than a
		// partial LTS.
		assertNull( lts( "s0 a s1\ns1 b\n" ) );
		assertNull( lts( "s0 a s1 s2\n" ) );
	}

	@Test
	public void saveWritesTheStartNodeFirst() throws IOException
	{
		// s1 is the source of no transition, so save writes its name alone as the first line;
		// loading back makes s1 the start and adds an s1 marker.
		LTS lts = lts( "s0 a s1\nlone\n" );
		lts.setStartNode( new LTSNode( "s1" ) );
		File f = new File( dir.getRoot(), "saved.lts" );
		lts.save( f.getPath() );

		LTS back = LTS.load( f.getPath() );
		assertEquals( new LTSNode( "s1" ), back.getStartNode() );
		assertEquals( "[lone, s0 a s1, s1]", lines( back ) );
		// save() with no argument reuses the path that load stored, and now writes s0's transition
		// first.
		back.setStartNode( new LTSNode( "s0" ) );
		back.save();
		assertEquals( "s0 a s1", Files.readAllLines( f.toPath() ).get( 0 ) );
	}

	@Test
	public void colourIgnoresLoneNodeMarkers() throws IOException
	{
		// x has only its marker, so it has no moves, just like s1. Both get colour 1 in the first
		// round, s0 keeps 0, and the second round still gives two colours, so colouring stops.
		LTS lts = lts( "s0 a s1\nx\n" );
		assertEquals( LTS.colorLTS( lts ).get( new LTSNode( "s1" ) ), LTS.colorLTS( lts ).get( new LTSNode( "x" ) ) );
	}

	@Test
	public void compareKeepsNodesOfTheSameNameApart() throws IOException
	{
		// Both sides name their nodes s0 and s1, but the A and B prefixes keep the a edge and the
		// b edge on different nodes.
		assertFalse( LTS.bisimEquals( lts( "s0 a s1\n" ), lts( "s0 b s1\n" ) ) );
	}

	@Test
	public void compareTellsTraceEqualFromBisimilar() throws IOException
	{
		// Both have the traces a, ab and ac, but each a-successor of q0 offers only one of b and
		// c, while p1 offers both, so p0 and q0 get different colours.
		assertFalse( LTS.bisimEquals( lts( "p0 a p1\np1 b p2\np1 c p3\n" ), lts( "q0 a q1\nq0 a q2\nq1 b q3\nq2 c q4\n" ) ) );
	}

	@Test
	public void emptyCases() throws IOException
	{
		// Empty LTS have null starts and compare equal; a lone node gives a start, so it differs
		// from empty. An empty side gives an empty composition, and an empty LTS simplifies to an
		// empty one.
		assertTrue( LTS.bisimEquals( new LTS(), lts( "" ) ) );
		assertFalse( LTS.bisimEquals( new LTS(), lts( "s0\n" ) ) );
		assertTrue( LTS.composeA( new LTS(), lts( "s0 a s1\n" ), "a" ).getNodes().isEmpty() );
		assertTrue( LTS.simplify( new LTS() ).getNodes().isEmpty() );
	}

	@Test
	public void simplifyNamesTheStartClassAfterTheStartAndKeepsLoneClasses() throws IOException
	{
		// s0 and s1 each loop on a and are bisimilar, so they merge into one class named after the
		// start s1, which gives a self-loop. d has no moves and stays as its own class through a
		// marker.
		LTS lts = lts( "s0 a s1\ns1 a s0\nd\n" );
		lts.setStartNode( new LTSNode( "s1" ) );
		LTS simple = LTS.simplify( lts );
		assertEquals( "[d, s1 a s1]", lines( simple ) );
		assertEquals( new LTSNode( "s1" ), simple.getStartNode() );
	}

	static final String A = "p0 s p1\np0 x p2\n";
	static final String B = "q0 s q1\nq0 y q2\n";

	@Test
	public void syncLabelsMoveTogetherOthersInterleave() throws IOException
	{
		LTS ab = LTS.Parallel_ReachA( lts( A ), lts( B ), "s" );
		// s takes p0 and q0 together to p1|q1; x and y interleave, meeting at p2|q2. At p0|q2 and
		// p2|q0, s is blocked, because one side lacks it.
		assertEquals( "[p0|q0 s p1|q1, p0|q0 x p2|q0, p0|q0 y p0|q2, p0|q2 x p2|q2, p2|q0 y p2|q2]", lines( ab ) );
		assertEquals( new LTSNode( "p0|q0" ), ab.getStartNode() );

		// With no sync set, s is an ordinary label that either side may take alone.
		ab = LTS.Parallel_ReachA( lts( A ), lts( B ), null );
		assertTrue( lines( ab ).contains( "p0|q0 s p1|q0" ) );
		assertTrue( lines( ab ).contains( "p0|q0 s p0|q1" ) );
	}

	@Test
	public void aSyncLabelThatOneSideLacksBlocksTheOther() throws IOException
	{
		// " s, t " trims and splits into s and t. Each side lacks the other's label, so no move
		// happens and all four pairs remain as lone nodes.
		LTS ab = LTS.composeA( lts( "p0 s p1\n" ), lts( "q0 t q1\n" ), " s, t " );
		assertEquals( "[p0|q0, p0|q1, p1|q0, p1|q1]", lines( ab ) );
	}

	@Test
	public void composeDiffersFromReachOnlyByUnreachablePairs() throws IOException
	{
		// composeA expands every pair, so p2|q0 and p2|q1 get their a moves even though p0|q0
		// never reaches them. No move touches p1|q0, so it is kept as a marker.
		LTS all = LTS.composeA( lts( "p0 s p1\np2 a p0\n" ), lts( "q0 s q1\n" ), "s" );
		assertEquals( "[p0|q0 s p1|q1, p1|q0, p2|q0 a p0|q0, p2|q1 a p0|q1]", lines( all ) );
		// Only p0|q0 and what it reaches are expanded, so the a moves from p2 pairs are never
		// built.
		LTS reach = LTS.Parallel_ReachA( lts( "p0 s p1\np2 a p0\n" ), lts( "q0 s q1\n" ), "s" );
		assertEquals( "[p0|q0 s p1|q1]", lines( reach ) );
	}
}
