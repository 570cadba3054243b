package search;

import aiai.core.domain.Domain;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import search.book.Book;
import search.node.Node;

/**
 * Base of the minimax family (AlphaBeta, MTDf, Negamax, Minimax): searches of MinimaxGames to a
 * depth limit ("searchDepth", 0 or less for none) with heuristic evaluation at the horizon.
 */
public abstract class MinimaxBase extends BaseSearch
{
	protected Node rootNode;
	/** The player to move at the root; scores are from this player's point of view */
	protected int activePlayer;
	/** Positions evaluated so far */
	protected int iterations;
	protected int maxDepth;
	protected WorkerListener listener;

	@Override
	void resetSearch(Domain domain)
	{
		resetSearch((MinimaxGame) domain);
	}

	protected abstract void resetSearch(MinimaxGame domain);

	@Override
	protected String continueSearch(WorkerListener listener, Domain domain, Book endings) throws Exception
	{
		return continueSearch(listener, (MinimaxGame) domain, endings);
	}

	protected abstract String continueSearch(WorkerListener listener, MinimaxGame domain, Book endings) throws Exception;

	/**
	 * Score of a finished game for the active player: a win at depth d scores
	 * MAX_VAL - d*WIN_DILUTION_FACTOR (quicker wins score higher), a loss the negation, a draw 0.
	 */
	protected int terminalState(MinimaxGame domState, int depth)
	{
		iterations++;
		return domState.mcScore(activePlayer) * (MAX_VAL - depth * WIN_DILUTION_FACTOR);
	}

	/**
	 * Heuristic score for the active player: its own heuristic counted twice minus the sum over all
	 * players, i.e. its lead over the others.
	 */
	protected int heuristic(MinimaxGame domState, int depth)
	{
		iterations++;
		final int[] scores = domState.calcHeuristics();
		int score = scores[activePlayer] << 1;
		for (int p = 1; p < scores.length; p++)
			score -= scores[p];
		return score;
	}

	@Override
	public void init(Map<String, Object> params)
	{
		super.init(params);
		maxDepth = JSONUtilities.findInt(params, "searchDepth", defaults());
	}

	@Override
	public Map<String, Object> defaults()
	{
		Map<String, Object> defaults = super.defaults();
		defaults.put("searchDepth", -1);
		return defaults;
	}

	/** Sets up the search for an analysis run: a fixed depth (0 or less for none) and time limit. */
	public void initForAnalysis(int depth, double seconds)
	{
		Map<String, Object> params = defaults();
		params.put("searchDepth", depth);
		params.put("maxSearchSecs", seconds);
		params.put("quietMode", Boolean.TRUE);
		init(params);
	}
}
