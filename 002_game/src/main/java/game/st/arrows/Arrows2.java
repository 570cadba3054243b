/*
 * Runs a game on a board that starts full of randomly placed and randomly facing arrows. On each
 * turn, one of the mover's arrows either turns to any direction or captures the first opponent
 * arrow its line meets by moving onto that cell and taking a new direction. Per-player arrow
 * counts decide the game: it is won by removing all opposing arrows, and a long run of rotations
 * ends it on counts. Each action's hash delta also folds in the change to the consecutive-rotation
 * counter.
 */
package game.st.arrows;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public class Arrows2 extends BaseGame
{
	/** 0 empty, 1 black, 2 white. Non-zero values are ORed with (dirn << 2) */
	private int [] board;
	long [][][] ahashes;
	/**
	 * Live arrow totals per player, kept in step by init and captures and used for both win tests.
	 */
	int [] counts;
	/**
	 * Counts rotations since the last capture; hashes[0] holds one key per value of this counter.
	 */
	int consecutiveRotates;
	
	@Override
	public List<ActionInstance> generateActions()
	{
		if(!actions.isEmpty())
			return actions;
		
		for(int cell = 0; cell < board.length; cell++)
		{
			final int owner = board[cell] & 3;
			final int dirn = board[cell] >> 2;
			
			if (owner != mover)
				continue;

			// The first occupied cell in the arrow's direction can be captured if it is the opponent's
			for (int ncell : topology.radials()[cell][dirn])
			{
				final int nowner = board[ncell] & 3;
				if (nowner == 0)
					continue;
				
				final int ndirn = board[ncell] >> 2;
				if (nowner == (mover ^ 3))
				{
					for (int d = 0; d < topology.numDirections(); d++)
					{
						// Removes both arrows' old keys and adds the mover's arrow on the target
						// cell in direction d; it also swaps the counter key for slot 0, because a
						// capture resets the counter.
						final long hashDelta = (phashes[0] ^ ahashes[mover][cell][dirn] ^ ahashes[mover][ncell][d] ^ ahashes[mover^3][ncell][ndirn] ^ hashes[0][consecutiveRotates] ^ hashes[0][0]);
						actions.add(new MoveArrow(hash ^ hashDelta, hashDelta, cell, ncell, d));
					}
				}
				break;
			}

			for (int d = 0; d < topology.numDirections(); d++)
			{
				// Replaces the arrow's direction key and moves the counter key from slot c to c +
				// 1, matching the increment applied by applyAction.
				final long hashDelta = (phashes[0] ^ ahashes[mover][cell][dirn] ^ ahashes[mover][cell][d] ^ hashes[0][consecutiveRotates] ^ hashes[0][consecutiveRotates + 1]);
				actions.add(new RotateArrow(hashDelta, cell, d));				
			}
		}		
		
		// This only happens when the mover owns no arrows, and applyAction then gives the win to
		// the opponent.
		if(actions.isEmpty())
			actions.add(new ForcedPass(phashes[0]));
		return actions;
	}
	
	@Override
	public void init(final Object state, final Object params) throws FactoryException
	{
		super.init(state, params);
		board = new int[topology.cellCount()];
		counts = new int[numPlayers + 1];
		
		final Random r = new Random(seed);
		
		// Owners alternate from player 2 over a seeded random cell order, so the two sides' counts
		// differ by at most one; directions are drawn from 0 to 5.
		int p = 2;
		for(final int cell: FastMaths.randomPermutation(r, board.length))
			if (!topology.deadCells()[cell])
			{
				board[cell] = p | (r.nextInt(6) << 2); 
				counts[p]++;
				p ^= 3;
			}
	}
	
	@Override
	public void initHashes()
	{
		final Random r = HashGenerator.classRng(this.getClass());
		this.hashes = HashGenerator.hashArray2D(r, 1, 10);
		this.ahashes = HashGenerator.hashArray3D(r, this.numPlayers+1, this.topology.cellCount(), this.topology.numDirections());
		this.phashes = HashGenerator.hashArray1D(r, this.numPlayers+1);
	}
	
	@Override
	public void applyAction(final ActionInstance ai)
	{
		if(ai.isPass())
		{
			this.winner = this.mover ^ 3;
		}
		else if (ai instanceof MoveArrow)
		{
			final MoveArrow ma = (MoveArrow)ai;			
			// The captured arrow's cell becomes the mover's arrow with its new direction, and the
			// origin cell is emptied.
			board[ma.getTo()] = mover | (ma.dirn << 2);
			board[ma.getFrom()] = 0;
			counts[mover^3]--;
			if (counts[mover^3] == 0)
				winner = mover;
			consecutiveRotates = 0;
		}
		else if (ai instanceof RotateArrow)
		{
			final RotateArrow ra = (RotateArrow)ai;			
			board[ra.cell()] = mover | (ra.dirn << 2);
			// The test uses the value before the increment, so the game ends on the fifth rotation
			// in a row: the larger count wins, and equal counts give -1.
			if (consecutiveRotates++ >= 4)
			{
				if (counts[1] == counts[2])
					winner = -1;
				else if (counts[1] > counts[2])
					winner = 1;
				else
					winner = 2;
			}
		}
			
		
		advancePlayer();
	}
	
	public Arrows2()
	{
	}
	
	public Arrows2(final Arrows2 other)
	{
		super(other);
		board = other.board.clone();
		// counts is cloned alongside the board so the two stay consistent in each copy.
		counts = other.counts.clone();
		ahashes = other.ahashes;
		consecutiveRotates = other.consecutiveRotates;
	}
	
	@Override
	public Arrows2 deepCopy()
	{
		return new Arrows2(this);
	}
	
	@Override
	public List<Skin> skins()
	{
		final List<Skin> skins = super.skins();
		skins.add(new ArrowSkin());
		return skins;
	}
	
	@Override
	public List<DrawableItem> drawables(final Object params)
	{
		final List<DrawableItem> results = super.drawables(params);
		final int numCells = topology.cellCount();
		
		for (int cell = 0; cell < numCells; cell++)
		{
			if (board[cell] != 0)
			{
				final int owner = board[cell] & 3;
				final int dirn  = board[cell] >> 2;
				final String key = ArrowSkin.key(owner, dirn);
				results.add(new DrawableItem(cell, key));
				System.out.println("Adding " + key + " to " + topology.cellToDescription(cell));
			}
		}
		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts()
	{
		// Recounts owners from the board instead of reading counts.
		final int[] count = new int[this.numPlayers+1];
		for(final int cell : this.topology.liveCells())
			if (this.board[cell] != 0)
			{
				final int owner = this.board[cell] & 3;
				count[owner]++;
			}
		return count;
	}
	
	@Override
	public String stateDescription()
	{
		// Appends the two live arrow counters to the base description.
		return super.stateDescription() + ", w=" + counts[1] + " b=" + counts[2];
	}
	
	@Override
	public void nullMove()
	{
		this.advancePlayer();
		this.hash ^= this.phashes[0];
		this.histCount++;
		this.actions.clear();
	}
	
}
