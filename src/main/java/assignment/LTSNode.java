package assignment;

/**
 * A node (state) of an LTS. Nodes are the same when their names are.
 */
public class LTSNode
{
	/** The node name */
	protected String name = "";

	public LTSNode() { }

	public LTSNode( String nodeName )
	{
		name = nodeName;
	}

	public void setName( String nodeName )
	{
		name = nodeName;
	}

	public String getNodeName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}

	public boolean equals( Object o )
	{
		return o instanceof LTSNode && name.equals( ( (LTSNode) o ).name );
	}

	public int hashCode()
	{
		return name.hashCode();
	}
}
