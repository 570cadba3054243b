package game.Draughts;

import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.BitTwiddling;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

/**
 * Draughts - Jump your piece over another to remove it. Must jump if possible.
 * Kings are weighted by {@code kingWt} in the heuristic.
 */
public class DraughtsGameHeuristics extends DraughtsGameBitboard implements MinimaxGame {

	private int kingWt = 2;

	public DraughtsGameHeuristics() {
		super();
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		// Optional JSON setting; keeps the default of 2 when absent.
		kingWt = JSONUtilities.findInt(json, "kingWt", kingWt);
	}

	public DraughtsGameHeuristics(DraughtsGameHeuristics target) {
		super(target);
		kingWt = target.kingWt;
	}

	@Override
	public DraughtsGameHeuristics deepCopy() {
		return new DraughtsGameHeuristics(this);
	}
	@Override
	public int[] calcHeuristics() {
		int[] scores = new int[3];
		// Every piece scores 1 and a king scores kingWt more, so by default a king is worth 3.
		// Index 0 is unused.
		scores[1] = BitTwiddling.countBits(board[1]) + kingWt * BitTwiddling.countBits(board[1] & board[0]);
		scores[2] = BitTwiddling.countBits(board[2]) + kingWt * BitTwiddling.countBits(board[2] & board[0]);
		return scores;
	}

	@Override
	public boolean isStable() {
		return true;
	}

	/**
	 * True if player p, or only its kings when isKings, has a capture in the direction rshift.
	 * Uses the same masks as addJumps.
	 */
	boolean canJump(boolean isKings, int p, int rshift) {
		// Check free spaces
		long occupied = board[1] | board[2]; // Wrong type colour doesn't matter
		long empty = legal & (~occupied);
		long friends = board[p];
		if (isKings) friends &= board[0];
		// Shift the enemies we can be near
		long enemies = board[p^3];
		long nextEnemy = SHIFT(enemies, rshift);
		// We only care of the enemies that we can jump over
		long jumps = friends & nextEnemy;

		// Calc Target cells
		// We only care of the empty spaces behind nextEnemy
		long emptyNeighbours = legal & SHIFT(empty, rshift);
		// Now we have the destinations shift to line up with the pieces
		emptyNeighbours = SHIFT(emptyNeighbours, rshift);
		jumps &= emptyNeighbours;

		if (jumps != 0) return true;
		return false;
	}

	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
		// Orders by action priority: jumps are 1, steps are 10.
		return FastMaths.priorityOrdering(generateActions());
	}


	@Override
	public boolean isHeuristic() {
		return true;
	}

}
