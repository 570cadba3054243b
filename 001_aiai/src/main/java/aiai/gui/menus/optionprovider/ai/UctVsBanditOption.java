/*
 * Builds a two-entry arena on the current game and hands it to ArenaView. GUCT is listed first,
 * then BanditCaching, each with its class's default parameters passed through timed together with
 * the arena parameters the user enters. All the work runs inside the background action given to
 * the inherited toListener. A missing parameter map or any exception ends that action with an
 * empty result.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.arena.ArenaOptionProvider;
import aiai.gui.utility.Workers;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.BanditCaching;
import search.GUCT;

/**
 * Arena of GUCT (the reference) against the caching bandit search on the current game, both
 * with the same time per move.
 */
public class UctVsBanditOption extends ArenaOptionProvider
{
	@Override
	public String displayName()
	{
		return "Graph UCT vs Bandit...";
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
					Map<String, Object> params = requestTimedArenaViewParams();
					// With no parameters there is nothing to run, so the action returns before
					// either search is built.
					if (params == null)
						return "";

					List<SearchRef> searches = new ArrayList<>();
					searches.add(new SearchRef(GUCT.class.getName(), timed(new GUCT().defaults(), params), "GUCT"));
					searches.add(new SearchRef(BanditCaching.class.getName(), timed(new BanditCaching().defaults(), params), "Bandit"));

					ArenaView av = new ArenaView(params, searches, new String[]{ "." }, dw);
					av.showTests();
				}
				catch (Exception e)
				{
					// Exceptions are printed rather than rethrown, so the action still returns an
					// empty string to the worker.
					e.printStackTrace();
				}
				return "";
			}
		});
	}
}
