/*
 * Sets the AI thinking time from a slider dialog. The value is stored in Context "thinkTime" for
 * AIs made later. Each non-human player's actor is rebuilt from a copy of its search config with
 * maxSearchSecs replaced, then swapped in. The display is notified last.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.Context;
import aiai.DisplayController;
import aiai.gui.StatusBar;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.ThinkTimeSliderDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets how long the AI thinks per move (Context "thinkTime", seconds), for the AIs playing now
 * and those made later.
 */
public class AiThinkingTimeOption extends CommonOptionProvider
{
	@Override
	public String displayName()
	{
		return "AI Thinking Time...";
	}

	@Override
	public char mnemonic()
	{
		return 'T';
	}

	@Override
	public ActionListener toListener()
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				double secs = ThinkTimeSliderDialogue.getValue();
				// Cancel gives a negative time.
				if (secs <= 0)
					return;
				Context.put("thinkTime", secs);

				int n = Context.getDomainWrapper().domain().numAgents();
				// Players are numbered from 1 to numAgents.
				for (int p = 1; p <= n; p++)
				{
					ActorInterface ai = ActorManager.aiForPlayer(p);
					if (ai.isHuman())
						continue;
					// The copy leaves the current actor's config unchanged.
					Map<String, Object> config = new HashMap<>(ai.getSearchConfig());
					config.put("maxSearchSecs", secs);
					ActorInterface timed = ActorManager.actorFromConfig(config, ai.getSearchClass().getName(), true);
					// If no actor could be made, that player keeps its old AI.
					if (timed != null)
						ActorManager.setActor(p, timed);
				}
				DisplayController.actorChanged();
				StatusBar.setMessage("AI thinking time " + secs + "s");
			}
		};
	}
}
