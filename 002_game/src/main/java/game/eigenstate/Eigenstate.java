package game.eigenstate;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Translate;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

/**
 * Eigenstate: each piece is a 5x5 block of peg slots around its centre, and may jump by the
 * offset of any peg it holds. A turn is a jump (onto an empty cell, or onto an enemy piece,
 * which is captured) followed by adding one peg to any of the mover's pieces. A player with no
 * jump on their turn (for example with no pieces left) loses. Player 1 fills the bottom row and
 * player 2 the top row; each piece starts with its centre and the peg one step forward.
 */
public class Eigenstate extends BaseGame implements MinimaxGame
{
	/** All 25 peg slots set. */
	static final int FULL = (1 << Piece.MAX_PEGS) - 1;

	/** Piece index on each cell, or -1 for an empty cell. */
	int[] board;
	/** The pieces by index; a captured piece is null. */
	Piece[] pieces;
	/** True once the mover has jumped and is still to add a peg. */
	boolean pegTurn;

	/**
	 * Heuristic weights for Piece.score. Piece adds edgePty times a row's distance from the
	 * middle, so a penalty for the edges is a negative edgePty; wastedPty is subtracted.
	 */
	int attackWt, defenceWt, movementWt, wastedPty, edgePty;

	public Eigenstate()
	{
	}

	public Eigenstate(Eigenstate that)
	{
		super(that);
		board = Arrays.copyOf(that.board, that.board.length);
		pieces = new Piece[that.pieces.length];
		for (int i = 0; i < pieces.length; i++)
			if (that.pieces[i] != null)
				pieces[i] = new Piece(that.pieces[i]);
		pegTurn = that.pegTurn;
		attackWt = that.attackWt;
		defenceWt = that.defenceWt;
		movementWt = that.movementWt;
		wastedPty = that.wastedPty;
		edgePty = that.edgePty;
	}

	@Override
	public Eigenstate deepCopy()
	{
		return new Eigenstate(this);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);

		attackWt = JSONUtilities.findInt(json, "attackWt", 3);
		defenceWt = JSONUtilities.findInt(json, "defenceWt", 2);
		movementWt = JSONUtilities.findInt(json, "movementWt", 1);
		wastedPty = JSONUtilities.findInt(json, "wastedPty", 1);
		edgePty = JSONUtilities.findInt(json, "edgePty", -1);

		int cols = topology.dimensions()[0];
		int rows = topology.dimensions()[1];
		board = new int[topology.cellCount()];
		Arrays.fill(board, -1);
		pieces = new Piece[cols * 2];
		// Player 1 on the bottom row (row 0), player 2 on the top row.
		for (int col = 0; col < cols; col++)
		{
			place(col, new Piece(1, topology.calcCellId(col, 0)));
			place(cols + col, new Piece(2, topology.calcCellId(col, rows - 1)));
		}
		pegTurn = false;
		hash = phashes[mover];
		for (Piece p : pieces)
			hash ^= p.getHash();
	}

	private void place(int index, Piece piece)
	{
		pieces[index] = piece;
		board[piece.getCell()] = index;
		// A new piece holds its start pegs with a zero hash. Toggling each start peg's key once
		// makes its hash the XOR of its pegs' keys on its cell, which moveTo relies on.
		for (int p = piece.getPegs(); p != 0; p &= p - 1)
			piece.setPeg(this, Integer.numberOfTrailingZeros(p));
	}

	/**
	 * One key per peg slot and owner (rows 0 to 24 for player 1, 25 to 49 for player 2) on each
	 * cell, as Piece reads them.
	 */
	@Override
	public void initHashes()
	{
		initHashes(Piece.MAX_PEGS * 2, topology.cellCount(), numPlayers + 1);
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty())
			return actions;

		for (Piece p : pieces)
		{
			if (p != null && p.getOwner() == mover)
			{
				if (pegTurn)
					p.addPeg(this);
				else
					p.addMoves(this);
			}
		}
		return actions;
	}

	@Override
	public void applyAction(ActionInstance action)
	{
		if (action instanceof AddPeg)
		{
			AddPeg add = (AddPeg)action;
			Piece p = pieces[board[add.toCell(this)]];
			hash ^= p.getHash();
			p.setPeg(this, add.peg());
			hash ^= p.getHash();
			endTurn();
			return;
		}

		Translate move = (Translate)action;
		int from = move.getFrom();
		int to = move.getTo();
		if (board[to] != -1)
		{
			// Capture: the enemy piece leaves the game.
			hash ^= pieces[board[to]].getHash();
			pieces[board[to]] = null;
		}
		int index = board[from];
		Piece p = pieces[index];
		hash ^= p.getHash();
		p.moveTo(this, to);
		hash ^= p.getHash();
		board[from] = -1;
		board[to] = index;

		if (canAddPeg())
		{
			pegTurn = true;
			hash ^= chashes[0];
		}
		else
		{
			endTurn();
		}
	}

	/**
	 * @return true if one of the mover's pieces has a free peg slot
	 */
	private boolean canAddPeg()
	{
		for (Piece p : pieces)
			if (p != null && p.getOwner() == mover && p.getPegs() != FULL)
				return true;
		return false;
	}

	private void endTurn()
	{
		if (pegTurn)
		{
			pegTurn = false;
			hash ^= chashes[0];
		}
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}

	/**
	 * A player with no jump on their turn loses.
	 */
	@Override
	public boolean isTerminal()
	{
		if (super.isTerminal())
			return true;
		if (numActions() == 0)
		{
			winner = peekNextPlayer();
			return true;
		}
		return false;
	}

	@Override
	public int[] calcHeuristics()
	{
		int[] scores = new int[numPlayers + 1];
		for (Piece p : pieces)
			if (p != null)
				scores[p.getOwner()] += p.score(this);
		return scores;
	}

	@Override
	public boolean isStable()
	{
		return true;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);
		for (Piece p : pieces)
		{
			if (p != null)
			{
				if (resolver instanceof Drawer)
					p.render((Drawer)resolver, topology);
				results.add(new DrawableItem(p.getCell(), Piece.key(p.getOwner(), p.getPegs())));
			}
		}
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] counts = new int[numPlayers + 1];
		for (Piece p : pieces)
			if (p != null)
				counts[p.getOwner()]++;
		return counts;
	}

	/**
	 * The board holds piece indices, not owners, so the piece counts come from the pieces.
	 */
	@Override
	public Object query(String property)
	{
		if ("OwnedPieceCounts".equals(property))
			return getOwnedPieceCounts();
		return super.query(property);
	}

	/**
	 * Passes: a pending peg is given up and the turn goes to the next player.
	 */
	@Override
	public void nullMove()
	{
		if (pegTurn)
		{
			pegTurn = false;
			hash ^= chashes[0];
		}
		defaultNullMove();
	}
}
