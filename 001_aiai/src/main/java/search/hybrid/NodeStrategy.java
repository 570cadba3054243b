package search.hybrid;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.node.SolvingNode;
import search.util.NodeHelper;

/**
 * Hybrid's ways of picking a move from its searches, tried in order. s[0] is GUCT and s[1] the
 * alpha-beta search, whose result is only present (r.size() > 1) for heuristic domains; r holds the
 * moves the searches returned. RANDOM always applies.
 */
public enum NodeStrategy
{
	/** Only one legal move */
	ONLY_MOVE
	{
		@Override
		public boolean doesStrategyApply(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return dom.numActions() == 1;
		}

		@Override
		public int bestMoveIndex(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return 0;
		}
	},
	/** Alpha-beta proved a win */
	SOLVED_AB_WIN
	{
		@Override
		public boolean doesStrategyApply(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return abScore(s, r) > Search.WIN_THRESHOLD && moveOf(dom, r, AB_IDX) >= 0;
		}
	},
	/** GUCT proved the result of the position */
	SOLVED_GUCT(true)
	{
		@Override
		public boolean doesStrategyApply(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			final Node root = s[GUCT_IDX].rawRootNode();
			return root instanceof SolvingNode && ((SolvingNode) root).isKnown() && moveOf(dom, r, GUCT_IDX) >= 0;
		}
	},
	/** Alpha-beta proved a loss: its move puts the loss off longest */
	SOLVED_AB_LOSS
	{
		@Override
		public boolean doesStrategyApply(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return abScore(s, r) < Search.LOSS_THRESHOLD && moveOf(dom, r, AB_IDX) >= 0;
		}
	},
	/** The endgame book knows the best move */
	ENDGAME
	{
		@Override
		public boolean doesStrategyApply(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return endgameMove >= 0 && endgameMove < dom.numActions();
		}

		@Override
		public int bestMoveIndex(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return endgameMove;
		}

		@Override
		public Map<String, Object> stats(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return b.stats(dom, endgameMove);
		}
	},
	/** Alpha-beta's choice, in heuristic domains */
	AB
	{
		@Override
		public boolean doesStrategyApply(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return r.size() > AB_IDX && s[AB_IDX].isSearchValid() && moveOf(dom, r, AB_IDX) >= 0;
		}
	},
	/** GUCT's choice */
	GUCT(true)
	{
		@Override
		public boolean doesStrategyApply(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return moveOf(dom, r, GUCT_IDX) >= 0;
		}
	},
	/** Any legal move, when every search failed */
	RANDOM
	{
		@Override
		public boolean doesStrategyApply(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return true;
		}

		@Override
		public int bestMoveIndex(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			return ThreadLocalRandom.current().nextInt(dom.numActions());
		}

		@Override
		public Map<String, Object> stats(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			final Map<String, Object> stats = new HashMap<>();
			final SimpleNode root = (SimpleNode) getRoot(dom, s, r, b, endgameMove);
			stats.put(Search.KEY_SORTED_NODES, root.children());
			NodeHelper.fillStats(dom, root, stats, 1, 0);
			return stats;
		}

		@Override
		public Node getRoot(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
		{
			final SimpleNode root = new SimpleNode(dom.getOwner(), null, 0, dom.numActions());
			for (int i = 0; i < dom.numActions(); i++)
				root.addChild(new SimpleNode(dom.getOwner(), root, i, 0));
			return root;
		}
	};

	private static final int GUCT_IDX = 0;
	private static final int AB_IDX = 1;

	/** Whether the move, stats and tree are by default GUCT's rather than the alpha-beta search's */
	private final boolean byGuct;

	NodeStrategy()
	{
		this(false);
	}

	NodeStrategy(boolean byGuct)
	{
		this.byGuct = byGuct;
	}

	public abstract boolean doesStrategyApply(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove);

	/** By default the alpha-beta search's move (GUCT's if byGuct). */
	public int bestMoveIndex(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
	{
		return moveOf(dom, r, byGuct ? GUCT_IDX : AB_IDX);
	}

	/** By default the alpha-beta search's stats (GUCT's if byGuct or alpha-beta did not run). */
	public Map<String, Object> stats(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
	{
		return copy(s[searchOf(r)].stats());
	}

	/** By default the alpha-beta search's tree (GUCT's if byGuct or alpha-beta did not run). */
	public Node getRoot(Domain dom, Search[] s, List<Future<String>> r, Book b, int endgameMove)
	{
		return s[searchOf(r)].rawRootNode();
	}

	private int searchOf(List<Future<String>> r)
	{
		return byGuct || r.size() <= AB_IDX ? GUCT_IDX : AB_IDX;
	}

	/** @return index of the move search i returned, or -1 if it did not run, failed or gave no legal move */
	private static int moveOf(Domain dom, List<Future<String>> r, int i)
	{
		if (r.size() <= i)
			return -1;
		try
		{
			final String move = r.get(i).get();
			return move == null ? -1 : DomainUtils.actionIndex(dom, move);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/** @return the alpha-beta search's score of its chosen move, or 0 if there is none */
	private static int abScore(Search[] s, List<Future<String>> r)
	{
		if (r.size() <= AB_IDX || !s[AB_IDX].isSearchValid())
			return 0;
		final Object score = s[AB_IDX].stats().get(Search.KEY_SEARCH_SCORE);
		return score instanceof Integer ? (Integer) score : 0;
	}

	private static Map<String, Object> copy(Map<String, Object> stats)
	{
		return stats == null ? new HashMap<>() : new HashMap<>(stats);
	}
}
