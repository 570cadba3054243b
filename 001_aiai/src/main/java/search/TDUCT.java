package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.Map;

import search.node.Node;
import search.node.SimpleNode;

/**
 * Temporal difference UCT: UCT whose node values are learnt by TD(lambda) backups instead of plain
 * averages. Going up the path, each node's target blends the playout result (weight lambda) with the
 * value just learnt by the node below (weight 1 - lambda), so values lean on the better informed
 * estimates deeper in the tree. lambda = 1 gives plain UCT averages.
 */
@ClassDescription(desc = "UCT with temporal difference (TD-lambda) value backups")
public class TDUCT extends UCT
{
	private double lambda = 0.8;

	@Override
	public void init(Map<String, Object> params)
	{
		super.init(params);
		lambda = JSONUtilities.findDouble(params, "lambda", defaults());
		rootNode = null;
	}

	@Override
	public Map<String, Object> defaults()
	{
		final Map<String, Object> defaults = super.defaults();
		defaults.put("lambda", lambda);
		return defaults;
	}

	@Override
	protected Node newNode(int owner, Node parent, int idx, int nChildren, Domain state)
	{
		return new TDNode(owner, parent, idx, nChildren);
	}

	@Override
	protected void backpropagate(Node node, Domain domState)
	{
		TDNode below = null;
		for (Node ptr = node; ptr != null; ptr = ptr.parent())
		{
			final TDNode td = (TDNode) ptr;
			final double result = domState.mcScore(td.scoreOwner());
			double target = result;
			if (below != null)
			{
				// The value below is seen from its owner's side: it counts against another player.
				final double next = below.scoreOwner() == td.scoreOwner() ? below.value : -below.value;
				target = lambda * result + (1 - lambda) * next;
			}
			td.update(target, domState);
			below = td;
		}
	}

	@Override
	public EnumSet<SearchTypes> searchTypes()
	{
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.LEARNING, SearchTypes.EXPERIMENTAL);
	}

	/** Node whose mean is the TD value, learnt with step size 1/visits. */
	private static final class TDNode extends SimpleNode
	{
		private double value;

		TDNode(int owner, Node parent, int n, int expectedChildren)
		{
			super(owner, parent, n, expectedChildren);
		}

		void update(double target, Domain domain)
		{
			addResult(domain);
			value += (target - value) / visits;
		}

		@Override
		public float meanValue()
		{
			return (float) value;
		}
	}
}
