/*
 * Sets up an arena in which one AI, chosen with requestAI(), plays against itself at several times
 * per move on the current game. The arena dialog gets one extra field holding a comma-separated
 * list of seconds. Each entry becomes a SearchRef with a copy of the AI's search config, that time
 * as maxSearchSecs and quiet mode on. A cancelled or human choice stops early, and any failure is
 * printed and shown in an error dialog.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.actor.ActorInterface;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Workers;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Arena of one AI the user chooses against itself at several times per move, on the current
 * game. The first time listed is the reference.
 */
public class GraphAiComparisonOption2 extends ArenaOptionProvider
{
	/**
	 * Key of the extra dialog field; it is written into the extras and read back from the edited
	 * parameters, so both uses depend on it.
	 */
	private static final String TIMES = "secondsPerMove";

	@Override
	public String displayName()
	{
		return "Graph AI Comparison (think times)...";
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
					ActorInterface ai = requestAI();
					if (ai == null || ai.isHuman())
						return "";
					Map<String, Object> extras = new HashMap<>();
					// With this default the arena gets four entrants, labelled with the class's
					// simple name followed by 1.0s, 0.5s, 0.25s and 2.0s.
					extras.put(TIMES, "1.0,0.5,0.25,2.0");
					Map<String, Object> params = requestArenaViewParams(extras);
					if (params == null)
						return "";

					List<SearchRef> searches = new ArrayList<>();
					for (String t : JSONUtilities.findString(params, TIMES, "1.0").split(","))
					{
						// A fresh map for each time, so one entrant's maxSearchSecs cannot leak
						// into another's.
						Map<String, Object> config = new HashMap<>();
						if (ai.getSearchConfig() != null)
							config.putAll(ai.getSearchConfig());
						// A non-numeric entry such as "fast" throws NumberFormatException here,
						// which the catch below reports to the user.
						config.put("maxSearchSecs", Double.parseDouble(t.trim()));
						config.put("quietMode", Boolean.TRUE);
						searches.add(new SearchRef(ai.getSearchClass().getName(), config, ai.getSearchClass().getSimpleName() + " " + t.trim() + "s"));
					}
					ArenaView av = new ArenaView(params, searches, new String[]{ "." }, dw);
					av.showTests();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// The dialog is queued onto the Swing event thread with invokeLater rather
					// than shown from this method's thread.
					SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Could not start arena: " + e, displayName(), JOptionPane.ERROR_MESSAGE));
				}
				return "";
			}
		});
	}
}
