/*
 * Asks the user for a reference AI, then for the tuning parameters, then runs
 * ExplorationTuning.tune with an opponent lambda that rebuilds the reference search for each
 * exploration constant. The reference keeps its own settings: its search class's defaults overlaid
 * with the actor's configuration. The time and iteration limits from the dialogue apply only to
 * the GUCT candidates.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.Context;
import aiai.gui.actor.ActorInterface;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.HashMap;
import java.util.Map;

import search.Search;

/**
 * Plays GUCT with each of a list of exploration constants against a reference AI the user
 * chooses, to find the best constant for the current game.
 */
public class TuneExplorationConstantVsReferenceOption extends BackgroundReportTask
{
	@Override
	public String displayName()
	{
		return "Tune UCT Exploration Constant (vs reference AI)...";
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
		ActorInterface reference = requestAI();
		// A human choice has no search to play, so the task ends here, before the dialogue opens.
		if (reference == null || reference.isHuman())
			return null;
		Map<String, Object> params = ExplorationTuning.params();
		GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
		settings.setVisible(true);
		if (settings.isCancelled)
			return null;
		return ExplorationTuning.tune(Context.getDomainWrapper(), params, () -> {
			try
			{
				Search s = reference.getSearchClass().newInstance();
				// The defaults go into a new map before the actor's configuration is laid over
				// them, so configured values win on any shared key.
				Map<String, Object> p = new HashMap<>(s.defaults());
				if (reference.getSearchConfig() != null)
					p.putAll(reference.getSearchConfig());
				s.init(p);
				return s;
			}
			catch (InstantiationException | IllegalAccessException e)
			{
				// Reflection failures are rethrown unchecked because a Supplier cannot throw
				// checked exceptions.
				throw new IllegalStateException(e);
			}
		}, reference.getActorName(), listener);
	}
}
