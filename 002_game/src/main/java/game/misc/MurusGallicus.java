/*
 * Implements a multi-player tower-toppling game on a cell array. Each occupied cell holds
 * (owner<<2)+height, where height 1 is a wall and 2 is a tower; 0 is empty and -1 is dead. init
 * builds per-player goal masks from named topology regions. generateActions lists topples and
 * captures for the mover's towers, each with an XOR-combined relative hash, and applyAction
 * replays the chosen Topple on the board before advancePlayer hands the turn to the next player
 * who has not passed. A player with no move is forced to pass and drops out; the last one left
 * wins, as does a topple landing in the mover's goal region when goals are on.
 */
package game.misc;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Region;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.MonoStackSkin;
import world.topology.HexHex;

public class MurusGallicus extends BaseGame
{

	/**
	 * Index 0 is null so that player numbers index the arrays directly; each name must match a
	 * named region of the topology for init's region lookup.
	 */
	private static final String [] GOAL_NAMES_2P = {null, "top", "bottom"};
	private static final String [] GOAL_NAMES_2P_HEX = {null, "NW-wards", "SE-wards"};
	private static final String [] GOAL_NAMES_3P_HEX = {null, "NW-NE-side", "E-SE-side", "SW-W-side"};
	private static final String [] GOAL_NAMES_4P = {null, "top", "right", "bottom", "left"};
	int [] board;
	/**
	 * Indexed [player][cell]; row 0 stays null.
	 */
	boolean [][] goals;
	/**
	 * Indexed by player from 1; once set it is never cleared, so advancePlayer skips that player
	 * for the rest of the game.
	 */
	boolean [] passed;
	boolean useGoals;
	/**
	 * Number of players who have not passed; when it drops to 1, applyAction names the remaining
	 * player winner.
	 */
	int activePlayers;
	BoardSkin boardImage;

	public MurusGallicus() {}

	@Override
	public void init(Object parent, Object mglData) throws FactoryException {
		super.init(parent, mglData);
		board = new int[topology.cellCount()];
		boolean [] deadCells = topology.deadCells();
		for(int i = 0; i < deadCells.length; i++)
			if(deadCells[i])
				board[i] = -1;
		goals = new boolean[numPlayers+1][];
		String [] playerGoals;
		// Two players use opposite hex corners on a HexHex board and top/bottom otherwise; three
		// players use the hex side names, and any other count falls back to the four-sided names.
		switch(numPlayers)
		{
		case 2:
			playerGoals = topology instanceof HexHex? GOAL_NAMES_2P_HEX : GOAL_NAMES_2P;
			break;
		case 3:
			playerGoals = GOAL_NAMES_3P_HEX;
			break;
		default:
			playerGoals = GOAL_NAMES_4P;
			break;
		}		for(int p = 1; p <= numPlayers; p++)
		{
			goals[p] = new boolean[topology.cellCount()];
			Region region = topology.namedRegions().get(playerGoals[p]);
			for(int cell : region.cellIds)
				goals[p][cell] = true;
		}
		passed = new boolean[numPlayers+1];
		useGoals = JSONUtilities.findBoolean(mglData, "useGoals", true);
		System.out.println("useGoals="+useGoals);
		
		activePlayers = numPlayers;
		processMglStartSection(mglData);
	}

	@Override
	public void setPiecesForOwner(int owner, String...posns) {
		for(String cellName : posns)
		{
			int cellId = topology.descriptionToCell(cellName).cellId;
			// Pieces start as towers, e.g. owner 1 gives 6 and owner 2 gives 10, so owner is
			// recovered by >>2 and height by &3.
			board[cellId] = (owner<<2)+2;
		}
	}
	
	public MurusGallicus(MurusGallicus other)
	{
		super(other);
		// board and passed are copied, so moves on the copy leave the original unchanged; goals
		// and boardImage are shared, so goals must not change after init.
		board = Arrays.copyOf(other.board, other.board.length);
		passed = Arrays.copyOf(other.passed, other.passed.length);
		useGoals = other.useGoals;
		goals = other.goals;
		boardImage = other.boardImage;
		activePlayers = other.activePlayers;
	}
	
	@Override
	public String getPlayerName(int player) {
		String[] NAMES = {null, "White", "Black", "Green", "Red"};
		return NAMES[player];
	}

	/**
	 * Row p is {0, 2p-1, 2p}, the hash table for player p's empty, wall and tower states; table 0
	 * is the common empty key, matching the 2*numPlayers+1 tables made by initHashes.
	 */
	private static final int[][] hashIndices = { {0, 0, 0}, {0, 1, 2}, {0, 3, 4}, {0, 5 ,6}, {0, 7, 8} };
	@Override
	public List<ActionInstance> generateActions() {
		// A non-empty list from an earlier call is returned unchanged rather than regenerated.
		if(actions.size() > 0) return actions;
		int [][] adjacencies = topology.adjacencies();
		int friendlyTower = (mover << 2) + 2;
		int friendlyWall = (mover << 2) + 1;

		for(int cell = 0; cell < topology.cellCount(); cell++)
			if(friendlyTower == board[cell])
				for(int d = 0; d < topology.numDirections(); d++)
				{
					// check basic adjacency
					int step = adjacencies[cell][d]; if(step < 0) continue;

					// starting with topple
					long baseHash = hashes[hashIndices[mover][2]][cell];
					// A topple needs the first neighbour to be empty or a friendly wall: the tower
					// leaves cell, and step and step2 each gain one piece, an empty cell becoming
					// a wall and a wall standing up as a tower; a friendly tower or enemy piece at
					// step2 gives no move.
					if((board[step] == 0) || (board[step] == friendlyWall))
					{
						// normal topple move
						baseHash ^= hashes[hashIndices[mover][0]][cell];
						if(board[step] == 0)
							baseHash ^= hashes[hashIndices[mover][0]][step] ^ hashes[hashIndices[mover][1]][step];
						else if(board[step] == friendlyWall)
							baseHash ^= hashes[hashIndices[mover][1]][step] ^ hashes[hashIndices[mover][2]][step];
						
						// just topple over empty spaces
						int step2 = adjacencies[step][d]; if(step2 < 0) continue;
						// Example for player 1: cell goes 6→0, an empty step goes 0→5 and a
						// friendly wall at step2 goes 5→6.
						if(board[step2] == 0)
						{
							baseHash ^= hashes[hashIndices[mover][0]][step2] ^ hashes[hashIndices[mover][1]][step2];
							ActionInstance ai = new Topple(baseHash, cell, d);
							actions.add(ai);
						}
						// or do a double-move onto friendly walls
						else if((board[step2] == (friendlyWall)))
						{
							baseHash ^= hashes[hashIndices[mover][1]][step2] ^ hashes[hashIndices[mover][2]][step2];
							ActionInstance ai = new Topple(baseHash, cell, d);
							actions.add(ai);
						}
					}
					// now topple over enemy walls
					else if(board[step] > 0)
					{
						// An enemy wall next to the tower is captured: the tower drops to a wall
						// in place and the enemy wall disappears; enemy towers and dead cells (-1)
						// give no move.
						int owner = board[step] >> 2;
						int height = board[step] & 3;
						if((owner != mover) && (height == 1))
						{
							baseHash ^= hashes[hashIndices[mover][1]][cell];
							baseHash ^= hashes[hashIndices[owner][1]][step] ^ hashes[hashIndices[owner][0]][step];
							ActionInstance ai = new Topple(baseHash, cell, d);
							actions.add(ai);
						}
					}
				}			
		// With no topple or capture the mover must pass, which applyAction treats as leaving the
		// game.
		if(actions.size() == 0)
			actions.add(new ForcedPass(nextPlayerHash()));
		return actions;
	}

	@Override
	public void applyAction(ActionInstance ai) {
		if(ai.isPass())
		{
			// A pass is permanent. For example, with three players, once two have passed the third
			// becomes winner.
			passed[mover] = true;
			activePlayers--;
			if(activePlayers == 1)
			{
				for(int p = 1; p <= numPlayers; p++)
					if(!passed[p]) winner = p;
			}
		}
		else
		{
			Topple act = (Topple) ai;
			int cell = act.cell;
			int d = act.dirn;
			int step = topology.adjacencies()[cell][d];
			int friendlyTower = (mover << 2) + 2;
			int friendlyWall = (mover << 2) + 1;

			// The branch is worked out again from the board, so the action must come from
			// generateActions for this same position; step2 is taken to be on the board because
			// generateActions only offers topples where it is.
			if ((board[step] == 0) || (board[step] == friendlyWall))
			{
				// normal topple
				board[cell] = 0; 
				if(board[step] == friendlyWall) // stands up again
					board[step] = friendlyTower;
				else
					board[step] = friendlyWall;
				// do the double move if there was a wall passing through
				int step2 = topology.adjacencies()[step][d];
				if(board[step2] == friendlyWall)
					board[step2] = friendlyTower;
				else
					board[step2] = friendlyWall;
				// Only the far cell step2 is tested against the goal, so a win needs the toppled
				// piece to land there.
				if(useGoals && goals[mover][step2])
					winner = mover;
			}
			else
			{
				// Capture: the tower loses its top piece and the enemy wall is removed.
				board[cell] = friendlyWall;
				board[step] = 0;
			}
			
		}
		advancePlayer();
	}
	
	@Override
	public void advancePlayer()
	{
		// Wraps from numPlayers to 1 and skips passed players. For example, with three players and
		// player 1 passed, mover 3 hands over to 2.
		int newMover = mover == numPlayers? 1 : mover+1;
		while (passed[newMover])
			newMover = newMover == numPlayers? 1 : newMover+1;
		lastPlayer = mover;
		mover = newMover;
	}

	@Override
	public MurusGallicus deepCopy() {
		return new MurusGallicus(this);
	}

	@Override
	public List<Skin> skins()
	{
		// Stacks are drawn at most two high, matching the wall and tower heights.
		MonoStackSkin piece = new MonoStackSkin(); piece.maxHeight = 2;
		List<Skin> skins = super.skins();
		skins.add(piece);
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object skinNames)
	{
		List<DrawableItem> results = super.drawables(skinNames);
		for(int cell : topology.liveCells())
		{
			int piece = board[cell];
			if(piece > 0)
			{
				int owner = piece >> 2;
				int height = piece & 3;
				results.add(new DrawableItem(cell, MonoStackSkin.key(owner, height)));
			}
		}
   		return results;
	}
	
	@Override
	public int [] getOwnedPieceCounts()
	{
		int [] count = new int[numPlayers+1];
		for(int cell : topology.liveCells())
		{
			int piece = board[cell];
			if(piece > 0)
			{
				int owner = piece >> 2;
				// Counts occupied cells, so a tower and a wall each count as one for their owner.
				count[owner]++;
			}
		}
		return count;	
	}
	
	@Override
	public void initHashes()
	{
		initHashes(2*numPlayers+1, topology.cellCount(), numPlayers+1);
	}
	
	/**
	 * Stores only the start cell and direction; whether the move is a topple or a capture is read
	 * again from the board whenever it is shown or applied.
	 */
	private static final class Topple extends AbstractActionInstance
	{
		final int cell;
		final int dirn;
		
		public Topple(long relhash, int cell, int dirn) {
			super(relhash);
			this.cell = cell;
			this.dirn = dirn;
		}
		
		@Override
		public int fromCell(Domain resolver)
		{
			return cell;
		}
		@Override
		public int toCell(Domain resolver)
		{
			// Reads the resolver's current board and mover, so the answer is right only while that
			// board still shows the position before the move: step2 for a topple, step for a
			// capture.
			MurusGallicus game = (MurusGallicus) resolver;
			int step = game.topology().adjacencies()[cell][dirn];
			int friendlyWall = (game.mover << 2) + 1;
			if((game.board[step] == 0) || (game.board[step] == friendlyWall))
			{
				step = game.topology().adjacencies()[step][dirn];
				return step;
			}
			return step;
		}
		@Override
		public String notation(Domain resolver) {
			MurusGallicus game = (MurusGallicus) resolver;
			int step = game.topology().adjacencies()[cell][dirn];
			int friendlyWall = (game.mover << 2) + 1;
			if((game.board[step] == 0) || (game.board[step] == friendlyWall))
			{
				step = game.topology().adjacencies()[step][dirn];
				return game.topology().cellToDescription(cell) + "-" + game.topology().cellToDescription(step);
			}
			// "-" marks a topple and "x" a capture.
			return game.topology().cellToDescription(cell) + "x" + game.topology().cellToDescription(step);
		}
		@Override
		public int similar(ActionInstance ai)
		{
			if(ai == null) return Integer.MIN_VALUE;
			if(!(ai instanceof Topple)) return Integer.MIN_VALUE;
			// Starts from the base score and subtracts one for each of cell and direction that
			// differ; non-Topple actions get Integer.MIN_VALUE.
			int diff = super.similar(ai);
			if(((Topple)ai).cell != cell) diff--;
			if(((Topple)ai).dirn != dirn) diff--;
			return diff;
		}
		@Override
		public ActionDisplayType displayType()
		{
			return ActionDisplayType.TRANSLATE;
		}
	}
	
	@Override
	public void nullMove() {
		defaultNullMove();
	}

}
