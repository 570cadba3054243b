/*
 * Each call runs the inner search that MetaSearch.innerFor picks for the domain to completion,
 * then may swap its answer for a random one. Because stats(), rootNode() and rawRootNode() come
 * from that inner search, they describe the searched move even when a random move is returned.
 */
package search.meta;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.Map;

import search.SearchTypes;
import search.book.Book;

/**
 * A weakened player: it searches like the standard player, but with probability "drunkenness" it
 * staggers and plays a random legal move instead.
 */
@ClassDescription(desc = "Plays like the standard AI, but sometimes makes a random move.  A weaker opponent for beginners.")
public class DrunkenAI extends MetaSearch
{
	private double drunkenness = 0.25;

	@Override
	public void init(Map<String, Object> params)
	{
		super.init(params);
		// Read after super.init so that defaults() already holds the current value under this key.
		drunkenness = JSONUtilities.findDouble(params, "drunkenness", defaults());
	}

	@Override
	public Map<String, Object> defaults()
	{
		final Map<String, Object> defaults = super.defaults();
		defaults.put("drunkenness", drunkenness);
		return defaults;
	}

	@Override
	public String search(WorkerListener listener, Domain domain, Book endings) throws Exception
	{
		final String move = innerFor(domain).search(listener, domain, endings);
		// A single legal move skips the draw, so it is returned without using rand. With
		// drunkenness 0.25, nextDouble() in [0, 1) falls below it about one move in four; 0 never
		// staggers, and 1 or more always does.
		if (domain.numActions() > 1 && rand.nextDouble() < drunkenness)
		{
			// The random index is not kept apart from the searched move, so both can be the same.
			final String random = domain.actionDescription(rand.nextInt(domain.numActions()));
			if (listener != null)
				listener.reportProgress("Hic! " + random + " instead of " + move);
			return random;
		}
		return move;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes()
	{
		return EnumSet.of(SearchTypes.META, SearchTypes.STUPID);
	}

	@Override
	public String toString()
	{
		// Shown as a whole percentage: 0.25 gives "25% random".
		return "Drunken AI (" + Math.round(100 * drunkenness) + "% random)";
	}
}
