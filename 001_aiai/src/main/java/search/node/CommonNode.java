/*
 * Base class for tree nodes. It holds the node's slot index n in its parent's child array, the
 * expected child count, the parent link and the score owner. toString and conciseDescription are
 * built from the valueDescription, visits, meanValue and children methods that subclasses supply.
 */
package search.node;

import java.util.Arrays;

public abstract class CommonNode implements Node
{
	// Enough to do an n-ary tree
	protected final int n, expectedChildren;
	protected final Node parent;
	protected final int owner;
	protected int actualChildren;

	public CommonNode(int owner, Node parent, int n, int expectedChildren)
	{
		this.n = n;
		this.expectedChildren = expectedChildren;
		this.parent = parent;
		this.owner = owner;
	}

	/**
	 * Takes the owner from that node, whereas AlphaBetaNode's copy constructor passes the parent's
	 * owner to the other constructor.
	 */
	public CommonNode(AlphaBetaNode that, Node parent, int index)
	{
		this.expectedChildren = that.expectedChildren;
		this.owner = that.owner;
		this.actualChildren = that.actualChildren;

		this.n = index;
		this.parent = parent;
	}

	@Override
	public int expectedChildren()
	{
		return expectedChildren;
	}

	@Override
	public int n()
	{
		return n;
	}

	@Override
	public boolean allVisited()
	{
		// Subclasses maintain actualChildren; this test needs an exact match.
		if (actualChildren == expectedChildren)
			return true;
		else
			return false;
	}

	@Override
	public Node parent()
	{
		return parent;
	}

	@Override
	public Node dparent()
	{
		return parent;
	}

	@Override
	public int scoreOwner()
	{
		return owner;
	}

	@Override
	public int numActions()
	{
		return expectedChildren;
	}

	@Override
	public String toString()
	{
		return String.format("val=%s, visits=%s, #children=%s, children=%s", valueDescription(),
				visits(), numActions(), Arrays.toString(children()));
	}

	@Override
	public String conciseDescription(int player)
	{
		// Maps meanValue to a percentage and flips it for other players. For example, 0.2 gives
		// 60%, or 40% for another player; the int cast truncates.
		double pct = 50 * (1 + this.meanValue());

		if (this.scoreOwner() != player)
			pct = 100.0 - pct;

		return new StringBuilder(String.valueOf((int) pct)).append("%").toString();
	}
}
