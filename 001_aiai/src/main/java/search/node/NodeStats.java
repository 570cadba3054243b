package search.node;

/**
 * Summary of one root move after a search, kept in the search stats under "NodeStats".
 */
public class NodeStats
{
	public final int n;
	public final String label;
	public final int visits;
	public final float meanValue;
	public final int scoreOwner;
	public final String value;

	public NodeStats(Node node, String label)
	{
		this.n = node.n();
		this.label = label;
		this.visits = node.visits();
		this.meanValue = node.meanValue();
		this.scoreOwner = node.scoreOwner();
		this.value = node.valueDescription();
	}

	/** Placeholder for a move without a node */
	public NodeStats(int n, String label)
	{
		this.n = n;
		this.label = label;
		this.visits = 0;
		this.meanValue = 0f;
		this.scoreOwner = -1;
		this.value = "";
	}

	@Override
	public String toString()
	{
		return n + ". " + label + " " + value;
	}
}
