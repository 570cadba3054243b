package game.Draughts;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import world.piece.skin.DraughtsManSkin;

/**
 * Board as 64-bit masks over playable squares only. Player 1 moves towards higher bit indices,
 * player 2 towards lower.
 */
public class DraughtsGameBitboard extends BaseGame {
	long[] board;// board[0] is always kings
	long[] promotions;
	long lastMove; // keep moving until pass (lastMove is location flag).
	long legal; // mask of playable cells
	
	public DraughtsGameBitboard() {
		super();
	}	

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		board = new long[numPlayers + 1];
		promotions = new long[numPlayers + 1];
		processMglStartSection(json);
		int rows = topology.dimensions()[1];
		int cols = topology.dimensions()[0];
		// Each pair of rows takes cols+1 bits. 8x8 needs 8*9/2 = 36 bits; 12x12 would need 78 and
		// is rejected.
		int bitsRequired = rows * (cols + 1) / 2;

		if (bitsRequired > 64)
			throw new UnsupportedOperationException(
					"Board size " + cols + "x" + rows + " requires more than 64 bits (" + bitsRequired + "bits)");
		for (int c = 0; c < cols; ++c) {
			// Player 2 promotes on row 0, player 1 on the last row. Only squares whose column
			// parity matches the row are playable.
			if ((c & 1) == 0) {
				int cell = physicalToLogical(topology.calcCellId(c, 0));
				long flag = (1L << cell);
				promotions[2] |= flag;
			}
			if ((c & 1) == (rows - 1 & 1)) {
				int cell = physicalToLogical(topology.calcCellId(c, rows - 1));
				long flag = (1L << cell);
				promotions[1] |= flag;
			}
		}
		// Only playable squares enter legal, so the padding bits stay clear.
		for (int cell = 0; cell < topology.cellCount(); ++cell) {
			int lcell = physicalToLogical(cell);
			if (lcell >= 0) {
				long flag = (1L << lcell);
				legal |= flag;
			}
		}
	}

	@Override
	public void setPiecesForOwner(int owner, String... posns) {
		for (String cellName : posns) {
			int cellId = topology.descriptionToCell(cellName).cellId;
			// posns must name playable squares. Otherwise physicalToLogical returns -1, and 1L <<
			// -1 sets bit 63.
			int lcell = physicalToLogical(cellId);
			board[owner] |= (1L << lcell);
		}
	}

	int physicalToLogical(int boardCell) {
		int coords[] = topology.getCell(boardCell).gridPos;
		int r = coords[1];
		int c = coords[0];
		if ((c & 1) != (r & 1))
			return -1; // Unplayable cell
		// Adds one padding bit for every even row above r.
		int padding = (r + 1) / 2;
		return boardCell / 2 + padding;
	}

	/**
	 * Inverse of physicalToLogical. Each row pair holds cols/2 bits for the even row, one padding
	 * bit, then cols/2 for the odd row. With 8 columns, bits 0-3 are row 0, bit 4 is padding and
	 * bits 5-8 are row 1.
	 */
	int logicalToPhysical(int logicalCell) {
		int cols = topology.dimensions()[0];
		int rowPair = logicalCell / (cols + 1);
		int rowPairPos = logicalCell % (cols + 1);
		int row = 0;
		int col = 0;
		if (rowPairPos < cols / 2) {
			row = rowPair * 2;
			col = 2 * rowPairPos;
		} else {
			row = rowPair * 2 + 1;
			col = 2 * (rowPairPos - cols / 2 - 1) + 1;
		}
		return topology.calcCellId(col, row);
	}

	public DraughtsGameBitboard(DraughtsGameBitboard target) {
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
		// The promotions array is shared between copies; it is written only in init.
		promotions = target.promotions; //Shared/RO
		lastMove   = target.lastMove;
		legal      = target.legal; // shared/RO
	}

	@Override
	public boolean isTerminal() {
		// Has side effects: sets winner and fills the action cache.
		if (winner != 0)
			return true;
		if (board[1] == 0) {
			winner = 2;
		} else if (board[2] == 0) {
			winner = 1;
		}
		if (winner != 0)
			return true;
		generateActions();
		// A player with no move loses.
		if (actions.size() == 0) {
			// No legal move
			winner = mover ^ 3;
		}
		if (maxMoves >= 0 && histCount >= maxMoves) {
			// Reaching maxMoves ends the game with winner -4.
			winner = -4;
		}
		if (winner != 0)
			return true;
		return false;
	}

	@Override
	public List<ActionInstance> generateActions() {
		if (actions.size() > 0)
			return actions;
		// During a jump chain, only the piece that just landed may jump again, or the player may
		// pass.
		if (lastMove != 0) {
			addJumps(lastMove);
			actions.add(new VoluntaryPass(-1L));
		} else {
			// Capturing is compulsory: steps are generated only when no jump exists.
			addJumps(board[mover]);
			if (actions.size() == 0)
				addSteps(board[mover]);
		}
		return actions;
	}

	private void addSteps(long friends) {
		// A diagonal is (cols+1)/2 or one more bits, so 4 or 5 with 8 columns. A move off a side
		// edge lands on a padding bit, which is outside legal.
		int shift = (topology.dimensions()[0] + 1) >> 1;
		final int L = shift * SHIFT_MULTIPLIER[mover];
		final int R = (shift + 1) * SHIFT_MULTIPLIER[mover];
		long kings = board[0];
		// Split into directions; kings also move backwards.
		addSteps(friends, L, -L);
		addSteps(friends, R, -R);
		addSteps(kings & friends, -L, L);
		addSteps(kings & friends, -R, R);
	}

	private void addJumps(long friends) {
		int shift = (topology.dimensions()[0] + 1) >> 1;
		final int L = shift * SHIFT_MULTIPLIER[mover];
		final int R = (shift + 1) * SHIFT_MULTIPLIER[mover];
		long kings = board[0];
		// Split into directions; kings also move backwards.
		addJumps(friends, L, -L);
		addJumps(friends, R, -R);
		addJumps(kings & friends, -L, L);
		addJumps(kings & friends, -R, R);
	}

	/**
	 * A negative shift uses a logical right shift, so the sign bit is not copied down.
	 */
	static final long SHIFT(long value, long shift) {
		if (shift >= 0)
			return value << shift;
		return value >>> -shift;
	}

	private void addSteps(long friends, int shift, int rshift) {
		// Check free spaces
		long occupied = board[1] | board[2]; // Wrong type colour doesn't matter
		long empty = legal & (~occupied);
		// Now check the required step
		long nextEmpty = SHIFT(empty, rshift);

		// Empties shifted back by one step line up with the pieces that can reach them.
		long steps = friends & nextEmpty;
		generateSteps(steps, shift);
	}

	private void addJumps(long friends, int shift, int rshift) {
		// Check free spaces
		long occupied = board[1] | board[2]; // Wrong type colour doesn't matter
		long empty = legal & (~occupied);
		// Shift the enemies we can be near
		long enemies = board[mover ^ 3];
		long nextEnemy = SHIFT(enemies, rshift);
		// We only care of the enemies that we can jump over
		long jumps = friends & nextEnemy;

		// Calc Target cells
		// We only care of the empty spaces behind nextEnemy
		long emptyNeighbours = legal & SHIFT(empty, rshift);
		// Now we have the destinations shift to line up with the pieces
		emptyNeighbours = SHIFT(emptyNeighbours, rshift);
		// A jump needs an enemy one step ahead and an empty square two steps ahead. Masking the
		// middle shift with legal drops paths through padding bits.
		jumps &= emptyNeighbours;

		generateJumps(jumps, shift);
	}

	private boolean generateJumps(long moves, int shift) {
		if (moves == 0)
			return false;
		BitSet bits = BitSet.valueOf(new long[] { moves });
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
			actions.add(new JumpAction(i, shift));
			if (i == Integer.MAX_VALUE) {
				break; // or (i+1) would overflow
			}
		}
		return true; // Only return true if we have one
	}

	private boolean generateSteps(long moves, int shift) {
		if (moves == 0)
			return false;
		BitSet bits = BitSet.valueOf(new long[] { moves });
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
			actions.add(new StepAction(i, shift));
			if (i == Integer.MAX_VALUE) {
				break; // or (i+1) would overflow
			}
		}
		return true; // Only return true if we have one
	}

	/**
	 * Indexed by player; [0] is unused.
	 */
	static final int[]  SHIFT_MULTIPLIER = new int[3]; // Unused [0]
	static {SHIFT_MULTIPLIER[1]=+1;SHIFT_MULTIPLIER[2]=-1;}
	
	@Override
	public void applyAction(ActionInstance ai) {
		// Clearing lastMove first ends any jump chain. A pass also hands over the turn.
		lastMove = 0;
		if (ai.isPass()) {
			// Next player
			mover ^= 3;
			return;
		}
		int shift = ((DraughtsAbstractAction) ai).step();
		int start = ((DraughtsAbstractAction) ai).cell();

		boolean isJump = ai instanceof JumpAction;

		long startFlag = (1L << start);
		// King status is read before the start square is cleared.
		long kingState = (board[0] & startFlag);
		board[mover] &= ~startFlag;// Remove piece from start pos
		board[0] &= ~startFlag;// from king start pos
		int kingShift = shift;
		int step = start + kingShift;
		long stepFlag = (1L << step);
		if (isJump) {
			// The captured piece is removed from both the enemy mask and the king mask.
			board[mover ^ 3] &= ~stepFlag; // Remove enemy
			board[0] &= ~stepFlag; // Clear kings too.
			int land = step + kingShift;
			long landFlag = (1L << land);
			board[mover] |= landFlag; // in new position
			if (((landFlag & promotions[mover]) != 0) || (kingState != 0)) {
				board[0] |= landFlag; // King
			}
			
			// Uses the king status from before this jump, so a piece crowned on landing is checked
			// only in its forward directions.
			boolean canCapture = canCapture(landFlag, board[mover ^ 3], kingState);
			if (canCapture) {
				lastMove = landFlag; // Zero is clear lastMove as a goal!
			} else {
				mover ^= 3;
			}
		} else { // Step
			board[mover] |= stepFlag; // in new pos
			if (((stepFlag & promotions[mover]) != 0) || (kingState != 0))
				board[0] |= stepFlag; // King
			mover ^= 3;
		}
	}

	@Override
	public void nullMove() {
		mover ^= 3;
		histCount++;
		actions.clear();
	}

	private boolean canCapture(long landFlag, long enemies, long kingState) {

		int L = (topology.dimensions()[0]+1) >> 1;
		int R = L + 1;

		// These shifts are applied to enemies and empties. So -L tests an enemy at land + L, which
		// is forward for player 1.
		final int KING_S[] = new int[] { L, -L, R, -R }; // Black is +ve White is -ve.
		final int WHITE_S[] = new int[] { -L, -R }; // Black is +ve White is -ve.
		final int BLACK_S[] = new int[] { L, R }; // Black is +ve White is -ve.

		int SHIFTS[] = KING_S;
		if (kingState == 0)
			SHIFTS = (mover == 1) ? WHITE_S : BLACK_S;

		// Check free spaces
		long occupied = board[1] | board[2]; // Wrong type colour doesn't matter
		long empty = legal & (~occupied);

		// This is a jump check for any allowed direction.
		for (int shift : SHIFTS) {

			// Shift the enemies we can be near
			long nextEnemy = SHIFT(enemies, shift);
			// We only care of the captures over
			long jumps = landFlag & nextEnemy;
			// Calc Target cells
			// We only care of the empty spaces behind nextEnemy
			long emptyNeighbours = legal & SHIFT(empty, shift);
			// Now we have the destinations we can jump, shift one more to line up with the jumps
			emptyNeighbours = SHIFT(emptyNeighbours, shift);
			jumps &= emptyNeighbours;
			
			if (jumps != 0)
				return true;
		}
		return false;
	}

	@Override
	public DraughtsGameBitboard deepCopy() {
		return new DraughtsGameBitboard(this);
	}
	@Override
	public List<Skin> skins() {	// All the skins you want to load
		List<Skin> skins = super.skins();
		skins.add(new DraughtsManSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		// Draw pieces that were already on the board
		for (int cell: topology.liveCells()) {
			int[] coords = topology.getCell(cell).gridPos;
			// Skipping unplayable cells avoids shifting by physicalToLogical's -1.
			if ((coords[0] &1) != (coords[1] &1)) continue; // Unplayable cells
			int cellId = physicalToLogical(cell);
			long flag = (1L << cellId);
			boolean isKing = (0L != (board[0] & flag));
			if ((flag & board[1]) != 0) {
				results.add(new DrawableItem(cell, DraughtsManSkin.key(1,isKing)));
			} else if ((flag & board[2]) != 0) {
				results.add(new DrawableItem(cell, DraughtsManSkin.key(2,isKing)));
			} 
		}
		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		int[] count = new int[numPlayers + 1];
		for (int cell : topology.liveCells()) {
			int coords[] = topology.getCell(cell).gridPos;
			if ((coords[0] & 1) == (coords[1] & 1)) {
					int cellId = physicalToLogical(cell);
					long flag = (1L << cellId);
					if ((flag & board[1]) != 0) ++count[1];
					if ((flag & board[2]) != 0) ++count[2];
			} 
		}
		return count;
	}

	@Override
	public long hash() {
		// Each mask hashes at its own offset (0, 8, 16). phashes[0] marks a pending jump chain.
		return HashGenerator.bitboardHash(hashes,board[1],0) ^ HashGenerator.bitboardHash(hashes,board[2],8) ^ HashGenerator.bitboardHash(hashes,board[0],16) ^ phashes[mover]^(lastMove!=0?phashes[0]:0);
	}

	@Override
	public void initHashes() {
		initHashes(3 * 8, 256, numPlayers + 1);
	}
}
