/*
 * Runs a stone-placing game on top of the group tracking in GroupGame. Legal moves come from
 * per-player sets of candidate empty cells, which are filtered by branch checks against
 * neighbouring groups. Placing a stone merges groups and tests the new group's size against
 * chainLength. The side-to-move key in the hash is swapped around every advancePlayer.
 */
package game.st.chains;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.SwapSides;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import game.GroupGame;

import java.util.BitSet;
import java.util.List;

import world.piece.skin.GoStoneSkin;

/**
 * Place a stone only if it doesn't branch a chain. Forming a chain of
 * chainLength stones (default 4) wins.
 */
public class ChainGame extends GroupGame
{
	private int chainLength, lastMove = -1;
	/**
	 * Candidate cells for each player, indexed 1 and 2; occupied cells leave both sets and cells
	 * that fail canPlace leave the mover's set.
	 */
	private BitSet [] empties;
	
	public ChainGame(final ChainGame other)
	{
		super(other);
		this.lastMove = other.lastMove;
		this.chainLength = other.chainLength;
		
		this.empties = new BitSet[this.numPlayers+1];
		// Cloned so that pruning in one copy does not change another.
		this.empties[1] = (BitSet)other.empties[1].clone();
		this.empties[2] = (BitSet)other.empties[2].clone();
	}
	
	public ChainGame()
	{		
	}
	
	@Override
	public ChainGame deepCopy()
	{
		return new ChainGame(this);
	}
	
	@Override
	public void init(final Object state, final Object params) throws FactoryException
	{
		super.init(state, params);
		this.empties = new BitSet[3];
		this.empties[1] = new BitSet(this.topology.cellCount());
		this.empties[2] = new BitSet(this.topology.cellCount());
		for (final int cell : this.topology.liveCells())
		{
			this.empties[1].set(cell);
			this.empties[2].set(cell);
		}
		
		this.chainLength = JSONUtilities.findInt(params, "chainLength", 4);
	}
	
	@Override
	public List<ActionInstance> generateActions()
	{
		if(actions.size() > 0)
			return actions;
				
		// Cells that fail canPlace are cleared from the mover's set, so later scans skip them.
		for(int cell = this.empties[this.mover].nextSetBit(0); cell >= 0; cell = this.empties[this.mover].nextSetBit(cell+1))
			if (canPlace(cell))
				actions.add(new Add(-1, cell));
			else
				empties[mover].clear(cell);
		
		// Only after the first stone does the second player also get the option to swap sides on
		// lastMove.
		if (histCount == 1)
		{
			actions.add(new SwapSides(-1, lastMove));
		}
		
		if(actions.size() == 0)
			actions.add(new ForcedPass(this.phashes[0]));
		
		return actions;
	}
	
	private final boolean canPlace(final int cell)
	{
		// Tests the empty cell itself, then each own neighbour, against its current groups without
		// the new stone.
		if (wouldBranch(cell))
			return false;
		
		for(final int ncell : this.topology.neighbours()[cell])
			if (board[ncell] == mover && wouldBranch(ncell))
				return false;
		
		return true;
	}
	
	private final boolean wouldBranch(final int cell)
	{
		// Two own neighbours in a row from the same group return true at once; otherwise, for
		// example, groups A, B, C count 3 and also return true, while A, B counts 2 and returns
		// false.
		int last = -1, count = 0;
		
		for(final int ncell : topology.neighbours()[cell])		
			if (board[ncell] == mover)
			{
				if (cellGroups[ncell] == last)
					return true;
				else
				{
					last = cellGroups[ncell];
					count++;
				}
			}

		if (count > 2)
			return true;
		else
			return false;
	}
	
	@Override
	public void applyAction(final ActionInstance a)
	{
		if(a.isPass())
		{
			this.winner = -1;
		}
		else if (a.isSwapSides())
		{
			// Flipping with ^ 3 turns a stone of player 1 into one of player 2, or the reverse,
			// and the hash swaps the two owners' keys for that cell.
			board[lastMove] ^= 3;
			hash ^= hashes[mover][lastMove] ^ hashes[mover^3][lastMove];
			lastMove = -1;
		}
		else
		{
			final int to = a.toCell(this);			
			
			empties[mover].clear(to);
			empties[mover ^ 3].clear(to);
			
			board[to] = mover;
			hash ^= hashes[mover][to];

			// Merging runs before the size test so that groupCounts holds the joined chain.
			this.merge(to);
			lastMove = to;
			if (this.groupCounts[this.cellGroups[to]] >= this.chainLength)
				this.winner = this.mover;
		}
		
		// XOR before and after advancePlayer removes the old mover's key and adds the new one.
		this.hash ^= this.phashes[this.mover];
		this.advancePlayer();
		this.hash ^= this.phashes[this.mover];
	}		

	@Override
	public List<DrawableItem> drawables(Object params)
	{
		final List<DrawableItem> results = super.drawables(params);
		final int numCells = topology.cellCount();
		for (int cell = 0; cell < numCells; cell++)
			switch(this.board[cell])
			{
			case 0:
				break;
			default:
				// The owner is flipped for the skin key, so player 1 draws as #2 and player 2 as
				// #1.
				results.add(new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#" + (board[cell] ^ 3)));
				 break; 
			}
		return results;
	}	
	
	@Override
	public int[] getOwnedPieceCounts()
	{
		return countPieces(board);
	}
			
	@Override
	public String getPlayerName(final int playerId)
	{
		switch(playerId)
		{
		case 1: return AgentColour.BLACK.displayName;
		case 2: return AgentColour.WHITE.displayName;
		default: return "";
		}
	}
		
	@Override
	public List<Skin> skins()
	{		
		final List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
