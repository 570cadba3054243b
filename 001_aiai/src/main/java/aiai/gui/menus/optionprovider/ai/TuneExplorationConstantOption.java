/*
 * Shows the shared tuning parameters in an editor dialogue, then runs ExplorationTuning.tune. That
 * builds a fresh GUCT for each listed constant and plays it against an opponent made by the
 * supplied lambda. The opponent is a GUCT with the default constant and the same time and
 * iteration limits from the edited parameters, so only the constant differs between the two sides.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.Context;
import aiai.core.Definitions;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

import search.GUCT;

/**
 * Plays GUCT with each of a list of exploration constants against GUCT with its default
 * constant, to find the best constant for the current game.
 */
public class TuneExplorationConstantOption extends BackgroundReportTask
{
	@Override
	public String displayName()
	{
		return "Tune UCT Exploration Constant...";
	}

	@Override
	public char mnemonic()
	{
		return 0;
	}

	@Override
	public OptionAccessType accessLevel()
	{
		return OptionAccessType.AI_DEV;
	}

	@Override
	public String doTheWork(SwingWorkerListener listener) throws Exception
	{
		Map<String, Object> params = ExplorationTuning.params();
		GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
		settings.setVisible(true);
		// Cancelling ends the task before any game is played.
		if (settings.isCancelled)
			return null;
		// The opponent's constant is read from a new GUCT's defaults, with 1.0 passed as the
		// fallback; it is also formatted to two decimals for the report heading.
		double defaultExplore = JSONUtilities.findDouble(new GUCT().defaults(), "explore", 1.0);
		// tune calls the lambda once per constant, so each row's opponent is a freshly built
		// search with the edited limits.
		return ExplorationTuning.tune(Context.getDomainWrapper(), params, () -> ExplorationTuning.guct(params, defaultExplore),
				"GUCT (explore=" + Definitions.twodp.format(defaultExplore) + ")", listener);
	}
}
