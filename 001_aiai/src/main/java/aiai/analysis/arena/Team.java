package aiai.analysis.arena;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.HashMap;
import java.util.Map;

import search.Search;
import search.SearchUtils;

/**
 * One side in the arena: a search (by class name and settings) playing on a game definition.
 * Each game gets fresh search and domain instances, so parallel games share no state.
 */
public class Team
{
	final String searchName;
	final Map<String, Object> searchConfig;
	final DomainWrapper dw;

	public Team(final String searchName, final Map<String, Object> searchConfig, final DomainWrapper dw)
	{
		this.searchName = searchName;
		this.searchConfig = searchConfig;
		this.dw = dw;
	}

	/**
	 * @return A new search, initialised with the team's settings laid over the search's defaults
	 */
	public Search searchInstance()
	{
		final Search s = SearchUtils.namedSearch(searchName);
		if (s == null)
			throw new IllegalArgumentException("Unknown search " + searchName);
		final Map<String, Object> params = new HashMap<>(s.defaults());
		if (searchConfig != null)
			params.putAll(searchConfig);
		s.init(params);
		return s;
	}

	/**
	 * @param seed Random seed, the same for both teams of a game
	 * @return A new instance of the team's game
	 */
	public Domain domInstance(final long seed)
	{
		return dw.newInstance(seed);
	}

	@Override
	public String toString()
	{
		final int dot = searchName.lastIndexOf('.');
		final String shortName = dot < 0 ? searchName : searchName.substring(dot + 1);
		return dw.domain().name() + " @ " + shortName;
	}
}
