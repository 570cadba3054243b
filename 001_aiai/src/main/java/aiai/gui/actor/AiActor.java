package aiai.gui.actor;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.gui.utility.SwingWorkerListener;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingWorker;

import search.Search;

/**
 * A computer player: each move runs its search (with its settings) on a copy of the current
 * position, on the worker's thread, and returns the move found.
 */
public class AiActor implements ActorInterface
{
	private final Class<? extends Search> searchClass;
	private final Map<String, Object> searchConfig;
	private volatile Search search;

	/**
	 * @param searchClass the search to run
	 * @param searchConfig its settings (copied); null for the search's defaults
	 */
	public AiActor(Class<? extends Search> searchClass, Map<String, Object> searchConfig) throws ReflectiveOperationException
	{
		this.searchClass = searchClass;
		this.search = newSearch();
		this.searchConfig = new HashMap<>(search.defaults());
		if (searchConfig != null)
			this.searchConfig.putAll(searchConfig);
		search.init(new HashMap<>(this.searchConfig));
	}

	private Search newSearch() throws ReflectiveOperationException
	{
		return searchClass.getDeclaredConstructor().newInstance();
	}

	@Override
	public boolean isHuman()
	{
		return false;
	}

	@Override
	public String getActorName()
	{
		return searchClass.getName();
	}

	@Override
	public Search getSearch()
	{
		return search;
	}

	@Override
	public Class<? extends Search> getSearchClass()
	{
		return searchClass;
	}

	@Override
	public Map<String, Object> getSearchConfig()
	{
		return searchConfig;
	}

	/**
	 * Searches a copy of the current position with a fresh search; while it runs, ActorManager
	 * reports busy and can stop it.
	 */
	@Override
	public String oneMove(SwingWorker<String, String> worker) throws Exception
	{
		Domain position = Context.getDomainWrapper().domain().deepCopy();
		Search s = newSearch();
		s.init(new HashMap<>(searchConfig));
		SwingWorkerListener listener = new SwingWorkerListener(worker);
		ActorManager.startedSearch(listener);
		try
		{
			search = s;
			String move = s.search(listener, position, Context.getEndings());
			if (move == null)
				throw new IllegalStateException(searchClass.getSimpleName() + " found no move");
			return move;
		}
		finally
		{
			ActorManager.finishedSearch(listener);
		}
	}

	@Override
	public String toString()
	{
		return searchClass.getSimpleName();
	}
}
