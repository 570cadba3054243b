/*
 * Compares the current game's recommended search playing from the game's opening book against the
 * same search without it. It first checks that the book holds some position one move from the
 * start, then asks for the timed arena parameters. It builds two SearchRefs that differ only in
 * label and passes ArenaView one book per entrant: the table for the first, null for the second.
 * Errors are printed and the action returns an empty string.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Workers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.SearchUtils;
import search.book.openings.OpeningTable;

/**
 * Arena testing the current game's opening book: the game's recommended AI playing from the book
 * (the reference) against the same AI without it.
 */
public class TestOpenings extends ArenaOptionProvider
{
	@Override
	public String displayName()
	{
		return "Graph Openings vs No Openings...";
	}

	@Override
	public char mnemonic()
	{
		return 0;
	}

	@Override
	public OptionAccessType accessLevel()
	{
		return OptionAccessType.GAME_DEV;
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
					OpeningTable table = Context.getOpenings();
					// A missing table and a book with no first-move positions are treated alike:
					// the user is told to generate openings first.
					if (table == null || !hasPositions(table, dw.initialState()))
					{
						JOptionPane.showMessageDialog((Component) Context.get("mainWindow"), "No openings for this game: generate them first (Analysis(Game), Generate Openings...).");
						return "";
					}

					Map<String, Object> params = requestTimedArenaViewParams();
					if (params == null)
						return "";

					String sName = dw.recommendSearch();
					// With no recommendation, games with heuristics fall back to AlphaBeta and all
					// others to GUCT.
					if (sName == null || sName.isEmpty())
						sName = dw.domain().isHeuristic() ? AlphaBeta.class.getName() : GUCT.class.getName();
					Search s = SearchUtils.namedSearch(sName);
					Map<String, Object> config = timed(s.defaults(), params);

					List<SearchRef> searches = new ArrayList<>();
					searches.add(new SearchRef(s.getClass().getName(), config, s.getClass().getSimpleName() + " with openings"));
					// Both refs are given the same config map, so only the books passed to
					// ArenaView set them apart.
					searches.add(new SearchRef(s.getClass().getName(), config, s.getClass().getSimpleName() + " without"));
					// The table comes first and null second, in the same order as the two entries
					// in searches.
					ArenaView av = new ArenaView(new OpeningTable[]{ table, null }, params, searches, new String[]{ "." }, dw);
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

	/** @return whether the book holds a position reached by a first move of the game */
	private static boolean hasPositions(OpeningTable table, Domain start)
	{
		// Each first-move hash is the start hash XORed with that move's relative hash. With
		// numActions() of 3, moves 0, 1 and 2 are probed and the first hit returns true; a start
		// with no moves returns false.
		for (int mv = 0; mv < start.numActions(); mv++)
			if (table.viewEntry(start.hash() ^ start.relativeActionHash(mv)) != null)
				return true;
		return false;
	}
}
