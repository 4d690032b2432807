package assignment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A labelled transition system: its transitions, start node and file name, and the algorithms
 * that work on it.
 * 
 * File format: one line a transition, "from label to", the fields separated by spaces or tabs. A
 * line of one field is a node with no transitions. Blank lines are skipped. The first field of
 * the first line is the start node.
 */
public class LTS
{
	/** The file this LTS was loaded from or saved to. MainWindow.fileSave compares it with "". */
	protected String fileName = "";
	
	/** All transitions, lone-node markers (null target) included, in the order added */
	protected ArrayList<LTSTransition> transitions = new ArrayList<LTSTransition>();
	
	/** The start node, where one was set */
	protected LTSNode startNode = null;

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName( String name )
	{
		fileName = name;
	}

	/**
	 * Returns a new collection each time, so callers may add and remove transitions while they
	 * loop over it.
	 */
	public Collection<LTSTransition> getTransitions()
	{
		return new ArrayList<LTSTransition>( transitions );
	}

	public void addTransition( LTSTransition t )
	{
		transitions.add( t );
	}

	public void removeTransition( LTSTransition t )
	{
		transitions.remove( t );
	}

	/** Each node once, sources and targets, in the order first met */
	public Collection<LTSNode> getNodes()
	{
		LinkedHashSet<LTSNode> nodes = new LinkedHashSet<LTSNode>();
		for( LTSTransition t : transitions )
		{
			nodes.add( t.getNode1() );
			if( t.getNode2() != null )
				nodes.add( t.getNode2() );
		}
		return nodes;
	}

	/**
	 * The node given to setStartNode, else the source of the first transition; null for an empty
	 * LTS.
	 */
	public LTSNode getStartNode()
	{
		if( transitions.isEmpty() )
			return null;
		if( startNode != null )
			return startNode;
		return transitions.get( 0 ).getNode1();
	}

	public void setStartNode( LTSNode n )
	{
		startNode = n;
	}

	/**
	 * Load an LTS from a file
	 * @param fileName the file to read
	 * @return the LTS, or null where a line does not fit the file format
	 */
	public static LTS load( String fileName ) throws IOException
	{
		LTS theLTS = new LTS();
		theLTS.setFileName( fileName );
		
		BufferedReader breader = new BufferedReader( new InputStreamReader( new FileInputStream( fileName ) ) );
		try
		{
			String curlin = breader.readLine();
			while( curlin != null )
			{
				String[] fields = curlin.trim().split( "[ \t]+" );
				if( fields.length == 1 && !fields[ 0 ].isEmpty() )
					theLTS.addTransition( new LTSTransition( new LTSNode( fields[ 0 ] ), null, "" ) );
				else if( fields.length == 3 )
					theLTS.addTransition( new LTSTransition( new LTSNode( fields[ 0 ] ), new LTSNode( fields[ 2 ] ), fields[ 1 ] ) );
				else if( fields.length != 1 )
					return null;
				
				if( theLTS.startNode == null && !fields[ 0 ].isEmpty() )
					theLTS.setStartNode( new LTSNode( fields[ 0 ] ) );
				curlin = breader.readLine();
			}
		}
		finally
		{
			breader.close();
		}
		return theLTS;
	}

	/**
	 * Save to the file name. The start node's transitions come first, or its name alone where it
	 * is the source of none, so the file loads back with the same start node.
	 */
	public void save() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		LTSNode start = getStartNode();
		if( start != null )
		{
			for( LTSTransition t : transitions )
				if( t.getNode1().equals( start ) )
					appendLine( sb, t );
			if( sb.length() == 0 )
				sb.append( start + "\n" );
		}
		for( LTSTransition t : transitions )
			if( !t.getNode1().equals( start ) )
				appendLine( sb, t );
		
		FileWriter fw = new FileWriter( fileName );
		try
		{
			fw.write( sb.toString() );
		}
		finally
		{
			fw.close();
		}
	}

	/** Set the file name, then save to it */
	public void save( String name ) throws IOException
	{
		setFileName( name );
		save();
	}

	/** Appends the file line of a transition: "from label to", or the node alone for a marker */
	private static void appendLine( StringBuilder sb, LTSTransition t )
	{
		if( t.getNode2() == null )
			sb.append( t.getNode1() + "\n" );
		else
			sb.append( t.getNode1() + " " + t.getName() + " " + t.getNode2() + "\n" );
	}

	/** Each node of the LTS, in getNodes order, with its transitions out, markers left out */
	private static HashMap<LTSNode, ArrayList<LTSTransition>> outgoing( LTS lts )
	{
		HashMap<LTSNode, ArrayList<LTSTransition>> out = new LinkedHashMap<LTSNode, ArrayList<LTSTransition>>();
		for( LTSNode n : lts.getNodes() )
			out.put( n, new ArrayList<LTSTransition>() );
		for( LTSTransition t : lts.transitions )
			if( t.getNode2() != null )
				out.get( t.getNode1() ).add( t );
		return out;
	}

	/**
	 * Colour the nodes so that two nodes get the same number exactly when they are strongly
	 * bisimilar. All nodes start with one colour; each round splits the nodes whose sets of
	 * (label, colour of target) pairs differ, until no colour splits.
	 */
	public static HashMap<LTSNode, Integer> colorLTS( LTS lts )
	{
		HashMap<LTSNode, ArrayList<LTSTransition>> out = outgoing( lts );
		HashMap<LTSNode, Integer> colors = new HashMap<LTSNode, Integer>();
		for( LTSNode n : out.keySet() )
			colors.put( n, 0 );
		int colorCount = 1;
		
		while( true )
		{
			// A new colour stands for an old colour together with a set of moves
			HashMap<List<Object>, Integer> newColorIds = new HashMap<List<Object>, Integer>();
			HashMap<LTSNode, Integer> newColors = new HashMap<LTSNode, Integer>();
			for( LTSNode n : out.keySet() )
			{
				HashSet<List<Object>> moves = new HashSet<List<Object>>();
				for( LTSTransition t : out.get( n ) )
					moves.add( Arrays.asList( t.getName(), colors.get( t.getNode2() ) ) );
				
				List<Object> signature = Arrays.asList( colors.get( n ), moves );
				if( !newColorIds.containsKey( signature ) )
					newColorIds.put( signature, newColorIds.size() );
				newColors.put( n, newColorIds.get( signature ) );
			}
			colors = newColors;
			
			// Colours only ever split, so the same count means the same colouring
			if( newColorIds.size() == colorCount )
				return colors;
			colorCount = newColorIds.size();
		}
	}

	/**
	 * Whether the start nodes of a and b are strongly bisimilar. Two empty LTS are equal.
	 */
	public static boolean bisimEquals( LTS a, LTS b )
	{
		if( a.getStartNode() == null || b.getStartNode() == null )
			return a.getStartNode() == b.getStartNode();
		
		// Colour both together, each side's names prefixed so that the two can share names
		LTS both = new LTS();
		for( LTSTransition t : a.transitions )
			both.addTransition( renamed( t, "A" ) );
		for( LTSTransition t : b.transitions )
			both.addTransition( renamed( t, "B" ) );
		
		HashMap<LTSNode, Integer> colors = colorLTS( both );
		return colors.get( new LTSNode( "A" + a.getStartNode() ) ).equals( colors.get( new LTSNode( "B" + b.getStartNode() ) ) );
	}

	/** A copy of t with prefix put before its node names */
	private static LTSTransition renamed( LTSTransition t, String prefix )
	{
		LTSNode to = null;
		if( t.getNode2() != null )
			to = new LTSNode( prefix + t.getNode2() );
		return new LTSTransition( new LTSNode( prefix + t.getNode1() ), to, t.getName() );
	}

	/**
	 * The quotient of lts by strong bisimulation: one node for each colour of colorLTS, named
	 * after one of its nodes (the start node for its own class), and each transition between
	 * classes once. The file name is kept.
	 */
	public static LTS simplify( LTS lts )
	{
		HashMap<LTSNode, Integer> colors = colorLTS( lts );
		LTS simple = new LTS();
		simple.setFileName( lts.getFileName() );
		
		// The node that names each class
		HashMap<Integer, LTSNode> names = new HashMap<Integer, LTSNode>();
		LTSNode start = lts.getStartNode();
		if( start != null )
		{
			names.put( colors.get( start ), start );
			simple.setStartNode( start );
		}
		for( LTSNode n : lts.getNodes() )
			if( !names.containsKey( colors.get( n ) ) )
				names.put( colors.get( n ), n );
		
		HashSet<List<Object>> added = new HashSet<List<Object>>();
		for( LTSTransition t : lts.transitions )
		{
			if( t.getNode2() == null )
				continue;
			LTSNode from = names.get( colors.get( t.getNode1() ) );
			LTSNode to = names.get( colors.get( t.getNode2() ) );
			if( added.add( Arrays.asList( from, t.getName(), to ) ) )
				simple.addTransition( new LTSTransition( from, to, t.getName() ) );
		}
		
		addLoneNodes( simple, names.values() );
		return simple;
	}

	/** Adds a lone-node marker for each of the nodes that no transition of lts touches */
	private static void addLoneNodes( LTS lts, Collection<LTSNode> nodes )
	{
		Collection<LTSNode> present = lts.getNodes();
		for( LTSNode n : nodes )
			if( !present.contains( n ) )
				lts.addTransition( new LTSTransition( n, null, "" ) );
	}

	/**
	 * The parallel composition A|B with all pairs of nodes, named "p|q".
	 * @param syncSet the labels that a and b must take together, separated by commas and/or
	 * spaces; null or empty for none
	 */
	public static LTS composeA( LTS a, LTS b, String syncSet )
	{
		return compose( a, b, syncSet, false );
	}

	/**
	 * The part of the parallel composition A|B that is reachable from its start pair
	 * @param syncSet as for composeA
	 */
	public static LTS Parallel_ReachA( LTS a, LTS b, String syncSet )
	{
		return compose( a, b, syncSet, true );
	}

	/**
	 * From a pair p|q, a label in the sync set moves both sides together, and only where both
	 * have it; any other label moves one side alone.
	 */
	private static LTS compose( LTS a, LTS b, String syncSet, boolean reachableOnly )
	{
		LTS composed = new LTS();
		if( a.getStartNode() == null || b.getStartNode() == null )
			return composed;
		
		HashSet<String> sync = new HashSet<String>();
		if( syncSet != null )
			sync.addAll( Arrays.asList( syncSet.trim().split( "[,\\s]+" ) ) );
		HashMap<LTSNode, ArrayList<LTSTransition>> outA = outgoing( a );
		HashMap<LTSNode, ArrayList<LTSTransition>> outB = outgoing( b );
		
		// The pairs to expand, start pair first. Each move adds its target pair, which matters
		// only where not all pairs are there from the start.
		ArrayList<LTSNode[]> pairs = new ArrayList<LTSNode[]>();
		pairs.add( new LTSNode[] { a.getStartNode(), b.getStartNode() } );
		if( !reachableOnly )
			for( LTSNode p : outA.keySet() )
				for( LTSNode q : outB.keySet() )
					pairs.add( new LTSNode[] { p, q } );
		
		LinkedHashSet<LTSNode> expanded = new LinkedHashSet<LTSNode>();
		for( int i = 0; i < pairs.size(); i++ )
		{
			LTSNode p = pairs.get( i )[ 0 ];
			LTSNode q = pairs.get( i )[ 1 ];
			LTSNode from = new LTSNode( p + "|" + q );
			if( !expanded.add( from ) )
				continue;
			
			for( LTSTransition ta : outA.get( p ) )
			{
				if( !sync.contains( ta.getName() ) )
					addMove( composed, pairs, from, ta.getNode2(), q, ta.getName() );
				else
					for( LTSTransition tb : outB.get( q ) )
						if( tb.getName().equals( ta.getName() ) )
							addMove( composed, pairs, from, ta.getNode2(), tb.getNode2(), ta.getName() );
			}
			for( LTSTransition tb : outB.get( q ) )
				if( !sync.contains( tb.getName() ) )
					addMove( composed, pairs, from, p, tb.getNode2(), tb.getName() );
		}
		
		addLoneNodes( composed, expanded );
		composed.setStartNode( new LTSNode( a.getStartNode() + "|" + b.getStartNode() ) );
		return composed;
	}

	/** Adds the move from a pair to p|q, and p|q to the pairs to expand */
	private static void addMove( LTS composed, ArrayList<LTSNode[]> pairs, LTSNode from, LTSNode p, LTSNode q, String label )
	{
		composed.addTransition( new LTSTransition( from, new LTSNode( p + "|" + q ), label ) );
		pairs.add( new LTSNode[] { p, q } );
	}
}
