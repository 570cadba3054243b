package aiai.gui.menus.optionprovider.ai;

import aiai.analysis.Play;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FastRandom;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import search.GUCT;
import search.Search;

/**
 * Shared by the exploration constant tuners: plays GUCT with each of a list of exploration
 * constants against an opponent and tabulates the scores.
 */
final class ExplorationTuning
{
	static final String VALUES = "explorationConstants";
	static final String NUM_GAMES = "numGames";
	static final String MAX_SEARCH_SECS = "maxSearchSecs";
	static final String MAX_ITERATIONS = "maxIterations";
	static final String RANDOM_MOVES_AT_START = "randomMovesAtStart";

	private ExplorationTuning()
	{
	}

	static Map<String, Object> params()
	{
		Map<String, Object> params = new HashMap<>();
		params.put(VALUES, "0.1,0.25,0.5,0.75,1.0,1.5,2.0");
		params.put(NUM_GAMES, 20);
		params.put(MAX_SEARCH_SECS, -1.0);
		params.put(MAX_ITERATIONS, 2000);
		params.put(RANDOM_MOVES_AT_START, 2);
		return params;
	}

	/**
	 * @return A GUCT with the given exploration constant and the limits from the parameters
	 */
	static Search guct(Map<String, Object> params, double explore)
	{
		GUCT s = new GUCT();
		Map<String, Object> p = s.defaults();
		p.put("explore", explore);
		p.put(MAX_SEARCH_SECS, JSONUtilities.findDouble(params, MAX_SEARCH_SECS, -1.0));
		p.put(MAX_ITERATIONS, JSONUtilities.findInt(params, MAX_ITERATIONS, 2000));
		p.put("quietMode", Boolean.TRUE);
		s.init(p);
		return s;
	}

	/**
	 * Plays numGames games, alternating who moves first.
	 *
	 * @return The candidate's score per game: 1 for a win, 0.5 for a draw
	 */
	static double score(DomainWrapper dw, Search candidate, Search opponent, int numGames, int randomMoves, WorkerListener listener)
	{
		int total = 0;
		int played = 0;
		for (int i = 0; i < numGames && !listener.isStopRequested(); i++)
		{
			boolean candidateFirst = (i & 1) == 0;
			Domain dom = dw.newInstance(FastRandom.seed());
			Play.play(randomMoves, dom, candidateFirst ? new Search[]{ candidate, opponent } : new Search[]{ opponent, candidate });
			total += Integer.signum(dom.mcScore(candidateFirst ? 1 : 2)) + 1;
			played++;
		}
		return played == 0 ? 0.5 : total * 0.5 / played;
	}

	/**
	 * @param opponent Creates the opponent for each constant
	 * @return HTML table of the score of each exploration constant
	 */
	static String tune(DomainWrapper dw, Map<String, Object> params, Supplier<Search> opponent, String opponentName,
			WorkerListener listener)
	{
		String[] values = JSONUtilities.findString(params, VALUES, "1.0").split(",");
		int numGames = JSONUtilities.findInt(params, NUM_GAMES, 20);
		int randomMoves = JSONUtilities.findInt(params, RANDOM_MOVES_AT_START, 2);
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>Exploration constant for ").append(dw.domain().name()).append("</h1>");
		sb.append("<p>GUCT against ").append(opponentName).append(", ").append(numGames).append(" games per value.</p>");
		sb.append("<table><tr><th>Exploration constant</th><th>Score</th></tr>");
		listener.startWork(values.length);
		double best = -1;
		String bestValue = "";
		for (int v = 0; v < values.length && !listener.isStopRequested(); v++)
		{
			double c = Double.parseDouble(values[v].trim());
			listener.reportProgress("explore=" + c);
			double w = score(dw, guct(params, c), opponent.get(), numGames, randomMoves, listener);
			if (w > best)
			{
				best = w;
				bestValue = values[v].trim();
			}
			sb.append("<tr><td>").append(c).append("</td><td>").append(Definitions.twodp.format(w)).append("</td></tr>");
			listener.reportProgress(v + 1);
		}
		listener.endWork("");
		sb.append("</table>");
		sb.append("<p>Best: ").append(bestValue).append("</p>");
		return sb.toString();
	}
}
