/*
 * Runs an arena on Santorini that compares two alpha-beta players differing only in
 * allowDomainTimeManagement. Inside the background action it loads the game, asks for timed arena
 * settings and builds a SearchRef for each player. It then opens an ArenaView with them. A missing
 * install and any exception are reported in a dialog. The action always returns an empty string,
 * so it yields no text report.
 */
package aiai.gui.menus.optionprovider.Santorini;

import aiai.Context;
import aiai.analysis.PowerRankings;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.arena.ArenaOptionProvider;
import aiai.gui.utility.Workers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JOptionPane;

import search.AlphaBeta;

/**
 * Arena on Santorini checking the game's own time management: alpha-beta whose time per move
 * the game scales (the reference) against alpha-beta with the same fixed time per move.
 */
public class CheckVariableTimeLimits extends ArenaOptionProvider
{
	@Override
	public String displayName()
	{
		return "Santorini Variable Time Limits...";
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
					DomainWrapper dw = PowerRankings.load(SantoriniGameOption.GAME_FILE);
					if (dw == null)
					{
						JOptionPane.showMessageDialog((Component) Context.get("mainWindow"), "Santorini is not installed (" + SantoriniGameOption.GAME_FILE + ").");
						return "";
					}
					Map<String, Object> params = requestTimedArenaViewParams();
					// A null map means the settings dialog gave no parameters, so nothing runs.
					if (params == null)
						return "";

					List<SearchRef> searches = new ArrayList<>();
					// true comes first, so the "Variable time" search is added before "Fixed
					// time".
					for (boolean variable : new boolean[]{ true, false })
					{
						// A new defaults map on each pass keeps the two configs separate while
						// both get the same time settings.
						Map<String, Object> config = timed(new AlphaBeta().defaults(), params);
						config.put("allowDomainTimeManagement", variable);
						searches.add(new SearchRef(AlphaBeta.class.getName(), config, variable ? "Variable time" : "Fixed time"));
					}
					ArenaView av = new ArenaView(params, searches, new String[]{ "." }, dw);
					av.showTests();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					JOptionPane.showMessageDialog((Component) Context.get("mainWindow"), "Could not run the Santorini arena: " + e);
				}
				return "";
			}
		});
	}
}
