package aiai.analysis.arena;

import java.util.Map;

/**
 * One search entered in the arena: the search class, its configuration and the label shown in
 * the results.
 */
public class SearchRef
{
	public final String searchName;
	public final Map<String, Object> searchConfig;
	public final String description;

	/**
	 * @param searchName Class name of the search
	 * @param searchConfig Settings the search is initialised with
	 * @param description Label for the colour key
	 */
	public SearchRef(final String searchName, final Map<String, Object> searchConfig, final String description)
	{
		this.searchName = searchName;
		this.searchConfig = searchConfig;
		this.description = description;
	}
}
