/*
 * Plays Breakthrough on a board of 4 to 10 rows and 2 to 10 columns. init reads the board size and
 * four heuristic weights from parsed JSON, puts White on the two lowest rows and Black on the two
 * highest, and gives White the first move. generate builds the legal moves lazily into a flat int
 * array, and numMoves, applyNthMove and actionDescription each call it first. Applying a move or a
 * null move clears the count, so the next call rebuilds the list for the new side. Piece changes
 * go through pickUp and putDown and turn changes through changePlayer, so the Zobrist-style hash
 * is updated by XOR instead of being recomputed.
 */
package external;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;

public final class BreakthroughExt implements ExternalGameV2  {
	private static final String[] COLNAMES = new String[]{"a","b","c","d","e","f","g","h","i","j"};
	private static final String[] ROWNAMES = new String[]{"1","2","3","4","5","6","7","8","9","10"};
	private static final int MAX_PLAYERS = 2;
	private static final int MAX_ROWS = 10;
	private static final int MAX_COLS = 10;
	private static final int WHITE = 1;
	private static final int BLACK = 2;
	private static final int EMPTY = 0;
	public BreakthroughExt() {
	}
	
	/**
	 * Deep copy: the board rows and the move list are cloned, so the copy can generate and apply
	 * moves without affecting this game.
	 */
	private BreakthroughExt(BreakthroughExt that) {
		this.moveList = that.moveList.clone();
		this.moveCount = that.moveCount;
		this.winner = that.winner;
		this.hash = that.hash;

		this.rows = that.rows;
		this.cols = that.cols;
		this.player = that.player;
		
		this.board = new int[that.board.length][];
		for (int r = 0; r < that.board.length; r++) {
			this.board[r] = that.board[r].clone();
		}
		this.pieceWt = that.pieceWt;
		this.rankWt = that.rankWt;
		this.safeWt = that.safeWt;
		this.unblockedWt = that.unblockedWt;
	}

	/**
	 * PHASHES is indexed by the side to move (1 or 2) and BHASHES by piece owner, row and column;
	 * slot 0 is filled but pickUp never hashes an empty square.
	 */
	private static final long[] PHASHES = new long[3];
	private static final long[][][] BHASHES = new long[MAX_PLAYERS+1][MAX_ROWS][MAX_COLS];
	static {
		// The fixed seed gives the same keys on every run, so equal positions hash alike across
		// instances.
		Random r = new Random(-5514723336353821969L);
		for (int i = 0; i < BHASHES.length; i++) {
			for (int j = 0; j < BHASHES[0].length; j++) {
				for (int k = 0; k < BHASHES[0][0].length; k++) {
					BHASHES[i][j][k] = r.nextLong();
				}
			}
		}
		for (int i = 0; i < PHASHES.length; i++) {
			PHASHES[i] = r.nextLong();
		}
	}
	
	private int rows;
	private int cols;
	private int pieceWt;
	private int rankWt;
	private int safeWt;
	private int unblockedWt;

	private int player;
	private int[][] board;
	private long hash;

	private int winner;  //0 if no winner yet, -1 if the game is a draw
	/**
	 * Four ints per move (start row, start column, end row, end column); move n starts at index
	 * 4*n.
	 */
	private int[] moveList;
	private int moveCount;  // If > 0 then moves are already generated.

	public final ExternalGameV2 deepCopy() { return new BreakthroughExt(this); }

	/**
	 * Expects numbers at world.board.topology.rows and cols and at heuristics.pieceWt, rankWt,
	 * safeWt and unblockedWt. A missing key fails with a NullPointerException, and a size outside
	 * 4-10 by 2-10 fails with an IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public final void init(Map<String,Object> json) {
		Map<String,Object> worldJson = (Map<String,Object>)json.get("world");
		Map<String,Object> boardJson = (Map<String,Object>)worldJson.get("board");
		Map<String,Object> topologyJson = (Map<String,Object>)boardJson.get("topology");
		rows = ((Number) topologyJson.get("rows")).intValue();
		cols = ((Number) topologyJson.get("cols")).intValue();
		if (rows > MAX_ROWS || rows < 4 || cols > MAX_COLS || cols < 2) {
			throw new IllegalArgumentException("Board size must be 4-10 rows x 2-10 columns!");
		}
		Map<String,Object> heuristics = (Map<String,Object>)json.get("heuristics");
		pieceWt = ((Number) heuristics.get("pieceWt")).intValue();
		rankWt = ((Number) heuristics.get("rankWt")).intValue();
		safeWt = ((Number) heuristics.get("safeWt")).intValue();
		unblockedWt = ((Number) heuristics.get("unblockedWt")).intValue();

		int numPieces = 4 * rows;
		this.moveList = new int[numPieces * 3 * 4];
		this.moveCount = 0;
		this.winner = 0;
		board = new int[rows][cols];
		for (int c = 0; c < cols; c++) {
			board[0][c] = WHITE;
			board[1][c] = WHITE;
			board[rows-1][c] = BLACK;
			board[rows-2][c] = BLACK;
		}
		player = WHITE;
	}
	
	/**
	 * A position with no legal move still reports one move: the pass that applyNthMove turns into
	 * a draw.
	 */
	public final int numMoves() {
		generate();
		return Math.max(1, moveCount);
	}
	
	/**
	 * Generate valid moves, unless they are already generated.
	 * If no moves are available, the move count stays 0 (a pass).
	 */
	private final void generate() {
		// A nonzero count means the list is current; a position with no moves keeps a count of 0
		// and is rescanned on every call.
		if (moveCount != 0) { return; }
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				if (player == board[r][c]) {
					int nextRank = (player == WHITE) ? r + 1 : r - 1;
					//Straight ahead only onto an empty square
					if (board[nextRank][c] == EMPTY) {
						addMove(r, c, nextRank, c);
					}
					// Unlike the straight step, a diagonal step may capture, so only a square
					// holding the mover's own piece is excluded.
					if (c > 0 && board[nextRank][c-1] != player) {
						addMove(r, c, nextRank, c - 1);
					}
					if (c + 1 < cols && board[nextRank][c+1] != player) {
						addMove(r, c, nextRank, c + 1);
					}
				}
			}
		}
	}

	/**
	 * Add a particular valid move to the list. Assumes the parameters represent a pseudo-legal move.
	 */
	private final void addMove(int rStart, int cStart, int rEnd, int cEnd) {
		int pos = moveCount * 4;
		moveList[pos++] = rStart;
		moveList[pos++] = cStart;
		moveList[pos++] = rEnd;
		moveList[pos++] = cEnd;
		moveCount++;
	}
	
	public final void applyNthMove(int n) {
		generate();
		// With no legal move the game ends at once as a draw, and the side to move stays the same.
		if (moveCount == 0) { winner = -1; return; } //Pass

		int pos = n * 4;
		int r0 = moveList[pos++];
		int c0 = moveList[pos++];
		int r1 = moveList[pos++];
		int c1 = moveList[pos++];
		// The mover is lifted first and any piece on the target is lifted next, which removes its
		// key. Only then is the mover put down, so no stale key for the target stays in the hash.
		int startOwner = pickUp(r0, c0);
		pickUp(r1, c1);  //Removes a captured piece, if any.
		putDown(startOwner, r1, c1);

		// Reaching the far row wins; this test uses the mover before changePlayer flips it.
		if (player == WHITE && r1 == rows - 1) { winner = WHITE; }
		if (player == BLACK && r1 == 0) { winner = BLACK; }

		changePlayer();
		moveCount = 0;
	}
	
	private final void changePlayer() {
		// XOR out the old side's key and XOR in the new one; player ^ 3 maps 1 to 2 and 2 to 1.
		hash ^= PHASHES[player];
		player ^= 3;  // XOR changes between 1 and 2
		hash ^= PHASHES[player];
	}
	
	private final int pickUp(int r, int c) {
		int value = board[r][c];
		if (value != EMPTY) { 
			hash ^= BHASHES[value][r][c];
		}
		board[r][c] = EMPTY;
		return value;
	}
	
	private final void putDown(int value, int r, int c) {
		board[r][c] = value;
		hash ^= BHASHES[value][r][c];
	}
	
	public final int getOwner() { return player; };
	
	public final boolean isTerminal() { 
		if (winner != 0) {
			return true;
		} else {
			return false;
		}
	};
	
	public final int mcScore(int plyr) {
		if (winner == plyr) { return 1; }
		if (winner == (plyr ^ 3)) { return -1; }
		if (winner == -1) { return 0; }
		return 0;
	}
	
	public final long hash(int moveIndex) { 
		return hash; 
	}
	
	public final boolean isHeuristic() { return true; }
	
	/**
	 * Slots 1 and 2 hold White's and Black's totals, and slot 0 is unused. Each piece adds
	 * pieceWt, plus rankWt, safeWt and unblockedWt each multiplied by its rank value.
	 */
	public final int[] calcHeuristics() {
		int[] scores = new int[3];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				int pieceOwner = board[r][c];
				if (pieceOwner != EMPTY) {
					// adjR counts ranks advanced from the owner's home row. Rank values grow as
					// triangular numbers: adjR 1, 2, 3 give 3, 6, 10. A piece two ranks out on an
					// inner column scores 6, and on an edge column it loses adjR+1 and scores 3.
					int adjR = (pieceOwner == WHITE) ? r : rows - 1 - r;
					int rankValue = (adjR + 2) * (adjR + 1) / 2;
					if (adjR == 0) {
						// On the home row, columns where bits 0 and 1 of the index differ (1, 2,
						// 5, 6, 9) score 15, and the rest score 5.
						boolean strong = (c & 1) != ((c >> 1) & 1);
						rankValue = strong ? 15 : 5;
					} else if (c == 0 || c == cols - 1) {
						rankValue -= adjR + 1;  //Edge pieces are worth less
					}
					scores[pieceOwner] += pieceWt;
					scores[pieceOwner] += rankWt * (rankValue);

					if (isSafe(r, c)) {
						scores[pieceOwner] += safeWt * rankValue;
					}
					if (unblocked(r, c)) {
						scores[pieceOwner] += unblockedWt * rankValue;
					}
				}
			}
		}
		return scores;
	}

    /**
     * Counts enemy pieces on the three squares one rank ahead, and two or more means blocked.
     * Otherwise it adds the five squares two ranks ahead to the same count and needs a total below
     * two. For example, one enemy straight ahead and one two ranks ahead at c-1 make 2 and return
     * false. If either rank is off the board, the piece counts as unblocked.
     */
    private final boolean unblocked(int r, int c) {
            //Any adjacent piece at distance 1 is a blocker if there is more than one.
            //Any adjacent piece at distance 2 is a blocker if it and another is adjacent.
            int enemy = board[r][c] ^ 3;
            int count = 0;
            int rp1 = (board[r][c] == WHITE) ? r + 1 : r - 1;
            if (rp1 >= 0 && rp1 < rows) {
                if (board[rp1][c] == enemy) { count ++; }
                if (c > 0 && board[rp1][c-1] == enemy) { count ++; }
                if (c + 1 < cols && board[rp1][c+1] == enemy) { count ++; }
                if (count > 1) { return false; }
                int rp2 = (board[r][c] == WHITE) ? r + 2 : r - 2;
                if (rp2 >= 0 && rp2 < rows) {
                    if (c > 1 && board[rp2][c-2] == enemy) { count ++; }
                    if (c > 0 && board[rp2][c-1] == enemy) { count ++; }
                                                               if (board[rp2][c] == enemy) { count ++; }
                    if (c + 1 < cols && board[rp2][c+1] == enemy) { count ++; }
                    if (c + 2 < cols && board[rp2][c+2] == enemy) { count ++; }
                    if (count < 2) {
                        return true;
                    }
                } else {
                    //Off the board is unblocked
                    return true;
                }
            } else {
                //Off the board is unblocked
                return true;
            }
            return false;
    }
    
    /**
     * Unsafe when an enemy stands on either forward diagonal, from where it can capture this
     * piece; a piece whose next rank is off the board counts as safe.
     */
    private final boolean isSafe(int r, int c) {
            int enemy = board[r][c] ^ 3;
            int nextRank = (board[r][c] == WHITE) ? r + 1 : r - 1;
            if (nextRank >= 0 && nextRank < rows) {
                if (c > 0 && board[nextRank][c-1] == enemy) {
                    return false;
                } else if (c + 1 < cols && board[nextRank][c+1] == enemy) {
                    return false;
                }
            }                          	
            return true;
    }

	/**
	 * The side to move and its hash key change, and the generated moves are cleared. The board is untouched.
	 */
	public final void nullMove() { changePlayer(); moveCount = 0; }
	
	public final boolean isStable() { return true; }
	
	public final int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) { return null; }
	
	/**
	 * One entry per piece, such as "disc#White#a1" for a White piece at row 0, column 0, trimmed
	 * to the number of pieces.
	 */
	public final String[] drawables() {
		String[] moves = new String[rows * cols];
		int count = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				switch(board[r][c]) {
				case WHITE:
				case BLACK:
					moves[count++] = "disc#" + playerName(board[r][c]) + "#" + positionName(r, c);
				}
			}
		}
		return Arrays.copyOf(moves, count);
	}
	
	/**
	 * Gives start and end squares, such as "a1-b2", or "Pass" when no move exists.
	 */
	public final String actionDescription(int n) {
		generate();
		if (moveCount == 0) { return "Pass"; }

		int pos = n * 4;
		int r0 = moveList[pos++];
		int c0 = moveList[pos++];
		int r1 = moveList[pos++];
		int c1 = moveList[pos++];
		
		return positionName(r0, c0) + "-" + positionName(r1, c1);
	}
	
	private static final String positionName(int r, int c) {
		return COLNAMES[c] + ROWNAMES[r];
	}
	
	private static final String playerName(int plyr) {
		return (plyr == WHITE) ? "White" : "Black";
	}
	
	public final String stateDescription() {
		if (winner != 0) {
			return (winner == -1) ? "Draw" : playerName(winner) + " won";
		}
		return playerName(player) + " to move";
	}}
