/*
 * Keeps a visit count and a running sum of the owner's mcScore, whose quotient is the mean.
 * Children sit in an array indexed by action that is allocated by whichever of newChildIndex,
 * addChild or children() runs first.
 */
package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Plain Monte Carlo tree node: a visit count and the sum of the results of its owner.
 */
public class SimpleNode extends CommonNode
{
	protected Node[] children;
	protected int visits;
	protected long score;

	public SimpleNode(int owner, Node parent, int n, int expectedChildren)
	{
		super(owner, parent, n, expectedChildren);
	}

	@Override
	public float meanValue()
	{
		// No visits gives 0 instead of a division by zero. The division is done in double before
		// narrowing to float.
		return visits == 0 ? 0f : (float) ((double) score / visits);
	}

	@Override
	public int visits()
	{
		return visits;
	}

	@Override
	public void addResult(Domain domain)
	{
		visits++;
		score += domain.mcScore(owner);
	}

	@Override
	public int newChildIndex()
	{
		// A node expected to have no children returns -1 without allocating the array.
		if (expectedChildren <= 0)
			return -1;

		if (children == null)
			children = new Node[expectedChildren];

		// Untried children are taken in random order, so no action is favoured by its index.
		int offset = ThreadLocalRandom.current().nextInt(expectedChildren);
		for (int i = 0; i < expectedChildren; i++)
		{
			if (children[offset] == null)
				return offset;

			offset++;
			if (offset == expectedChildren)
				offset = 0;
		}
		// Reached only after all expectedChildren slots were checked and found filled.
		return -1;
	}

	@Override
	public void addChild(Node child)
	{
		if (children == null)
			children = new Node[expectedChildren];

		// Replacing a child at an occupied slot does not count it twice.
		if (children[child.n()] == null)
			actualChildren++;

		children[child.n()] = child;
	}

	@Override
	public Node nthChild(int idx)
	{
		return children == null ? null : children[idx];
	}

	@Override
	public Node[] children()
	{
		if (children == null)
			children = new Node[expectedChildren];

		return children;
	}

	@Override
	public String valueDescription()
	{
		// Maps the mean from [-1, 1] to a percentage: a mean of 0.1 gives 50 * 1.1 = 55.
		return Definitions.twodp.format(50 * (1 + meanValue())) + "% (" + visits + ")";
	}

	@Override
	public String description(Domain dom, String label)
	{
		StringBuilder description = new StringBuilder();
		description.append(dom.historyCount() + 1).append(". ");
		description.append(label).append(" ");
		description.append(valueDescription());
		return description.toString();
	}
}
