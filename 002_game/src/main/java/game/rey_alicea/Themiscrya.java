/*
 * Runs a two-player game of rings and stones. Each turn takes two history steps by one player.
 * First the player places a ring on an empty cell, or after the opening moves one of their rings
 * through connected empty cells. Then they shoot a stone along an open line from where the ring
 * landed. lastCell carries the ring's cell from the first step to the second. A player left with
 * no action gets a forced pass and loses.
 */
package game.rey_alicea;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.GoStoneSkin;
import world.piece.skin.NoughtSkin;

public class Themiscrya extends BaseGame {

	/**
	 * Play alternates between placing or moving a ring (even history positions)
	 * and shooting a stone from it (odd history positions).
	 * Before this many steps a new ring is placed; afterwards an existing one is moved.
	 */
	private static final int OPENING_PHASE = 16;

	protected int[] board;
	/**
	 * This holds the cell of each ring slot, -1 until placed; slot n is filled by the placement at
	 * history step 2n, and a ring's owner is read from the board colour under it.
	 */
	protected int[] pieces;
	/**
	 * The ring cell from the first half of the turn is the origin for shots; otherwise it is -1.
	 */
	protected int lastCell;
	
	public Themiscrya() {
	}

	@Override
	public Themiscrya deepCopy() {
		return new Themiscrya(this);
	}
	
	@Override
	public void init(Object system, Object settings) throws FactoryException {
		super.init(system, settings);
		int numCells = topology.cellCount();
		board = new int[numCells];
		pieces = new int[] {
				-1, -1, -1, -1, -1, -1, -1, -1
		};
		lastCell = -1;
	}
	
	public Themiscrya(Themiscrya that) {
		super(that);
		board = Arrays.copyOf(that.board, that.board.length);
		pieces = Arrays.copyOf(that.pieces, that.pieces.length);
		lastCell = that.lastCell;
	}

	@Override
	public List<ActionInstance> generateActions() {
		if (actions.size() > 0)
			return actions;
		// Bit n of a cell is set when the mover's ring in slot n can reach that cell through empty
		// cells.
		int[] influenceMap = new int[board.length];
		fillMap(influenceMap);
		if ((histCount & 1) == 0) {
			// place a new ring, or move one within its reach
			if (histCount < OPENING_PHASE) {
				for (int cell = 0; cell < board.length; ++cell)
					if (board[cell] == 0 && cellHasAtLeastOneNeighbour(cell))
						actions.add(new Add(-1L, cell));
			} else {
				// A ring may only move to a cell carrying its bit, and only if the target has an
				// empty neighbour.
				for (int cell = 0; cell < board.length; ++cell)
					if (board[cell] == 0 && cellHasAtLeastOneNeighbour(cell))
						for (int piece = 0; piece < pieces.length; ++piece)
							if (board[pieces[piece]] == mover && (influenceMap[cell] & (1 << piece)) != 0)
								actions.add(new TTranslate(piece, pieces[piece], cell));
			}
		} else {
			// shoot a stone along any open line from the last cell
			if (lastCell >= 0)
				for (int[] ray : topology.radials()[lastCell])
					for (int cell : ray) {
						// A shot stops at the first occupied cell along the ray.
						if (board[cell] != 0)
							break;
						actions.add(new Add(-1L, cell));
					}
		}
		// This is reached only when nothing is legal, and applying the pass ends the game against
		// the mover.
		if (actions.isEmpty())
			actions.add(new ForcedPass(-1L));
		return actions;
	}

	private void fillMap(int[] influenceMap) {
		int[] stack = new int[board.length];
		for (int piece = 0; piece < pieces.length; ++piece) {
			int cell = pieces[piece];
			if (cell >= 0 && board[cell] == mover) {
				int top = 0;
				stack[top++] = cell;
				for (int ptr = 0; ptr < top; ++ptr)
					for (int ncell : topology.neighbours()[stack[ptr]])
						if (board[ncell] == 0)
							if ((1 << piece & influenceMap[ncell]) == 0) {
								influenceMap[ncell] |= (1 << piece);
								stack[top++] = ncell;
							}
			}
		}
	}
	
	/**
	 * True when at least one neighbouring cell is empty.
	 */
	private boolean cellHasAtLeastOneNeighbour(int cell) {
		for (int ncell : topology.neighbours()[cell])
			if (board[ncell] == 0)
				return true;
		return false;
	}

	@Override
	public void applyAction(ActionInstance ai) {
		if (ai.isPass()) {
			// The passing player loses, since mover ^ 3 maps 1 to 2 and 2 to 1.
			winner = mover ^ 3;
			advancePlayer();
			return;
		}
		if ((histCount & 1) == 0) {
			// add or translate
			int to = ai.toCell(this);
			// In the opening the step number picks the slot, so histCount 6 fills slot 3; later
			// the TTranslate names the slot.
			int piece = histCount < OPENING_PHASE ? histCount >> 1 : ((TTranslate) ai).piece;
			pieces[piece] = to;
			// The vacated cell is not cleared, so a moved ring leaves a stone of the mover's
			// colour behind.
			board[to] = mover;
			lastCell = to;
		} else {
			// shoot
			int to = ai.toCell(this);
			board[to] = mover;
			lastCell = -1;
			// Only the shot hands the turn over, so the ring step and the shot belong to one
			// player.
			advancePlayer();
		}
	}

	@Override
	public String getPlayerName(int playerId) {
		return playerId == 1 ? "Black" : "White";
	}

	@Override
	public String stateDescription() {
		if (isTerminal())
			return super.stateDescription();
		StringBuilder sb = new StringBuilder();
		sb.append(getPlayerName(mover)).append(" to ");
		if (histCount < OPENING_PHASE)
			sb.append((histCount & 1) == 0 ? " add a piece and a ring" : " shoot a piece");
		else
			sb.append((histCount & 1) == 0 ? " move a ring (and add a piece)" : " shoot a piece");
		return sb.toString();
	}
	
	@Override
	public List<DrawableItem> drawables(Object renderer) {
		List<DrawableItem> results = super.drawables(renderer);
		int numCells = topology.cellCount();
		for (int cell = 0; cell < numCells; ++cell)
			if (board[cell] != 0)
				results.add(new DrawableItem(cell, GoStoneSkin.key(board[cell] == 1 ? 2 : 1)));
		// Rings are drawn as markers over the stone on their cell.
		for (int piece : pieces)
			if (piece >= 0)
				results.add(new DrawableItem(piece, NoughtSkin.key(0)));
		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		return super.countPieces(board);
	}
	
	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		skins.add(new NoughtSkin());
		return skins;
	}

	@Override
	public void nullMove() {
		lastCell = -1;
		defaultNullMove();
	}
	
}
