/*
 * Plays a capture game on a 5x6 grid, keeping one bitboard per player with 7 bits per row. A move
 * slides one of the mover's pieces onto an orthogonally adjacent enemy piece and removes that
 * piece. generateActions finds captures by shifting the boards, and addMoves turns each landing
 * bit into a Translate carrying the hash of the resulting position. applyAction updates both
 * boards, drops the cached actions, and makes the player who just moved the winner when the new
 * mover has no capture.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.List;

import world.piece.skin.GoStoneSkin;

public class Clobber5x6 extends BaseGame {

	private static final int ROWS = 5;
	private static final int COLS = 6;
	long wbits;
	long bbits;
	/**
	 * One-bit mask per cell id; shared between copies and never written after init.
	 */
	protected long[] flagForCell;

	public Clobber5x6() {
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		final int cellCount = topology.cellCount();
		flagForCell = new long[cellCount];
		wbits = 0;
		bbits = 0;
		for (int row = 0; row < ROWS; ++row) {
			for (int col = 0; col < COLS; ++col) {
				final int cellid = row * COLS + col;
				// Each row uses COLS+1 bits, so the spare bit past a row's end stays clear and
				// one-bit shifts cannot carry a piece into the next row. For example, row 1 col 0
				// is cell 6 but bit 7, and the highest bit is 4*7+5 = 33, which fits in a long.
				final int bitId = row * (COLS + 1) + col;
				flagForCell[cellid] = 1L << bitId;
				// Every cell starts occupied, player 1 where row+col is even and player 2
				// otherwise.
				if (((row + col) & 1) == 0) { // white on 'black' squares
					wbits |= flagForCell[cellid];
				} else {
					bbits |= flagForCell[cellid];
				}
			}
		}
		mover = 1;
	}

	public Clobber5x6(Clobber5x6 target) {
		super(target);
		wbits = target.wbits;
		bbits = target.bbits;
		flagForCell = target.flagForCell; // immutable
	}

	@Override
	public List<ActionInstance> generateActions() {
		if (actions.size() > 0) {
			return actions;
		}
		// Each shift lines a mover piece up with an enemy piece one step away, and addMoves gets
		// the cell offset from landing cell back to source. For example, targets & (hitters << 1)
		// keeps a target at bit b when bit b-1, cell i-1, holds a mover piece. Shifts by COLS+1
		// move one row, matching a cell offset of COLS.
		long targets, hitters;
		if (mover == 1) {
			targets = bbits;
			hitters = wbits;
		} else {
			targets = wbits;
			hitters = bbits;
		}
		// Check for left captures
		addMoves(targets & (hitters << 1), -1);

		// Check for right captures
		addMoves(targets & (hitters >> 1), 1);

		// Check for up captures
		addMoves(targets & (hitters << (COLS + 1)), -(COLS));

		// Check for down captures
		addMoves(targets & (hitters >> (COLS + 1)), COLS);

		// With no capture available the mover loses.
		if (actions.size() == 0) {
			winner = mover ^ 3;
		}
		return actions;
	}

	private void addMoves(long bits, int movedFrom) { // hashing: must take into account moving piece and captured one.
		final int numCells = topology.cellCount();
		for (int i = 0; i < numCells; ++i) {
			if ((bits & flagForCell[i]) == 0) {
				continue; // not a landing location
			}
			// The hash is computed from the boards as they will be after the move. The mover's
			// board loses the source bit and gains the landing bit, and the opponent's board loses
			// the captured bit. That value is then XORed with the current hash to make the
			// action's relative hash.
			long hashCode = phashes[mover];

			if (mover == 1) {
				hashCode ^= HashGenerator.bitboardHash(this.hashes, (this.wbits & ~flagForCell[i + movedFrom]) | flagForCell[i], 0);
				hashCode ^= HashGenerator.bitboardHash(this.hashes, (this.bbits & ~flagForCell[i]), 8);
			} else {
				hashCode ^= HashGenerator.bitboardHash(this.hashes, (this.wbits & ~flagForCell[i]), 0);
				hashCode ^= HashGenerator.bitboardHash(this.hashes, (this.bbits & ~flagForCell[i + movedFrom]) | flagForCell[i], 8);
				
			}

			ActionInstance ai = new Translate(hash ^ hashCode, i + movedFrom, i);
			actions.add(ai);
		}
	}

	@Override
	public Clobber5x6 deepCopy() {
		return new Clobber5x6(this);
	}

	@Override
	public void applyAction(ActionInstance ai) {
		final Translate t = (Translate) ai;
		final long fromCell = flagForCell[t.getFrom()];
		final long toCell = flagForCell[t.getTo()];
		if (mover == 1) {
			wbits &= ~fromCell;
			wbits |= toCell;
			bbits &= ~toCell;
		} else {
			bbits &= ~fromCell;
			bbits |= toCell;
			wbits &= ~toCell;
		}
		// Cached actions describe the old position, so they are dropped before the turn passes.
		actions.clear();
		mover ^= 3;

		long targets, hitters;
		if (mover == 1) {
			targets = bbits;
			hitters = wbits;
		} else {
			targets = wbits;
			hitters = bbits;
		}

		// This union holds every bit one step from a new-mover piece. Spare or off-board bits do
		// no harm because targets never has them set. If no enemy piece is reachable, the player
		// who just moved wins without moves having to be generated.
		hitters = (hitters << 1) | (hitters >> 1) | (hitters << (COLS + 1)) | (hitters >> (COLS + 1));
		if ((hitters & targets) == 0L) {
			winner = mover ^ 3;
		}
	}

	@Override
	public List<Skin> skins() {
		final List<Skin> skins = super.skins();
		skins.add(new world.piece.skin.GoStoneSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell : topology.liveCells()) { 
			if ((flagForCell[cell] & wbits) != 0L) {
				results.add(new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#" + 1));
			}
			if ((flagForCell[cell] & bbits) != 0L) {
				results.add(new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#" + 2));
			}
		}
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		final int[] count = new int[numPlayers + 1];
		for (int cell : topology.liveCells()) { 
			// A cell can count for only one side, since a move clears the captured bit from the
			// opponent's board.
			if ((flagForCell[cell] & wbits) != 0L) {
				++count[1];
			}
			if ((flagForCell[cell] & bbits) != 0L) {
				++count[2];
			}
		}
		return count;
	}

	@Override
	public void initHashes() {
		initHashes(16, 256, numPlayers + 1);
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}
}
