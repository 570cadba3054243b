/*
 * Plays the Game of the Amazons: each player has four queens, and a turn is two actions by the
 * same mover. The first action slides a queen any distance through empty cells; the second shoots
 * from that queen's new cell, blocking the cell it lands on. The board stores each cell's state,
 * and pieces stores each queen's cell. lastPiece records whether the mover is moving or shooting,
 * and it links generateActions to applyAction. A mover left with no action loses, and isTerminal
 * records that loss.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import world.piece.skin.XSkin;
import world.piece.skin.chess.QueenSkin;

public class Amazons extends BaseGame {
	private static final int PIECE_COUNT = 4;
	/**
	 * The index of player p's first queen in pieces: player 1 uses slots 0 to 3, player 2 uses
	 * slots 4 to 7.
	 */
	static final int[] OFFSETS = {-1,0,4};
	private static class AmazonsMove extends Translate
	{
		public AmazonsMove(long relhash, int from, int to)
		{
			super(relhash, from, to);
		}
		
		/**
		 * The move stores a queen number, not a cell. Example: player 2 with queen 1 gives
		 * pieces[1+4], the cell that queen is on.
		 */
		public int fromCell(Domain d)
		{
			Amazons am=(Amazons) d;
			return am.pieces[getFrom()+OFFSETS[am.mover]];
		}
	}
	
	
	/**
	 * Cell state: 0 is empty, 1 or 2 a queen owner, -1 a blocked cell.
	 */
	protected int [] board;
	protected int [] pieces;
	/**
	 * Queen number (0 to 3) of the queen just moved, which must now shoot; -1 when a queen is to
	 * move.
	 */
	protected int lastPiece = -1;
	public Amazons()
	{
		super();
	}
	
	
	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		
		int numCells = topology.cellCount();
		this.board = new int[numCells];
		this.pieces = new int[2*PIECE_COUNT];
		processMglStartSection(json);
	}

	@Override
	public void setPiecesForOwner(int owner, String... posns){
		// Positions fill the owner's slots in order, so each owner takes at most PIECE_COUNT
		// positions.
		int piece = OFFSETS[owner];
		int cell;
		for(String posn : posns)
		{
			cell = this.topology.descriptionToCell(posn).cellId;
			this.board[cell]=owner;
			this.pieces[piece++]=cell;
		}
	}
	
	
	public Amazons(Amazons target)
	{
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
		pieces = Arrays.copyOf(target.pieces, target.pieces.length);
		lastPiece=target.lastPiece;
	}


	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults =  super.mglDefaults();
		defaults.put("size", 5);
		return defaults;
	}
	
	@Override public boolean isTerminal()
	{
		try{
		if(this.winner != 0)
			return true;
		if( this.numActions() != 0)
			return false;
		
		
		// With no legal action, the player to move loses. The winner is recorded here as a side
		// effect.
		this.winner=3 ^ this.mover;
		return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return true;
		}

	}
	
	
	@Override
	public String stateDescription()
	{
		if(this.isTerminal())
			return super.stateDescription();
		StringBuilder sb = new StringBuilder();
		sb.append(this.mover==1?"White to ":"Black to ");
		sb.append(this.lastPiece>=0?"shoot " : "move");
		return sb.toString();
	}
	
	
	@Override
	public List<ActionInstance> generateActions() {
		if(this.actions.size()>0)
			return this.actions;
		
		if(this.lastPiece >= 0)
		{
			for(int d=0; d<this.topology.numDirections(); ++d)
			{
				// Shots slide outward from the queen moved this turn, in every direction, until
				// they reach the edge (a negative adjacency) or an occupied cell.
				int cell = this.pieces[this.lastPiece+OFFSETS[this.mover]];
				cell = this.topology.adjacencies()[cell][d];
				while(cell >= 0 && this.board[cell]==0)
				{
					long relHash = nextHash(-1,cell,true);
					this.actions.add(new Add(relHash,cell));
					cell = this.topology.adjacencies()[cell][d];
					
				}
			}
		}
		else
		{
			for(int pieceId=0; pieceId<PIECE_COUNT; ++pieceId)
			{
				for(int d=0; d<this.topology.numDirections(); ++d)
				{
					int from = this.pieces[pieceId+OFFSETS[this.mover]];
					int cell = this.topology.adjacencies()[from][d];
					while(cell >= 0 && this.board[cell]==0)
					{
						long relHash = nextHash(from,cell,false);
						this.actions.add(new AmazonsMove(relHash,pieceId, cell));
						cell = this.topology.adjacencies()[cell][d];
						
					}
				}
			}
		}
		return this.actions;
	}

	@Override
	public void applyAction(ActionInstance ai) {
		if(this.lastPiece >= 0)
		{
			// The shot marks its landing cell -1, so both queens and later shots treat it as
			// blocked.
			this.board[((Add) ai).cell()]=-1;
			this.lastPiece=-1;
			
		}
		else
		{
			Translate t=(Translate)ai;
			int pieceId = t.getFrom() + OFFSETS[this.mover];
			this.board[this.pieces[pieceId]]=0;
			this.board[t.getTo()]=this.mover;
			this.pieces[pieceId]=t.getTo();
			// Storing the queen number keeps the same mover for the shot, since the player
			// advances only when lastPiece is -1.
			this.lastPiece=t.getFrom();
		}
		if(this.lastPiece==-1)
			this.advancePlayer();

	}

	
	@Override
	public Amazons deepCopy() {
		return new Amazons(this);
	}

	
	public List<DrawableItem> drawables(Object resolver){
		List<DrawableItem> results=super.drawables(resolver);
		for(int cell : this.topology.liveCells())
		{
			switch(this.board[cell])
			{
				case 1:
				case 2:
				// The skin key joins the skin's class name and the owner number, matching the
				// skins registered in skins().
				results.add(new DrawableItem(cell, QueenSkin.class.getSimpleName()+"#"+this.board[cell]));
				break;
				case -1:
				results.add(new DrawableItem(cell, XSkin.class.getSimpleName()+"#"+0));
				break;
			}

		}
		return results;
	}

	
	public int[] getOwnedPieceCounts()
	{

		int[] count = new int[this.numPlayers+1];
		for(int cell : this.topology.liveCells())
		{
			switch(this.board[cell])
			{
			case 1:
			case 2:
				++count[this.board[cell]];
				break;
			case -1:
				// blocked cells are counted under index 0
				++count[0];
				break;

			}
		}
		return count;
	}

	@Override
	public List<Skin> skins(){
		List<Skin> skins = super.skins();
		skins.add(new QueenSkin());
		skins.add(new XSkin());
		return skins;
	}

	@Override
	public void nullMove() {
		defaultNullMove();
		
	}

}
