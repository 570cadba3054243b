/*
 * Plays dots and boxes on a grid where a cell with one odd and one even coordinate is a line, a
 * cell with both coordinates odd is a box, and a cell with both even is a dot. init keeps only
 * line cells in the empties list, and each move pops one and marks it with the mover's id. The
 * move then raises the side count of each neighbouring box, and a box reaching four sides becomes
 * the negated owner id. Completing a box scores and keeps the same mover, and the hash is updated
 * in step with every change.
 */
package game.DotsAndBoxes;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.StrictPlacementGame;

import java.util.Arrays;
import java.util.List;

public class DotsAndBoxesGame extends StrictPlacementGame {
	int[] board;
	int[] counts;
	int boxCount;
	
	/**
	 * Stores an index into the empties list, not a cell id, so toCell resolves it against the
	 * game's current empties.
	 */
	static private final class AddLine extends Add {
		public AddLine(int cell) {
			super(-1L, cell);
		}
		@Override
		public int toCell(Domain resolver) {
			StrictPlacementGame game = (StrictPlacementGame) resolver;
			return game.peekEmpties(cell());
		}
	}
	
	public DotsAndBoxesGame() {
		super();
	}	

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		int cellCount = topology.cellCount();
		board = new int[cellCount];
		// Repopulate empties with only valid moves
		clearEmpties();
		for (int cell = 0; cell < cellCount; ++cell) {
			int coords[] = topology.getCell(cell).gridPos;
			// Line cells lie between two dots
			if ((coords[0] & 1) != (coords[1] & 1)) {
				pushEmpties(cell);
			}
		}
		counts = new int[numPlayers + 1];
		// Grid dimensions include the dots, so a 7x7 grid gives (7-1)/2 = 3 box rows and columns,
		// nine boxes.
		int r = (topology.dimensions()[1] - 1) / 2;
		int c = (topology.dimensions()[0] - 1) / 2;
		boxCount = r * c;
		System.out.println("Get more than " + (boxCount / 2) + " to win");
		mover = 1;
	}

	public DotsAndBoxesGame(DotsAndBoxesGame target) {
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
		counts = Arrays.copyOf(target.counts, target.counts.length);
		boxCount = target.boxCount;
	}

	@Override
	public List<ActionInstance> generateActions() {
		// Cached actions stay valid until applyNthAction clears them, because each action indexes
		// the empties list, which changes on every move.
		if (!actions.isEmpty())
			return actions;
		for (int eidx = 0; eidx < numEmpties(); ++eidx) {
			actions.add(new AddLine(eidx));
		}
		return actions;
	}

	@Override
	public void applyNthAction(int n) {
		// Removes the n-th empty and returns its cell, so the same n that selected an AddLine
		// picks its line.
		int cell = popEmpties(n);
		applyActionForCell(cell);
		histCount++;
		actions.clear();
	}


	@Override
	public void applyActionForCell(int cell) {
		// Completing a box grants an extra turn.
		boolean playAgain = false;
		board[cell] = mover;
		hash ^= hashes[mover][cell];
		for (int scoreCell : topology.neighbours()[cell]) {
			int[] sc = topology.getCell(scoreCell).gridPos;
			// Both coordinates must be odd for a box; neighbours that are dots are skipped.
			if ((sc[0] & 1) == 0 || (sc[1] & 1) == 0) continue; // A dot, not a box
			// A negative value is an owner id, so a completed box is never counted again.
			if (board[scoreCell] < 0) continue; // Dead box
			// Box cells hold the number of drawn sides, and the fourth side completes the box.
			if (++board[scoreCell] >= 4) {
				board[scoreCell] = -mover;
				++counts[mover];
				// Folds the new score for this mover into the hash.
				hash ^= hashes[mover][counts[mover]];
				playAgain = true;
			}
		}
		// Only a completing move can end the game here: with nine boxes req is 4, so five boxes
		// wins. With four boxes, 2 each leaves no empties and gives a draw (-1).
		if (playAgain) {
			int req = (boxCount / 2);
			if (counts[1] > req)
				winner = 1;
			else if (counts[2] > req)
				winner = 2;
			else if (numEmpties() == 0)
				winner = -1;
		} else {
			advancePlayer();
			// Toggled on every change of mover, so the same lines with a different mover hash
			// differently.
			hash ^= phashes[0];
		}
	}

	@Override
	public DotsAndBoxesGame deepCopy() {
		return new DotsAndBoxesGame(this);
	}
	

	@Override
	public String getPlayerName(int playerId) {
		return AgentColour.forIndex(playerId + 2).displayName;
	}

	@Override
	public String stateDescription() {
		String pname;
		if (isTerminal()) {
			if (winner < 0) return "Draw " + counts[1]+" all";
			pname = AgentColour.forIndex(winner + 2).displayName;
			// For player ids 1 and 2, winner ^ 3 gives the other player.
			return pname + " won " + counts[winner] + " vs " + counts[winner ^ 3];
		} else {
			pname = getOwnerName();
			return pname + " to move " + counts[mover] + " vs " + counts[mover ^ 3];
		}
	}

	@Override
	public List<Skin> skins() { // All the skins you want to load
		List<Skin> skins = super.skins();
		skins.add(new PencilLine());
		skins.add(new Claimed());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		// Draw pieces that were already on the board
		for (int cell : topology.liveCells()) {
			int coords[] = topology.getCell(cell).gridPos;
			if (board[cell] != 0) {
				// Boxes are drawn only once claimed, while lines use the key flag false when the
				// column is even and true when the row is even.
				if ((coords[0] & 1) == 1 && (coords[1] & 1) == 1) {
					if (board[cell] < 0) results.add(new DrawableItem(cell, Claimed.key(-board[cell])));
				} else if ((coords[0] & 1) == 0 && (coords[1] & 1) == 1)
					results.add(new DrawableItem(cell, PencilLine.key(board[cell], false)));
				else if ((coords[0] & 1) == 1 && (coords[1] & 1) == 0)
					results.add(new DrawableItem(cell, PencilLine.key(board[cell], true)));
			}
		}
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		int[] count = new int[numPlayers + 1];
		for (int cell : topology.liveCells()) {
			int coords[] = topology.getCell(cell).gridPos;
			if (board[cell] != 0) {
				if ((coords[0] & 1) == 1 && (coords[1] & 1) == 1) {
					if (board[cell] < 0)  ++count[-board[cell]];
				} else if ((coords[0] & 1) == 0 && (coords[1] & 1) == 1) {
					// Drawn lines are counted in slot 0, separate from either player.
					++count[0]; // Gray as this is a min Score (boxes not scored for current Owner)
				} else if ((coords[0] & 1) == 1 && (coords[1] & 1) == 0) {
					++count[0]; // Gray as this is a min Score (boxes not scored for current Owner)
				}
			}
		}
		return count;
	}
}
