package game.rey_alicea;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import world.piece.skin.HalfXSkin;
import world.piece.skin.XSkin;
import world.piece.skin.chess.QueenSkin;

/**
 * Each turn is a move followed by shots. Shot cells are marked on the board,
 * a half marker first and a full marker when shot again.
 */
public class MultiShot extends BaseGame {

	/**
	 * Each player has this many pieces. pieces holds both sets, so it needs 2 * PIECE_COUNT slots.
	 */
	private static final int PIECE_COUNT = 4;
	
	private static final class Shoot extends Add {

		public Shoot(long relhash, int cell) {
			super(relhash, cell);
		}
		
	}

	/**
	 * Indexed by player, giving the first slot of that player's pieces: player 1 starts at 0 and
	 * player 2 at 4. Entry 0 is never used as a player.
	 */
	static final int[] OFFSETS = { -1, 0, PIECE_COUNT };
	
	static private final class MSMove extends Translate {

		public MSMove(long relhash, int from, int to) {
			super(relhash, from, to);
		}

		@Override
		public int fromCell(Domain game) {
			MultiShot mShot = (MultiShot) game;
			// getFrom() is a piece number relative to the mover (0..3), not a cell. It is turned
			// into a cell through the current mover's offset.
			return mShot.pieces[getFrom() + OFFSETS[mShot.mover]];
		}

		@Override
		public int toCell(Domain game) {
			return getTo();
		}

	}
	
	/**
	 * Cells holding a half marker (-1 on the board). Both slots are filled after every player's
	 * shots, and -1 marks a free slot.
	 */
	protected int[] singles = { -1, -1 };
	protected int[] board;
	protected int[] pieces;
	protected int lastPiece = -1;
	
	public MultiShot() {
	}

	@Override
	public void init(Object system, Object settings) throws FactoryException {
		super.init(system, settings);
		int numCells = topology.cellCount();
		board = new int[numCells];
		// 8 = 2 * PIECE_COUNT: player 1 uses slots 0..3 and player 2 uses slots 4..7.
		pieces = new int[8];
		processMglStartSection(settings);
	}
	
	@Override
	public void setPiecesForOwner(int owner, String ... posns) {
		// Positions fill slots from OFFSETS[owner] in order. Giving more than PIECE_COUNT
		// positions spills into the other player's slots or past the end of the array.
		int pieceId = OFFSETS[owner];
		for (String s : posns) {
			int cellId = topology.descriptionToCell(s).cellId;
			board[cellId] = owner;
			pieces[pieceId++] = cellId;
		}
	}

	public MultiShot(MultiShot that) {
		super(that);
		board = Arrays.copyOf(that.board, that.board.length);
		pieces = Arrays.copyOf(that.pieces, that.pieces.length);
		// singles is created by its field initializer, so its values are copied into this copy's
		// own array rather than sharing the other array.
		singles[0] = that.singles[0];
		singles[1] = that.singles[1];
		lastPiece = that.lastPiece;
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", 5);
		return defaults;
	}
	
	@Override
	public boolean isTerminal() {
		try {
			if (winner != 0)
				return true;
			if (numActions() != 0)
				return false;
			// the player without any action loses
			winner = 3 ^ mover;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while generating actions ends the game instead of propagating.
			return true;
		}
	}
	
	@Override
	public String stateDescription() {
		if (isTerminal())
			return super.stateDescription();
		StringBuilder sb = new StringBuilder();
		sb.append(mover == 1 ? "White to " : "Black to ");
		// lastPiece is -1 only between turns. Any other value means the moved piece still has to
		// shoot.
		sb.append(lastPiece >= 0 ? "shoot " : "move");
		return sb.toString();
	}
	
	@Override
	public List<ActionInstance> generateActions() {
		// The action list is built once per position and reused until it is cleared.
		if (actions.size() > 0)
			return actions;
		
		if (histCount == 0) {
			// first move, all actions are plain old moves
			for (int pieceId = 0; pieceId < PIECE_COUNT; ++pieceId)
				for (int d = 0; d < topology.numDirections(); ++d) {
					int from = pieces[pieceId + OFFSETS[mover]];
					// work down the current ray until we hit an obstacle
					for (int cell = topology.adjacencies()[from][d]; cell >= 0 && board[cell] == 0;
							cell = topology.adjacencies()[cell][d]) {
						long relHash = nextHash(from, cell, false);
						actions.add(new MSMove(relHash, pieceId, cell));
					}
				}
		} // first move
		else if (histCount == 1) {
			// first shot from the piece just moved
			for (int d = 0; d < topology.numDirections(); ++d) {
				// lastPiece is relative to the mover, so OFFSETS gives the absolute slot.
				int cell = pieces[lastPiece + OFFSETS[mover]];
				// work down the current ray until we hit an obstacle
				for (cell = topology.adjacencies()[cell][d]; cell >= 0 && board[cell] == 0; cell = topology.adjacencies()[cell][d]) {
					long relHash = nextHash(0, cell, -1, false);
					actions.add(new Shoot(relHash, cell));
				}
			}
		} else
			switch (histCount % 3) {
			case 0: {
				// shadows marks the empty cells seen from the single markers, and
				// the cells beyond one of our pieces along such a line get that piece's bit;
				// a piece may only move to a cell carrying its bit
				int[] shadows = new int[topology.cellCount()];
				// Both singles are at least 0 here, because a turn clears at most one and then
				// refills a free slot. A value of -1 would index adjacencies with -1.
				for (int s = 0; s <= 1; ++s)
					for (int d = 0; d < topology.numDirections(); ++d) {
						int cell = singles[s];
						// work down the current ray until we hit an obstacle
						for (cell = topology.adjacencies()[cell][d]; cell >= 0 && board[cell] == 0; cell = topology
								.adjacencies()[cell][d])
							shadows[cell] = 0xff;
						if (cell >= 0 && board[cell] == mover) {
							// find the piece on that cell
							int piece = 0;
							// Searches all 8 slots, so piece is the absolute slot and matches
							// pflag below.
							for (; piece < pieces.length && pieces[piece] != cell; ++piece)
								; // NOP
							// step over the piece onto any remaining open
							// squares
							for (cell = topology.adjacencies()[cell][d]; cell >= 0 && board[cell] == 0; cell = topology.adjacencies()[cell][d])
								if (board[cell] == 0)
									shadows[cell] |= 1 << piece;
						}
					}

				// check shadows against the moves of each piece
				for (int pieceId = 0; pieceId < PIECE_COUNT; ++pieceId)
					for (int d = 0; d < topology.numDirections(); ++d) {
						int p = pieceId + OFFSETS[mover];
						// The bit for this piece's absolute slot is the one set in shadows for
						// cells behind it.
						int pflag = 1 << p;
						int from = pieces[p];
						// work down the current ray until we hit an obstacle
						for (int cell = topology.adjacencies()[from][d]; 
								cell >= 0 && board[cell] == 0;
								cell = topology.adjacencies()[cell][d])
							if ((shadows[cell] & pflag) != 0) {
								long relHash = nextHash(from, cell, false);
								actions.add(new MSMove(relHash, pieceId, cell));
							}
					}
				break;
			}
			case 1: {
				// The second shot may only turn a half marker into a full one. The empty loop body
				// just walks to the first obstacle.
				for (int d = 0; d < topology.numDirections(); ++d) {
					int cell = pieces[lastPiece + OFFSETS[mover]];
					// work down the current ray until we hit an obstacle
					for (cell = topology.adjacencies()[cell][d]; cell >= 0 && board[cell] == 0; cell = topology
							.adjacencies()[cell][d]) {
					}
					// we can only hit a cell holding a single marker
					if (cell >= 0 && (cell == singles[0] || cell == singles[1])) {
						long relHash = nextHash(0, cell, -1, false);
						actions.add(new Shoot(relHash, cell));
					}
				}
				break;
			}
			case 2: {
				for (int d = 0; d < topology.numDirections(); ++d) {
					int cell = pieces[lastPiece + OFFSETS[mover]];
					// work down the current ray until we hit an obstacle
					for (cell = topology.adjacencies()[cell][d]; cell >= 0 && board[cell] == 0; cell = topology
							.adjacencies()[cell][d]) {
						// The final shot lands only on an empty cell, which becomes a new half
						// marker.
						long relHash = nextHash(0, -1, cell, true);
						actions.add(new Shoot(relHash, cell));
					}
				}
				break;
			}
			}
		return actions;
	}

	@Override
	public void applyAction(ActionInstance ai) {
		switch (histCount % 3) {
		case 0: {
			MSMove act = (MSMove) ai;
			// after a move, the current player stays on to shoot with the moved piece
			int pieceId = act.getFrom() + OFFSETS[mover];
			board[pieces[pieceId]] = 0;
			board[act.getTo()] = mover;
			pieces[pieceId] = act.getTo();
			// The relative piece number is kept, so lastPiece stays at least 0 and the same player
			// shoots next.
			lastPiece = act.getFrom();
			break;
		}
		case 1: {
			Shoot act = (Shoot) ai;
			int cell = act.cell();
			// set or clear first shot
			if (histCount == 1)
				singles[0] = cell;
			else if (cell == singles[0])
				singles[0] = -1;
			else if (cell == singles[1])
				singles[1] = -1;
			// An empty cell goes 0 to -1 (half marker), and a half marker goes -1 to -2 (full
			// marker).
			board[cell]--;
			break;
		}
		case 2: {
			Shoot act = (Shoot) ai;
			int cell = act.cell();
			// record the new single marker in a free slot
			if (histCount == 2)
				singles[1] = cell;
			else if (-1 == singles[0])
				singles[0] = cell;
			else if (-1 == singles[1])
				singles[1] = cell;
			board[cell]--;
			// Resetting lastPiece makes the check below hand the turn to the other player.
			lastPiece = -1;
			break;
		}
		}
		// do we go back to a move?
		if (lastPiece == -1)
			advancePlayer();
	}

	@Override
	public MultiShot deepCopy() {
		return new MultiShot(this);
	}

	@Override
	public List<DrawableItem> drawables(Object renderer) {
		List<DrawableItem> results = super.drawables(renderer);
		for (int cell : topology.liveCells())
			switch (board[cell]) {
			case 1:
			case 2:
				results.add(new DrawableItem(cell, QueenSkin.class.getSimpleName() + '#' + board[cell]));
				break;
			case -1:
				results.add(new DrawableItem(cell, HalfXSkin.class.getSimpleName() + '#' + 0));
				break;
			case -2:
				results.add(new DrawableItem(cell, XSkin.class.getSimpleName() + '#' + 0));
				break;
			}
		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		int[] count = new int[numPlayers+1];
		for (int cell : topology.liveCells())
			switch (board[cell]) {
			case 1: ++count[1]; break;
			case 2: ++count[2]; break;
			case -1: 
			// Markers of either kind are counted as unowned, in index 0.
			case -2: ++count[0]; break;
			}
		return count;
	}
	
	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new QueenSkin());
		skins.add(new XSkin());
		skins.add(new HalfXSkin());
		return skins;
	}

	@Override
	public void nullMove() {
		++histCount; // move then shoot is one total move, so skip shooting
		// Two steps are used up. The mover changes only if the first increment reaches a multiple
		// of 3.
		if (histCount % 3 == 0)
			advancePlayer();
		hash ^= phashes[mover];
		++histCount;
		actions.clear();
	}

}
