package search.meta;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.Map;

import search.Search;
import search.SearchTypes;
import search.book.Book;
import search.node.Node;
import search.util.NodeSorters;

/**
 * A teaching opponent: it searches like the standard player, then plays the move that keeps the game
 * closest to even rather than the strongest one. With "stayAbove" it prefers moves that keep its own
 * side at or above even, with "stayBelow" moves that leave the learner ahead.
 */
@ClassDescription(desc = "Plays the move that keeps the game closest to even.  An opponent for learning a game.")
public class TutorialSearchWrapper extends MetaSearch
{
	private boolean stayAbove = false, stayBelow = false;

	@Override
	public void init(Map<String, Object> params)
	{
		super.init(params);
		stayAbove = JSONUtilities.findBoolean(params, "stayAbove", defaults());
		stayBelow = JSONUtilities.findBoolean(params, "stayBelow", defaults());
	}

	@Override
	public Map<String, Object> defaults()
	{
		final Map<String, Object> defaults = super.defaults();
		defaults.put("stayAbove", stayAbove);
		defaults.put("stayBelow", stayBelow);
		return defaults;
	}

	@Override
	public String search(WorkerListener listener, Domain domain, Book endings) throws Exception
	{
		final Search s = innerFor(domain);
		final String move = s.search(listener, domain, endings);
		final Node root = s.rawRootNode();
		if (root == null)
			return move;

		final Node[] options = NodeSorters.tutorialSort(root, stayAbove, stayBelow, domain.getOwner());
		if (options.length == 0 || options[0] == null || options[0].n() < 0 || options[0].n() >= domain.numActions())
			return move;

		s.stats().put(Search.KEY_SORTED_NODES, options);
		return domain.actionDescription(options[0].n());
	}

	@Override
	public EnumSet<SearchTypes> searchTypes()
	{
		return EnumSet.of(SearchTypes.META);
	}

	@Override
	public String toString()
	{
		return "Tutorial (keeps the game even)";
	}
}
