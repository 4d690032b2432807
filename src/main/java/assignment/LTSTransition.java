package assignment;

/**
 * A labelled transition from node1 to node2. A null node2 marks node1 as a node that has no
 * transitions yet.
 */
public class LTSTransition
{
	/** The source node */
	protected LTSNode node1;
	
	/** The target node, or null */
	protected LTSNode node2;
	
	/** The label */
	protected String name;

	public LTSTransition() { }

	public LTSTransition( LTSNode from, LTSNode to, String label )
	{
		node1 = from;
		node2 = to;
		name = label;
	}

	public LTSNode getNode1()
	{
		return node1;
	}

	public void setNode1( LTSNode from )
	{
		node1 = from;
	}

	public LTSNode getNode2()
	{
		return node2;
	}

	public void setNode2( LTSNode to )
	{
		node2 = to;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String label )
	{
		name = label;
	}
}
