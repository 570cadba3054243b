package search.node;

import java.util.HashMap;
import java.util.Map;

/**
 * Tree node for GRAVE: besides its own results it keeps all-moves-as-first (AMAF) statistics for
 * every move hash played below it.
 */
public class GraveNode extends SimpleNode
{
	private final Map<Long, GNode> amaf = new HashMap<>();

	public GraveNode(int owner, GraveNode parent, int n, int nChildren)
	{
		super(owner, parent, n, nChildren);
	}

	@Override
	public GraveNode nthChild(int idx)
	{
		return (GraveNode) super.nthChild(idx);
	}

	/** @return the AMAF statistics of the move with this hash, created empty if absent */
	public GNode getOrCreate(long actionHash)
	{
		GNode g = amaf.get(actionHash);
		if (g == null)
		{
			g = new GNode();
			amaf.put(actionHash, g);
		}
		return g;
	}

	/** AMAF statistics of one move: how often it was played and the sum of its results. */
	public static class GNode
	{
		private double cumScore;
		private int visits;

		public void visit(int score)
		{
			cumScore += score;
			visits++;
		}

		public double cumScore()
		{
			return cumScore;
		}

		public int visits()
		{
			return visits;
		}
	}
}
