/*
 * Runs a jumping game on a board whose cells start filled with pieces worth 1 to 4 points. While
 * histCount is below numPlayers, each player removes one piece and scores its value. After that, a
 * move hops a piece over an occupied neighbour into the empty cell beyond it in the same
 * direction, and the mover scores the jumped piece. After a hop, lastPiece holds the landing cell
 * if that piece can hop again, so the same player continues the chain or passes, and advancePlayer
 * runs only once the chain ends. generateActions caches its list in actions, isTerminal picks the
 * winner from counts once no action remains, and recommendedMoveOrder uses lastGap and lastGap2 to
 * try landings on recently vacated cells first.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Remove;
import aiai.core.action.standard.Translate;
import aiai.core.action.standard.VoluntaryPass;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import game.HeuristicGame;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class LeapFrog extends HeuristicGame implements PieceSkin
{
	/**
	 * Piece value at each cell, 0 for empty; the same value selects the hash row and the image
	 * key.
	 */
	int[] board;
	/**
	 * Score of each player indexed by player number, sized numPlayers + 1 so indexes 1..numPlayers
	 * fit.
	 */
	int[] counts;
	
	/**
	 * A Translate that also records the jumped-over cell, which applyAction scores and clears.
	 */
	private static final class Hop extends Translate
	{
		private final int via;
		public Hop(long relhash, int from, int to, int via) 
		{
			super(relhash, from, to);
			this.via = via;
		}
		
		int via() { return Hop.this.via; }
	}
	
	/**
	 * Cell of the piece that must continue a jump chain, or -1 when any piece may move.
	 */
	int lastPiece = -1;
	/**
	 * Jumped-over cell and start cell of the first hop of the latest chain; recommendedMoveOrder
	 * tries landings on them first.
	 */
	int lastGap   = -1;
	int lastGap2 = -1;
	
	/**
	 * Set from the JSON flag noOrdering to turn off the gap-first move ordering.
	 */
	boolean noOrdering = false;	
	
	public LeapFrog()
	{
	}

	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		int cellCount = topology.cellCount();
		
		board = new int[cellCount];
		counts = new int[numPlayers + 1];
		
		boolean useColours = JSONUtilities.findBoolean(json, "useColours", true);
		if(useColours)
		{
			// 10% of cells get value 4, 20% value 3, 30% value 2, the rest value 1
			int total = topology.cellCount();
			// Seeding from seed makes the layout repeat for the same seed. With 50 cells, 5 cells
			// get 4, 10 get 3, 15 get 2 and 20 get 1.
			int green = total / 10;
			int red = 2 * total / 10;
			int yellow = 3 * total / 10;
			
			int[] cells = FastMaths.randomPermutation(new Random(seed), topology.cellCount());
			
			for(int i = 0; i < cells.length; i++)
				if(i < green)
					board[cells[i]] = 4;
				else if(i < green + red)
					board[cells[i]] = 3;
				else if(i < green + red + yellow)
					board[cells[i]] = 2;
				else
					board[cells[i]] = 1;			
		}
		else
		{
			Arrays.fill(board, 1);
		}
		
		noOrdering = JSONUtilities.findBoolean(json, "noOrdering", false);
		
		mover = 1;
	}
	
	/**
	 * Copies board and counts into new arrays, so moves made on the copy leave this state
	 * untouched.
	 */
	public LeapFrog(LeapFrog target)
	{
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
		counts = Arrays.copyOf(target.counts, target.counts.length);
		lastPiece = target.lastPiece;
		lastGap = target.lastGap;
		lastGap2 = target.lastGap2;
		noOrdering = target.noOrdering;
	}
	
	public boolean isTerminal() 
	{
		{
			// A winner already set, including -1 for a draw, ends the game without regenerating
			// moves.
			if(winner != 0)
				return true;
			else
			{
				// Fills the cached action list as a side effect, so later calls reuse it.
				generateActions();
				
				if(actions.size() == 0)
				{
					// Highest score wins
					winner = 0;
					
					// A tie at the top sets winner to -1, and a later strictly higher score
					// overrides it. Scores 3, 5, 5 give -1; scores 5, 3 give player 1; all zeros
					// give -1, because player 1 ties the starting 0.
					int winningScore = 0;
					for(int i = 1; i < counts.length; i++)
					{
						if(counts[i] > winningScore)
						{
							winningScore = counts[i];
							winner = i;
						}
						else if(counts[i] == winningScore)
							winner = -1;
					}
				}
				
				if(winner != 0)
					return true;
			}
		}
		
		return false;
	}
	
	public String stateDescription()
	{
		if(isTerminal())
		{
			// Negative winners index STATE_DESCRIPTIONS by their magnitude.
			if(winner == 0)
				throw new UnsupportedOperationException("Use negative winner to show draw");
			else if (winner <= 0)
				return STATE_DESCRIPTIONS[-winner];
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append("Player ").append(winner).append(" won (");
				for(int i = 1; i < counts.length; i++)
				{
					if(i > 1)
						sb.append(" vs ");
					sb.append(counts[i]);
				}
				sb.append(").");
				return sb.toString();
			}
		}
		else if(this.histCount < numPlayers)
		{
			// Opening phase: fewer moves have been played than there are players, so removals are
			// still due.
			return new StringBuilder("Player ").append(mover).append(" to remove a piece.").toString();
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Player ").append(mover).append(" to jump (");
			for(int i = 1; i < counts.length; i++)
			{
				if(i > 1)
					sb.append(" vs ");
				sb.append(counts[i]);
			}
			sb.append(").");
			return sb.toString();
		}
	}
	
	@Override
	public List<ActionInstance> generateActions() 
	{
		// A non-empty cached list is returned as is, without regeneration.
		if(actions.size() > 0)
			return actions;
		
		
		// Opening phase: any occupied cell may be removed, and the relative hash XORs out that
		// piece.
		if(histCount < numPlayers)
		{
			for(int cell = 0; cell < board.length; cell++)
			{
				if(board[cell] != 0)
				{
					long relhash = hashes[board[cell]][cell];
					
					actions.add(new Remove(relhash, cell));
				}
			}
		}
		else if(lastPiece >= 0)
		{
			// Mid-chain, only the piece at lastPiece may hop, in any direction where the neighbour
			// is occupied and the next cell along that same direction is empty.
			int maxD = topology.numDirections();
			for(int d = 0; d < maxD; d++)
			{
				int vPos = topology.adjacencies()[lastPiece][d];
				if(vPos < 0 || board[vPos] == 0)
					continue;
				
				int lPos = topology.adjacencies()[vPos][d];
				if(lPos >= 0 && board[lPos] == 0)
				{
					// The hash change removes the mover from its start, places it on the landing
					// cell and removes the jumped piece.
					long relhash = hashes[board[lastPiece]][lastPiece] ^ hashes[board[lastPiece]][lPos] ^ hashes[board[vPos]][vPos];
					ActionInstance ai = new Hop(relhash, lastPiece, lPos, vPos); 
					actions.add(ai);
				}
			}
			
			// The pass ends the chain; it is added last, and recommendedMoveOrder keeps it in last
			// place.
			actions.add(new VoluntaryPass(nextPlayerHash()));
						
		}
		else
		{
			// Otherwise every occupied cell is tried as a hop start, with no pass, so an empty
			// list ends the game in isTerminal.
			for(int cell = 0; cell < board.length; cell++)
			{
				if(board[cell] != 0)
				{
					int maxD = topology.numDirections();
					for(int d = 0; d < maxD; d++)
					{
						int vPos = topology.adjacencies()[cell][d];
						if(vPos < 0 || board[vPos] == 0)
							continue;
						
						int lPos = topology.adjacencies()[vPos][d];
						if(lPos >= 0 && board[lPos] == 0)
						{
							long relhash = hashes[board[cell]][cell] ^ hashes[board[cell]][lPos] ^ hashes[board[vPos]][vPos];
							
							ActionInstance ai = new Hop(relhash, cell, lPos, vPos);
							actions.add(ai);
						}
					}
				}
			}
		}
		
		return actions;
	}

	@Override
	public void applyAction(ActionInstance ai) 
	{
		// A pass ends any chain, and the player then advances below.
		if(ai.isPass())
		{
			lastPiece = -1;
		}
		else if(ai instanceof Remove)
		{
			int cell = ((Remove)ai).cell();
			counts[mover] += board[cell];
			board[cell] = 0;
		}
		else
		{
			Hop hop = (Hop)ai;
			// The moving piece keeps its value on the landing cell, while the start and jumped
			// cells become empty.
			counts[mover] += board[hop.via()];
			board[hop.getTo()] = board[hop.getFrom()];
			board[hop.via()] = 0;
			board[hop.getFrom()] = 0;
			
			// Only the first hop of a chain records the gaps, so later hops in the chain keep
			// them.
			if(lastPiece < 0)
			{
				lastGap = hop.via();
				lastGap2 = hop.getFrom();
			}
			
			// The chain continues only if the landing piece has another legal hop; the loop stops
			// at the first one found.
			lastPiece = -1;
			int maxD = topology.numDirections();
			for(int d = 0; d < maxD && lastPiece == -1; d++)
			{
				int vPos = topology.adjacencies()[hop.getTo()][d];
				if(vPos < 0 || board[vPos] == 0)
					continue;
				
				int lPos = topology.adjacencies()[vPos][d];
				if(lPos >= 0 && board[lPos] == 0)
				{
					lastPiece = hop.getTo();
				}
			}
		}
		
		// The same player keeps the move while a chain is open.
		if(lastPiece < 0)
			advancePlayer();
	}


	public LeapFrog deepCopy() 
	{
		return new LeapFrog(this);
	}
	
	// 
	// Render stuff
	//


	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(this);
		return skins;
	}
	
	@Override
	public List<DrawableItem> drawables(Object resolver) 
	{
		List<DrawableItem> results = super.drawables(resolver);
		
		int numCells = topology.cellCount();
		for(int cell = 0; cell < numCells; cell++)
		{
			// While a chain is open, only its piece uses the plain image; all others use the
			// images stored under the "x" keys.
			boolean isActive = (cell == lastPiece || lastPiece == -1);
			String qualifier = (isActive ? "" : "x");
			
			if(board[cell] != 0)
				results.add(new DrawableItem(cell, key(board[cell]) + qualifier));
		}
		
		return results;
	}

	
	@Override
	public int[] getOwnedPieceCounts() 
	{
		int[] count = new int[numPlayers + 1];
		
		// Pieces have no owner, so every occupied cell is counted in slot 0 and the player slots
		// stay zero.
		for(int cell = 0; cell < board.length; cell++)
			if(board[cell] != 0)
				count[0]++;
		
		return count;
	}
	
	public String[] displayKeys(Object state)
	{
		return null;
	}
	
	//
	// Images
	//
	
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int junk, EnumSet<DisplayFlag> flags) 
	{
		// For each piece value 0 to 4, builds a disc from the matching entry of indexes, stored
		// under key(value), plus a shrimpify copy under key(value) + "x" for inactive pieces.
		int indexes[] = { 0, 1, 5, 4, 3 };
		
		for(int who = 0; who <= 4; who++)
		{
			BufferedImage imgDisc = new DiscImage(width, indexes[who]);
			
			ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, ImageSet.PIECE_LAYER, imgDisc);		
			imageSets.put(key(who), imgSetA);
			
			ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, ImageSet.PIECE_LAYER, ImageProcessing.shrimpify(imgDisc, 50));		
			imageSets.put(key(who) + "x", imgSetB);
		}
		
		return width;
	}
	
	public static String key(int who)
	{
		return "Frog#" + who;
	}
	
	public int[] calcHeuristics()
	{
		// Scores serve as the heuristic; the live counts array is returned, not a copy.
		return counts;
	}
	
	public void initHashes()
	{
		// Five hash rows cover the piece values 0 to 4 used to index hashes.
		initHashes(5, topology.cellCount(), numPlayers+1);
	}
	
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
	{
		int numActions = numActions();
		if(numActions == 1)
			return new int[1];
		
		// Random order of the first numActions - 1 indexes, padded with one slot so the last index
		// can be pinned.
		int ordering[] = Arrays.copyOf(FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions - 1), numActions);
		
		// Keep the last action (the voluntary pass, if any) in last place
		ordering[numActions-1] = numActions-1;
		
		// Outside a chain, and unless disabled, moves landing on either recorded gap are swapped
		// to the front in the order they are met. Starting from [3,0,2,1,4] with actions 2 and 1
		// landing on a gap, the result is [2,1,3,0,4].
		if(lastGap >= 0 && lastPiece < 0 && !noOrdering)
		{
			// Move jumps landing in the last gaps to the front
			int ptr = 0;
			for(int i = 0; i < ordering.length; i++)
			{
				int mv = ordering[i];
				ActionInstance ai = actions.get(mv);
				if(ai.toCell(this) == lastGap || ai.toCell(this) == lastGap2)
				{
					int temp = ordering[ptr];
					ordering[ptr] = ordering[i];
					ordering[i] = temp;
					ptr++;
				}
			}
			
			return ordering;
		}
		else
			return ordering;
	}
	
	@Override
	public void nullMove() 
	{
		// Ends any chain, flips the player part of the hash, counts a history step and drops the
		// cached actions so they are regenerated.
		lastPiece = -1;
		hash ^= nextPlayerHash();
		histCount++;
		actions.clear();
	}

	
	@Override
	public boolean isStable()
	{
		return true;
	}
}
