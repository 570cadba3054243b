package game.shobu;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public final class Shobu extends BaseGame {

	
	// various constants
	private static final int[][] PLAYER_BOARDS = {{},{0,1},{2,3}};
	/**
	 * Indexed by lastColour: 0 is boards 0 and 2 (columns 0-3), 1 is boards 1 and 3; each entry
	 * lists the other pair.
	 */
	private static final int[][] OPPOSITE_COLOURS = {{1,3},{0,2}};
	/**
	 * Each 4x4 board is one quadrant of an 8x8 bitboard with cell = row*8 + column; board 0 is
	 * rows 0-3, columns 0-3.
	 */
	private static final long[] BOARD_MASKS = {0x0f0f0f0fL, 0xf0f0f0f0L, 0x0f0f0f0f00000000L, 0xf0f0f0f000000000L};
	/**
	 * Indexed by board: the two boards of the other column half, where the active move must follow
	 * a passive move on that board.
	 */
	private static final long[] OPP_MASKS = {
		BOARD_MASKS[OPPOSITE_COLOURS[0][0]] | BOARD_MASKS[OPPOSITE_COLOURS[0][1]],
		BOARD_MASKS[OPPOSITE_COLOURS[1][0]] | BOARD_MASKS[OPPOSITE_COLOURS[1][1]],
		BOARD_MASKS[OPPOSITE_COLOURS[0][0]] | BOARD_MASKS[OPPOSITE_COLOURS[0][1]],
		BOARD_MASKS[OPPOSITE_COLOURS[1][0]] | BOARD_MASKS[OPPOSITE_COLOURS[1][1]]
	};
	/**
	 * Per player, index 0 unused: player 1 fills rows 0 and 4, player 2 rows 3 and 7, one row of
	 * four on each board.
	 */
	private static final long[] SETUP = {0,0x000000FF000000FFL,0xFF000000FF000000L};
	private static final int[] DIRN_SHIFTS = {7,8,9,1,-7,-8,-9,-1};
	/**
	 * Applied before shifting so no stone crosses into a neighbouring board or wraps a row; e.g.
	 * +1 clears columns 3 and 7 first.
	 */
	private static final long[] DIRN_MASKS_PRE_SHIFT = {
		0x00EEEEEE00EEEEEEL, // 7
		0x00FFFFFF00FFFFFFL, // 8
		0x0077777700777777L, // 9
		0x7777777777777777L, // 1
		0x7777770077777700L, // -7
		0xFFFFFF00FFFFFF00L, // -8
		0xEEEEEE00EEEEEE00L, // -9
		0xEEEEEEEEEEEEEEEEL // -1
	};

	// stone configuration
	private long[] pieces;
	
	// attributes set by the passive move to constrain the following active move
	private int lastDirn;
	/**
	 * lastDirn -1 means the next move is passive; while a passive move is pending, distance is 1
	 * or 2 and colour 0 or 1.
	 */
	private int lastDistance;
	private int lastColour;

	// constructor / initialisation
	public Shobu() { }
	
	@Override
	public final Shobu deepCopy() { return new Shobu(this); }
	
	public Shobu(Shobu that) {
		super(that);
		// Cloned so moves on the copy leave this state's stones untouched.
		this.pieces = that.pieces.clone();
		this.lastDirn = that.lastDirn;
		this.lastColour = that.lastColour;
		this.lastDistance = that.lastDistance;
	}
	
	@Override
	public final void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		// Cloned so applying moves never alters SETUP.
		this.pieces = SETUP.clone();
		this.lastDirn = -1;
		this.lastColour = -1;
		this.lastDistance = 0;
	}
	
	@Override
	public final List<ActionInstance> generateActions() {
		if (!this.actions.isEmpty()) return this.actions;
		
		// first check for active actions
		if (this.lastDirn >= 0) {
			// Active half: same direction and distance, on both boards of the other column half,
			// one home board of each player.
			for(int boardIdx : OPPOSITE_COLOURS[this.lastColour]) {
				generateActiveMoves(boardIdx, this.lastDirn, this.lastDistance);
			} 
		} else {
			// The direction index must mean the same step in topology.radials, DIRN_SHIFTS and the
			// masks.
			for(int dirn = 0; dirn < this.topology.numDirections(); dirn++) {
				for(int boardIdx : PLAYER_BOARDS[this.mover]) {
					generatePassiveMoves(boardIdx, dirn);
				}
			}
		}
		
		// if there are no legal moves, the mover is forced to pass
		if (this.actions.isEmpty())
			this.actions.add(new ForcedPass());
		
		return this.actions;
	}
	
	private final void generateActiveMoves(int boardIdx, int dirn, int stepSize) {
		long positions = this.pieces[this.mover] & BOARD_MASKS[boardIdx];
		while (positions != 0) {
			int from = Long.numberOfTrailingZeros(positions);
			positions &= ~(1L<<from);
			int[] ray = this.topology.radials()[from][dirn];
			if (ray.length < stepSize) continue;
			// The stone stays on its board, never meets a stone of its own, and pushes at most one
			// enemy stone, into an empty cell or off the board.
			long all = this.pieces[1] | this.pieces[2];
			int via = (stepSize == 2 ? ray[0] : -1), to = ray[stepSize - 1];
			int beyond = (ray.length > stepSize && !isOff(boardIdx, ray[stepSize]) ? ray[stepSize] : -1);
			int pushed = Long.bitCount(all & ((via >= 0 ? 1L<<via : 0) | 1L<<to));
			if (isOff(boardIdx, to) || (this.pieces[this.mover] & ((via >= 0 ? 1L<<via : 0) | 1L<<to)) != 0
					|| pushed > 1 || (pushed == 1 && beyond >= 0 && (all & 1L<<beyond) != 0)) continue;
			if (stepSize == 2) {
				// The pushed stone lands on ray[2] only if that cell is on this board; otherwise
				// beyond is -1 and it leaves play.
				boolean hasBeyond = ((ray.length > 2) && (((1L<<ray[2]) & BOARD_MASKS[boardIdx]) != 0));
				this.actions.add(new STranslate(from, ray[0], ray[1], (hasBeyond ? ray[2] : -1), dirn));
			} else {
				boolean hasBeyond = ((ray.length > 1) && (((1L<<ray[1]) & BOARD_MASKS[boardIdx]) != 0));
				this.actions.add(new STranslate(from, -1, ray[0], (hasBeyond ? ray[1] : -1), dirn));
			}
		}
	}
	
	private final void generatePassiveMoves(int boardIdx, int dirn) {
		// first see if we can even play an active move on the opposite colour
		if (noActiveMoveOnOppositeColour(boardIdx, dirn, 1)) return; 
		boolean noTwoMoves = noActiveMoveOnOppositeColour(boardIdx, dirn, 2);
		
		// we need to know all pieces of both colours on the board this passive move is on
		long all = (this.pieces[2] | this.pieces[1]) & BOARD_MASKS[boardIdx];
		long positions = this.pieces[this.mover] & BOARD_MASKS[boardIdx];
		while (positions != 0) {
			int from = Long.numberOfTrailingZeros(positions);
			positions &= ~(1L<<from);
			int[] ray = this.topology.radials()[from][dirn];
			if(ray.length == 0) continue;
			// skip cases when the next cell is occupied or off this board
			if(((all & (1L<<ray[0])) != 0) || isOff(boardIdx,ray[0])) continue;
			this.actions.add(new STranslate(from, -1, ray[0], (ray.length > 1 ? ray[1] : -1), dirn));
			if(ray.length < 2 || noTwoMoves || ((all & (1L<<ray[1])) != 0) || isOff(boardIdx,ray[1])) continue;
			this.actions.add(new STranslate(from, ray[0], ray[1], (ray.length > 2 ? ray[2] : -1), dirn));
		}
	}
	
	private static final boolean isOff(int boardIdx, int cell) {
		if((BOARD_MASKS[boardIdx] & (1L<<cell)) == 0) return true;
		return false;
	}

	
	// bitboard test whether no stone on the opposite-colour boards can make an active move of the given distance
	private final boolean noActiveMoveOnOppositeColour(int boardIdx, int dirn, int distance) {
		long friends = this.pieces[this.mover];
		long enemies = this.pieces[this.mover ^ 3];
		long all = friends | enemies;
		long overflow = 0;
		long reg = 0;
		long positions = friends & OPP_MASKS[boardIdx];
		// Landing on a friendly stone is never allowed, so those cells drop out at each step.
		positions = shift(positions,dirn) & ~friends;
		reg |= (positions & all);
		if(distance > 1) {
			positions = shift(positions,dirn) & ~friends;
			// A stone met on the first step is carried along to the second.
			reg = shift(reg, dirn);
			overflow |= (reg & (positions & all));
			reg |= (positions & all);
		}
		// Cells whose next cell in dirn holds a stone: a stone pushed there is blocked.
		long beyond = shift(all, (dirn + 4) % 8);
		overflow |= (reg & beyond);
		positions &= ~overflow;
		return (positions == 0);
	}
	
	/**
	 * Moves every set bit one step in dirn; bits that would leave their board are lost.
	 */
	private static final long shift(long value, int dirn) {
		int shift = DIRN_SHIFTS[dirn];
		if(shift > 0) {
			return ((value & DIRN_MASKS_PRE_SHIFT[dirn]) << shift);
		} else {
			// Unsigned shift keeps bit 63 from sign-extending.
			return ((value & DIRN_MASKS_PRE_SHIFT[dirn]) >>> -shift);
		}
	}
	
	
	@Override
	public final void applyAction(ActionInstance ai) {
		// check for pass
		if (ai.isPass()) {
			this.hash ^= this.chashes[1];
			this.winner = this.mover ^ 3;
			return;
		}
		
		// get move specifics
		STranslate action = (STranslate) ai;
		int from = action.getFrom();
		int via = action.via;
		int to = action.getTo();
		int beyond = action.beyond;
		boolean isPush = false;
		
		// remove the from piece
		clear(this.mover, from);
		
		// handle the pushed piece(s) if they exist
		if((via != -1) && (((1L<<via) & this.pieces[this.mover^3]) != 0)) {
			clear(this.mover^3,via);
			isPush = true;
		}
		if((((1L<<to) & this.pieces[this.mover^3]) != 0)) {
			clear(this.mover^3,to);
			isPush = true;
		}
		
		// place the moving piece
		set(this.mover,to);
		
		// if a stone was pushed and stays on the board, place it beyond
		if(isPush && (beyond != -1)) {
			set(this.mover^3,beyond);
		}
		
		// if a passive move was already made, this is the active move and ends the turn
		if(this.lastDirn >= 0) {
			
			// clear passive move data from hash
			this.hash ^= this.hashes[0][(this.lastDirn<<2) | (this.lastColour<<1) | (this.lastDistance-1)];
			this.lastDirn = -1;
			this.lastDistance = 0;
			this.lastColour = -1;
			
			// advance player
			this.hash ^= this.phashes[this.mover];
			advancePlayer();
			this.hash ^= this.phashes[this.mover];
			
			// check if a win condition has been met
			// NOTE: if the player has no stones left on any one board, they have lost
			if(		(((BOARD_MASKS[0] & this.pieces[this.mover]) == 0) ||
					((BOARD_MASKS[1] & this.pieces[this.mover]) == 0) ||
					((BOARD_MASKS[2] & this.pieces[this.mover]) == 0) ||
					((BOARD_MASKS[3] & this.pieces[this.mover]) == 0))) {
				// mover now names the opponent; mover^3 swaps 1 and 2, naming the player who just
				// moved.
				this.winner = this.mover ^ 3;
			}
			
		} else { // this was the passive move
			
			// store passive move information for the following active move
			this.lastDirn = action.direction;
			this.lastDistance = (via >= 0 ? 2 : 1);
			// Columns 0-3 give colour 0.
			this.lastColour = ((from & 7) < 4 ? 0 : 1);
			
			// update hash
			this.hash ^= this.hashes[0][(this.lastDirn<<2) | (this.lastColour<<1) | (this.lastDistance-1)];
			
		}
	}

	private final void clear(int who, int cell) {
		// XOR toggles the key, so clear must only see a set bit and set a clear one, or hash and
		// pieces drift apart.
		this.hash ^= this.hashes[who][cell];
		this.pieces[who] &= ~(1L<<(cell));
	}
	
	private final void set(int who, int cell) {
		this.hash ^= this.hashes[who][cell];
		this.pieces[who] |= 1L<<(cell);
	}
	
	@Override
	public final List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}
	
	@Override
	public final String stateDescription() {
		return super.stateDescription();
	}
	
	@Override
	public final List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int cell : this.topology.liveCells()) {
			// player 1 stone at this cell
			if (0 != (this.pieces[1] & (1L<<cell))) {
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(1)));
			}
			// player 2 stone at this cell
			if (0 != (this.pieces[2] & (1L<<cell))) {
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(2)));
			}
		}
		return drawables;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		// Index 0 stays 0; players are 1 and 2.
		int[] count = new int[this.numPlayers+1];
		for (int cell : this.topology.liveCells()) {
			if (0 != (this.pieces[1] & (1L<<cell))) count[1]++;
			if (0 != (this.pieces[2] & (1L<<cell))) count[2]++;
		}
		return count;
	}
	
	/**
	 * Initialise hashes.
	 */
	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
		Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		this.phashes = HashGenerator.hashArray1D(r, playerDim);
		this.chashes = HashGenerator.hashArray1D(r, playerDim+2);
	}

	@Override
	public void nullMove() {
		// clear last dirn if there was any
		if (this.lastDirn >= 0) {
			// Removes the pending passive key so the hash matches a state awaiting a passive move.
			this.hash ^= this.hashes[0][(this.lastDirn<<2) | (this.lastColour<<1) | (this.lastDistance-1)];
		}
		this.lastDirn = -1;
		this.lastDistance = 0;
		this.lastColour = -1;
		defaultNullMove();
	}
	
}
