/*
 * Runs a placement game in which each move puts a directed arrow on an empty cell. After the first
 * move, the new arrow must stand on an empty cell along the previous arrow's line, before the
 * first occupied cell, and must face a free adjacent cell. If a new arrow's line first meets one
 * of the mover's own arrows, the opponent wins. generateActions reads the last arrow's cell and
 * direction, and applyAction rewrites them.
 */
package game.st.arrows;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public class Arrows extends BaseGame
{
	/** 0 empty, 1 black, 2 white. Non-zero values are ORed with (dirn << 2) */
	private int [] board;
	/**
	 * Both are -1 until the first arrow is placed, which is how generateActions tells the opening
	 * move apart.
	 */
	int lastPos, lastDirn;
	/**
	 * Indexed by player, cell and direction, so mover values 1 and 2 index it directly.
	 */
	long [][][] ahashes;
	
	@Override
	public List<ActionInstance> generateActions()
	{
		if(!actions.isEmpty())
			return actions;
		
		// Opening move: every live cell with every valid direction is offered.
		if(this.lastPos < 0)
		{
			for(final int cell : this.topology.liveCells())
				for(final int d : this.topology.validDirections()[cell])
					this.actions.add(new AddArrow(this.phashes[0] ^ this.ahashes[this.mover][cell][d], cell, d));
		}
		else
		{			
			/*
			 * Go through the empty cells that the last arrow points at, until we
			 * hit an occupied cell. On each of them an arrow may be added in any
			 * direction whose adjacent cell is free.
			 */
			for(final int cell : this.topology.radials()[this.lastPos][this.lastDirn])
			{
				// Empty cells hold 0, so the scan stops at the first arrow of either player.
				if (this.board[cell] != 0)
					break;
				
				for(final int d : this.topology.validDirections()[cell])
					if (this.board[this.topology.adjacencies()[cell][d]] == 0)
						this.actions.add(new AddArrow(this.phashes[0] ^ this.ahashes[this.mover][cell][d], cell, d));
			}
		}
		
		// A player with no legal placement gets a forced pass, which applyAction scores as a win
		// for that same player.
		if(this.actions.isEmpty())
			this.actions.add(new ForcedPass(this.phashes[0]));
		return this.actions;
	}
	
	@Override
	public void init(final Object state, final Object params) throws FactoryException
	{
		super.init(state, params);
		this.board = new int[this.topology.cellCount()];
		this.lastPos = -1;
		this.lastDirn = -1;
	}
	
	@Override
	public void initHashes()
	{
		final Random r = HashGenerator.classRng(this.getClass());
		this.ahashes = HashGenerator.hashArray3D(r, this.numPlayers+1, this.topology.cellCount(), this.topology.numDirections());
		this.phashes = HashGenerator.hashArray1D(r, this.numPlayers+1);
	}
	
	@Override
	public void applyAction(final ActionInstance ai)
	{
		if(ai.isPass())
		{
			this.winner = this.mover;
		}
		else
		{
			final AddArrow aa = (AddArrow)ai;			
			this.lastPos = aa.cell();
			this.lastDirn = aa.dirn;			
			// Packs the owner into the low two bits and the direction above them; for example,
			// owner 2 facing direction 3 is stored as 2 | 12 = 14.
			this.board[aa.cell()] = this.mover | (aa.dirn << 2);
			
			/*
			 * Go outwards in the direction the new arrow points. If the first
			 * occupied cell holds one of our own arrows, the other player wins.
			 * Stop at the first non-empty cell.
			 */  
			for(final int cell : this.topology.radials()[this.lastPos][this.lastDirn])
			{
				// Empty cells are 0 and never match the mover, so only an occupied cell can
				// trigger this; mover ^ 3 swaps 1 and 2.
				if ((this.board[cell] & 3) == this.mover)
					this.winner = this.mover ^ 3;
				
				if (this.board[cell] != 0)
					break;
			}
		}
		this.advancePlayer();
	}
	
	public Arrows()
	{		
	}
	
	public Arrows(final Arrows other)
	{
		super(other);
		// The board is cloned so the copy can be played on independently, while the hash table is
		// shared because it is fixed per class.
		this.board = other.board.clone();
		this.lastPos = other.lastPos;
		this.lastDirn = other.lastDirn;
		this.ahashes = other.ahashes;
	}
	
	@Override
	public Arrows deepCopy()
	{
		return new Arrows(this);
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
		for(final int cell : this.topology.liveCells())
			if (this.board[cell] != 0)
			{
				final int owner = this.board[cell] & 3;
				// Unpacks the stored value, so 14 gives owner 14 & 3 = 2 and direction 14 >> 2 =
				// 3.
				final int dirn  = this.board[cell] >> 2;
				final String key = ArrowSkin.key(owner, dirn);				
				results.add(new DrawableItem(cell, key));
			}
		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts()
	{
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
	public void nullMove()
	{
		this.advancePlayer();
		// The actions are cleared so that the next generateActions rebuilds them for the new
		// mover.
		this.hash ^= this.phashes[0];
		this.histCount++;
		this.actions.clear();
	}
	
}
