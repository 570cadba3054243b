package search.meta;

import aiai.core.domain.Domain;
import aiai.core.utility.WorkerListener;

import java.util.HashMap;
import java.util.Map;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.book.Book;
import search.node.DisplayNode;
import search.node.Node;

/**
 * Base of the searches that wrap the standard player: alpha-beta for domains with a heuristic,
 * GUCT for the others, created for the domain of the first search and configured with the wrapper's
 * parameters.
 */
abstract class MetaSearch implements Search
{
	protected Search inner;
	protected Map<String, Object> params = new HashMap<>();
	protected final java.util.Random rand = new java.util.Random();
	private boolean debug;
	private Long randomSeed;

	/** @return the inner search for domain, created and configured on first use */
	protected Search innerFor(Domain domain)
	{
		final boolean heuristic = domain.isHeuristic();
		if (inner == null || (inner instanceof AlphaBeta) != heuristic)
		{
			inner = heuristic ? new AlphaBeta() : new GUCT();
			final Map<String, Object> p = inner.defaults();
			p.putAll(params);
			inner.init(p);
			if (debug)
				inner.enableDebug();
			if (randomSeed != null)
				inner.setRandomSeed(randomSeed);
		}
		return inner;
	}

	@Override
	public void init(Map<String, Object> params)
	{
		this.params = new HashMap<>(params);
		inner = null;
	}

	@Override
	public Map<String, Object> defaults()
	{
		final Map<String, Object> defaults = new HashMap<>();
		defaults.putAll(new GUCT().defaults());
		defaults.putAll(new AlphaBeta().defaults());
		return defaults;
	}

	@Override
	public void ponder(WorkerListener listener, Domain d, Book endings, Node initialNode, String selectedMove) throws Exception
	{
		innerFor(d).ponder(listener, d, endings, initialNode, selectedMove);
	}

	@Override
	public boolean isSearchValid()
	{
		return inner != null && inner.isSearchValid();
	}

	@Override
	public DisplayNode rootNode()
	{
		return inner == null ? null : inner.rootNode();
	}

	@Override
	public Node rawRootNode()
	{
		return inner == null ? null : inner.rawRootNode();
	}

	@Override
	public Map<String, Object> stats()
	{
		return inner == null ? new HashMap<>() : inner.stats();
	}

	@Override
	public void setRandomSeed(long seed)
	{
		rand.setSeed(seed);
		randomSeed = seed;
		if (inner != null)
			inner.setRandomSeed(seed);
	}

	@Override
	public void enableDebug()
	{
		debug = true;
		if (inner != null)
			inner.enableDebug();
	}
}
