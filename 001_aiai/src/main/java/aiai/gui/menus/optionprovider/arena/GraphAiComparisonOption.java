/*
 * Runs an arena between the AI search classes the user ticks, on the current game. A background
 * action lists every concrete Search class as an unticked box in one dialog, then asks for the
 * timed arena parameters. Each ticked class gets its own defaults() with the shared maxSearchSecs
 * and quiet mode applied by timed(). The SearchRefs go to an ArenaView in listing order. With
 * fewer than two ticks a message is shown instead, and exceptions are printed before the empty
 * string is returned.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Workers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import search.Search;
import search.SearchUtils;

/**
 * Arena of the searches the user ticks, each with its defaults and the same time per move, on
 * the current game. The first ticked search (in the registry's order) is the reference.
 */
public class GraphAiComparisonOption extends ArenaOptionProvider
{
	@Override
	public String displayName()
	{
		return "Graph AI Comparison...";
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
					List<Class<? extends Search>> classes = new ArrayList<>();
					Map<String, Object> ticks = new HashMap<>();
					for (Class<? extends Search> c : SearchUtils.listAllSearches())
					{
						// Abstract classes cannot be built by newInstance() below, so they are
						// neither offered in the dialog nor kept.
						if (Modifier.isAbstract(c.getModifiers()))
							continue;
						classes.add(c);
						// The dialog edits this map in place, and its keys are canonical names, so
						// the lookup below must use the same form of name.
						ticks.put(c.getCanonicalName(), Boolean.FALSE);
					}
					GenericMglEditorDialog choose = new GenericMglEditorDialog("Choose AIs to compare", ticks);
					choose.setVisible(true);
					if (choose.isCancelled)
						return "";

					Map<String, Object> params = requestTimedArenaViewParams();
					if (params == null)
						return "";

					List<SearchRef> searches = new ArrayList<>();
					// Walking classes rather than the ticks map keeps the registry's order in the
					// arena.
					for (Class<? extends Search> c : classes)
					{
						if (!JSONUtilities.findBoolean(ticks, c.getCanonicalName(), false))
							continue;
						// A throwaway instance is made only to read its defaults; the ref stores
						// the binary name from getName() and is labelled with the simple name.
						searches.add(new SearchRef(c.getName(), timed(c.newInstance().defaults(), params), c.getSimpleName()));
					}
					// A single ticked search would have no opponent.
					if (searches.size() < 2)
					{
						JOptionPane.showMessageDialog((Component) Context.get("mainWindow"), "Choose at least two AIs.");
						return "";
					}
					ArenaView av = new ArenaView(params, searches, new String[]{ "." }, dw);
					av.showTests();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return "";
			}
		});
	}
}
