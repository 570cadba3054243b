/*
 * Runs a stacking game where each column of the board holds one stack packed into a long by
 * StackUtils. init puts RED and nine value-1 pieces in the first column, RED and nine value-2
 * pieces in the last, and GREY in each one between, then reads the mode. generateActions builds
 * MoveStack actions for the mover, or a ForcedPass when none exist. applyAction moves the pieces,
 * and when a column empties it slides the other columns to close the gap. Two passes in a row end
 * the game, and checkWinner compares the heights of the two outer stacks.
 */
package game.laurent_escoffier;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;

@SuppressWarnings("serial")
public class TwentySevenGame extends BaseGame
{
	// --------------------------  INSTANCE VARIABLES  --------------------------
	
	private static final int GREY = 0;
	private static final int RED = 3;
	
    /**
     * A value of 0 means an empty column. The length is the topology width.
     */
    long[] board; // one stack per column
	
	// --------------------------  MODE CONSTANTS  --------------------------
	private static final int MODE_STANDARD = 0;
	private static final int MODE_ADVANCED = 1;
	private static final int MODE_DIFFICULT = 2;
	
	/**
	 * One of the MODE_ constants, taken from the "gameType" JSON field. Unknown values fall back
	 * to standard.
	 */
	int mode;
	
	// Movement direction per player index
	private static final int DIRN[] = {0,1,-1};

	public TwentySevenGame() {}

	@Override
	public TwentySevenGame deepCopy() {
		return new TwentySevenGame(this);
	}

	/**
	 * Copy constructor
	 * 
	 * @param that
	 */
	public TwentySevenGame(final TwentySevenGame that) {
		super(that);

		// The elements are primitive longs, so cloning the array gives the copy its own stacks.
		this.board = that.board.clone();

		this.mode = that.mode;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);

		final int COLS = this.topology.dimensions()[0];
		
		this.board = new long[COLS];
		
		StackUtils.add(this.board,0,RED);
		for(int i = 0; i<9; i++)
		{
			StackUtils.add(this.board,0,1);
		}
		
		for(int i = 1; i<COLS-1; i++)
		{
			StackUtils.add(this.board,i,GREY);
		}
		
		StackUtils.add(this.board,COLS-1,RED);
		for(int i = 0; i<9; i++)
		{
			StackUtils.add(this.board,COLS-1,2);
		}
		
		// Only "advanced" and "difficult" are matched; any other string, or a missing field, gives
		// standard mode.
		final String gameType = JSONUtilities.findString(json, "gameType", "standard");

		switch (gameType) {
		case "advanced":
			this.mode = MODE_ADVANCED;
			break;
		case "difficult":
			this.mode = MODE_DIFFICULT;
			break;
		default:
			this.mode = MODE_STANDARD;
			break;
		}
	}

	/**
	 * Generate primary actions. This method is used to generate actions on behalf of the player
	 * who is to make the next move, referenced by {@link #mover} field. 
	 * 
	 * @return The actions. 
	 */
	@Override
	public List<ActionInstance> generateActions() 
	{
		// Actions already built for this position are returned again without being rebuilt.
		if (!actions.isEmpty()) 
		{
			return actions;
		}

		if (histCount > 100) {
			throw new UnsupportedOperationException("Excessively long game error: " + stateDebug());
		}
		
		int distance = 0;
		// The move distance is the mover's direction times the number of stacks the mover owns.
		// For example, player 1 owning 3 stacks moves 3 columns right, while player 2 owning 3
		// moves 3 left.
		for(long s : this.board)
		{
			if(StackUtils.owner(s) == mover)
			{
				distance+=DIRN[mover];
			}
		}
		
		if(distance != 0)
		{
			for(int cell = 0; cell < this.board.length; cell++)
			{
				final int i = cell + distance;
				// A move needs a destination inside the board that already holds a stack.
				if(i>= 0 && i < this.board.length)
				{
					if(this.board[i] != 0)
					{
						if(StackUtils.owner(this.board[cell]) == mover )
						{
							// By default the bottom piece must stay, so a stack of height 4 offers
							// counts 1 to 3. Because && binds tighter than ||, difficult mode, or
							// advanced mode with a non-RED bottom piece, also allows the whole
							// stack to move.
							int maxH = (StackUtils.height(this.board[cell])-1);
							if(this.mode == MODE_DIFFICULT || this.mode == MODE_ADVANCED && StackUtils.bottomPiece(this.board[cell]) != RED)
							{
								maxH += 1;
							}
							
							for (int h = 1; h <= maxH; h++) 
							{
								MoveStack ms = new MoveStack(cell,i,h);
								actions.add(ms);
							}
						}
					}		
				}
			}
		}

		if (this.actions.isEmpty())
		{
			// Having no move gives a pass, so the list is never empty.
			actions.add(new ForcedPass(-1L));
		}
		
		return this.actions;
	}
	
	@Override
	public void applyAction(ActionInstance ai) {
		if (ai.isPass()) {
			// Only the second pass in a row scores the game. Any move resets the counter below.
			if (++this.consecutivePasses >= 2) {
				checkWinner();
			}
		} else 
		{
			final MoveStack ms  = (MoveStack) ai;
			final int h = ms.count;
			// The top h pieces are read before the source is truncated, then pushed onto the
			// destination as one block.
			final long top = StackUtils.topN(this.board[ms.getFrom()], h);
			StackUtils.truncate(this.board, ms.getFrom(), h);
			StackUtils.add(this.board,ms.getTo(), h, top);
			
			boolean d = (this.board[ms.getFrom()] == 0);
			
			if(d)
			{				
				// Close the gap left by the emptied column
				if(this.mover == 1)
				{
					for(int cell = ms.getFrom()-1; cell >= 0; cell--)
					{
						this.board[cell+1] = this.board[cell];
					}
					this.board[0] = 0;
				}else
				{
					for(int cell = ms.getFrom()+1; cell < this.board.length; cell++)
					{
						this.board[cell-1] = this.board[cell];
					}
					this.board[this.board.length-1] = 0;
				}
			}

			this.consecutivePasses = 0;
		}
		
		advancePlayer();
	}

	/**
	 * Decide the winner by comparing the heights of the outermost non-empty stacks.
	 * @return Height of the last stack minus height of the first stack. 
	 */
	private int checkWinner() {
		
		long wstack = 0;
		// Scans from the right for the last non-empty stack and from the left for the first. A
		// stack stays 0 only if the board is empty.
		for(int cell = this.board.length-1; wstack == 0 && cell >= 0; cell--)
		{
			wstack = this.board[cell];
		}

		long bstack = 0;
		for(int cell = 0; bstack == 0 && cell < board.length; cell++)
		{
			bstack = this.board[cell];
		}
		
		// For example, heights 12 and 9 give 3, so player 1 wins. Equal heights give -1, recorded
		// as no winner.
		final int score = StackUtils.height(wstack)-StackUtils.height(bstack);

		if(score > 0)
		{
			this.winner = 1;
		}else if(score < 0)
		{
			this.winner = 2;
		}else
		{
			this.winner = -1;
		}

		return score;
	}

	@Override
	public List<Skin> skins() {
		final List<Skin> skins = super.skins();

		skins.add(new TwentySevenStack());

		return skins;
	}
	
	@Override
	public List<DrawableItem> drawables(Object resolver) 
	{
		final List<DrawableItem> drawables = super.drawables(resolver);
		final Drawer drawer = (Drawer) resolver;
		
		for (int cell = 0; cell < this.board.length; cell++) 
		{
			// Each non-empty stack gets its image rendered and is then drawn at its column, under
			// the key made from the packed stack.
			if (this.board[cell] != 0) 
			{
				TwentySevenStack.render(drawer, this.board[cell]);
				drawables.add(new DrawableItem(cell, TwentySevenStack.key(this.board[cell])));
			}
		}
		
		return drawables;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		final int[] count = new int[4];

		for(long s: this.board)
		{
			// Counts stacks, not pieces, for each owner value, so owner must return a value from 0
			// to 3.
			count[StackUtils.owner(s)]++;
		}

		return count;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
