/*
 * Plays Nine Men's Morris style mill games on a board defined by the base topology, tracking each
 * cell's owner, the pieces each player still has in reserve and on the board, and whether the
 * mover must remove an enemy piece. init reads the rule options and precomputes, for every cell,
 * the other two cells of each straight line through it; the mill tests rely on these lines.
 * generateActions builds one action per legal move, each carrying a relative hash, and applyAction
 * updates the same state. Completing a mill leaves the mover unchanged and starts a removal step;
 * the player advances only after that removal.
 */
package game.mill;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.Remove;
import aiai.core.action.standard.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public class MillGame extends BaseGame {
	/**
	 * Owner of each cell: 0 is empty, 1 or 2 a player; mover ^ 3 gives the opponent.
	 */
	int[] board;

	/**
	 * True while the mover, having just completed a mill, must remove an opponent's piece.
	 */
	boolean isRemovalPhase;

	/**
	 * Indexed by player (index 0 unused); the reserve count also indexes offhashes.
	 */
	int[] offboardPieces;
	int[] onboardPieces;

	private boolean canMoveDuringPlacementPhase;
	private boolean flyingAllowed;
	
	/**
	 * lines[cell][d] holds the cells that form a line with cell along direction d and its
	 * opposite, either two cells or none.
	 */
	int[][][] lines;
	/**
	 * Hash per player and reserve count, so each placement toggles the old count out and the new
	 * count in.
	 */
	long[][] offhashes;
	
	
	//
	// Indices into phashes
	//
	private static final int PLAYER_TOGGLE = 0; 	// toggles the player to move

	//
	// Also, we need to know if we have completed a mill
	//
	private static final int MILL_TOGGLE = 1;	// marks a completed mill
	
	
	
	public MillGame(MillGame target)
	{
		super(target);
		board = target.board.clone();
		offboardPieces = target.offboardPieces.clone();
		onboardPieces = target.onboardPieces.clone();
		canMoveDuringPlacementPhase = target.canMoveDuringPlacementPhase;
		flyingAllowed = target.flyingAllowed;
		isRemovalPhase = target.isRemovalPhase;
		// lines and offhashes are not changed after init, so copies share them; the mutable arrays
		// are cloned.
		lines = target.lines;
		offhashes = target.offhashes;
		
	}
	
	public MillGame()
	{
		
	}
	
	public MillGame deepCopy()
	{
		return new MillGame(this);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		int numCells = topology.cellCount();
		this.board = new int[numCells];
		this.canMoveDuringPlacementPhase = JSONUtilities.findBoolean(json, "canMoveDuringPlacementPhase", false);
		this.flyingAllowed = JSONUtilities.findBoolean(json, "flyingAllowed", false);
		int piecesPerPlayer = JSONUtilities.findInt(json, "piecesPerPlayer", 9);
		this.offboardPieces = new int[]{0, piecesPerPlayer, piecesPerPlayer};
		this.onboardPieces = new int[]{0,0,0};
		
		
		// Maps each direction index to its opposite, found from the direction names.
		int [] opp = new int[topology.numDirections()];
		
		int n=-1;
		int s=-1;
		int e=-1;
		int w=-1;
		int ne=-1;
		int se=-1;
		int sw=-1;
		int nw=-1;
		for(int d=0; d<opp.length; ++d)
		{
			switch(topology.directionName(d))
			{
				case "n":
					n=d;
					break;
				case "s":
					s=d;
					break;
				case "e":
					e=d;
					break;
				case "w":
					w=d;
					break;
				case "ne":
					ne=d;
					break;
				case "nw":
					nw=d;
					break;
				case "se":
					se=d;
					break;
				case "sw":
					sw=d;
					break;
			}
		}
		//orthogonals first, then diagonals
		if(n>=0)
			opp[n]=s;
		if(e>=0)
			opp[e]=w;
		if(s>=0)
			opp[s]=n;
		if(w>=0)
			opp[w]=e;
		if(nw>=0)
			opp[nw]=se;
		if(ne>=0)
			opp[ne]=sw;
		if(se>=0)
			opp[se]=nw;
		if(sw>=0)
			opp[sw]=ne;

		// Only the first half of the directions are walked, each joined with its opposite ray, so
		// a straight line is not stored twice.
		int lineCount = this.topology.numDirections()/2;
		this.lines = new int[numCells][lineCount][];
		int [] line = new int[numCells];
		for(int cell=0 ; cell<this.board.length; ++cell)
		{
			int[][] rays = this.topology.radials()[cell];
			for(int d=0; d<lineCount; ++d)
			{
				int count=0;
				for(int c: rays[d]){line[count++]=c;}
				for(int c: rays[opp[d]]){line[count++]=c;}
				this.lines[cell][d]=Arrays.copyOf(line, count);
				// A mill is three in a row, so every line through a cell must hold exactly two
				// other cells, or none if no line runs that way.
				if(count!=0 && count!=2)
					throw new UnsupportedOperationException("Invalid board definition.  Line through "+this.topology.cellToDescription(cell)
						+" in direction "+this.topology.directionName(d)+" has "+count+" elements\n"
						+		" radials[cell]:" + Arrays.deepToString(rays) + ", values:" + Arrays.toString(this.lines[cell][d])
						);
			}
			
		}
		this.isRemovalPhase=false;
	}

	@Override
	public List<ActionInstance> generateActions() {
		// Actions are cached until the state changes, so repeated calls return the same list.
		if(!actions.isEmpty())
			return actions;
		if(isRemovalPhase)
		{
			for(int cell=0; cell<this.board.length; ++cell)
			{
				if(this.board[cell] == (mover ^ 3))
				{
					
					// The Remove hash toggles the player and clears the mill marker set when the
					// mill was completed.
					long relhash=this.hashes[this.mover ^ 3][cell]^this.phashes[PLAYER_TOGGLE]^this.phashes[MILL_TOGGLE];	//toggle player marker due to action, (no hash for piece-toggle because we remove the enemy piece);
					this.actions.add(new Remove(relhash, cell));
				}
			}
		}
		else if(this.offboardPieces[this.mover] > 0)
		{
			for(int ecell=0; ecell<this.board.length; ++ecell)
			{
				if(this.board[ecell] == 0)
				{
					// Example with 9 in reserve: the piece hash goes in, offhashes[mover][9] goes
					// out and offhashes[mover][8] goes in. This requires piecesPerPlayer to be
					// below the cell count, the second dimension of offhashes.
					long newHash=this.hashes[this.mover][ecell]
									^ this.offhashes[this.mover][offboardPieces[this.mover]] 	//toggle out of reserve
									^this.offhashes[this.mover][offboardPieces[this.mover]-1];	//toggle into next reserve box
					// A mill keeps the same mover, so the mill marker is toggled instead of the
					// player marker, matching applyAction.
					newHash^=completedLineByAdding(ecell)?this.phashes[MILL_TOGGLE]:this.phashes[PLAYER_TOGGLE]; //set new hash such that player toggle is preserved, unless they complete a mill.

					this.actions.add(new Add(newHash, ecell));
				}
			}
			if(this.canMoveDuringPlacementPhase)
			{
				for(int cell=0; cell<this.board.length; ++cell)
				{
					if(this.board[cell] == this.mover)
					{
						for(int ncell : this.topology.neighbours()[cell])
						{
							if(this.board[ncell] == 0)
							{
								long newHash=this.hashes[this.mover][cell]	//toggle out of old location
										^this.hashes[this.mover][ncell];			//toggle into new location
								newHash^=completedLineByMoving(cell, ncell)?this.phashes[MILL_TOGGLE]:this.phashes[PLAYER_TOGGLE];	//preserve the player toggle, unless they complete a mill
								this.actions.add(new Translate(newHash, cell, ncell));
							}
						}
					}
				}
			}
		}
		else if(this.flyingAllowed && this.onboardPieces[this.mover] <= 3)
		{
			for(int cell=0; cell<this.board.length; ++cell)
			{
				if(this.board[cell] == this.mover)
				{
					for(int ecell=0; ecell<this.board.length; ++ecell)
					{
						if(this.board[ecell] == 0)
						{
							long newHash=this.hashes[this.mover][cell]
									^this.hashes[this.mover][ecell];
							newHash^=completedLineByMoving(cell, ecell)?this.phashes[MILL_TOGGLE]:this.phashes[PLAYER_TOGGLE];
							this.actions.add(new Translate(newHash, cell, ecell));
						}
					}
				}
			}			
		}
		else
		{
			for(int cell=0; cell<this.board.length; ++cell)
			{
				if(this.board[cell] == this.mover)
				{
					for(int ncell : this.topology.neighbours()[cell])
					{
						if(this.board[ncell] == 0)
						{
							long newHash=this.hashes[this.mover][cell]	//toggle out of old location
									^this.hashes[this.mover][ncell];			//toggle into new location
							newHash^=completedLineByMoving(cell, ncell)?this.phashes[MILL_TOGGLE]:this.phashes[PLAYER_TOGGLE];							
							this.actions.add(new Translate(newHash, cell, ncell));
						}
					}
				}
			}
		}
		// When the mover has no legal move, a ForcedPass becomes the only action; applyAction
		// scores it as a loss or a draw.
		if(this.actions.size()==0)
		{
			this.actions.add(new ForcedPass(this.phashes[PLAYER_TOGGLE]));
		}
		return this.actions;
	}
	
	
	//
	// returns true iff the mover's pieces, other than the one
	// at fromCell, fill a line through toCell
	//
	private boolean completedLineByMoving(int fromCell, int toCell)
	{
		for(int[] line : this.lines[toCell])
		{
			int count = 0;
			for(int cell : line)
			{
				if(cell==fromCell)
					continue;
				
				if(this.board[cell]==this.mover)
				{
					++count;
					if(count==2)
					{
						return true;	//we have a covered line!
					}
				}
			}
		}
		return false;
	}

	//
	// returns true iff adding a piece at toCell
	// would result in a completed mill
	//
	private boolean completedLineByAdding(int toCell)
	{
		for(int[] line : this.lines[toCell])
		{
			int count = 0;
			for(int cell : line)
			{
				
				if(this.board[cell]==this.mover)
				{
					++count;
					if(count==2)
					{
						return true;	//we have a covered line!
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public void applyAction(ActionInstance ai) {
		// Any action ends a removal step, so the flag is set again only by a new mill.
		this.isRemovalPhase = false;
		
		switch(ai.idx())
		{
		
		case Add.IDX:
			++this.onboardPieces[this.mover];
			--this.offboardPieces[this.mover];
			this.board[ai.toCell(this)]=this.mover;
			if(this.completedLineByAdding(ai.toCell(this)))
			{
				this.isRemovalPhase=true;
			}
			else
			{				
				// The player advances only when no mill was formed; after a mill the same mover
				// makes the Remove.
				this.advancePlayer();
			}
			break;
		case Translate.IDX:
			this.board[ai.toCell(this)]=this.board[ai.fromCell(this)];
			this.board[ai.fromCell(this)]=0;
			if(this.completedLineByMoving(ai.fromCell(this), ai.toCell(this)))
			{
				this.isRemovalPhase=true;
			}
			else
			{
				this.advancePlayer();
			}
			break;
		case Remove.IDX:
			--this.onboardPieces[this.mover^3];
			this.board[ai.fromCell(this)]=0;
			// The opponent loses once its reserve is empty and fewer than three of its pieces
			// remain on the board.
			if( this.offboardPieces[this.mover^3]==0 && this.onboardPieces[this.mover^3]<MIN_ONBOARD_PIECES)
			{
				this.winner = this.mover;
			}
			this.advancePlayer();
			break;
		case 3:	//Pass
			break;
		case ForcedPass.IDX:
			// Example: both players have 12 pieces on the board, so the cells are full and the
			// pass is a draw (-1). Any other forced pass means the passing player loses.
			if(	this.onboardPieces[1]==MAX_ONBOARD_PIECES && this.onboardPieces[2] == MAX_ONBOARD_PIECES)
			{
				this.winner = -1;
			}
			else
			{
				this.winner = this.mover^3;
			}
			break;			
		}
	}
	
	private static final int MIN_ONBOARD_PIECES = 3;
	private static final int MAX_ONBOARD_PIECES = 12;
	
	
	public String stateDescription()
	{
		if(isTerminal())
			return super.stateDescription();
		String pname = getPlayerName(this.mover);
		if(this.isRemovalPhase)
			return pname + " to remove an enemy piece.";
		if(this.offboardPieces[this.mover]>0)
			return pname + " to add a piece.";
		return pname+" to move";
	}
	
	public List<Skin> skins(){
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}
	
	public List<DrawableItem> drawables(Object resolver){
		List<DrawableItem> results=super.drawables(resolver);
		final int numCells = this.topology.cellCount();
		for(int cell=0; cell<numCells; ++cell)
		{
			if(this.board[cell]!=0)
			{
				
				results.add(new DrawableItem(cell, GoStoneSkin.key(this.board[cell])));
			}
		}
		return results;
	}
	
	
	public int[] getOwnedPieceCounts()
	{
		return countPieces( this.board);
	}
	
	public void initHashes()
	{
		//phashes[PLAYER_TOGGLE] toggles the mover, phashes[MILL_TOGGLE] marks a completed mill
		initHashes(this.numPlayers+1,this.topology.cellCount(), this.numPlayers+1);
		
	}
	/**
	 * Uses one seeded generator for every table, so the tables come out in a fixed order. phashes
	 * needs at least two entries, for the player toggle and the mill toggle.
	 */
	public void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		Random r=HashGenerator.classRng(this.getClass());
		this.hashes=HashGenerator.hashArray2D(r,pieceDim, boardDim);
		this.phashes=HashGenerator.hashArray1D(r, playerDim);
		this.chashes=HashGenerator.hashArray1D(r, playerDim+2);		
		this.offhashes=HashGenerator.hashArray2D(r, pieceDim,boardDim);
	}
	
	
	
	@Override
	public void nullMove() {
		// The removal flag is cleared before the default null move runs.
		this.isRemovalPhase=false;
		defaultNullMove();	//do this second
	}	
	
}
