package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;

import search.node.Node;

/**
 * Flat UCB1 bandit: each root move is an arm whose pulls are random playouts, chosen by UCB1. No
 * tree is grown below the root moves.
 */
@ClassDescription(desc = "UCB1 over the root moves with random playouts, no tree.")
public class UCB extends UCT
{
	@Override
	protected Node descendOne(Domain domState, Node current)
	{
		return current == rootNode ? super.descendOne(domState, current) : null;
	}

	@Override
	protected Node expandTree(Domain domState, Node node)
	{
		return node == rootNode ? super.expandTree(domState, node) : node;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes()
	{
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.BASIC);
	}
}
