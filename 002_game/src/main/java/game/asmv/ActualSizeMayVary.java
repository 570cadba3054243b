/*
 * Runs a placement game on a board topology in which players spend shared colour stock and their
 * own number stock either to place a coloured number on an empty cell or to kill that cell.
 * Same-coloured neighbours form groups, tracked by id, cell count and a bitmask of the numbers
 * they hold. generateActions offers moves, with hashes from hashValue. applyAction updates cells,
 * groups and stock through setCell and merge, and calls setWinner once no active cell remains. A
 * placed number scores for its owner when it equals the size of its group.
 */
package game.asmv;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ActualSizeMayVary extends BaseGame
{
	/**
	 * 0 marks an empty cell (generateActions only offers moves on 0), DEAD a killed cell, NULL a
	 * blocked cell, and any other value is the colour index.
	 */
	protected int[] cellColours;	// Cell colours, if (-1 = dead)
	protected int[] cellGroups;		// Group each cell belongs to
	/**
	 * Player who placed the cell's number; 0 for blocked and killed cells.
	 */
	protected int[] cellOwners;
	/**
	 * Number placed on the cell, or 0 when there is none.
	 */
	protected int[] cellNumbers;
	
	protected int[] groupCounts;	// Count of cells in each group
	/**
	 * Bit n is set when number n is held by some cell of the group.
	 */
	protected int[] groupNumbers;	// Bitflags rep numbers recorded in each group
	/**
	 * Last group id issued; getNextId pre-increments it, so cells that never join a group keep id
	 * 0.
	 */
	protected int nextId;
	
	protected int[] colourCounts;	// Count of each colour remaining to be tagged
	/**
	 * Indexed [player][number], both from 1; row 0 and column 0 stay unused.
	 */
	protected int[][] numberCounts;
	protected long[][] colourCountHashes;
	protected long[][][] numberCountHashes;
	/**
	 * Indexed [player][colour][number][cell]; the [0][0][0] entry stands for a killed or blocked
	 * cell.
	 */
	protected long[][][][] cellHashes;
	
	/**
	 * Live cells not yet filled; applyAction ends the game when this reaches 0.
	 */
	protected int activeCellCount;
	private TieBreakStrategy tbs;
	
	private static final int DEAD = -1;
	private static final int NULL = -2;
	
	
	/**
	 * Doubles both group arrays when the new id reaches their length, e.g. id 16 with length 16
	 * grows them to 32; cellGroups is per cell, so it never needs to grow.
	 */
	public int getNextId()
	{
		nextId++;
		if (nextId >= groupCounts.length)
		{
				groupCounts = Arrays.copyOf(groupCounts, groupCounts.length*2);
				groupNumbers = Arrays.copyOf(groupNumbers, groupNumbers.length*2);
		}
		return nextId;
	}

	public ActualSizeMayVary() { }

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		
		List<Object> colourCountList = JSONUtilities.findList(json, "colourCounts", null);
		colourCounts = new int[colourCountList.size()];
		for(int i=0;i<colourCounts.length;i++)
		{
			colourCounts[i] = ((Number)colourCountList.get(i)).intValue();
		}
		
		numPlayers = JSONUtilities.findInt(json, "numPlayers", 2);
		
		numberCounts = new int[numPlayers+1][];
		List<Object> numberCountList = JSONUtilities.findList(json, "numberCounts", null);
		// Entries shift by one so player p lands in row p and number n in column n, e.g. [[1,2]]
		// gives numberCounts[1] = {0,1,2}.
		for (int playerIndex=0;playerIndex<numberCountList.size();playerIndex++) 
		{			
			List<Object> counts = (List<Object>)numberCountList.get(playerIndex);					
			numberCounts[playerIndex+1] = new int[counts.size()+1];

			for(int i=0;i<counts.size();i++)
			{
				numberCounts[playerIndex+1][i+1] = ((Number)counts.get(i)).intValue();
			}
			
		}
		
		tbs = TieBreakStrategy.ALL_DRAW;
		super.init(resolver, json);
		
		int numCells = topology.cellCount();
		
		cellColours = new int[numCells];
		cellGroups = new int[numCells];
		groupCounts = new int[numCells];
		groupNumbers = new int[numCells];
		nextId = 1;

		cellNumbers = new int[numCells];
		cellOwners = new int[numCells];
		activeCellCount = topology.liveCells().length;
		
		int blocks = JSONUtilities.findInt(json, "blockCount",0);
		int i=0;
		// The permutation comes from the game seed, so the same seed blocks the same cells; dead
		// cells are skipped without using up a block, and each block XORs the dead-cell hash into
		// the state hash.
		int[] scramble= FastMaths.randomPermutation(new Random(seed), numCells);
		while (blocks>0)
		{
			if (!topology.deadCells()[scramble[i]]) 
			{
				blocks--;
				setCell(scramble[i], NULL, 0, 0);		// Marked as played, but no associated colour or number
				hash^=cellHashes[0][0][0][scramble[i]];
			}
			i++;
		}

		
		// Determine the tie-break strategy that this instance will use
		tbs = TieBreakStrategy.valueOf(JSONUtilities.findString(json, "tieBreakStrategy", "PREV_INC"));
	}
	
	/**
	 * Only colours of 0 or more join groups, so DEAD and NULL cells stay ungrouped; every call
	 * uses up one active cell.
	 */
	private void setCell(int cell, int colour, int number, int owner)
	{
		cellColours[cell] = colour;
		cellOwners[cell] = owner;
		cellNumbers[cell] = number;
		if (colour>=0) 
		{
			merge(cell);
			int group = cellGroups[cell]; 
			// The bit is recorded after merge so that it lands on the surviving group id.
			groupNumbers[group] |= 1<<number;
		}
		activeCellCount--;
	}


	// Utility method to merge group ids for cell with id
	// at target (as well as cells with the same colour that 
	// will be in merged groups)
	private final int MAX_MERGERS = 64;
	/**
	 * Shared scratch buffer for the group ids that merge will fold into the smallest one.
	 */
	private final int[] mergers = new int[MAX_MERGERS];
	/**
	 * The smallest neighbouring group id wins. For example, with same-colour neighbours in groups
	 * 5, 3 and 5, minGroup ends as 3 and mergers holds {5,5}; the second merge(3,5) adds nothing
	 * because group 5's count is already 0.
	 */
	protected void merge(int cellId)
	{
		int value = cellColours[cellId];
		int mCount=0;
		int minGroup = Integer.MAX_VALUE;
		for (int ncell:topology.neighbours()[cellId])
		{
			if (cellColours[ncell] == value)
			{
				int newGroup = cellGroups[ncell];
				if (minGroup==Integer.MAX_VALUE) 		// First group found 
				{
					minGroup = newGroup;
				}
				else if (minGroup<newGroup)				// Group is higher id than one already encountered
				{
					mergers[mCount++] = newGroup;
				}
				else if (minGroup>newGroup)
				{
					mergers[mCount++] = minGroup;
					minGroup = newGroup;
				}
				// If minGroup==newGroup, it is duplicate							
			}
		}
		
		if (minGroup!=Integer.MAX_VALUE)		// Found a mergeable group nearby
		{
			cellGroups[cellId] = minGroup;
			groupCounts[minGroup]++;
			for(int g=0;g<mCount;g++)
			{
				merge(minGroup,mergers[g]);
			}
			
				}
		else									// No group, create new one
		{
			int next = getNextId();
			cellGroups[cellId] = next; 
			groupCounts[next] = 1;		
			
		}
	}
	
	
	/**
	 * Folds group max into min and relabels every cell, so the cost grows with board size.
	 */
	private void merge(int min, int max)
	{
		
		if (min == max) return;
		groupCounts[min]+=groupCounts[max]; groupCounts[max]=0;
		groupNumbers[min]|=groupNumbers[max]; groupNumbers[max]=0;
		for(int i=0;i<cellGroups.length;i++)
		{
			if (cellGroups[i] == max) cellGroups[i]=min;
			
		}
	}

	/**
	 * Copies all mutable state, while the hash tables are shared because nothing writes to them
	 * after initHashes.
	 */
	public ActualSizeMayVary(ActualSizeMayVary target) 
	{

		super(target);
		cellColours = Arrays.copyOf(target.cellColours, target.cellColours.length);
		nextId = target.nextId;
		cellGroups = Arrays.copyOf(target.cellGroups, target.cellGroups.length);
		groupNumbers = Arrays.copyOf(target.groupNumbers, target.groupNumbers.length);
		groupCounts = Arrays.copyOf(target.groupCounts, target.groupCounts.length);
		colourCounts = Arrays.copyOf(target.colourCounts, target.colourCounts.length);
		
		numberCounts = new int[target.numberCounts.length][];
		for (int p=1; p<=numPlayers;p++)
		{
			numberCounts[p] = Arrays.copyOf(target.numberCounts[p], target.numberCounts[p].length);
		}
		
		cellOwners = Arrays.copyOf(target.cellOwners, target.cellOwners.length);
		cellNumbers = Arrays.copyOf(target.cellNumbers, target.cellNumbers.length);
		activeCellCount = target.activeCellCount;
		tbs = target.tbs;
		// Copy references to static arrays - all hashes will stay the same
		colourCountHashes = target.colourCountHashes;
		numberCountHashes = target.numberCountHashes;
		cellHashes = target.cellHashes;
	}
	
	@Override
	public void initHashes() 
	{
		// colourCountHashes[c][k] covers every remaining count k from 0 to the starting stock, and
		// numberCountHashes does the same per player; colours and numbers with no stock get no
		// row.
		Random r = HashGenerator.classRng(this.getClass());
		colourCountHashes = new long[colourCounts.length][];
		for (int col = 0; col<colourCounts.length;col++)
		{
			if (colourCounts[col]>0)
				colourCountHashes[col] = HashGenerator.hashArray1D(r, colourCounts[col]+1);
		}
		numberCountHashes = new long[numPlayers+1][numberCounts[1].length][];
		for (int p= 1; p<numPlayers+1;p++)
		{
			for (int n=0;n<numberCounts[p].length;n++)
			{
				if (numberCounts[p][n]>0)
					numberCountHashes[p][n] = HashGenerator.hashArray1D(r, numberCounts[p][n]+1);
			}
		}
		// Create enough hashes to cover players and null (0) plyer
		phashes = HashGenerator.hashArray1D(r, numPlayers+1);
		/* 1st 0 -> zero player, 2nd 0 -> empty colour, 
		 * 3rd 0 -> empty number, then cell: hash of a dead cell */
		cellHashes = new long[numPlayers+1][][][];
		// Create enough hashes to cover max colour count
		for(int p=0;p<=numPlayers;p++)
		{
			cellHashes[p] = HashGenerator.hashArray3D(r, colourCounts.length, numberCounts[1].length, topology.cellCount());
		}
	}
	
	/**
	 * Gives the XOR delta of one move: colour stock goes from k to k-1, the mover's number stock
	 * drops by one, the turn passes, and one cell hash is added. It must run before the counts are
	 * decremented. A kill uses the same dead-cell hash as a blocked cell.
	 */
	private long hashValue(int number, int colour, int cell, boolean isKill)
	{
		long lhash = 0L;
		lhash ^= colourCountHashes[colour][colourCounts[colour]] 
				^ colourCountHashes[colour][colourCounts[colour]-1];
		lhash ^= numberCountHashes[mover][number][numberCounts[mover][number]] 
				^ numberCountHashes[mover][number][numberCounts[mover][number]-1];
		lhash ^= phashes[mover] ^ phashes[peekNextPlayer()];
		
		if (isKill) lhash ^= cellHashes[0][0][0][cell];		// Hash of unused dead cell
		else lhash ^= cellHashes[mover][colour][number][cell];
		return lhash;
	}

	@Override
	public List<ActionInstance> generateActions() 
	{
		// Moves are cached for the current state, so a non-empty list is returned as is.
		if (actions.size()>0) return actions;
		for (int cell:topology.liveCells())
		{
			if (cellColours[cell]==0)
			{
				for (int c=0;c<colourCounts.length;c++)
				{
					if (colourCounts[c]==0) continue;
					
					// Quick check to see if number choice matters
					// gather groups in turn (don't want to check a group twice)
					// have a flag for absence of number nearby

					int numberFlags = 0;
					
					// Holds the distinct same-colour groups found next to the cell, up to four.
					int[] matchingGroups = new int[4];
					int[] matchingNums = new int[4];
					int matchCount = 0;					
					for(int ncell:topology.neighbours()[cell])
					{
						if (cellColours[ncell]==c)
						{
							int group = cellGroups[ncell];
							boolean found = false;
							for(int i=0;i<matchCount;i++)
							{
								if (group==matchingGroups[i]) 
								{
									found = true;									
									break;										
								}
								// If cell is in a group nearby with a number, flag it
								if ((groupNumbers[group]&matchingNums[i])!=0)
								{
									numberFlags = -1;
									found = true;
									break;	
								}
							}
							if (!found)
							{
								matchingGroups[matchCount] = group;
								matchingNums[matchCount] = groupNumbers[group];
								matchCount++;
								numberFlags |= groupNumbers[group];
							}
						}
					}
					
					// Generate a move for all possible legal numbers
					// brute-force multiplication with cell and colour
					for (int n=1; n<numberCounts[mover].length; n++)
					{
						if (numberCounts[mover][n] == 0) continue;
						if ((numberFlags&(1<<n))==0)			// No nearby number
						{
							long addhash = hashValue(n,c, cell, false);
							actions.add(new AddNumber(addhash,n,c, cell));
						}
						// No number nearby, or same number nearby, kill this cell
						
						long killhash = hashValue(n,c, cell, true);
						// A kill is offered for every stocked number, whether or not an add is
						// also allowed.
						actions.add(new Kill(killhash,n,c, cell));
					}
				}
			}
		}
		return actions;
	}

	@Override
	public void applyAction(ActionInstance rawAi) 
	{
		if (rawAi instanceof AddNumber)
		{
			AddNumber ai = (AddNumber)rawAi;
			setCell(ai.cell, ai.colour, ai.number, mover);
			colourCounts[ai.colour]--;
			numberCounts[mover][ai.number]--;
		}
		else
		{
			// A kill still uses up one colour and one number from stock.
			Kill ai = (Kill)rawAi;
			setCell(ai.cell, DEAD, 0, 0);
			colourCounts[ai.colour]--;
			numberCounts[mover][ai.number]--;
		}
		// The winner is fixed before advancePlayer, so mover is still the player who filled the
		// last cell when the tie-break runs.
		if (activeCellCount == 0) setWinner();
		advancePlayer();
	}

	private int[] getScores()
	{
		int[] totals = new int[numPlayers+1];

		for (int cell=0;cell<cellColours.length;cell++)
		{
			// A cell scores when its number equals its group size, e.g. a 3 in a group of three
			// cells gives its owner 3 points; blocked and killed cells have number 0 and are
			// skipped.
			if (cellNumbers[cell] > 0 && cellNumbers[cell] == groupCounts[cellGroups[cell]])
			{
				totals[cellOwners[cell]]+=cellNumbers[cell];
			}
		}
		return totals;
	}
	
	private void setWinner()
	{
		int[] totals = getScores();
		int max = 0;
		// Any tie for the top score goes to tbs with the last mover, and otherwise the
		// lowest-indexed player with the maximum wins.
		for (int n:totals) max = Math.max(max,n);
		int winners = 0;
		for (int n:totals) if (n == max) winners++;
		if (winners > 1)
		{
			winner = tbs.select(mover,max,totals);
			return;
		}
		for (int i=1; i<totals.length;i++)
		{
			if (totals[i]==max) 
			{
				winner = i;
				break;
			}		
		}
	}
	
	@Override
	public String stateDescription()
	{
		if (isTerminal())
		{
			// A winner of 0 or below indexes STATE_DESCRIPTIONS by its negation.
			if (winner<=0) return STATE_DESCRIPTIONS[-winner];
			String pname = getPlayerName(winner);
			return pname + " won";
		}
		// Panel A: Gather scores
		int[] totals = getScores();
		// Panel B: colour counts
		StringBuilder panel = new StringBuilder();
		for (int c=1;c<colourCounts.length;c++)
		{
			panel.append(Colours.lookup(c).shortName).append(" ").append(colourCounts[c]).append("    ");
		}		
 		panel.append("\n");
 		for (int p=1;p<=numPlayers;p++)
 		{
 			panel.append(getPlayerName(p)).append(" ");
 			for (int n=1;n<numberCounts[p].length;n++)
 			{
 				// Each remaining number is printed once per copy, e.g. two 3s show as "33".
 				for(int x=0;x<numberCounts[p][n];x++) panel.append((char)('0'+n));			
 			}			
 			panel.append("\n");
 		}
		return getOwnerName() + " to move ("+totals[mover]+")" + "\n" + panel.toString();
	}
	
	@Override
	public String getPlayerName(int playerId)
	{		
		// Index 0 is blank because players are numbered from 1.
		return new String[]{"","Green","Purple","Orange","White","Black","Grey"}[playerId];
	}
	
	@Override
	public ActualSizeMayVary deepCopy() 
	{
		return new ActualSizeMayVary(this);
	}
	
	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new DiscSkin());	
		skins.add(new NumberSkin());	
		return skins;
	}
	

	@Override
	public List<DrawableItem> drawables(Object resolver) 
	{
		List<DrawableItem> results = super.drawables(resolver);
		
		for(int cell=0;cell<cellColours.length;cell++)
		{
			// Discs are drawn for every non-zero colour, including DEAD and NULL cells.
			if (cellColours[cell]!=0)
				results.add(new DrawableItem(cell,DiscSkin.key(Colours.lookup(cellColours[cell]).index)));				
		}
		for(int cell=0;cell<cellColours.length;cell++)
		{
			if (cellNumbers[cell]==0) continue;
			// Do not draw unclaimed numbers if game is over
			if (winner==0 || groupCounts[cellGroups[cell]] == cellNumbers[cell])
			{
				results.add(new DrawableItem(cell,NumberSkin.key(cellOwners[cell],(char)('0'+cellNumbers[cell]))));
			}
		}

		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts() 
	{
		return super.countPieces(cellOwners);
	}
	
	@Override
	public void nullMove() { defaultNullMove(); }

}
