package game.Jotunheim;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Modify;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.domain.Controller;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;
import game.santorini.LevelSkin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Jotunheim: two players, two giants each, on a 5x5 board of stacked levels. A turn moves a giant
 * to a neighbouring cell (climbing at most one level, never onto a cap or another giant), then the
 * giant adds a level to a free neighbouring stack: a block on heights 0-2, a cap on height 3.
 * Moving up onto height 3 wins; a player who cannot move, or cannot build after moving, loses.
 * Each player has the feature named by "power1" / "power2" (FEATURES).
 * <p>
 * A cell of board holds the stack height (0-4, a cap counting as a level) in its low three bits,
 * CAPPED if the top is a cap, and the giant's owner from bit OWNER_SHIFT up.
 */
public class JotunheimGame extends BaseGame
{
	public static final String NONE = "None";
	/** Giants may climb two levels in one move. */
	public static final String LEAP = "Leap";
	/** Caps may be built at any height (action 1002). */
	public static final String CAPSTONE = "Capstone";
	/** Instead of building, the top block (not a cap) of a free neighbouring stack may be taken away (action 1016). */
	public static final String QUARRY = "Quarry";
	/** The features, the set offered by the game's parameters. */
	public static final String[] FEATURES = { NONE, LEAP, CAPSTONE, QUARRY };

	static final int HEIGHT_MASK = 7;
	static final int CAPPED = 8;
	static final int OWNER_SHIFT = 4;
	static final int TOP = 3;

	static final int MOVE_IDX = 1000;
	static final int BLOCK_IDX = 1001;
	static final int CAP_IDX = 1002;
	static final int REMOVE_IDX = 1016;

	/** A giant's move. */
	static class GiantMove extends Translate
	{
		GiantMove(int from, int to)
		{
			super(-1, from, to);
		}

		@Override
		public int idx()
		{
			return MOVE_IDX;
		}
	}

	/** A block (BLOCK_IDX) or a cap (CAP_IDX) added to a stack. */
	static class Raise extends Add
	{
		final int kind;

		Raise(int cell, int kind)
		{
			super(-1, cell);
			this.kind = kind;
		}

		@Override
		public String notation(Domain resolver)
		{
			return super.notation(resolver) + (kind == CAP_IDX ? "^" : "");
		}

		@Override
		public int similar(ActionInstance ai)
		{
			int diff = super.similar(ai);
			if (diff != Integer.MIN_VALUE && (!(ai instanceof Raise) || ((Raise) ai).kind != kind))
				diff--;
			return diff;
		}

		@Override
		public int idx()
		{
			return kind;
		}
	}

	/** The quarry: the top block of a stack taken away. */
	static class Lower extends Modify
	{
		Lower(int cell)
		{
			super(-1, cell);
		}

		@Override
		public String notation(Domain resolver)
		{
			return ((BaseGame) resolver).topology().cellToDescription(cell()) + "-";
		}

		@Override
		public int idx()
		{
			return REMOVE_IDX;
		}
	}

	/** Height, cap and giant per cell */
	int[] board;
	/** Feature per player (index 0 unused) */
	protected String[] features;
	/** Cell of the giant that moved and must build; -1 when moving */
	protected int builder = -1;
	protected long[][] levelHash;

	public JotunheimGame()
	{
		super();
	}

	public JotunheimGame(JotunheimGame target)
	{
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
		features = target.features;
		builder = target.builder;
		levelHash = target.levelHash;
	}

	/**
	 * @param cell A value of board
	 * @return The height of its stack, a cap counting as a level
	 */
	public static int height(int cell)
	{
		return cell & HEIGHT_MASK;
	}

	static boolean capped(int cell)
	{
		return (cell & CAPPED) != 0;
	}

	static int owner(int cell)
	{
		return cell >> OWNER_SHIFT;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		if (numPlayers != 2)
			throw new FactoryException("Jotunheim is for 2 players, not " + numPlayers);
		board = new int[topology.cellCount()];
		features = new String[numPlayers + 1];
		for (int p = 1; p <= numPlayers; p++)
		{
			features[p] = JSONUtilities.findString(json, "power" + p, NONE);
			if (!Arrays.asList(FEATURES).contains(features[p]))
				throw new FactoryException("Unknown Jotunheim feature for player " + p + ": " + features[p]);
		}
		processMglStartSection(json);
		hash = computeHash();
	}

	@Override
	public void initHashes()
	{
		super.initHashes();
		levelHash = HashGenerator.hashArray2D(HashGenerator.classRng(JotunheimGame.class), topology.cellCount(), 2 * CAPPED);
	}

	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", 5);
		return defaults;
	}

	@Override
	public void setPiecesForOwner(int owner, String... posns)
	{
		for (String posn : posns)
			board[topology.descriptionToCell(posn).cellId] |= owner << OWNER_SHIFT;
	}

	/** @return The feature of the player (1-based) */
	public String feature(int player)
	{
		return features[player];
	}

	private long computeHash()
	{
		long h = phashes[mover];
		for (int c = 0; c < board.length; c++)
		{
			if (owner(board[c]) != 0)
				h ^= hashes[owner(board[c])][c];
			int stack = board[c] & (HEIGHT_MASK | CAPPED);
			if (stack != 0)
				h ^= levelHash[c][stack];
		}
		if (builder >= 0)
			h ^= hashes[0][builder];
		return h;
	}

	// ------------------------------------------------------------------ moves

	private boolean canMoveTo(int from, int to)
	{
		int climb = features[mover].equals(LEAP) ? 2 : 1;
		return owner(board[to]) == 0 && !capped(board[to]) && height(board[to]) - height(board[from]) <= climb;
	}

	private void addMoves(List<ActionInstance> list)
	{
		for (int from = 0; from < board.length; from++)
			if (owner(board[from]) == mover)
				for (int to : topology.neighbours()[from])
					if (canMoveTo(from, to))
						list.add(new GiantMove(from, to));
	}

	private void addBuilds(List<ActionInstance> list)
	{
		for (int c : topology.neighbours()[builder])
		{
			int v = board[c];
			if (owner(v) != 0 || capped(v))
				continue;
			list.add(new Raise(c, height(v) < TOP ? BLOCK_IDX : CAP_IDX));
			if (features[mover].equals(CAPSTONE) && height(v) < TOP)
				list.add(new Raise(c, CAP_IDX));
			if (features[mover].equals(QUARRY) && height(v) > 0)
				list.add(new Lower(c));
		}
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if (actions.size() > 0 || winner != 0)
			return actions;
		if (builder < 0)
			addMoves(actions);
		else
			addBuilds(actions);
		return actions;
	}

	@Override
	public void applyAction(ActionInstance action)
	{
		if (builder < 0)
		{
			Translate move = (Translate) action;
			int from = move.getFrom(), to = move.getTo();
			board[from] &= ~(-1 << OWNER_SHIFT);
			board[to] |= mover << OWNER_SHIFT;
			actions.clear();
			if (height(board[to]) == TOP && height(board[from]) < TOP)
				winner = mover;
			else
			{
				builder = to;
				actions.clear();
				addBuilds(actions);
				if (actions.isEmpty())
					winner = peekNextPlayer();
				actions.clear();
			}
		}
		else
		{
			if (action instanceof Lower)
				board[((Lower) action).cell()]--;
			else
			{
				Raise r = (Raise) action;
				board[r.cell()] += 1 + (r.kind == CAP_IDX ? CAPPED : 0);
			}
			builder = -1;
			advancePlayer();
			actions.clear();
			addMoves(actions);
			if (actions.isEmpty())
				winner = peekNextPlayer();
			actions.clear();
		}
		hash = computeHash();
	}

	@Override
	public boolean isTerminal()
	{
		return winner != 0 || super.isTerminal();
	}

	@Override
	public String stateDescription()
	{
		if (isTerminal())
			return super.stateDescription();
		return getOwnerName() + " (" + features[mover] + ") to " + (builder < 0 ? "move" : "build");
	}

	/**
	 * @return Giants per player
	 */
	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] counts = new int[numPlayers + 1];
		for (int v : board)
			if (owner(v) != 0)
				counts[owner(v)]++;
		return counts;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

	@Override
	public JotunheimGame deepCopy()
	{
		return new JotunheimGame(this);
	}

	// ------------------------------------------------------------------ display

	@Override
	public Controller getController(int width, int height)
	{
		return new FeatureController(this, width, height);
	}

	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell : topology.liveCells())
		{
			int v = board[cell];
			if (height(v) > 0)
				results.add(new DrawableItem(cell, LevelSkin.key(height(v), capped(v))));
			if (owner(v) != 0)
				results.add(new DrawableItem(cell, LevelSkin.workerKey(owner(v), height(v))));
		}
		return results;
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new LevelSkin());
		return skins;
	}
}
