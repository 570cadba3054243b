/*
 * Plays a placement game on a hexagonal frame. Each action puts a stone of the player to move on
 * an empty playable cell, and an opponent stone on the empty playable neighbour in one frame
 * direction. Any empty cell next to either new stone that is left with no empty playable neighbour
 * is then filled for the mover. Once histCount reaches dim, fastReduction on the mover's bitset
 * decides a win. Legal actions are built into the shared actions list from the empties array and
 * cleared after every move.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Cell;

import java.util.Arrays;
import java.util.List;

public class DHex extends YReductionGame {
	
	/**
	 * satellite is the frame cell that receives the opponent stone, and direction points to it
	 * from the base cell; both use frame-topology ids.
	 */
	private static final class DHexAdd extends Add {

		final int satellite;
		final int direction;
		
		public DHexAdd(long relhash, int cell, int satellite, int direction) {
			super(relhash, cell);
			this.satellite = satellite;
			this.direction = direction;
		}

		@Override
		public int fromCell(Domain resolver) {
			DHex game = (DHex)resolver;
			Cell fc = game.frameTopology.getCell(satellite);
			return game.topology().calcCellId(fc.gridPos);	
		}
		
		@Override
		public int toCell(Domain resolver) {
			DHex game = (DHex)resolver;
			Cell fc = game.frameTopology.getCell(cell());
			return game.topology().calcCellId(fc.gridPos);
		}
		
		
		public String notation(Domain resolver) {
			DHex game = (DHex)resolver;
			return game.topology().cellToDescription(fromCell(resolver)) + game.topology().directionName(direction);
		}
		
		/**
		 * Starts from the inherited score and takes off one for each of satellite and direction
		 * that differs; any other action type scores Integer.MIN_VALUE.
		 */
		public int similar(ActionInstance ai) {
			if (ai == null) return Integer.MIN_VALUE;
			if (ai instanceof DHexAdd == false) return Integer.MIN_VALUE;
			int diff = super.similar(ai);
			DHexAdd dha = (DHexAdd)ai;
			if (dha.satellite != satellite) diff--;
			if (dha.direction != direction) diff--;
			return diff;
		}
		
	}
	
	public DHex() {
		
	}
	
	public DHex(DHex target) {
		super(target);
	}
	
	@Override
	public DHex deepCopy() {
		return new DHex(this);
	}

	@Override
	public List<ActionInstance> generateActions() {
		if (actions.isEmpty()) {
			for (int i = 0; i < numEmpties; ++i) {
				int baseCell = empties[i];
				if (!onboard[baseCell]) continue;
				
				for (final int d : frameTopology.validDirections()[baseCell]) {
					int newCell = frameTopology.adjacencies()[baseCell][d];
					if (onboard[newCell] && getCellAt(newCell) == 0) {
						// The relative hash XORs in the mover's key at the base cell and the
						// opponent's key at the satellite, one for each of the two stones the move
						// adds.
						long relhash = hashes[mover][baseCell] ^ hashes[mover ^ 3][newCell];
						ActionInstance ai = new DHexAdd(relhash, baseCell, newCell, d);
						actions.add(ai);
					}
				}
			}
		}
		return actions;
	}
	
	
	@Override
	public void applyNthAction(int n) {
		generateActions();
		DHexAdd act = (DHexAdd)actions.get(n);
		int cell = act.cell();
		markCell(cell, mover);
		int d = act.direction;
		int newCell = act.satellite;
		markCell(newCell, mover ^ 3);
		
		// Skips the direction in which each stone points at the other. With d = 1, the base cell
		// skips direction 1 and the satellite skips (1+3)%6 = 4, because that neighbour is the
		// other new stone.
		for (int dirn = 0; dirn < 6; ++dirn) {
			if (dirn != d) checkCell(cell, dirn);
			if (dirn != (d+3)%6) checkCell(newCell, dirn);
		}
		hash ^= act.relativeHash(this);
		++histCount;
		if (histCount >= dim) {
			// A copy is passed, so whatever fastReduction does to its argument leaves the game's
			// own bitset unchanged.
			long[] bits = Arrays.copyOf(mover == 1? wbits : bbits, wbits.length);
			if (fastReduction(bits) == 1) {
				winner = mover;
			}
		}
		mover ^= 3;
		actions.clear();
	}
	
	protected void markCell(int cell, int player) {
		int i = 0;
		while (i < numEmpties && empties[i] != cell) ++i;
		empties[i] = empties[--numEmpties];
		setCellAt(cell, player);
	}
	
	public void removeFromEmpties(int cell) {
		int i = Math.min(cell, numEmpties - 1);
		while (i >= 0) {
			if (empties[i] == cell) {
				empties[i] = empties[--numEmpties];
				return;
			}
			--i;
		}
		i = numEmpties - 1;
		while (i > Math.min(cell, numEmpties - 1)) {
			if (empties[i] == cell) {
				empties[i] = empties[--numEmpties];
				return;
			}
			--i;
		}
	}
		
	/**
	 * The sign test comes first because getCellAt and onboard are indexed with newCell, and -1
	 * would throw.
	 */
	protected void checkCell(int cell, int d) {
		int newCell = frameTopology.adjacencies()[cell][d];
		if (newCell < 0) return;
		if (getCellAt(newCell) != 0) return;
		if (!onboard[newCell]) return;
		for (final int test : frameTopology.neighbours()[newCell]) {
			if (onboard[test] && getCellAt(test) == 0) {
				return;
			}
		}
		markCell(newCell, mover);
	}

	@Override
	public int numActions() {
		return generateActions().size();
	}
	
	@Override
	public String actionDescription(int n) {
		generateActions();
		return actions.get(n).notation(this);
	}

}
