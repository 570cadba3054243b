/*
 * Runs a placement game in which players 1 and 2 take turns filling one empty cell of the
 * topology. The first move may not use the centre cells. After that, a cell may be filled only if
 * no neighbour holds an enemy piece. Empty cells live in the front of empties, and each Rain
 * action stores an index into that array. applyAction consumes that index. A mover with no allowed
 * cell loses, which generateActions and isTerminal detect.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.Animals;

public class CatsNDogs extends BaseGame {

	/**
	 * Rain or add operation
	 */
	private final static class Rain extends Add
	{
		public Rain(long relhash, int cell) {
			super(relhash, cell);
		}

		@Override
		public int toCell(Domain resolver)
		{
			// The stored index is a slot in empties, not a cell id, and it is only meaningful for
			// the position that generated it, because applyAction reorders empties.
			CatsNDogs game = (CatsNDogs) resolver;
			return game.empties[cell()];
		}

	}

	// We store the empty cells in the empties array, using numEmpties to know how many entries are filled.
	int[] empties;
	int numEmpties;
	/**
	 * Per-cell owner: 0 while empty, otherwise the player number 1 or 2 that filled it.
	 */
	int[] board;

	public CatsNDogs() {
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		int cellCount = topology.cellCount();
		empties = new int[cellCount];
		board = new int[cellCount];

		numEmpties = 0;
		for (int cell = 0; cell < cellCount; ++cell) {
			empties[numEmpties++] = cell;
		}

		mover = 1;
	}

	public CatsNDogs(CatsNDogs target) {
		super(target);
		// Arrays are copied so moves applied to the copy leave this game's board and empties
		// unchanged.
		board = Arrays.copyOf(target.board, target.board.length);
		empties = Arrays.copyOf(target.empties, target.empties.length);
		numEmpties = target.numEmpties;
	}

	@Override
	public boolean isTerminal() {
		// Generating actions is what detects a stuck mover; mover ^ 3 turns 1 into 2 and 2 into 1,
		// so the opponent is recorded as winner.
		generateActions();
		if (actions.size() == 0) {
			winner = mover ^ 3;
		}
		if (winner > 0) {
			return true;
		}

		return false;
	}

	@Override
	public List<ActionInstance> generateActions() {
		if (actions.size() > 0)
			return actions;

		if (this.histCount == 0) { // is first move - may not play in centre
			int[] min = topology.getCell(0).gridPos;
			int[] max = topology.getCell(topology.cellCount() - 1).gridPos;
			// Midpoints rounded down and up give the centre box: grid 0..7 gives 3..4 (a 2x2
			// block), while 0..6 gives 3..3 (a single cell).
			int c1_x = (min[0] + max[0]) >> 1;
			int c1_y = (min[1] + max[1]) >> 1;
			int c2_x = (min[0] + max[0] + 1) >> 1;
			int c2_y = (min[1] + max[1] + 1) >> 1;

			for (int i = 0; i < numEmpties; ++i) {
				int cell = empties[i];
				int[] coords = topology.getCell(cell).gridPos;
				if (!(coords[0] < c1_x || c2_x < coords[0] || coords[1] < c1_y || c2_y < coords[1])) {
					continue;
				}

				long relhash = nextHash(-1, empties[i], true);
				// Passes the slot index i, which Rain.toCell later maps back through empties.
				actions.add(new Rain(relhash, i));
			}
		} else { // not the first move
			
			// check to make sure that there is no enemy tile next to the tile being filled
			int enemy = mover ^ 3;
			for (int i = 0; i < numEmpties; ++i) {
				int cell = empties[i];
				int[] adjacencies = topology.neighbours()[cell];
				boolean isSafe = true;
				for (int neighbour : adjacencies) {
					if (board[neighbour] == enemy) {
						isSafe = false;
						break;
					}
				}

				if (isSafe) {
					long relhash = nextHash(-1, empties[i], true);
					actions.add(new Rain(relhash, i));
				}
			}
			
			if (actions.size() == 0) {
				winner = mover ^ 3;
			}
		}

		return actions;
	}

	@Override
	public void applyAction(ActionInstance rawAi) {
		Add ai = (Add) rawAi;
		// Swap-remove: the last live entry fills the used slot and numEmpties shrinks, e.g.
		// empties {4,7,9} with index 0 plays cell 4 and leaves {9,7}.
		int cell = empties[ai.cell()];
		empties[ai.cell()] = empties[--numEmpties];
		board[cell] = mover;
		mover ^= 3;
	}

	@Override
	public CatsNDogs deepCopy() {
		return new CatsNDogs(this);
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new world.piece.skin.Animals());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		final int numCells = topology.cellCount();
		for (int cell = 0; cell < numCells; ++cell) {
			// Only owners 1 and 2 are drawn, as Animals#1 or Animals#2.
			switch (board[cell]) {
			case 1:
				results.add(new DrawableItem(cell, Animals.class.getSimpleName() + "#" + 1));
				break;
			case 2:
				results.add(new DrawableItem(cell, Animals.class.getSimpleName() + "#" + 2));
				break;
			}
		}
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		return super.countPieces(board);
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}
}
