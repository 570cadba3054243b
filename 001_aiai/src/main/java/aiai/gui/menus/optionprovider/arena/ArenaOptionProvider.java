package aiai.gui.menus.optionprovider.arena;

import aiai.analysis.arena.ArenaView;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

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
}
