/*
 * Holds the state and rules of a two-player game on 32 cells: cells 0 to 15 are an outer ring
 * where pieces wait, and cells 16 to 31 are an inner ring linked by CONNECTIONS. Each board int
 * packs the piece type in its low three bits and the owner above them. generateActions lists the
 * mover's moves, applyAction updates the board, the incremental hash and the winner, and
 * calcHeuristics scores material for search. LPBoard and LPPieceSkin read RING_SIZE, CONNECTIONS,
 * INITIAL and the type bits to place and draw pieces.
 */
package game.linear_pursuit;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.List;

public class LPGame extends BaseGame implements MinimaxGame
{
	/**
	 * Bit 1 lets a piece step one cell and bit 2 lets it jump two cells; KING (3) has both.
	 */
	private final static int ONE = 1;
	private final static int TWO = 2;
	private final static int KING = 3;
	final static int RING_SIZE = 16;
	/**
	 * Indexed by cell; the outer-ring entries are null because those pieces only move straight
	 * inward.
	 */
	final static int[][]CONNECTIONS =
	{
		null,null,null,null,
		null,null,null,null,
		null,null,null,null,
		null,null,null,null,
		//                1     1     1     1   2   2   2   2   3   3   3
		// 1   2   3   4  6 7   8 9   0 1   2 3 4 5 6 7   8 9   0 1   2 3
		   {23, 25},  {21, 24, 28, 30},   {22, 31},
		{23, 29},  {25, 28, 31},
		      {17, 27},
		   {18, 25},
		{16, 19, 26, 28},
		              {17, 31},
		{16, 20, 22, 29},
		           {23, 30},
		      {21, 31},
		                    {17, 20, 23}, {19, 25}, {17, 26},{18, 20, 24, 27}
	};
	/**
	 * Shifted right by 3 these give owner 1 and owner 2, so a player-2 king is stored as 19.
	 */
	private static final int OWNER_W = 8;
	private static final int OWNER_B = 16; 
	
	/**
	 * At the start player 1 holds outer cells 0 to 3 and 13 to 15, player 2 holds cells 5 to 11,
	 * and cells 4 and 12 and the whole inner ring are empty.
	 */
	static final int[]INITIAL;
	static
	{
		INITIAL = new int[32];
		INITIAL[0] = KING+OWNER_W;
		INITIAL[1] = TWO+OWNER_W;
		INITIAL[2] = TWO+OWNER_W;
		INITIAL[3] = ONE+OWNER_W;
		
		INITIAL[5] = ONE+OWNER_B;
		INITIAL[6] = TWO+OWNER_B;
		INITIAL[7] = TWO+OWNER_B;
		INITIAL[8] = KING+OWNER_B;
		INITIAL[9] = TWO+OWNER_B;
		INITIAL[10] = TWO+OWNER_B;
		INITIAL[11] = ONE+OWNER_B;
		
		INITIAL[13] = ONE+OWNER_W;
		INITIAL[14] = TWO+OWNER_W;
		INITIAL[15] = TWO+OWNER_W;
	}

	private static final int[] PIECE_SCORES = new int[KING+1];
	static
	{
		PIECE_SCORES[ONE] = 10;
		PIECE_SCORES[TWO] = 7;
		PIECE_SCORES[KING] = 9;
	}
	private static final int[] PIECE_SCORES2 = new int[KING+1];
	static
	{
		PIECE_SCORES2[ONE] = 10*8;
		PIECE_SCORES2[TWO] = 7*8;
		PIECE_SCORES2[KING] = 12*8;
	}

	public int[]board;
	
	public LPGame()
	{
		
	}
	
	public LPGame(LPGame that)
	{
		super(that);
		this.board = that.board.clone();
	}
	
	@Override
	public LPGame deepCopy()
	{
		return new LPGame(this);
	}
	
	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		board = INITIAL.clone();
	}
	
	@Override
	public List<ActionInstance>generateActions()
	{
		// A non-empty list from an earlier call is returned as it is.
		if (actions.size() > 0) return actions;
		// A waiting piece may enter only the inner cell directly inside it, and only if that cell
		// is empty.
		for (int cell=0; cell<RING_SIZE; ++cell)
			if (owner(board[cell])==mover && board[cell+RING_SIZE]==0)
				actions.add(new Translate(cell, cell+RING_SIZE));
		for (int cell=RING_SIZE; cell<RING_SIZE*2; ++cell)
		{
			int val = board[cell];
			if (owner(val) != mover) continue;
			// owner(0) is 0, so empty cells pass the ownership test, and an enemy-occupied
			// destination makes the move a capture.
			if (moves1(val))
				for (int ncell: CONNECTIONS[cell])
					if (owner(board[ncell]) != mover)
						actions.add(new Translate(cell, ncell));
			// A jump needs an empty middle cell, and the landing cell must be empty or hold an
			// enemy piece.
			if (moves2(val))
				for (int step1: CONNECTIONS[cell])
					if (board[step1] == 0)
						for (int step2: CONNECTIONS[step1])
							if (owner(board[step2]) != mover)
								actions.add(new Translate(cell, step2));
		}
		// With no legal move the mover must pass, and applyAction turns a pass into a loss.
		if (actions.isEmpty()) actions.add(new ForcedPass());
		return actions; 
	}
	
	private static int owner(int val) { return val >> 3; }
	private static boolean moves1(int val) { if ((val&1)==1) return true; else return false; }
	private static boolean moves2(int val) { if ((val&2)==2) return true; else return false; }
	private static boolean isKing(int val) { if ((val&7)==KING) return true; else return false; }

	@Override
	public void applyAction(ActionInstance ai)
	{
		if (ai.isPass())
		{
			// For players 1 and 2, XOR with 3 swaps them, so the opponent wins.
			winner = mover^3;
			hash ^= chashes[0];
		} 
		else
		{
			int from = ai.fromCell(this);
			int to = ai.toCell(this);
			int toVal = board[to];
			int fromVal = board[from];
			// Capturing any king ends the game for the mover.
			if (isKing(toVal)) winner = mover;
			// The hash is updated by XOR: the captured piece is removed, the moving piece is added
			// at its destination and removed from its source.
			if (toVal != 0) hash ^= hashes[toVal][to];
			board[to] = fromVal;
			hash ^= hashes[fromVal][to];
			hash ^= hashes[fromVal][from];
			board[from] = 0;
		}
		// The mover's key is XORed out before the turn passes and the new mover's key is XORed in
		// after.
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}
	
	@Override
    public List<Skin> skins() 
	{
		List<Skin> skins = super.skins();
		skins.add(new LPPieceSkin());
		return skins;
	}
	
	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> result = super.drawables(resolver);
		for (int cell=0; cell<board.length; ++cell)
			if (board[cell]!=0)
				result.add(new DrawableItem(cell, LPPieceSkin.key(owner(board[cell]), board[cell]&7)));
		return result;
	}
	
	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] count = new int[numPlayers+1];
		for (int cell: topology.liveCells())
			if (board[cell] != 0)
			{
				int owner = owner(board[cell]);
				if (owner > 0) ++count[owner];
			}
		return count;
	}

	@Override
	public void initHashes() 
	{ initHashes(24, topology.cellCount(), numPlayers+1); }
	
	@Override
	public int[] calcHeuristics()
	{
		int[]scores = new int[numPlayers+1];
		// Each outer-ring piece counts half its value, or a sixteenth if its entry cell is taken;
		// a ONE scores 5, or 0 when blocked, against 10 on the inner ring.
		int[]PS = debug ? PIECE_SCORES2 : PIECE_SCORES;
		for (int cell=0; cell<RING_SIZE; ++cell)
		{
			int val = board[cell];
			if (val == 0) continue;
			boolean blocked = board[cell+RING_SIZE] != 0;
			scores[owner(val)] += blocked? PS[val&7]>>4 : PS[val&7]>>1;
		}
		for (int cell=RING_SIZE; cell<board.length; ++cell)
		{
			int val = board[cell];
			if (val == 0) continue;
			scores[owner(val)] += PS[val&7];
		}
		return scores;
	}

	@Override
	public boolean isHeuristic()
	{
		return true;
	}

	@Override
	public void nullMove() 
	{ defaultNullMove(); }

	@Override
	public boolean isStable() 
	{ return true; }
}
