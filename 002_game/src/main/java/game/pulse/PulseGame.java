package game.pulse;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

/**
 * Pulse: each player has a row of pieces that never move by themselves. A piece points in one or
 * more directions, as its type allows (PIECE_ROTATONS: an arrow one way, a bar both ways along a
 * line, a corner two ways at a right angle). On a turn the mover either turns one of his pieces to
 * another of its orientations (RotatePulsePiece) or lets it pulse (PulsePiece): in each direction
 * it points, the nearest piece along the line, whoever owns it, is pushed one cell on; a piece
 * pushed past the edge leaves the board, a piece with another piece right behind it does not
 * move. Only a pulse that pushes something may be played. A player left with no piece loses.
 * <p>
 * The pieces of player p are numbered as in TYPES; on[p][i] is the cell of piece i (-1 once it
 * has left the board) and rot[p][i] its orientation, an index into PIECE_ROTATONS[TYPES[i]].
 */
public class PulseGame extends BaseGame {

	public static final int ARROW = 0, BAR = 1, CORNER = 2;

	/**
	 * The orientations of each piece type, by the directions the piece points in.
	 */
	public static final String[][] PIECE_ROTATONS = {
		{"N", "E", "S", "W"},
		{"N-S", "E-W"},
		{"N-E", "E-S", "S-W", "W-N"},
	};

	/** The type of each player's pieces, by piece number, as they stand in a row at the start. */
	static final int[] TYPES = {ARROW, CORNER, BAR, CORNER, ARROW};
	/** The orientations at the start, by player and piece number: all face the other side. */
	static final int[][] START_ROTATIONS = {{}, {0, 0, 0, 3, 0}, {2, 1, 0, 2, 2}};

	/** [player][piece] the piece's cell, or -1 once it has left the board. */
	public int[][] on;
	/** [player][piece] the piece's orientation. */
	int[][] rot;
	/** [cell] the owner of the piece there, 0 if none. */
	int[] owner;
	/** [cell] the number of the piece there, -1 if none. */
	int[] piece;

	/** [type][orientation] the topology directions the piece points in. */
	private int[][][] directions;

	public PulseGame() {
	}

	public PulseGame(PulseGame target) {
		super(target);
		on = new int[target.on.length][];
		rot = new int[target.rot.length][];
		for (int p = 0; p < on.length; p++) {
			on[p] = target.on[p].clone();
			rot[p] = target.rot[p].clone();
		}
		owner = target.owner.clone();
		piece = target.piece.clone();
		directions = target.directions;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		if (numPlayers != 2) throw new FactoryException("Pulse is a two-player game");

		final Topology t = topology;
		directions = new int[PIECE_ROTATONS.length][][];
		for (int type = 0; type < PIECE_ROTATONS.length; type++) {
			directions[type] = new int[PIECE_ROTATONS[type].length][];
			for (int r = 0; r < PIECE_ROTATONS[type].length; r++) {
				final String[] names = PIECE_ROTATONS[type][r].split("-");
				directions[type][r] = new int[names.length];
				for (int k = 0; k < names.length; k++) {
					final Topology.Directions d = t.findDirections(names[k]);
					if (d == null) throw new FactoryException("Pulse needs a square topology with direction " + names[k]);
					directions[type][r][k] = d.directions[0];
				}
			}
		}

		final int cols = t.dimensions()[0], rows = t.dimensions()[1];
		if (cols < TYPES.length || rows < 4) throw new FactoryException("Pulse needs a board of at least " + TYPES.length + " x 4");
		owner = new int[t.cellCount()];
		piece = new int[t.cellCount()];
		Arrays.fill(piece, -1);
		on = new int[numPlayers + 1][TYPES.length];
		rot = new int[numPlayers + 1][];
		// The rows stand one row in from each player's edge, centred.
		final int firstCol = (cols - TYPES.length) / 2;
		for (int p = 1; p <= 2; p++) {
			rot[p] = START_ROTATIONS[p].clone();
			final int row = p == 1 ? 1 : rows - 2;
			for (int i = 0; i < TYPES.length; i++) {
				final int cell = t.calcCellId(firstCol + i, row);
				on[p][i] = cell;
				owner[cell] = p;
				piece[cell] = i;
			}
		}
		on[0] = new int[0];
		rot[0] = new int[0];
		hash = computeHash();
	}

	@Override
	public void initHashes() {
		// One key per owner, type and orientation (4 at most) on each cell.
		initHashes((numPlayers + 1) * PIECE_ROTATONS.length * 4, topology.cellCount(), numPlayers + 1);
	}

	/**
	 * @return the type of the piece on cell (an index into PIECE_ROTATONS), or -1 if it is empty
	 */
	public int getTypeForCell(int cell) {
		return piece[cell] < 0 ? -1 : TYPES[piece[cell]];
	}

	// ******************************************************************************************************************
	// Moves
	// ******************************************************************************************************************

	@Override
	public List<ActionInstance> generateActions() {
		if (!actions.isEmpty() || winner != 0) return actions;

		for (int i = 0; i < TYPES.length; i++) {
			final int cell = on[mover][i];
			if (cell < 0) continue;
			if (pulseMoves(cell, directions[TYPES[i]][rot[mover][i]])) actions.add(new PulsePiece(cell, i));
			for (int r = 0; r < PIECE_ROTATONS[TYPES[i]].length; r++)
				if (r != rot[mover][i]) actions.add(new RotatePulsePiece(cell, i, r));
		}
		return actions;
	}

	/**
	 * @return the piece a pulse from cell in direction dirn reaches first, as its cell, or -1
	 */
	private int target(int cell, int dirn) {
		for (int c : topology.radials()[cell][dirn])
			if (owner[c] != 0) return c;
		return -1;
	}

	/**
	 * @return true if a pulse from cell in the given directions pushes some piece
	 */
	private boolean pulseMoves(int cell, int[] dirs) {
		for (int dirn : dirs) {
			final int hit = target(cell, dirn);
			if (hit < 0) continue;
			final int next = topology.adjacencies()[hit][dirn];
			if (next < 0 || owner[next] == 0) return true;
		}
		return false;
	}

	@Override
	public void applyAction(ActionInstance action) {
		if (action instanceof RotatePulsePiece) {
			final RotatePulsePiece rp = (RotatePulsePiece) action;
			rot[mover][rp.pieceIndex] = rp.rotation;
		} else {
			final PulsePiece pp = (PulsePiece) action;
			final int cell = on[mover][pp.pieceIndex];
			for (int dirn : directions[TYPES[pp.pieceIndex]][rot[mover][pp.pieceIndex]]) {
				final int hit = target(cell, dirn);
				if (hit < 0) continue;
				final int next = topology.adjacencies()[hit][dirn];
				final int who = owner[hit], idx = piece[hit];
				if (next < 0) {
					on[who][idx] = -1;
				} else if (owner[next] == 0) {
					on[who][idx] = next;
					owner[next] = who;
					piece[next] = idx;
				} else {
					continue;
				}
				owner[hit] = 0;
				piece[hit] = -1;
			}
		}

		// A pulse may push the mover's own pieces off too; the side left with none loses.
		final int opponent = peekNextPlayer();
		if (count(opponent) == 0) winner = mover;
		else if (count(mover) == 0) winner = opponent;

		advancePlayer();
		actions.clear();
		hash = computeHash();
	}

	private int count(int player) {
		int n = 0;
		for (int cell : on[player])
			if (cell >= 0) n++;
		return n;
	}

	private long computeHash() {
		long h = phashes[mover];
		for (int p = 1; p <= numPlayers; p++)
			for (int i = 0; i < TYPES.length; i++)
				if (on[p][i] >= 0) h ^= hashes[(p * PIECE_ROTATONS.length + TYPES[i]) * 4 + rot[p][i]][on[p][i]];
		return h;
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}

	@Override
	public PulseGame deepCopy() {
		return new PulseGame(this);
	}

	@Override
	public int[] getOwnedPieceCounts() {
		final int[] counts = new int[numPlayers + 1];
		for (int p = 1; p <= numPlayers; p++)
			counts[p] = count(p);
		return counts;
	}

	// ******************************************************************************************************************
	// Display
	// ******************************************************************************************************************

	@Override
	public List<Skin> skins() {
		final List<Skin> skins = super.skins();
		skins.add(new PulseSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		final List<DrawableItem> results = super.drawables(resolver);
		for (int p = 1; p <= numPlayers; p++)
			for (int i = 0; i < TYPES.length; i++)
				if (on[p][i] >= 0) results.add(new DrawableItem(on[p][i], PulseSkin.key(p, PIECE_ROTATONS[TYPES[i]][rot[p][i]])));
		return results;
	}
}
