/*
 * Plays a shared-stone path game where each turn adds one unowned stone next to the last one
 * placed, and a player with no legal placement passes and loses. The board bitset holds every
 * placed stone and lastCell is the path's tip. generateActions reads both to build a cached action
 * list, and applyAction updates both while keeping the Zobrist hash in step.
 */
package game.dtroyka.bluenile;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.BitSet;
import java.util.List;
import java.util.Random;

public class BlueNile extends BaseGame {
	
	//---------------------------------------------------------------------
	// Constructors and Initialisation
	
	public BlueNile()								{}
	@Override public BlueNile deepCopy() 			{ return new BlueNile(this); }
	public BlueNile(BlueNile that) 
	{ 
		super(that); 
		// The bitset is cloned so that moves played on a copy leave the source position unchanged.
		board = (BitSet) that.board.clone(); 
		lastCell = that.lastCell;
	}
	
	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		// A value of -1 marks an empty board, so the first move may go on any live cell.
		this.lastCell = -1;
		this.board = new BitSet(topology.cellCount());
	}
	
	//---------------------------------------------------------------------
	// Type-specific data
	
	private BitSet board;
	private int lastCell;
	
	//---------------------------------------------------------------------
	
	@Override
	public List<ActionInstance> generateActions()
	{
		// The cached list is reused until it is cleared, for example by nullMove.
		if (!actions.isEmpty())
			return actions;
				
		if (lastCell >= 0)
		{
			// After the first stone, only neighbours of the last placed cell are candidates, so
			// the stones grow as a single path.
			for (int ncell : topology.neighbours()[lastCell])
				if (legalPlacement(ncell))
					actions.add(new Add(-1L, ncell));
		}
		else
		{
			for (int cell : topology.liveCells())
				actions.add(new Add(-1L, cell));
		}
		
		// With no legal continuation, the only action is a ForcedPass, which applyAction scores as
		// a loss for the mover.
		if (actions.isEmpty())
			actions.add(new ForcedPass(-1L));
		
		return actions;
	}
	
	/**
	 * @param cell Cell of interest
	 * @return true if cell can be played without touching an existing piece
	 *         more than once
	 */
	private boolean legalPlacement(int cell)
	{
		if (board.get(cell))
			return false;
		int count = 0;
		for (int ncell : topology.neighbours()[cell])
			if (board.get(ncell))
				count++;
		// A candidate always touches lastCell, so that counts as one; for example, a cell whose
		// neighbours include lastCell and one other stone gives count 2 and is rejected.
		return count <= 1;
	}
	
	//----------------------------------------------------------------
	
	@Override
	public void applyAction(ActionInstance ai)
	{
		if (ai.isPass())
		{
			// XOR with 3 swaps players 1 and 2, so the opponent wins.
			winner = mover ^ 3;
			hash ^= phashes[0];
			return;
		}
		
		// Hash layer 1 marks the tip cell and layer 0 marks stones, so the old tip key is removed
		// before the new one is added.
		if (lastCell >= 0)
			hash ^= hashes[1][lastCell];

		lastCell = ai.toCell(this);	
		hash ^= hashes[1][lastCell];
		
		board.set(lastCell);
		hash ^= hashes[0][lastCell];
		
		advancePlayer();
		// A single player key is toggled on every turn, so the hash encodes whose turn it is.
		hash ^= phashes[0];
	}
	
	@Override
	public void nullMove()
	{
		advancePlayer();
		hash ^= phashes[0];
		
		histCount += 1;
		actions.clear();
	}

	//---------------------------------------------------------------------
	// Graphics
	
	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new BlueSkin());
		return skins;
	}
	
	@Override
	public String stateDescription()
	{	
		return super.stateDescription();
	}
	
	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		
		for (int cell : topology.liveCells())
			if (board.get(cell))
				drawables.add(new DrawableItem(cell, BlueSkin.key()));
		
		return drawables;
	}
	
	//----------------------------------------------------------------
	// Heuristics and statistics
	
	@Override
	public int[] getOwnedPieceCounts()
	{
		// Stones have no owner, so only slot 0 is filled.
		int[] count = new int[numPlayers + 1];
		
		for (int cell: topology.liveCells())
			if (board.get(cell))
				count[0]++;
		
		return count;
	}
	
	//----------------------------------------------------------------
	// Miscellaneous
	
	@Override
	public void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		Random r = HashGenerator.classRng(getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}
}
