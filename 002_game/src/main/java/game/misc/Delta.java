/*
 * Plays a line-of-four game on a 5 by 5 board, which is both the size default and the 25 ids used
 * in allLines. The phase follows histCount: at 0 or 1 a piece is added, at 2 a piece slides, at 3
 * either is allowed, and after that pieces slide. A slide moves a piece at least two steps over
 * empty cells in a straight line. While the mover has fewer than nine pieces, the cell passed just
 * before landing gets a new piece. Otherwise the same player must follow with a Follow shift of
 * another of their pieces into that cell. Completing any line of four wins, and a player with no
 * action loses.
 */
package game.misc;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import world.piece.skin.GoStoneSkin;

public class Delta extends BaseGame {
	
	final static int opp[] = { 4, 5, 6, 7, 0, 1, 2, 3 };
	/**
	 * Each row lists four cell ids forming one line: ten runs of consecutive ids, ten with step 5,
	 * and eight diagonals with step 6 or 4.
	 */
	final static int allLines[][] = {
		{0, 1, 2, 3},
		{1, 2, 3, 4},
		{5, 6, 7, 8},
		{6, 7, 8, 9},
		{10, 11, 12, 13},
		{11, 12, 13, 14},
		{15, 16, 17, 18},
		{16, 17, 18, 19},
		{20, 21, 22, 23},
		{21, 22, 23, 24},
		
		{0, 5, 10, 15},
		{5, 10, 15, 20},
		{1, 6, 11, 16},
		{6, 11, 16, 21},
		{2, 7, 12, 17},
		{7, 12, 17, 22},
		{3, 8, 13, 18},
		{8, 13, 18, 23},
		{4, 9, 14, 19},
		{9, 14, 19, 24},
		
		{5, 11, 17, 23},
		{0, 6, 12, 18},
		{6, 12, 18, 24},
		{1, 7, 13, 19},
		{3, 7, 11, 15},
		{4, 8, 12, 16},
		{8, 12, 16, 20},
		{9, 13, 17, 21},
	};
	
	
	/**
	 * via is the empty cell passed just before landing on to; it receives the new piece or becomes
	 * the relocation target.
	 */
	private final static class MoveVia extends AbstractActionInstance {
		
		private final int from;
		private final int to;
		private final int via;

		public MoveVia(long relhash, int from, int to, int via) {
			super(relhash);
			this.from = from;
			this.to = to;
			this.via = via;
		}
		
		int getFrom() {
			return from;
		}
		int getTo() {
			return to;
		}
		int getVia() {
			return via;
		}
		public int fromCell(Domain resolver) {
			return from;
		}
		public int toCell(Domain resolver) {
			return to;
		}
		public int similar(ActionInstance ai) {
			if (ai == null) return Integer.MIN_VALUE;
			if (ai instanceof MoveVia == false) return Integer.MIN_VALUE;
			int diff = super.similar(ai);
			if (((MoveVia)ai).from != from) --diff;
			if (((MoveVia)ai).to != to) --diff;
			if (((MoveVia)ai).via != via) --diff;
			return diff;
		}
		@Override
		public String notation(Domain resolver) {
			Topology t = ((Game)resolver).topology();
			return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
		}
		public ActionDisplayType displayType() {
			return ActionDisplayType.TRANSLATE;
		}
	}
	
	/**
	 * Only the notation differs from Translate; applyAction recognises the shift by this type.
	 */
	private final static class Follow extends Translate {
		public Follow(long relhash, int from, int to) {
			super(relhash, from, to);
		}
		public String notation(Domain resolver) {
			return "..." + super.notation(resolver);
		}
	}
	
	protected int[] board;
	/**
	 * wCount and bCount count the pieces each side has put down; the shown code only ever raises
	 * them, and nine is the point where slides stop adding pieces.
	 */
	int wCount = 0, bCount = 0;
	/**
	 * relocateCell is the cell waiting for a Follow shift, or -1. generatingCell is where the
	 * slide landed, and that piece may not be the one shifted.
	 */
	int relocateCell = -1;
	int generatingCell = -1;

	public Delta() {

	}
	
	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		int numCells = topology.cellCount();
		board = new int[numCells];
	}
	
	public Delta(Delta target) {
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
		wCount = target.wCount;
		bCount = target.bCount;
		relocateCell = target.relocateCell;
		generatingCell = target.generatingCell;
	}
	
	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", 5);
		return defaults;
	}
	
	@Override
	public boolean isTerminal() {
		// Fills the actions cache as a side effect; with no legal action, the player to move
		// loses.
		if (winner == 0) {
			generateActions();
			if (actions.size() == 0) winner = mover ^ 3;
		}
		return winner != 0;
	}
	
	public String stateDescription() {
		if (isTerminal()) return super.stateDescription();
		StringBuilder sb = new StringBuilder();
		sb.append(mover == 1? "White to " : "Black to ");
		if (histCount == 0 || histCount == 1) sb.append("add a piece");
		else if (histCount == 2) sb.append("move (and add)");
		else if (histCount == 3) sb.append("move or add a piece");
		else {
			if (relocateCell >= 0) sb.append("shift a piece to " + topology.cellToDescription(relocateCell));
			else {
				int count = mover == 1? wCount : bCount;
				if (count >= 9) sb.append("move (then shift)");
				else sb.append("move (and add)");
			}
		}
		return sb.toString();
	}

	@Override
	public List<ActionInstance> generateActions() {
		// The cached list is returned whenever it is non-empty, so it has to be emptied after any
		// change of position.
		if (actions.size() > 0) return actions;
		if (histCount == 0 || histCount == 1) addMoves();
		else if (histCount == 2) slideMoves();
		else if (histCount == 3) {
			addMoves();
			slideMoves();
		}
		else {
			if (relocateCell >= 0) relocateMoves();
			else {
				slideMoves();				
			}
		}
		return actions;
	}
	
	private void relocateMoves() {
		for (int cell = 0; cell < board.length; ++cell) {
			if (cell == relocateCell) continue;
			if (cell == generatingCell) continue;
			if (board[cell] == mover) {
				long relhash = nextHash(cell, relocateCell, true);
				actions.add(new Follow(relhash, cell, relocateCell));
			}
		}
	}

	private void addMoves() {
		for (int cell = 0; cell < board.length; ++cell) {
			if (board[cell] == 0) {
				long relhash = nextHash(-1, cell, true);
				actions.add(new Add(relhash, cell));
			}
		}
	}
	
	private void slideMoves() {
		int numDirections = topology.numDirections();
		int[][] adjacencies = topology.adjacencies();
		for (int cell = 0; cell < board.length; ++cell) {
			if (board[cell] == mover) {
				for (int d = 0; d < numDirections; ++d) {
					int prev = adjacencies[cell][d];
					// Starts only past an empty adjacent cell. With empty cells A, B, C in
					// direction d, this yields moves to B via A and to C via B, and stops at the
					// first occupied or off-board cell.
					int pos = (prev < 0 || board[prev] != 0)? -1 : adjacencies[prev][d];
					while (pos >= 0 && board[pos] == 0) {
						long relhash = nextHash(cell, pos, false);
						ActionInstance action = new MoveVia(relhash, cell, pos, prev);
						actions.add(action);
						prev = pos;
						pos = adjacencies[prev][d];
					}
				}
			}
		}
	}

	@Override
	public void applyAction(ActionInstance ai) {
		boolean continuationMove = false;
		// Completes the pending shift and clears relocateCell; generatingCell keeps its value
		// until nullMove.
		if (ai instanceof Follow) {
			Follow f = (Follow)ai;
			board[f.getFrom()] = 0;
			board[f.getTo()] = mover;
			relocateCell = -1;
		}
		else if (ai instanceof Add) {
			board[((Add)ai).cell()] = mover;
			if (mover == 1) ++wCount;
			else ++bCount;
		}
		else {
			MoveVia mv = (MoveVia)ai;
			board[mv.getFrom()] = 0;
			board[mv.getTo()] = mover;
			int count = mover == 1? wCount : bCount;
			// Example: with 8 pieces, the slide drops a ninth on via. With 9, it records the
			// relocation and keeps the same mover, so the next action list holds only Follow
			// moves.
			if (count < 9) {
				board[mv.getVia()] = mover;
				if (mover == 1) ++wCount;
				else ++bCount;
			}
			else {
				relocateCell = mv.getVia();
				generatingCell = mv.getTo();
				continuationMove = true;
			}
		}
		// The line test runs before the turn passes, so an add, slide or shift can win at once.
		doLineTests();
		if (!continuationMove) advancePlayer();
	}
	
	@Override
	public Delta deepCopy() {
		return new Delta(this);
	}
	
	private void doLineTests() {
		// The label moves on to the next line as soon as one cell is not the mover's.
		PLAYER: for (int[] test : allLines) {
			for (int cell : test) {
				if (board[cell] != mover) continue PLAYER;
			}
			winner = mover;
			return;
		}
	}
	
	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		
		int owner, numCells = topology.cellCount();
		
		for (int cell = 0; cell < numCells; ++cell ) {
			// When the game is over, each stone outside every complete line of the winner gets an
			// x suffix on its skin key. After a loss by having no move there is no such line, so
			// every stone gets it.
			if (isTerminal()) {
				boolean[] winners = markWinningCells();
				if ((owner = board[cell]) != 0) {
					results.add(new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#" + owner + (winners[cell]? "" : "x")));
				}
			}
			else {
				if ((owner = board[cell]) != 0) {
					results.add(new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#" + owner));
				}
			}
		}
		
		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		return super.countPieces(board);
	}
	
	private boolean[] markWinningCells() {
		boolean[] isWinning = new boolean[topology.cellCount()];
		PLAYER: for (int[] test : allLines) {
			for (int cell : test) {
				if (board[cell] != winner) continue PLAYER;
			}
			for (int cell : test) {
				isWinning[cell] = true;
			}
		}
		return isWinning;
	}

	@Override
	public void nullMove() {
		relocateCell = -1;
		generatingCell = -1;
		// Swaps the current player's key in the hash for the next player's, leaving the board
		// unchanged.
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
		++histCount;
		actions.clear();
	}

	
}
