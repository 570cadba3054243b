package search.node;

import aiai.core.utility.FastMaths;

/**
 * Tree node that remembers the best and second best child of its last UCB choice. While the cached
 * best child still scores at least as well as the second best, the full UCB pass over all children
 * can be skipped.
 */
public class CachingNode extends SimpleNode
{
	private int best = -1, secondBest = -1;

	public CachingNode(int owner, Node parent, int n, int nChildren)
	{
		super(owner, parent, n, nChildren);
	}

	/**
	 * @return the cached best child if its UCB value (exploration constant expConst) is still at
	 *         least that of the cached second best, otherwise null
	 */
	public Node getCachedBestChild(float expConst)
	{
		if (best < 0 || secondBest < 0 || best == secondBest)
			return null;

		Node b = nthChild(best), s = nthChild(secondBest);
		if (b == null || s == null)
			return null;

		float exploreMultiplier = FastMaths.intRootLog(visits()) * expConst;
		float ucbBest = b.meanValue() + FastMaths.intRootRecip(b.visits()) * exploreMultiplier;
		float ucbSecond = s.meanValue() + FastMaths.intRootRecip(s.visits()) * exploreMultiplier;

		return ucbBest >= ucbSecond ? b : null;
	}

	/** A new best child pushes the previous best down to second best. */
	public void setBest(int idx)
	{
		if (best != idx)
			secondBest = best;
		best = idx;
	}

	public void setSecondBest(int idx)
	{
		secondBest = idx;
	}

	public Node getBest()
	{
		return best < 0 ? null : nthChild(best);
	}
}
