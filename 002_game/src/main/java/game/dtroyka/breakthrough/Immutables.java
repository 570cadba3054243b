package game.dtroyka.breakthrough;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.util.BitSet;

public final class Immutables {
	final int pieceCountWt;
	final int unblockedScale64;
	final int safeScale64;
	
	final BitSet[] goals;			// Constants for victory test (target row per player)
	final BitSet[][] cones;			// Support for heuristics
	final int[][] cellScore;

	public Immutables(Breakthrough game, Object json)
	{
		Topology topology = game.topology();
		int cols = topology.dimensions()[0];
		int rows = topology.dimensions()[1];
		int cellCount = topology.cellCount();

		goals = new BitSet[game.numPlayers + 1];
		goals[1] = new BitSet(cellCount);
		goals[2] = new BitSet(cellCount);
		int lastCell = cols * rows - 1;
		for (int col = 0; col < cols; col++)
		{
			// Player 1 aims for the last row and player 2 for row 0. With 8 columns that is cells
			// 56-63 and 0-7.
			goals[1].set(lastCell - col);
			goals[2].set(col);
		}

		cones = new BitSet[game.numPlayers + 1][cellCount];
		cellScore = new int[game.numPlayers + 1][cellCount];
		
		for (int who = 1; who <= 2; who++)
			for (int cell = 0; cell < cellCount; cell++)
			{
				cones[who][cell] = new BitSet(cellCount);
				recurseAddToCone(topology, cones[who][cell], who, cell);
				
				// Base score for leaving piece here
				// - a score growing with rank
				// - on the home row, a fixed score depending on distance from the edge
				// - lower scores for edge columns on the other rows
				{
					int[] coords = topology.getCell(cell).gridPos;
					int col = coords[0];
					int row = coords[1];
					// Rank counts rows from the player's own home row, so both sides share one
					// scoring scale.
					int rank = who == 1 ? row : rows-1-row;
					//- rank score (sum of integers up to rank + 1)
					int thisCellScore = (rank + 2) * (rank + 1) / 2; 
					// The rank score runs 1, 3, 6, 10 for ranks 0 to 3, and the goal row always
					// keeps it. Elsewhere an edge column drops a step: rank 3 scores 7 instead of
					// 10.
					if (rank != rows-1)
					{
						// - home row
						if (rank == 0)
						{
							// c is the distance from the nearer edge. With 8 columns the home row
							// scores 5,15,15,5,5,15,15,5.
							int c = col <= cols/2 ? col : cols-1-col;
							thisCellScore = (c&3) == 1 || (c&3) == 2 ? 15 : 5;
						}
						else
						{
							// - edge columns
							if (col == 0 || col == cols-1)
								thisCellScore = (rank + 1) * rank / 2 + 1;
						}
					}
					cellScore[who][cell] = thisCellScore;
				}
			}
		
		// Defaults apply when the JSON lacks a key. The two scale values are in 64ths.
		this.pieceCountWt = JSONUtilities.findInt(json, "pieceCountWt", 10);
		this.unblockedScale64 = JSONUtilities.findInt(json, "unblockedScale64", 64);
		this.safeScale64 = JSONUtilities.findInt(json, "safeScale64", 32);
	}

	//----------------------------------------------------------------------------------------------
	
	/**
	 * Fill in the cone of cells reachable forwards from cell by a piece of side 'who'.
	 * 
	 * @param topology
	 * @param cone
	 * @param who
	 * @param cell A live cell
	 */
	private void recurseAddToCone(Topology topology, BitSet cone, int who, int cell)
	{
		// Diagonal paths rejoin, so this check visits each cell once and bounds the recursion.
		if (cone.get(cell))
			return;
		
		cone.set(cell);
		
		for (int d: Breakthrough.DIAGONAL[who])
		{
			int next = topology.adjacencies()[cell][d];
			if (next >= 0)
				recurseAddToCone(topology, cone, who, next);
		}
		int next = topology.adjacencies()[cell][Breakthrough.FORWARDS[who]];
		if (next >= 0)
			recurseAddToCone(topology, cone, who, next);
	}
}
