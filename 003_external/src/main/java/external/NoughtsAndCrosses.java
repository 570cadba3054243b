/*
 * Plays noughts and crosses on a 3x3 board. moveCount holds the number of empty squares and picks
 * the side to move. Move n means the nth empty square in row-major order, and applyNthMove and
 * actionDescription both number moves this way. Each placement checks the mover's eight lines and
 * declares a draw once the board fills with no winner.
 */
package external;

import java.util.Arrays;

public class NoughtsAndCrosses implements ExternalGame {
	private static final String[] ROW_LABELS = new String[]{"1","2","3"};
	private static final String[] COL_LABELS = new String[]{"a","b","c"};
	private static final int OHS = 1;
	private static final int XES = 2;
	
	private int[][] board;  //0 for empty, OHS and XES for players 1 and 2 moves respectively
	/**
	 * Empty squares left, from 9 down to 0. An odd count means O to move, so O moves first.
	 */
	private int moveCount;
	private int winner;  //-1 is a tie. 0 means no winner yet.
	
	public NoughtsAndCrosses() {
	}
	
	public NoughtsAndCrosses(NoughtsAndCrosses that) {
		board = new int[that.board.length][];
		for (int i = 0; i < board.length; i++) {
			board[i] = that.board[i].clone();
		}
		moveCount = that.moveCount;
		winner = that.winner;
	}
	
	/**
	 * The argument is ignored, and every game starts with an empty board.
	 */
	@Override
	public void init(String json) {
		this.board = new int[3][3];
		moveCount = 9;
		winner = 0;
	}

	@Override
	public int numMoves() {
		return moveCount;
	}

	@Override
	public void applyNthMove(int n) {
		int idx = 0;
		for (int r = 0; r < this.board.length; r++) {
			for (int c = 0; c < this.board.length; c++) {
				if (board[r][c] == 0) {
					// idx counts only empty squares, so with a1 and b1 filled, move 0 is c1. An n
					// at or beyond the empty count places nothing.
					if (idx++ == n) {
						board[r][c] = this.getOwner();
						moveCount--;
						// moveCount is decremented before the check, so the last placement with no
						// line completed becomes a draw.
						checkWinner(board[r][c]);
						return;
					}
				}
			}
		}
	}

	@Override
	public String actionDescription(int n) {
		int idx = 0;
		for (int r = 0; r < this.board.length; r++) {
			for (int c = 0; c < this.board.length; c++) {
				if (board[r][c] == 0) {
					if (idx++ == n) {
						return COL_LABELS[c] + ROW_LABELS[r];
					}
				}
			}
		}
		// Reached when n is not below the number of empty squares.
		return "Error!";
	}

	private void checkWinner(int lastPlayer) {
		if ((board[0][0] == lastPlayer && board[0][1] == lastPlayer && board[0][2] == lastPlayer) ||
			(board[1][0] == lastPlayer && board[1][1] == lastPlayer && board[1][2] == lastPlayer) ||
			(board[2][0] == lastPlayer && board[2][1] == lastPlayer && board[2][2] == lastPlayer) ||
			(board[0][0] == lastPlayer && board[1][0] == lastPlayer && board[2][0] == lastPlayer) ||
			(board[0][1] == lastPlayer && board[1][1] == lastPlayer && board[2][1] == lastPlayer) ||
			(board[0][2] == lastPlayer && board[1][2] == lastPlayer && board[2][2] == lastPlayer) ||
			(board[0][0] == lastPlayer && board[1][1] == lastPlayer && board[2][2] == lastPlayer) ||
			(board[0][2] == lastPlayer && board[1][1] == lastPlayer && board[2][0] == lastPlayer)) {
				winner = lastPlayer;
		}
		if (winner == 0 && moveCount == 0) {
			winner = -1;
		}
	}

	@Override
	public int getOwner() {
		if ((moveCount & 1) == 0) {
			return XES;
		} else {
			return OHS;
		}
	}

	@Override
	public boolean isTerminal() {
		if (winner != 0) {
			return true;
		}
		return false;
	}

	/**
	 * A draw scores 0. Otherwise the result is 1 when winner equals player and -1 for any other
	 * value.
	 */
	@Override
	public int mcScore(int player) {
		if (winner < 0) {
			return 0;
		}
		return (winner == player) ? 1 : -1;
	}

	@Override
	public ExternalGame deepCopy() {
		return new NoughtsAndCrosses(this);
	}

	/**
	 * Returns -1 for any non-negative moveIndex. Otherwise it encodes the board in base 3 with the
	 * side to move as the leading digit, so an empty board with O to move gives 1*3^9 = 19683.
	 */
	@Override
	public long hash(int moveIndex) {
		if (moveIndex >= 0) {
			return -1;
		}
		long hash = this.getOwner();
		for (int r = 0; r < this.board.length; r++) {
			for (int c = 0; c < this.board.length; c++) {
				hash *= 3;
				hash += board[r][c];
			}
		}
		return hash;
	}

	@Override
	public boolean isHeuristic() {
		return false;
	}

	@Override
	public int[] calcHeuristics() {
		return null;
	}

	@Override
	public void nullMove() {
		//Don't really do anything
	}

	@Override
	public boolean isStable() {
		return true;
	}

	@Override
	public int[] recommendedMoveOrder() {
		return null;
	}

	@Override
	public String[] drawables() {
		// O is drawn as a White stone and X as a Black stone, and the array is trimmed to the
		// number of placed pieces.
		String[] results = new String[board.length * board.length];
		int idx = 0;
		for (int r = 0; r < board.length; r++) {
			for (int c = 0; c < board.length; c++) {
				switch (board[r][c]) {
				case 0:
					//Empty squares are not drawn.
					break;
				case OHS:
					results[idx++] = "stone#White#" + COL_LABELS[c] + ROW_LABELS[r];
					break;
				case XES:
					results[idx++] = "stone#Black#" + COL_LABELS[c] + ROW_LABELS[r];
				}
			}
		}
		return Arrays.copyOf(results, idx);
	}

	@Override
	public String stateDescription() {
		if (winner < 0) { return "Draw!"; }
		if (winner == OHS) {
			return "White won";
		} else if (winner == XES) {
			return "Black won";
		}
		return getOwner() == OHS ? "White to play" : "Black to play";
	}

}
