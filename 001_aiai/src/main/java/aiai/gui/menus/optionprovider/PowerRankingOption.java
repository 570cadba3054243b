/*
 * Ranks the powers of a power game in the background; each subclass passes only the game name, its
 * file and a Mode. doTheWork loads the game and builds a settings map whose keys depend on the
 * mode. The user edits that map in a GenericMglEditorDialog. It then builds a search factory and
 * hands the powers to PowerRankings.oneVsMany or allPlayAll, and the text they return becomes the
 * report. Problems found before play starts are returned as messages, not thrown.
 */
package aiai.gui.menus.optionprovider;

import aiai.analysis.PowerRankings;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.utility.SwingWorkerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.SearchUtils;

/**
 * Base of the options that rank the powers of a game (Santorini, Jotunheim) with
 * PowerRankings; the game is loaded from its .mgl file by name.
 */
public abstract class PowerRankingOption extends BackgroundReportTask
{
	/** What is ranked. */
	protected enum Mode
	{
		/** Every power against every other */
		ALL,
		/** Every ticked power against every other ticked one */
		SUBSET,
		/** One chosen power against every other */
		ONE_VS_MANY,
		/** Every power against every other, played by a weak AI */
		WEAK
	}

	/**
	 * These keys label the dialog's fields and are used again to read the edited values back.
	 */
	private static final String NUM_GAMES = "gamesPerSeat";
	private static final String MAX_SEARCH_SECS = "maxSearchSecs";
	private static final String POWER = "power";
	private static final String WEAK_ITERATIONS = "weakAiIterations";

	private final String gameName;
	private final String relativeFile;
	private final Mode mode;

	protected PowerRankingOption(String gameName, String relativeFile, Mode mode)
	{
		this.gameName = gameName;
		this.relativeFile = relativeFile;
		this.mode = mode;
	}

	@Override
	public String displayName()
	{
		switch (mode)
		{
			case SUBSET: return gameName + " Power Rankings (subset)...";
			case ONE_VS_MANY: return gameName + " One Power vs Many...";
			case WEAK: return gameName + " Power Rankings (weak AI)...";
			default: return gameName + " Power Rankings...";
		}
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
		DomainWrapper dw = PowerRankings.load(relativeFile);
		// A null wrapper means the game could not be loaded from relativeFile.
		if (dw == null)
			return gameName + " is not installed (" + relativeFile + ").";
		List<String> powers = PowerRankings.powers(dw);
		// Fewer than two powers gives no pairing to play.
		if (powers.size() < 2)
			return gameName + " offers no powers to rank.";

		Map<String, Object> params = new HashMap<>();
		params.put(NUM_GAMES, 5);
		// WEAK limits the AI by iterations; every other mode limits it by seconds per move.
		if (mode == Mode.WEAK)
			params.put(WEAK_ITERATIONS, 100);
		else
			params.put(MAX_SEARCH_SECS, 1.0);
		if (mode == Mode.ONE_VS_MANY)
			params.put(POWER, powers.get(0));
		// In SUBSET each power name becomes a boolean key, unticked at first, in the same map as
		// the settings.
		if (mode == Mode.SUBSET)
			for (String p : powers)
				params.put(p, Boolean.FALSE);
		GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
		settings.setVisible(true);
		// Returning null shows no report at all.
		if (settings.isCancelled)
			return null;

		// The fallbacks match the defaults placed in the map above.
		int numGames = JSONUtilities.findInt(params, NUM_GAMES, 5);
		String recommended = dw.recommendSearch();
		if (recommended == null || recommended.isEmpty())
			recommended = dw.domain().isHeuristic() ? AlphaBeta.class.getName() : GUCT.class.getName();
		final String searchName = mode == Mode.WEAK ? GUCT.class.getName() : recommended;
		// -1 marks the limit that is not used. WEAK has secs -1 and its from the dialog; other
		// modes have its -1.
		final double secs = mode == Mode.WEAK ? -1.0 : JSONUtilities.findDouble(params, MAX_SEARCH_SECS, 1.0);
		final int its = mode == Mode.WEAK ? JSONUtilities.findInt(params, WEAK_ITERATIONS, 100) : -1;
		// Each call makes and initialises a new search, so no two players or games share one
		// search object.
		PowerRankings.SearchFactory factory = () -> {
			Search s = SearchUtils.namedSearch(searchName);
			Map<String, Object> p = s.defaults();
			p.put("maxSearchSecs", secs);
			p.put("maxIterations", its);
			p.put("quietMode", Boolean.TRUE);
			s.init(p);
			return s;
		};
		// For example, "search.GUCT" with its 100 gives "GUCT (100 iterations)", and AlphaBeta
		// with secs 1.0 gives "AlphaBeta (1.0 s)".
		String aiName = searchName.substring(searchName.lastIndexOf('.') + 1) + (its > 0 ? " (" + its + " iterations)" : " (" + secs + " s)");

		switch (mode)
		{
			case ONE_VS_MANY:
				// If the POWER key cannot be read, the first power is used.
				return PowerRankings.oneVsMany(dw, JSONUtilities.findString(params, POWER, powers.get(0)), powers, numGames, factory, aiName, listener);
			case SUBSET:
			{
				List<String> chosen = new ArrayList<>();
				for (String p : powers)
					if (JSONUtilities.findBoolean(params, p, false))
						chosen.add(p);
				// The ticked powers must allow at least one pairing.
				if (chosen.size() < 2)
					return "Tick at least two powers.";
				return PowerRankings.allPlayAll(dw, chosen, numGames, factory, aiName, listener);
			}
			// ALL and WEAK both play every power against every other; they differ only in the
			// factory.
			default:
				return PowerRankings.allPlayAll(dw, powers, numGames, factory, aiName, listener);
		}
	}
}
