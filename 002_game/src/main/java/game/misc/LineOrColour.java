/*
 * Plays a two-player placement game that is won by five of the mover's stones, either in one
 * unbroken line or on cells of one colour. applyActionForCell passes each stone to setCellAt,
 * which bumps the player's colour tally and, through increase, rewrites the run lengths through
 * that cell on four axes. doLineTests then checks only the placed cell's values. Occupancy is read
 * from the run-length tables, not from a separate board array, and a full board with no winner
 * becomes a draw (-1).
 */
package game.misc;

import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.StrictPlacementGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.NoughtSkin;

/**
 * LineOrColour.
 * <p/>
 * Five in a row of either the same colour or the same line.
 */

public class LineOrColour extends StrictPlacementGame
{
    private final static int GREY = 0;
    private final static int BLUE = 1;
    private final static int RED = 2;
    private final static int YELLOW = 3;
    private final static int GREEN = 4;
    private final static int PURPLE = 5;
    private final static int ORANGE = 6;

    /**
     * Colour of each cell by cell index, so cellId must be below 49. Each row is a shift of the
     * row above, so every colour appears once in each row and column.
     */
    private final static int BOARD_COLOURS[] = new int[]
    {
            GREY, BLUE, RED, YELLOW, GREEN, PURPLE, ORANGE, // 1-7
            RED, YELLOW, GREEN, PURPLE, ORANGE, GREY, BLUE, // 8-14
            GREEN, PURPLE, ORANGE, GREY, BLUE, RED, YELLOW, // 15-21
            ORANGE, GREY, BLUE, RED, YELLOW, GREEN, PURPLE, // 22-28
            BLUE, RED, YELLOW, GREEN, PURPLE, ORANGE, GREY, // 29-35
            YELLOW, GREEN, PURPLE, ORANGE, GREY, BLUE, RED, // 36-42
            PURPLE, ORANGE, GREY, BLUE, RED, YELLOW, GREEN  // 43-49
    };
    
    /**
     * Stones each player holds per colour, indexed by the colour constants.
     */
    protected int wcolours[];
	protected int bcolours[];
	
	/**
	 * For each axis d (0 to 3) and cell, the length of that player's unbroken run through the
	 * cell, or 0 where the player has no stone.
	 */
	protected int wLineCounts[][];
	protected int bLineCounts[][];
	
	public LineOrColour()
	{
	}
	
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		
		int numCells = topology.cellCount();
        wLineCounts = new int[4][numCells];
        bLineCounts = new int[4][numCells];
        wcolours = new int[ORANGE+1];
        bcolours = new int[ORANGE+1];
		
		mover = 1;
	}

	/**
	 * Copies each per-axis row and both tally arrays, so the copy changes independently.
	 */
	public LineOrColour(LineOrColour target)
	{
		super(target);
        wLineCounts = new int[4][];
        bLineCounts = new int[4][];
        for (int d=0; d<4; ++d) {
            wLineCounts[d] = Arrays.copyOf(target.wLineCounts[d], target.wLineCounts[d].length);
            bLineCounts[d] = Arrays.copyOf(target.bLineCounts[d], target.bLineCounts[d].length);
        }
        wcolours = Arrays.copyOf(target.wcolours, target.wcolours.length);
        bcolours = Arrays.copyOf(target.bcolours, target.bcolours.length);
	}
	
	/**
	 * Player 1 updates the w tables; any other value updates the b tables.
	 */
	public void setCellAt(int cellId, int who) {
	    if (who == 1) {
	        for (int d=0; d<4; ++d) {
	            increase(wLineCounts[d], cellId, d);
            }
            // w
	        wcolours[BOARD_COLOURS[cellId]] += 1;
	       return;
        }
        // not white
        for (int d=0; d<4; ++d) {
            increase(bLineCounts[d], cellId, d);
        }
        // b
        bcolours[BOARD_COLOURS[cellId]] += 1;
    }

    /**
     * Treats direction d and its opposite d+4 as one axis and assumes the cell was empty for this
     * player. Each neighbour's count is then the whole run on its side, so runs of 2 and 1 give a
     * total of 4, which is written along both runs up to an empty or off-board cell.
     */
    final void increase(int[] lineCounts, int cellId, int d) {
        int[][] adjacencies = topology.adjacencies();
        int opp = d+4;
        int total = 1;
        int next = adjacencies[cellId][d];
        if (next >= 0) total += lineCounts[next];
        int prev = adjacencies[cellId][opp];
        if (prev >= 0) total += lineCounts[prev];
        lineCounts[cellId] = total;
        // An isolated stone has no run to update.
        if (total == 1) return; // optimization
        int pos;
        for (pos=next; pos>=0 && lineCounts[pos] > 0; pos=adjacencies[pos][d]) {
            lineCounts[pos] = total;
        }
        for (pos=prev; pos>=0 && lineCounts[pos] > 0; pos=adjacencies[pos][opp]) {
            lineCounts[pos] = total;
        }
    }

	/**
	 * A placed stone always has a count of at least 1 on every axis, so axis 0 alone shows
	 * occupancy.
	 */
	public int getCellAt(int cellId) {
	    if (wLineCounts[0][cellId] != 0) return 1;
	    if (bLineCounts[0][cellId] != 0) return 2;
        return 0;
    }

    public void applyActionForCell(int cell) {
        setCellAt(cell, mover);
        doLineTests(cell);
        // a full board without a win is a draw
        if (winner == 0 && numEmpties() == 0) winner = -1;
        // XOR with 3 swaps mover between 1 and 2.
        mover ^= 3;        
    }
	
	public LineOrColour deepCopy()
	{
		return new LineOrColour(this);
	}
    private void doLineTests(int cell)
    {
        // Only the placed cell is checked, because increase has already stored the full run length
        // there.
        int lineCounts[][] = (mover == 1) ? wLineCounts : bLineCounts;
        int colours[] = (mover == 1) ? wcolours : bcolours;
        if (colours[BOARD_COLOURS[cell]] >= 5) {
            winner = mover;
        }
        // The loop stops at once if a colour win was already found.
        for (int d = 0; d < 4 && winner == 0; ++d)
        {
            int len = lineCounts[d][cell];
            if (5 <= len)
                winner = mover;
        }
    }

    // Graphics
    
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();		
		skins.add(new NoughtSkin());		
		return skins;
	}
	
	@Override
	public List<DrawableItem> drawables(Object resolver) 
	{
		List<DrawableItem> results = super.drawables(resolver);
		
		for(int cell : topology.liveCells())
		{
			int owner = getCellAt(cell);
			if(owner != 0)
				results.add(new DrawableItem(cell, NoughtSkin.class.getSimpleName() + "#" + owner));
		}
		
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() 
	{
		int[] count = new int[numPlayers + 1];
		
		// Counts stones per owner over live cells, using getCellAt.
		for(int cell : topology.liveCells())
		{
			int owner = getCellAt(cell);
			if(owner != 0)
				count[owner]++;
		}
		
		return count;
	}
}
