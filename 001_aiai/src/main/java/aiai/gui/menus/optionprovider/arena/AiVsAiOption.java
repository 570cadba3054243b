/*
 * Inside the background action, asks for two AIs in turn and then for the arena parameters. It
 * builds one SearchRef per AI from its search class name, configuration and actor name, and opens
 * an ArenaView on the current game with them. Choosing a human, or getting nothing back from any
 * request, ends the action with an empty result before the arena is built.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.DomainWrapper;
import aiai.gui.actor.ActorInterface;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Workers;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Arena of two AIs the user chooses, on the current game. The first AI is the reference.
 */
public class AiVsAiOption extends ArenaOptionProvider
{
	@Override
	public String displayName()
	{
		return "AI vs AI...";
	}

	@Override
	public char mnemonic()
	{
		return 0;
	}

	@Override
	public OptionAccessType accessLevel()
	{
		return OptionAccessType.ANY_DEV;
	}

	@Override
	public ActionListener toListener()
	{
		return toListener(displayName(), new Workers.BackgroundAction()
		{
			@Override
			public String doAction(PropertyChangeListener listener)
			{
				try
				{
					DomainWrapper dw = Context.getDomainWrapper();
					ActorInterface first = requestAI();
					// A human has no search class to put in the arena, so picking one stops the
					// action before the second request.
					if (first == null || first.isHuman())
						return "";
					ActorInterface second = requestAI();
					if (second == null || second.isHuman())
						return "";
					Map<String, Object> params = requestArenaViewParams();
					if (params == null)
						return "";

					// Entries follow the order of the requests, so the first AI chosen is listed
					// first.
					List<SearchRef> searches = new ArrayList<>();
					searches.add(new SearchRef(first.getSearchClass().getName(), first.getSearchConfig(), first.getActorName()));
					searches.add(new SearchRef(second.getSearchClass().getName(), second.getSearchConfig(), second.getActorName()));
					ArenaView av = new ArenaView(params, searches, new String[]{ "." }, dw);
					av.showTests();
				}
				catch (Exception e)
				{
					// Any exception is printed, and the action still returns an empty string.
					e.printStackTrace();
				}
				return "";
			}
		});
	}
}
