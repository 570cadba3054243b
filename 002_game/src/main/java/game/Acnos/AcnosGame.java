package game.Acnos;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import game.BaseGame;
import game.Acnos.actions.AcnosAction;
import game.Acnos.actions.AcnosAddAction;
import game.Acnos.actions.AcnosAddBlockadeAction;
import game.Acnos.actions.AcnosAddQueuedAction;
import game.Acnos.actions.AcnosAddTreasureAction;
import game.Acnos.actions.AcnosFinishSwaps;
import game.Acnos.actions.AcnosMergeAction;
import game.Acnos.actions.AcnosMoveAction;
import game.Acnos.actions.AcnosRotateFlipAction;
import game.Acnos.actions.AcnosSpecialAction;
import game.Acnos.actions.AcnosStartAddAction;
import game.Acnos.actions.AcnosSwapAction;
import game.Acnos.piece.AcnosPiece;

/**
 * Acnos on a square board whose side edges wrap round (a piece leaving one side comes back on
 * the other); the players' own edges (bottom and top) are solid.
 *
 * Setup: each player in turn drops a treasure and places START_PIECES of their pieces on their
 * home rows; the first player's setup comes first. Who then moves first depends on the arrows
 * placed: the second player keeps the move unless it placed more arrows than the first.
 *
 * A turn is two actions. The first is a move or turn of a piece, or a special: add a piece from
 * the supply, add a blockade, or declare a merge (move a piece onto another own piece, uniting
 * their arrows). The second is a move or turn of another piece. A piece moves up to its level in
 * cells along one of its arrows, over empty cells; it may end on an enemy piece (taking it) or on
 * the enemy treasure, which wins. A move that crosses a side edge of the board levels the piece
 * up.
 *
 * Add modes ("addMode" in the mgl): 0, a player chooses which supply piece to add; 1, the supply
 * is shuffled after the setup and the top piece comes next; 2, the player orders the supply
 * after the setup (swaps) and it is used from the top.
 */
public class AcnosGame extends BaseGame
{
	/** The piece on each cell, or null. Pieces never change, so copies share them. */
	public AcnosPiece[] board;
	/** How supply pieces are chosen, see the class comment. */
	public int addMode;
	/** Arrows on the pieces each player has taken from the supply. */
	public int[] arrowsPlayed;
	/** The cell of the piece added this turn, or -1. */
	public int lastAddedCell = -1;
	/** The cell of the piece moved or turned this turn, or -1. */
	public int lastMovedCell = -1;
	/** Pieces left in each player's supply. */
	public int[] pieceQueueCounts;
	/** Hash keys of each player's supply: [player][slot][queue position]. */
	public long[][][] pieceQueueHashes;
	/** Each player's supply in order, by slot; the first pieceQueueCounts[player] are live, the last is the top. */
	public int[][] pieceQueues;
	/** Each player's treasure cell, or -1 before it is dropped. */
	public int[] treasureLocations;
	/** The phase of the current turn. */
	public AcnosTurnType turnType;
	/** Whether the current MOVE_1 is a declared merge. */
	protected boolean mergeTurn;

	/** Every player's pieces by offboard slot (shared by copies). */
	protected AcnosPiece[][] supply;
	protected long[] turnHashes;
	protected long[] markerHashes;
	protected long mergeHash;
	protected long salt;
	protected int cols;
	protected int rows;

	public AcnosGame()
	{
	}

	public AcnosGame(final AcnosGame that)
	{
		super(that);
		board = that.board.clone();
		addMode = that.addMode;
		arrowsPlayed = that.arrowsPlayed.clone();
		lastAddedCell = that.lastAddedCell;
		lastMovedCell = that.lastMovedCell;
		pieceQueueCounts = that.pieceQueueCounts.clone();
		pieceQueueHashes = that.pieceQueueHashes;
		pieceQueues = new int[that.pieceQueues.length][];
		for (int p = 0; p < pieceQueues.length; p++)
			pieceQueues[p] = that.pieceQueues[p].clone();
		treasureLocations = that.treasureLocations.clone();
		turnType = that.turnType;
		mergeTurn = that.mergeTurn;

		supply = that.supply;
		turnHashes = that.turnHashes;
		markerHashes = that.markerHashes;
		mergeHash = that.mergeHash;
		salt = that.salt;
		cols = that.cols;
		rows = that.rows;
	}

	@Override
	public AcnosGame deepCopy()
	{
		return new AcnosGame(this);
	}

	@Override
	public void init(final Object resolver, final Object json) throws FactoryException
	{
		super.init(resolver, json);
		addMode = JSONUtilities.findInt(json, "addMode", 0);
		cols = topology.dimensions()[0];
		rows = topology.dimensions()[1];

		final int numSlots = AcnosConstants.PIECE_TYPES.length;
		final Random r = HashGenerator.classRng(AcnosPiece.class);
		pieceQueueHashes = HashGenerator.hashArray3D(r, numPlayers + 1, numSlots, numSlots);
		turnHashes = HashGenerator.hashArray1D(r, AcnosTurnType.values().length);
		markerHashes = HashGenerator.hashArray1D(r, 2 * topology.cellCount() + 2);
		mergeHash = r.nextLong();
		salt = r.nextLong();

		supply = new AcnosPiece[numPlayers + 1][numSlots];
		pieceQueues = new int[numPlayers + 1][numSlots];
		pieceQueueCounts = new int[numPlayers + 1];
		for (int p = 1; p <= numPlayers; p++)
		{
			for (int s = 0; s < numSlots; s++)
			{
				// The second player's pieces face the other way.
				int arrows = AcnosConstants.PIECE_TYPES[s];
				if (p == 2)
					arrows = AcnosRotateFlip.ROTATE_CW.apply(AcnosRotateFlip.ROTATE_CW.apply(arrows));
				supply[p][s] = new AcnosPiece(p, arrows, 1);
				pieceQueues[p][s] = s;
			}
			pieceQueueCounts[p] = numSlots;
		}

		board = new AcnosPiece[topology.cellCount()];
		arrowsPlayed = new int[numPlayers + 1];
		treasureLocations = new int[numPlayers + 1];
		Arrays.fill(treasureLocations, -1);
		lastAddedCell = -1;
		lastMovedCell = -1;
		mergeTurn = false;
		turnType = AcnosTurnType.DROP_GOAL;
		winner = 0;
		histCount = 0;

		hash = phashes[mover] ^ turnHashes[turnType.ordinal()] ^ markerHash(0, -1) ^ markerHash(1, -1);
		for (int p = 1; p <= numPlayers; p++)
			for (int i = 0; i < pieceQueueCounts[p]; i++)
				hash ^= pieceQueueHashes[p][pieceQueues[p][i]][i];
	}

	// ------------------------------------------------------------------ state changes

	/**
	 * Moves to the phase next. After MOVE_2 the turn ends: the markers are cleared and the next
	 * player moves.
	 */
	public void advanceTurn(final AcnosTurnType next)
	{
		final boolean endOfTurn = turnType == AcnosTurnType.MOVE_2;
		hash ^= turnHashes[turnType.ordinal()] ^ turnHashes[next.ordinal()];
		turnType = next;
		if (endOfTurn)
		{
			setLastCell(-1);
			setLastAdded(-1);
			advancePlayer();
		}
	}

	@Override
	public void advancePlayer()
	{
		hash ^= phashes[mover];
		super.advancePlayer();
		hash ^= phashes[mover];
	}

	/**
	 * Takes the piece in slot offCell out of the mover's supply, counting its arrows.
	 */
	public void pop(final int offCell)
	{
		final int[] q = pieceQueues[mover];
		final int n = pieceQueueCounts[mover];
		int i = 0;
		while (i < n && q[i] != offCell)
			i++;
		if (i == n)
			throw new IllegalStateException("Slot " + offCell + " is not in the supply of player " + mover);

		// The entries after it move down one place.
		for (int j = i; j < n; j++)
			hash ^= pieceQueueHashes[mover][q[j]][j];
		System.arraycopy(q, i + 1, q, i, n - i - 1);
		for (int j = i; j < n - 1; j++)
			hash ^= pieceQueueHashes[mover][q[j]][j];
		pieceQueueCounts[mover] = n - 1;

		arrowsPlayed[mover] += Integer.bitCount(supply[mover][offCell].getArrows());
	}

	/**
	 * Swaps the entries at two positions of the mover's supply.
	 */
	public void swapQueue(final int posA, final int posB)
	{
		final int[] q = pieceQueues[mover];
		hash ^= pieceQueueHashes[mover][q[posA]][posA] ^ pieceQueueHashes[mover][q[posB]][posB];
		final int t = q[posA];
		q[posA] = q[posB];
		q[posB] = t;
		hash ^= pieceQueueHashes[mover][q[posA]][posA] ^ pieceQueueHashes[mover][q[posB]][posB];
	}

	/**
	 * Refreshes the mover's supply once its setup is done: in add mode 1 the rest of the supply is
	 * shuffled (from the game's seed), so pieces come out in an order nobody chooses.
	 */
	public void updateOffboard()
	{
		if (addMode != 1)
			return;
		final Random r = new Random(seed * 31 + mover);
		for (int i = pieceQueueCounts[mover] - 1; i > 0; i--)
			swapQueue(i, r.nextInt(i + 1));
	}

	public void setLastAdded(final int cell)
	{
		hash ^= markerHash(0, lastAddedCell) ^ markerHash(0, cell);
		lastAddedCell = cell;
	}

	public void setLastCell(final int cell)
	{
		hash ^= markerHash(1, lastMovedCell) ^ markerHash(1, cell);
		lastMovedCell = cell;
	}

	public void setMergeTurn(final boolean merge)
	{
		if (merge != mergeTurn)
			hash ^= mergeHash;
		mergeTurn = merge;
	}

	public void setWinner(final int player)
	{
		winner = player;
	}

	/**
	 * Ends the turn of a player who has nothing to do.
	 */
	protected void endTurn()
	{
		hash ^= turnHashes[turnType.ordinal()] ^ turnHashes[AcnosTurnType.MOVE_2.ordinal()];
		turnType = AcnosTurnType.MOVE_2;
		setMergeTurn(false);
		advanceTurn(AcnosTurnType.SPECIAL_TURN);
	}

	// ------------------------------------------------------------------ hashing and cells

	protected long markerHash(final int which, final int cell)
	{
		return markerHashes[which * (board.length + 1) + cell + 1];
	}

	/**
	 * @return the hash key of a piece with these properties on cell
	 */
	public long pieceHash(final int kind, final int owner, final int arrows, final int level, final int cell)
	{
		long z = salt ^ (((((long) cell * 8 + kind) * 16 + owner) * 256 + arrows) * 64 + level) * 0x9E3779B97F4A7C15L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	/**
	 * Offboard cells follow the board's cells: for each player the supply pile (slot -1), then one
	 * per piece slot, then the treasure slot.
	 *
	 * @return the display cell of a player's offboard slot
	 */
	public int getCellForOffboard(final int player, final int slot)
	{
		return board.length + (player - 1) * offboardSlots() + slot + 1;
	}

	/**
	 * @return the display cell of position pos of player's supply when it is used in order (add
	 *         modes 1 and 2): the top is on the pile, the rest in their places
	 */
	public int queueCell(final int player, final int pos)
	{
		return getCellForOffboard(player, pos == pieceQueueCounts[player] - 1 ? -1 : pos);
	}

	/**
	 * @return offboard display cells per player
	 */
	public static int offboardSlots()
	{
		return AcnosConstants.OFFBOARD_TREASURE_LOCATION + 2;
	}

	/**
	 * @return whether cell lies in player's home rows
	 */
	public boolean isHome(final int player, final int cell)
	{
		final int row = cell / cols;
		return player == 1 ? row < AcnosConstants.HOME_ROWS : row >= rows - AcnosConstants.HOME_ROWS;
	}

	protected List<Integer> emptyCells(final boolean homeOnly)
	{
		final List<Integer> result = new ArrayList<>();
		for (int c = 0; c < board.length; c++)
			if (board[c] == null && (!homeOnly || isHome(mover, c)))
				result.add(c);
		return result;
	}

	// ------------------------------------------------------------------ actions

	@Override
	public List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty() || winner != 0)
			return actions;

		switch (turnType)
		{
			case DROP_GOAL:
				for (final int c : emptyCells(true))
					actions.add(new AcnosAddTreasureAction(c));
				break;
			case START_ADD:
				for (int i = 0; i < pieceQueueCounts[mover]; i++)
				{
					final int slot = pieceQueues[mover][i];
					for (final int c : emptyCells(true))
						actions.add(new AcnosStartAddAction(supply[mover][slot], slot, c));
				}
				break;
			case MANAGE_QUEUE:
				for (int i = 0; i + 1 < pieceQueueCounts[mover]; i++)
					actions.add(new AcnosSwapAction(queueCell(mover, i), queueCell(mover, i + 1), i, i + 1));
				actions.add(new AcnosFinishSwaps());
				break;
			case SPECIAL_TURN:
				if (canAddPiece())
					actions.add(new AcnosSpecialAction(0));
				if (canAddBlockade())
					actions.add(new AcnosSpecialAction(1));
				if (!pieceMoves(true, false).isEmpty())
					actions.add(new AcnosSpecialAction(2));
				actions.addAll(pieceMoves(false, false));
				break;
			case ADD_PIECE:
				addPieceActions();
				break;
			case ADD_BLOCKADE:
				for (final int c : emptyCells(false))
					actions.add(new AcnosAddBlockadeAction(c));
				break;
			case MOVE_1:
				actions.addAll(pieceMoves(mergeTurn, false));
				break;
			case MOVE_2:
				actions.addAll(pieceMoves(false, true));
				break;
			default:
				throw new IllegalStateException("Unknown turn type " + turnType);
		}

		// A player with nothing to do passes the rest of the turn.
		if (actions.isEmpty())
			actions.add(new ForcedPass());
		return actions;
	}

	protected boolean canAddPiece()
	{
		return pieceQueueCounts[mover] > 0 && !emptyCells(true).isEmpty();
	}

	protected boolean canAddBlockade()
	{
		int count = 0;
		for (final AcnosPiece p : board)
			if (p != null && !p.isMobile() && !p.isTreasure())
				count++;
		return count < AcnosConstants.MAX_BLOCKADES && !emptyCells(false).isEmpty();
	}

	protected void addPieceActions()
	{
		final int n = pieceQueueCounts[mover];
		final int top = pieceQueues[mover][n - 1];
		for (final int c : emptyCells(true))
		{
			switch (addMode)
			{
				case 0:
					for (int i = 0; i < n; i++)
					{
						final int slot = pieceQueues[mover][i];
						actions.add(new AcnosAddAction(supply[mover][slot], slot, c));
					}
					break;
				case 2:
					actions.add(new AcnosAddQueuedAction(supply[mover][top], top, c));
					break;
				default:
					actions.add(new AcnosAddAction(supply[mover][top], top, c));
			}
		}
	}

	/**
	 * The mover's piece actions. A piece moves up to its level in cells along one of its arrows,
	 * wrapping round the side edges, over empty cells only; it may stop on an empty cell or on an
	 * enemy piece or treasure (or, for a merge, only on another own piece). A piece may also turn
	 * (except in a merge).
	 *
	 * @param merge whether only merges are wanted
	 * @param second whether this is the turn's second action, when the piece already added, moved
	 *            or turned this turn may not act
	 */
	protected List<ActionInstance> pieceMoves(final boolean merge, final boolean second)
	{
		final List<ActionInstance> result = new ArrayList<>();
		for (int cell = 0; cell < board.length; cell++)
		{
			final AcnosPiece p = board[cell];
			if (p == null || !p.isMobile() || p.getOwner() != mover)
				continue;
			if (second && (cell == lastMovedCell || cell == lastAddedCell))
				continue;

			for (int d = 0; d < 8; d++)
			{
				if ((p.getArrows() & (1 << d)) == 0)
					continue;
				int c = cell % cols;
				int r = cell / cols;
				boolean wrap = false;
				for (int step = 0; step < p.getLevel(); step++)
				{
					c += AcnosConstants.DIRECTION_STEPS[d][0];
					r += AcnosConstants.DIRECTION_STEPS[d][1];
					// Rows end at the players' edges; columns wrap round.
					if (r < 0 || r >= rows)
						break;
					if (c < 0 || c >= cols)
					{
						wrap = true;
						c = Math.floorMod(c, cols);
					}
					final int to = r * cols + c;
					if (to == cell)
						break;
					final AcnosPiece q = board[to];
					if (q == null)
					{
						if (!merge)
							result.add(new AcnosMoveAction(cell, to, wrap));
						continue;
					}
					if (merge)
					{
						if (q.isMobile() && q.getOwner() == mover)
							result.add(new AcnosMergeAction(cell, to, wrap));
					}
					else if (q.getOwner() != mover && q.getOwner() != 0)
					{
						result.add(new AcnosMoveAction(cell, to, wrap));
					}
					break;
				}
			}

			if (!merge)
			{
				// One turn per resulting set of arrows, and none that leaves the piece as it is.
				final boolean[] seen = new boolean[1 << 8];
				seen[p.getArrows()] = true;
				for (final AcnosRotateFlip rf : AcnosRotateFlip.values())
				{
					final int a = rf.apply(p.getArrows());
					if (!seen[a])
						result.add(new AcnosRotateFlipAction(cell, rf));
					seen[a] = true;
				}
			}
		}
		return result;
	}

	@Override
	public void applyAction(final ActionInstance action)
	{
		if (action instanceof AcnosAction)
			((AcnosAction) action).apply(this);
		else if (action.isPass())
			endTurn();
		else
			throw new IllegalArgumentException("Not an Acnos action: " + action);
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		final int[] counts = new int[numPlayers + 1];
		for (final AcnosPiece p : board)
			if (p != null && p.isMobile())
				counts[p.getOwner()]++;
		return counts;
	}

	@Override
	public String getTurnTypeDescription()
	{
		return turnType + (mergeTurn ? " (merge)" : "");
	}

	// ------------------------------------------------------------------ display

	@Override
	public List<Skin> skins()
	{
		final List<Skin> skins = super.skins();
		skins.add(new AcnosSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(final Object resolver)
	{
		final List<DrawableItem> drawables = super.drawables(resolver);
		for (int c = 0; c < board.length; c++)
			if (board[c] != null)
				AcnosSkin.addDrawables(drawables, c, board[c]);

		// The supply and undropped treasures, in the offboard cells.
		for (int p = 1; p <= numPlayers; p++)
		{
			for (int i = 0; i < pieceQueueCounts[p]; i++)
			{
				final int slot = pieceQueues[p][i];
				// A piece sits in its own slot, except in add modes 1 and 2 once the player's start
				// pieces are placed: then the supply shows in order.
				final boolean inOrder = addMode != 0 && pieceQueueCounts[p] <= AcnosConstants.PIECE_TYPES.length - AcnosConstants.START_PIECES;
				AcnosSkin.addDrawables(drawables, inOrder ? queueCell(p, i) : getCellForOffboard(p, slot), supply[p][slot]);
			}
			if (treasureLocations[p] < 0)
				drawables.add(new DrawableItem(getCellForOffboard(p, AcnosConstants.OFFBOARD_TREASURE_LOCATION), AcnosSkin.treasureKey(p)));
		}
		return drawables;
	}
}
