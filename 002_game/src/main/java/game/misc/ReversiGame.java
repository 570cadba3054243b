/*
 * Plays 8x8 Reversi on two 64-bit bitboards: wbits holds White (player 1), bbits holds Black
 * (player 2), and bit i is cell i counted from A1. generateActions asks each Directions constant
 * which empty cells would bracket enemy stones in its direction. It keeps those per-direction
 * masks in ldirs and turns their union into RAdd actions, or into a single ForcedPass when the
 * union is empty. applyAction must follow generateActions for the same position, because it reads
 * ldirs to decide which directions flip. The game ends after two consecutive passes or when all 64
 * bits are set, and mcScore then ranks the sides by stone count.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.BitTwiddling;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;
import java.util.Map;

import world.piece.skin.GoStoneSkin;

public class ReversiGame extends BaseGame
{
    /**
     * Values of the "start" JSON option; only ORTHOGONAL is ever compared, so any other value
     * gives the diagonal layout.
     */
    private static final String ORTHOGONAL = "Orthogonal";
    private static final String DIAGONAL = "Diagonal";
    
    /**
     * One constant per compass direction; index is the slot in ldirs, and the sign of the shift
     * picks left or right shifts on the bitboard.
     */
    static enum Directions
    {
        NW(0, 0x00FEFEFEFEFEFEFEL, 0x7F7F7F7F7F7F7F00L, 7),
        N(1, 0x00FFFFFFFFFFFFFFL, 0xFFFFFFFFFFFFFF00L, 8),
        NE(2, 0x007F7F7F7F7F7F7FL, 0xFEFEFEFEFEFEFE00L, 9),
        E(3, 0x7F7F7F7F7F7F7F7FL, 0xFEFEFEFEFEFEFEFEL, 1),
        SE(4, 0x7F7F7F7F7F7F7F00L, 0x00FEFEFEFEFEFEFEL, -7),
        S(5, 0xFFFFFFFFFFFFFF00L, 0x00FFFFFFFFFFFFFFL, -8),
        SW(6, 0xFEFEFEFEFEFEFE00L, 0x007F7F7F7F7F7F7FL, -9),
        W(7, 0xFEFEFEFEFEFEFEFEL, 0x7F7F7F7F7F7F7F7FL, -1);
        
        public final int index;
        public final int absShift;
        public final boolean shiftUp;
        public final long edgeMask;
        public final long oppMask;
        /**
         * A negative shift is stored as its magnitude with shiftUp false; for example, SE's -7
         * becomes absShift 7 and shifts right.
         */
        Directions(final int index, final long edgeMask, final long oppMask, final int shift)
        {
            this.index = index;
            this.edgeMask = edgeMask;
            this.oppMask = oppMask;
            this.absShift = (shift > 0) ? shift : -shift;
            this.shiftUp = shift > 0;
        }

        /**
         * Moves friendly stones one step at a time through runs of enemy stones, and any step that
         * lands on an empty cell after crossing at least one enemy is a legal target. Example with
         * N (shift 8): a White stone on bit 27 and a Black one on bit 35 give potentialMoves bit
         * 35, provided edgeMask keeps bit 27. The next step reaches bit 43, and if that cell is
         * empty it joins legal.
         */
        private long legal1Dpos(final long friends, final long enemies, final long empty)
        {
            long legal = 0L;
            
            // edgeMask is applied before every shift so that bits it excludes never travel on; the
            // first step must land on an enemy, so an empty cell directly next to a friend is
            // never legal from that friend alone.
            long potentialMoves = (((friends & edgeMask) << absShift) & enemies);
            while (potentialMoves != 0L)
            {
                final long tmp = (potentialMoves & edgeMask) << absShift;
                legal |= tmp & empty;
                // Only rays still standing on enemies go on; a step onto a friend or an empty cell
                // ends that ray, and the loop stops once no ray is left on an enemy.
                potentialMoves = (tmp & enemies);
            }
            
            return legal;
        }

        /**
         * Mirror of legal1Dpos using unsigned right shifts, so the top bit is not copied into the
         * high cells.
         */
        private long legal1Dneg(final long friends, final long enemies, final long empty)
        {
            long legal = 0L;
            
            long potentialMoves = (((friends & edgeMask) >>> absShift) & enemies);
            while (potentialMoves != 0L)
            {
                final long tmp = (potentialMoves & edgeMask) >>> absShift;
                legal |= tmp & empty;
                potentialMoves = (tmp & enemies);
            }
            
            return legal;
        }
        
        /**
         * Returns the empty cells reachable in this direction from a friendly stone across one or
         * more enemy stones.
         */
        public long legal(final long friends, final long enemies, final long empty)
        {
            return shiftUp ?
                legal1Dpos(friends, enemies, empty):
                legal1Dneg(friends, enemies, empty);
        }

        /**
         * Walks from the placed cell across a run of Black stones using left shifts masked by
         * oppMask, adding each stone to wbits, and stops at the first cell that is not Black.
         * bbits is not touched here; applyAction rebuilds it afterwards.
         */
        private void flipPosW(final ReversiGame game, final long cellFlag)
        {
            for
            (
                long potentialMoves = (((cellFlag & oppMask) << absShift) & game.bbits);
                potentialMoves != 0L;
                potentialMoves = (((potentialMoves & oppMask) << absShift) & game.bbits)
            )
            {
                game.wbits |= potentialMoves;
            }
        }

        /**
         * Same walk across White stones, but each one is removed from wbits; those stones become
         * Black when applyAction recomputes bbits from the combined board. Each step is cleared as
         * it is passed, so the loop condition only reads the cells beyond it, which are still
         * unchanged.
         */
        private void flipPosB(final ReversiGame game, final long cellFlag)
        {
            for
            (
                long potentialMoves = (((cellFlag & oppMask) << absShift) & game.wbits);
                potentialMoves != 0L;
                potentialMoves = (((potentialMoves & oppMask) << absShift) & game.wbits)
            )
            {
                game.wbits &= ~potentialMoves;
            }
        }
        
        private void flipNegW(final ReversiGame game, final long cellFlag)
        {
            for
            (
                long potentialMoves = (((cellFlag & oppMask) >>> absShift) & game.bbits);
                potentialMoves != 0L;
                potentialMoves = (((potentialMoves & oppMask) >>> absShift) & game.bbits)
            )
            {
                game.wbits |= potentialMoves;
            }
        }
        
        private void flipNegB(final ReversiGame game, final long cellFlag)
        {
            for
            (
                long potentialMoves = (((cellFlag & oppMask) >>> absShift) & game.wbits);
                potentialMoves != 0L;
                potentialMoves = (((potentialMoves & oppMask) >>> absShift) & game.wbits)
            )
            {
                game.wbits &= ~potentialMoves;
            }
        }
        
        /**
         * The walk back from the placed cell runs against the shift that found it: a direction
         * whose legal targets came from shifting up flips by shifting down, and the other way
         * round.
         */
        void flipW(final ReversiGame game, final long cellFlag)
        {
            if (shiftUp)
                flipNegW(game, cellFlag);
            else
                flipPosW(game, cellFlag);
        }
        
        void flipB(final ReversiGame game, final long cellFlag)
        {
            if (shiftUp)
                flipNegB(game, cellFlag);
            else
                flipPosB(game, cellFlag);
        }
        
        /**
         * Picks the routine by the side to move, so it must run before applyAction toggles mover.
         */
        public void flip(final ReversiGame game, final long cellFlag)
        {
            if (game.mover() == 1)
                flipW(game, cellFlag);
            else
                flipB(game, cellFlag);
        }
    }
    
    /**
     * Add used by Reversi; the legal directions are already computed
     * in the game state, and the resulting flips are performed on apply.
     */
    private static final class RAdd extends Add
    {
        public RAdd(final int cell)
        {
            super(-1L /*no hash info computed*/, cell);
        }
    }

    /**
     * Single-bit masks for named cells, with bit index row*8+col, A1 at bit 0 and H8 at bit 63;
     * the starting layouts use D4, E4, D5 and E5.
     */
    private static final long A1 = 1L << 0;
    private static final long B1 = 1L << 1;
    private static final long C1 = 1L << 2;
    private static final long D1 = 1L << 3;
    private static final long E1 = 1L << 4;
    private static final long F1 = 1L << 5;
    private static final long G1 = 1L << 6;
    private static final long H1 = 1L << 7;

    private static final long A2 = 1L << 8;
    private static final long H2 = 1L << 15;

    private static final long A3 = 1L << 16;
    private static final long H3 = 1L << 23;

    private static final long A4 = 1L << 24;
    private static final long D4 = 1L << 27;
    private static final long E4 = 1L << 28;
    private static final long H4 = 1L << 31;
    
    private static final long A5 = 1L << 32;
    private static final long D5 = 1L << 35;
    private static final long E5 = 1L << 36;
    private static final long H5 = 1L << 39;
    
    private static final long A6 = 1L << 40;
    private static final long H6 = 1L << 47;

    private static final long A7 = 1L << 48;
    private static final long H7 = 1L << 55;
    
    private static final long A8 = 1L << 56;
    private static final long B8 = 1L << 57;
    private static final long C8 = 1L << 58;
    private static final long D8 = 1L << 59;
    private static final long E8 = 1L << 60;
    private static final long F8 = 1L << 61;
    private static final long G8 = 1L << 62;
    private static final long H8 = 1L << 63;
    
    private static final long TOP    = 0xFF00000000000000L;
    private static final long BOTTOM = 0x00000000000000FFL;
    private static final long LEFT   = 0x0101010101010101L;
    private static final long RIGHT  = 0x8080808080808080L;
    
    private static final int SUP = 8;
    private static final int SDOWN = -8;
    private static final int SLEFT = -1;
    private static final int SRIGHT = +1;
    
    private static final int ROWS = 8;
    private static final int COLS = 8;

    /**
     * Single-bit mask for each cell id 0..63, filled once at class load so that flagForCell[i]
     * equals 1L << i.
     */
    private static final long[] flagForCell = new long[64];
    static {
        // one bit per cell, starting at A1
        for (int row=0; row<ROWS; ++row)
        {
            for (int col=0; col<COLS; ++col)
            {
                final int cellid = row * COLS + col;
                flagForCell[cellid] = (1L << cellid);
            }
        }
    }
    
    /**
     * White stones; the flip routines write this field directly, and applyAction derives bbits
     * from it.
     */
    long wbits;
    long bbits;
    /**
     * Per-direction legal targets from the latest generateActions; applyAction tests the placed
     * cell against each entry to choose which directions flip.
     */
    long[] ldirs = new long[Directions.values().length];

    public ReversiGame()
    {
    }
    
    @Override
    public void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);
        
        // A missing start option falls back to the diagonal layout. Orthogonal puts White on D4
        // and E4 and Black on D5 and E5; diagonal puts White on E4 and D5 and Black on E5 and D4.
        final String start = JSONUtilities.findString(json, "start", DIAGONAL);
        if (start.equals(ORTHOGONAL))
        {
            wbits = (E4 | D4);
            bbits = (E5 | D5);
        }
        else /* if start equals "Diagonal" or anything else */
        {
            wbits = (E4 | D5);
            bbits = (E5 | D4);
        }
        
        mover = 1; // White moves first in Reversi
    }
    
    /**
     * Copies both bitboards and ldirs but empties the action list, so the copy rebuilds its
     * actions, and with them ldirs, the next time they are requested.
     */
    public ReversiGame(final ReversiGame target)
    {
        super(target);

        this.wbits = target.wbits;
        this.bbits = target.bbits;
        System.arraycopy(target.ldirs, 0, this.ldirs, 0, target.ldirs.length);
        
        actions.clear();    // we don't copy actions
    }
    
    @Override
    public Map<String, Object> mglDefaults()
    {
        final Map<String, Object> defaults = super.mglDefaults();
        
        return defaults;
    }
    
    /**
     * Package-private accessor so that Directions.flip can read the side to move.
     */
    int mover()
    {
        return mover;
    }
    
    /**
     * Returns 1 for White, 2 for Black and 0 for empty; cellId must be 0..63 or the array lookup
     * throws.
     */
    public int getCellAt(final int cellId)
    {
        final long flag = flagForCell[cellId];
        if ((wbits & flag) != 0L)
        {
            return 1;
        }
        else if ((bbits & flag) != 0L)
        {
            return 2;
        }
        return 0;
    }

    /**
     * ~(wbits | bbits) is zero only when all 64 bits are occupied, so a full board ends the game
     * even without passes.
     */
    @Override
    public boolean isTerminal()
    {
        /* two consecutive passes or a full board is the end */
        if ((2 <= consecutivePasses) || (0L == ~(wbits | bbits)))
            return true;
        else
            return false;
    }

    /**
     * Returns 0 before the end. At the end the winner is counted once and kept in winner, with -1
     * meaning a draw. For example, 40 White to 24 Black sets winner to 1, so player 1 scores 1 and
     * player 2 scores -1, while 32 to 32 scores 0 for both.
     */
    @Override
    public int mcScore(final int player)
    {
        if (!isTerminal())
        {
            return 0;
        }
        if (winner == 0)
        {
            // end game, tally up
            int countW = BitTwiddling.countBits(wbits);
            int countB = BitTwiddling.countBits(bbits);
            
            if (countW > countB)
                winner = 1;
            else if (countB > countW)
                winner = 2;
            else
                winner = -1;
        }
        if (winner < 0)
        {
            return 0;
        }
        return (player == winner) ?
            1 : -1;
    }

    /**
     * A finished game reads as White's count, "vs", Black's count and the result, for example "36
     * vs 28 White won"; otherwise the text names the side to move and gives its own count first.
     */
    @Override
    public String stateDescription()
    {
        final int countW = BitTwiddling.countBits(wbits);
        final int countB = BitTwiddling.countBits(bbits);
        if (isTerminal())
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(countW).append(" vs ").append(countB);
            if (countB == countW)
            {
                sb.append(" draw");
            }
            else if (countB > countW)
            {
                sb.append(" Black won");
            }
            else
            {
                sb.append(" White won");
            }
            return sb.toString();
        }
        else
        {
            return (mover == 1)
                ? ("White (" + countW + "-" + countB + ") to move")
                : ("Black (" + countB + "-" + countW + ") to move");
        }
    }
    
    @Override
    public List<ActionInstance> generateActions()
    {
        // A cached list is returned as is, so ldirs is recomputed only after the list has been
        // emptied.
        if (actions.size() > 0)
            return actions;
        
        final long friends = (mover == 1) ? wbits : bbits;
        final long enemies = (mover == 1) ? bbits : wbits;
        final long combined = (wbits | bbits);
        // The complement covers all 64 bits and there are no off-board bits, so every unoccupied
        // cell counts as empty.
        final long empty = ~combined;
        long legal = 0L;
        // ldirs is overwritten for every direction, so no entry from an earlier position survives.
        for (final Directions d : Directions.values())
        {
            ldirs[d.index] = d.legal(friends, enemies, empty);
            legal |= ldirs[d.index];
        }
        
        // Actions are created in ascending cell order, starting at A1.
        for (int i=0; i<64; ++i)
        {
            if ((legal & (flagForCell[i])) != 0L)
            {
                final ActionInstance ai = new RAdd(i);
                actions.add(ai);
            }
        }

        // With no legal placement the mover gets a single ForcedPass, which applyAction counts
        // toward the two-pass end.
        if (actions.size() == 0)
        {
            actions.add(new ForcedPass(nextPlayerHash()));
        }
        
        return actions;
    }
    
    /**
     * A placement resets the pass count, flips in every direction whose ldirs mask contains the
     * cell, rebuilds bbits and then sets the new stone; a pass only increments consecutivePasses.
     * Both cases hand over the turn by toggling mover between 1 and 2.
     */
    @Override
    public void applyAction(final ActionInstance rawAi)
    {
        if (!rawAi.isPass())
        {
            consecutivePasses = 0;
            
            final Add add = (Add)rawAi;
            int cell = add.cell();
            final long cellFlag = flagForCell[cell];
            // combined is taken before any flip; flips only change which side owns an occupied
            // cell, so combined stays the set of occupied cells.
            final long combined = (wbits | bbits);
            
            // flip the opponent's pieces
            for (final Directions d : Directions.values())
            {
                if ((cellFlag & ldirs[d.index]) != 0L)
                    d.flip(this, cellFlag);
            }
            // Every occupied cell not in wbits is Black, so White stones removed by flipB become
            // Black and Black stones taken by flipW leave bbits.
            bbits = (combined ^ wbits);
            
            // The new stone is added only after bbits is rebuilt; it is not in combined, so
            // setting it in wbits earlier would make the XOR mark it Black as well.
            if (mover == 1)
                wbits |= cellFlag;
            else
                bbits |= cellFlag;
        }
        else
        {
            ++consecutivePasses;
        }
        
        // XOR with 3 swaps 1 and 2.
        mover ^= 3;
    }
    
    @Override
    public int numActions()
    {
        // Makes sure the list and ldirs exist before counting.
        generateActions(); // creates actions if required
        return actions.size();
    }

    @Override
    public ReversiGame deepCopy()
    {
        return new ReversiGame(this);
    }
    
    @Override
    public List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }

    /**
     * The skin key is the GoStoneSkin class name, "#" and the owner; for example, "GoStoneSkin#2"
     * draws a Black stone.
     */
    @Override
    public List<DrawableItem> drawables(final Object resolver)
    {
        final List<DrawableItem> results = super.drawables(resolver);
        
        for (int cell : topology.liveCells())
        {
            final int owner = getCellAt(cell);
            if (owner != 0)
            {
                results.add(new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#" + owner));
            }
        }
        
        return results;
    }

    /**
     * Index 0 stays zero because empty cells are skipped; indexes 1 and 2 count White and Black.
     */
    @Override
    public int[] getOwnedPieceCounts()
    {
        final int[] count = new int[numPlayers + 1];
        for (int cell : topology.liveCells())
        {
            final int owner = getCellAt(cell);
            if (owner != 0)
            {
                ++count[owner];
            }
        }
        return count;
    }

    /**
     * Mixes the two bitboards at different offsets into the hashes table and adds the side-to-move
     * key, so mover is part of the hash.
     */
    @Override
    public long hash()
    {
        return HashGenerator.bitboardHash(hashes, wbits, 0) ^
               HashGenerator.bitboardHash(hashes, bbits, 8) ^
               phashes[mover];
    }

    @Override
    public void initHashes()
    {
        initHashes(16, 256, numPlayers + 1);
    }
    
    /**
     * Passes the turn without touching the board; clearing actions forces generateActions to
     * rebuild ldirs for the new mover.
     */
    @Override
    public void nullMove()
    {
        mover ^= 3;
        ++histCount;
        actions.clear();
    }
}
