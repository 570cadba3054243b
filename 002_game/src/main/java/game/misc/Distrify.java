/*
 * Plays a connection game on a grid with eight directions, using groups kept by GroupGame. Player
 * 1 links the left region to the right, and player 2 links the top region to the bottom. A turn's
 * first stone may go on any empty cell that does not form a crosscut. If that stone makes no
 * three-in-a-row and histCount is above zero, the same player may place a second stone or pass.
 * The second stone also must not make three in a row or sit diagonally next to the first. lastCell
 * holds the first stone between those two placements.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.GroupGame;

import java.util.List;

import world.piece.skin.GoStoneSkin;

public class Distrify extends GroupGame {
	
	int lastCell;
	
	private static final int NW = 0, N = 1, NE = 2, E = 3, SE = 4, S = 5, SW = 6, W = 7;
	
	//opposite of each direction
	private static final int OPP[] = { SE, S, SW, W, NW, N, NE, E }; 
	
	/**
	 * hasNext true means the same player places again after this stone.
	 */
	private static final class AddWithFlag extends Add {

		private final boolean hasNext;
		
		public AddWithFlag(long relhash, int cell, boolean hasNext) {
			super(relhash, cell);
			this.hasNext = hasNext;
		}
		boolean hasNext() {
			return hasNext;
		}
		public int similar(ActionInstance ai) {
			if (ai == null) return Integer.MIN_VALUE;
			if (ai instanceof AddWithFlag == false) return Integer.MIN_VALUE;
			int diff = super.similar(ai);
			AddWithFlag af = (AddWithFlag)ai;
			if (af.hasNext != hasNext) --diff;
			return diff;
		}
	}
	
	public Distrify() {
		
	}
	
	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		lastCell = -1;
		maxMoves = 11 * 11;
	}
	
	public Distrify(Distrify target) {
		super(target);
		lastCell = target.lastCell;
	}

	/**
	 * True when the cell lies between opponent stones on orth1 and orth2 with the mover's stone on
	 * diag. Only diag is checked for -1, so both orthogonal neighbours must exist whenever it
	 * does, or indexing board with -1 throws.
	 */
	private boolean isCrosscut(int[] neighbours, int orth1, int orth2, int diag) {
		if (neighbours[diag] < 0) return false;
		if (board[neighbours[orth1]] == (mover ^ 3) &&
				board[neighbours[orth2]] == (mover ^ 3) &&
				board[neighbours[diag]] == mover) {
			return true;
		}
		return false;
	}

	@Override
	public List<ActionInstance> generateActions() {
		if (!actions.isEmpty()) return actions;
		for (int cell = 0; cell < board.length; ++cell) {
			if (board[cell] != 0) continue;
			int[] neighbours = topology.adjacencies()[cell];
			//cut through a line of opp (on opp side)
			if (isCrosscut(neighbours, N, W, NW)) continue;
			if (isCrosscut(neighbours, N, E, NE)) continue;
			if (isCrosscut(neighbours, S, W, SW)) continue;
			if (isCrosscut(neighbours, S, E, SE)) continue;
			//is pre- or post-kakei
			if (lastCell >= 0 && (neighbours[NW] == lastCell || 
					neighbours[NE] == lastCell ||
					neighbours[SW] == lastCell ||
					neighbours[SE] == lastCell)) continue;
			boolean isTrip = false;
			for (int d = NW; d <= W; ++d) {
				int ncell = neighbours[d];
				if (ncell >= 0 && board[ncell] == mover) {
					//in line with two allies in this direction
					ncell = topology.adjacencies()[ncell][d];
					if (ncell >= 0 && board[ncell] == mover) {
						isTrip = true;
					}
					else {
						// d <= OPP[d] holds only for NW, N, NE and E, so each axis gets its
						// both-sides test once; the test is symmetric, so running it from the
						// other end adds nothing.
						if (d <= OPP[d]) {
							//in line with an ally on each side
							ncell = neighbours[OPP[d]];
							if (ncell >= 0 && board[ncell] == mover) {
								isTrip = true;
							}
						}
					}
				}
				if (isTrip) break;
			}
						
			// A turn's first stone is allowed even when it makes three in a row; a second stone is
			// not.
			if (!isTrip || lastCell < 0) {
				// Example: at histCount 0 the flag is false, so the opening stone ends the turn.
				// Later, a first stone that makes no three gives true and grants a second
				// placement.
				boolean flag = lastCell < 0 && !isTrip && histCount > 0;
				long relhash = nextHash(-1, cell, flag);
				ActionInstance ai = new AddWithFlag(relhash, cell, flag);
				actions.add(ai);
			}
			
		}
		// With nothing legal, a ForcedPass is the only action; while a second stone is pending, a
		// VoluntaryPass lets the player stop.
		if (actions.size() == 0) {
			actions.add(new ForcedPass(phashes[0]));
		}
		else if (lastCell >= 0) {
			actions.add(new VoluntaryPass(phashes[0]));
		}
	  return actions;
	}

	@Override
	public void applyAction(ActionInstance ai) {
		if (ai.isPass()) {
			mover ^= 3;
			lastCell = -1;
			return;
		}
		AddWithFlag add = (AddWithFlag)ai;
		int cell = add.cell();
		board[cell] = mover;
		merge(cell);
		// Wins are checked only from a set histCount; on an 11 by 11 grid that is 11*2-2 = 20.
		if (histCount >= Math.min(topology.dimensions()[0], topology.dimensions()[1]) * 2 - 2) checkWin(mover);
		// Keeps the turn after a flagged first stone; otherwise the turn passes and the pending
		// cell resets.
		if (lastCell < 0 && add.hasNext) lastCell = cell;
		else {
			mover ^= 3;
			lastCell = -1;
		}
	}


	@Override
	public Distrify deepCopy() {
		return new Distrify(this);
	}
	
	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		
		for (int cell : topology.liveCells()) {
			int owner = board[cell];
			if (owner == 0) continue;
			results.add(new DrawableItem(cell, GoStoneSkin.key(owner)));
		}
		
		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		return super.countPieces(board);
	}

	private boolean checkWin(int player) {
		int[] start, end;
		if (player == 1) {
			start = topology.namedRegions().get("left").cellIds;
			end = topology.namedRegions().get("right").cellIds;
		}
		else {
			start = topology.namedRegions().get("top").cellIds;
			end = topology.namedRegions().get("bottom").cellIds;
		}
		
		// Group ids index hits directly, so every id in cellGroups must lie within 0..nextId.
		boolean[] hits = new boolean[nextId + 1];
		for (int s : start) {
			if (board[s] == player) hits[cellGroups[s]] = true;
		}
		for (int e : end) {
			if (board[e] == player && hits[cellGroups[e]]) {
				winner = player;
				return true;
			}
		}
		return false;
	}
	
	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	public void nullMove() {
		mover ^= 3;
		lastCell = -1;
		// The hash changes by the same phashes[0] key that pass actions carry.
		hash ^= phashes[0];
		++histCount;
		actions.clear();
	}




}
