/*
 * Checks that the current game has heuristics and lets the user edit the number of games. It then
 * passes two fresh AlphaBeta searches and that count to PvDoubleMoveTest.test, whose report string
 * becomes the task's result.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.PvDoubleMoveTest;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.HashMap;
import java.util.Map;

import search.AlphaBeta;

/**
 * Plays alpha-beta against alpha-beta that plays several moves of its principal variation in a
 * row (for games with double moves), to see whether doing so helps.
 */
public class CheckDoubleMoveoption extends BackgroundReportTask
{
	private static final String NUM_GAMES = "numGames";

	@Override
	public String displayName()
	{
		return "Check PV Double Moves...";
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
		DomainWrapper dw = Context.getDomainWrapper();
		// A game without heuristics gets a message instead of a run, and no dialogue is shown.
		if (!dw.domain().isHeuristic())
			return "Alpha-beta needs a game with heuristics.";
		Map<String, Object> params = new HashMap<>();
		params.put(NUM_GAMES, 20);
		GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
		settings.setVisible(true);
		// Cancelling returns before any search is created.
		if (settings.isCancelled)
			return null;
		// Math.max clamps the game count to at least one, so an edited value of 0 or a negative
		// number still plays one game; the fallback of 20 matches the dialogue's starting value.
		return PvDoubleMoveTest.test(dw, new AlphaBeta(), new AlphaBeta(), listener, Math.max(1, JSONUtilities.findInt(params, NUM_GAMES, 20)));
	}
}
