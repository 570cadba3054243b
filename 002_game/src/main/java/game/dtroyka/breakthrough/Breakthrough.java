package game.dtroyka.breakthrough;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.Translate;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.BitSet;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Each piece has up to 3 possible moves, 1-step forward, 1-step
 * diagonal forward. The first player to move a piece
 * to the opposite end of the board wins, or who's opponent cannot move any more pieces.
 */
public final class Breakthrough extends BaseGame implements MinimaxGame
{
	
	//----------------------------------------------------------------
	// Constructors and Initialisation
		
	public Breakthrough() 						{}
	@Override
	public final Breakthrough deepCopy() 	{ return new Breakthrough(this); }
	public Breakthrough(Breakthrough that) 
	{ 
		super(that);
		// Index 0 stays null so that player numbers 1 and 2 index the array directly.
		board = new BitSet[numPlayers+1];
		board[1] = (BitSet) that.board[1].clone();
		board[2] = (BitSet) that.board[2].clone();
		immutables = that.immutables;
	}
		
	//----------------------------------------------------------------
	// Type-specific data
	
	private BitSet[] board;
	/**
	 * Shared between copies rather than cloned, since nothing writes to it after construction.
	 */
	private Immutables immutables;
	
	//----------------------------------------------------------------
	// Other constants
	
	// Adjacency direction of a straight forward step, per player
	final static int[] FORWARDS = {
			-1,
			+1,
			+5,
	};	
	
	// Adjacency directions of the forward diagonal steps, per player
	final static int[][] DIAGONAL = {
			{},
			{0,2},
			{4,6},
	};
	
	//----------------------------------------------------------------
	
	@Override
	public final void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		
		int cols = topology.dimensions()[0];
		int rows = topology.dimensions()[1];
		this.board = new BitSet[numPlayers+1];
		board[1] = new BitSet(topology.cellCount());
		board[2] = new BitSet(topology.cellCount());
		// Cells are taken as numbered row by row from 0. Player 1 fills the first two rows and
		// player 2 the last two: on 8x8 that is cells 0-15 and 48-63.
		int lastCell = cols * rows - 1;
		for (int col = 0; col < cols; col++)
		{
			board[1].set(col);
			board[1].set(col+cols);
			board[2].set(lastCell - col);
			board[2].set(lastCell - col - cols);
		}
		// Built after super.init, which supplies the topology it reads.
		immutables = new Immutables(this, json);
	}
	
	//---------------------------------------------------------------------

	@Override
	public final List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty())
			return actions;
		
		// An empty move list means the mover is stuck and must pass, which loses.
		addActions(board[mover]);
		if (actions.size() == 0)
			actions.add(new ForcedPass(-1L));
		
		return actions;
	}
	
	//----------------------------------------------------------------
	
	private final void addActions(BitSet pieces)
	{
		int cell = pieces.nextSetBit(0);
		while (cell >= 0)
		{
			int r = -1;
			int c = -1;
			// * First: diagonal moves to empty cells or captures
			for (int d: DIAGONAL[mover])
			{
				// FORWARDS and DIAGONAL hold adjacency direction indices, not cell offsets. A
				// diagonal step may land on an empty cell or capture an opposing piece; only the
				// mover's own pieces block it.
				c = topology.adjacencies()[cell][d];
				if (c >= 0 && !board[mover].get(c))
					actions.add(new Translate(-1L, cell, c));
			}
			// * Second: straight forward move to an empty cell
			r = topology.adjacencies()[cell][FORWARDS[mover]];
			// A straight step needs an empty cell, so it never captures.
			if (r >= 0 && !pieces.get(r) && !board[mover^3].get(r))
				actions.add(new Translate(-1L, cell, r));
			// Next piece if any
			cell = pieces.nextSetBit(cell+1);
		}
	}
	
	//----------------------------------------------------------------
	
	@Override
	public final void applyAction(ActionInstance ai)
	{
		if (ai.isPass())	// Forced pass
		{
			// A forced pass loses for the mover. advancePlayer still runs, so the turn and the
			// hash stay in step.
			winner = mover ^ 3;
			advancePlayer();
			return;
		}
		
		final int from = ai.fromCell(this);
		final int to = ai.toCell(this);
		board[mover].clear(from);
		hash ^= hashes[mover][from];
		// A capture removes the opposing piece and its hash key before the mover's key for the
		// target cell is added.
		if (board[mover^3].get(to))
		{
			board[mover^3].clear(to);
			hash ^= hashes[mover^3][to];
		}
		board[mover].set(to);
		hash ^= hashes[mover][to];
		// Checked before the turn passes, because it tests the side that just moved.
		checkWinner();
		advancePlayer();
	}
	
	@Override
	public final void advancePlayer()
	{
		// The old mover's key comes out and the new mover's key goes in, so the hash tracks whose
		// turn it is.
		hash ^= phashes[mover];
		super.advancePlayer();
		hash ^= phashes[mover];
	}

	//----------------------------------------------------------------
	
	private final void checkWinner()
	{
		// Cloned so that the intersection does not clear pieces from the board.
		BitSet merge = (BitSet) board[mover].clone();
		merge.and(immutables.goals[mover]);
		if (merge.cardinality() > 0)
			winner = mover;
	}
	
	//----------------------------------------------------------------
	// Graphics
	
	@Override
	public final List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new PieceSkin());
		return skins;
	}
	
	@Override
	public final List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int who = 1; who <= 2; who++)
		{
			int cell = board[who].nextSetBit(0);
			while (cell >= 0)
			{
				drawables.add(new DrawableItem(cell, PieceSkin.key(who)));
				cell = board[who].nextSetBit(cell+1);
			}
		}

		return drawables;
	}

	//----------------------------------------------------------------
	// Heuristics and statistics

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] count = new int[numPlayers + 1];

		for (int who = 1; who <= 2; who++)
			count[who] += board[who].cardinality();

		return count;
	}
	
	/**
	 * Plays random moves until the game is decided or the playout limit is reached,
	 * then decides an unfinished game by heuristic scores.
	 */
	@Override
	public void evaluate()
	{
		int stepCounter = 0;
		
		// The random playout stops at a decision or after maxMovesInPlayout steps.
		while (winner == 0 && stepCounter++ < maxMovesInPlayout)
		{						
			int numActions = numActions();
			int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
			applyNthAction(moveIndex);		
		}
		
		// An undecided game goes to the higher heuristic score. -1 marks a draw.
		if (winner == 0)
		{
			int scores[] = calcHeuristics();
			if (scores[1] > scores[2])
					winner = 1;
			else if (scores[2] > scores[1])
					winner = 2;
			else // Equal scores: draw
				winner = -1;
		}
	}
	
	@Override
	public final int[] calcHeuristics()
	{
		final int[] scores = new int[numPlayers + 1];

		for (int who = 1; who <= 2; who++)
		{
			// Base score on number of pieces
			scores[who] += immutables.pieceCountWt * board[who].cardinality();
			
			int cell = board[who].nextSetBit(0);
			while (cell >= 0)
			{
				// Position score (keeps pieces forward!)
				scores[who] += immutables.cellScore[who][cell];

				// Is a live piece unsafe?
				boolean isSafe = true;
				// A piece counts as unsafe when an opposing piece sits on either of its forward
				// diagonals.
				for (int d: DIAGONAL[who])
				{
					int ncell = topology.adjacencies()[cell][d];
					if (ncell >= 0 && board[who^3].get(ncell))
						isSafe = false;
				}
				// Scale64 values are in 64ths of the cell score. With the default 32 and a cell
				// score of 21, a safe piece gains 32*21>>6 = 10.
				if (isSafe)
					scores[who] += (immutables.safeScale64 * immutables.cellScore[who][cell])>>6;
				
				// Are there few opposing pieces in the forward cone of this piece?
				BitSet coneTest = (BitSet) immutables.cones[who][cell].clone();
				coneTest.and(board[who^3]);
				int blockers = coneTest.cardinality();
				// The cone includes the piece's own cell, which holds no opposing piece, so only
				// cells ahead count as blockers. With the default 64, an unblocked piece doubles
				// its position score.
				if (blockers < 2)	
					scores[who] += (immutables.unblockedScale64 * immutables.cellScore[who][cell])>>6;
				
				// Next piece
				cell = board[who].nextSetBit(cell+1);
			}
		}
		
		return scores;
	}
	
	//----------------------------------------------------------------
	// Miscellaneous
	
	@Override
	public final void nullMove()
	{
		// Passes the turn without moving. The cached moves are cleared so that the next call
		// rebuilds them for the new mover.
		advancePlayer();
		histCount += 1;
		actions.clear();
	}
	
	@Override public final boolean isHeuristic()	{ return true; }
	@Override public final boolean isStable()		{ return true; }
}
