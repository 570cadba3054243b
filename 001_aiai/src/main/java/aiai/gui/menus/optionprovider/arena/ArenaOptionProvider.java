package aiai.gui.menus.optionprovider.arena;

import aiai.analysis.arena.ArenaView;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the options that run an arena tournament (ArenaView): supplies the dialog for the
 * arena's parameters. requestAI() comes from CommonOptionProvider.
 */
public abstract class ArenaOptionProvider extends CommonOptionProvider
{
	/**
	 * Asks the user for the arena parameters.
	 *
	 * @return The edited ArenaView.parameters(), or null if cancelled
	 */
	public static Map<String, Object> requestArenaViewParams()
	{
		return requestArenaViewParams(null);
	}

	/**
	 * Asks the user for the arena parameters together with some extra settings.
	 *
	 * @param extras Further settings shown in the same dialog (may be null)
	 * @return The edited ArenaView.parameters() plus extras, or null if cancelled
	 */
	public static Map<String, Object> requestArenaViewParams(Map<String, Object> extras)
	{
		Map<String, Object> params = ArenaView.parameters();
		if (extras != null)
			params.putAll(extras);
		GenericMglEditorDialog settings = new GenericMglEditorDialog("Arena Parameters", params);
		settings.setVisible(true);
		if (settings.isCancelled)
			return null;
		return params;
	}

	/**
	 * Asks the user for the arena parameters with a time per move for every team (maxSearchSecs,
	 * 1 s to start with).
	 *
	 * @return The edited ArenaView.parameters() plus maxSearchSecs, or null if cancelled
	 */
	public static Map<String, Object> requestTimedArenaViewParams()
	{
		Map<String, Object> extras = new HashMap<>();
		extras.put("maxSearchSecs", 1.0);
		return requestArenaViewParams(extras);
	}

	/**
	 * Gives a team's search settings the arena's time per move, and quiets the search.
	 *
	 * @param config The search settings, changed in place
	 * @param params The parameters from requestTimedArenaViewParams()
	 * @return config
	 */
	public static Map<String, Object> timed(Map<String, Object> config, Map<String, Object> params)
	{
		config.put("maxSearchSecs", params.get("maxSearchSecs"));
		config.put("quietMode", Boolean.TRUE);
		return config;
	}
}
