/*
 * Plays Lines of Action on a board of up to 64 cells, holding each player's stones as bits of a
 * long and the stone count of every row, column and diagonal alongside. init sizes these arrays,
 * and setPiecesForOwner places stones through add. applyAction moves a stone with vacate then add,
 * then tests for a win by flood fill over the bits. generateActions walks each of the mover's
 * stones in eight directions, takes the move length from the matching line count, and falls back
 * to a forced pass. Every change of state has to keep the bitboards and the four count arrays in
 * step.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.GoStoneSkin;

public class LinesOfActionBitwise extends BaseGame {

    /**
     * Index of the bboard entry that flags all pieces, whoever owns them
     */
    private static final int ALL = 0;

    static final long FLAGS_LEFT = 0x0101010101010101L;
    static final long FLAGS_RIGHT = 0x8080808080808080L;
    static final long MASK_LEFT = 0xFEFEFEFEFEFEFEFEL;
    static final long MASK_RIGHT = 0x7F7F7F7F7F7F7F7FL;

    //bboard[0] is for boths piece types, index higher up is player
    long[] bboard;
    // piece counts per column, row and diagonal
    int[] nCounts;
    int[] eCounts;
    /**
     * neCounts is indexed by x + ROWS - y - 1 and seCounts by x + y, so each needs ROWS + COLS - 1
     * slots; on an 8x8 board both run from 0 to 14.
     */
    int[] neCounts;
    int[] seCounts;

    /**
     * ROWS comes from dimensions()[1] and COLS from dimensions()[0]; COLS is also the shift that
     * moves a bit by one row in isConnected.
     */
    int ROWS;
    int COLS;

    public LinesOfActionBitwise() {
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        // The arrays are built only while bboard is null, so a later init keeps the existing
        // arrays and only reruns the start section.
        if (bboard == null) {
            // Each cell is one bit of a long, so cell ids must stay below 64.
            if (topology.cellCount() > 64) {
                throw new UnsupportedOperationException("Highly tuned implementation - maximum board size is 64 cells");
            }
            int[] dim = topology.dimensions();
            ROWS = dim[1];
            COLS = dim[0];
            bboard = new long[numPlayers + 1];
            nCounts = new int[COLS];
            eCounts = new int[ROWS];
            neCounts = new int[ROWS + COLS - 1];
            seCounts = new int[ROWS + COLS - 1];
            mover=1;
        }
        processMglStartSection(json);
    }

    @Override
    public void setPiecesForOwner(int owner, String... posns) {
        // Each named cell goes through add, so the line counts rise once for every new stone.
        for (String cellName : posns) {
            int cellId = topology.descriptionToCell(cellName).cellId;
            add(cellId, owner);
        }

    }

    /**
     * Every array is copied, so moves applied to the copy leave the source position untouched.
     */
    public LinesOfActionBitwise(LinesOfActionBitwise target) {
        super(target);
        bboard = Arrays.copyOf(target.bboard, target.bboard.length);
        nCounts = Arrays.copyOf(target.nCounts, target.nCounts.length);
        eCounts = Arrays.copyOf(target.eCounts, target.eCounts.length);
        neCounts = Arrays.copyOf(target.neCounts, target.neCounts.length);
        seCounts = Arrays.copyOf(target.seCounts, target.seCounts.length);
        ROWS = target.ROWS;
        COLS = target.COLS;
    }

    /**
     * Sets the cell for player. If the cell is already occupied, the stone there is captured: only
     * the bits of players other than the mover are cleared, and the line counts stay as they are
     * because the cell still holds one stone. On an empty cell the row count, the column count and
     * both diagonal counts each rise by one.
     */
    private void add(final int cell, final int player){
        final long flag = 1L << cell;
        if ((bboard[ALL] & flag) != 0) {
            //remove any stones belonging to other players
            for (int p = 1; p <= numPlayers; p++) {
                if (p != mover) {
                    bboard[p] &= ~flag;
                }
            }
        } else {
            int[] coords = topology.getCell(cell).gridPos;
            int x = coords[0];
            int y = coords[1];
            eCounts[y]++;
            nCounts[x]++;
            seCounts[x + y]++;
            // Anti-diagonal index: with ROWS 8, cell x=0, y=7 maps to 0 and x=7, y=0 maps to 14.
            neCounts[x + ROWS - y - 1]++;
        }
        bboard[player] |= flag;
        bboard[ALL] |= flag;
    }


    /**
     * Empties a cell and undoes the four count increments made by add; it clears only
     * bboard[mover] and bboard[ALL], so it is called only on the mover's own stone.
     */
    private void vacate(final int cell) {
        final long mask = ~(1L << cell);
        int[] coords = topology.getCell(cell).gridPos;
        int x = coords[0];
        int y = coords[1];
        eCounts[y]--;
        nCounts[x]--;
        seCounts[x + y]--;
        neCounts[x + ROWS - y - 1]--;
        bboard[mover] &= mask;
        bboard[ALL] &= mask;
    }

    @Override
    public boolean isTerminal() {
        // The game ends when a positive maxMoves has been reached by histCount, or when a winner
        // is set.
        if ((maxMoves > 0 && histCount >= maxMoves) || winner != 0) {
            return true;
        }
        return false;
    }

    @Override
    public int mcScore(final int player) {
        if (!isTerminal()) {
            return 0;
        }
        // A winner of zero or less covers both no result and a draw, and both score 0.
        if (winner <= 0) {
            return 0;
        } else {
            return player == winner ? 1 : -1;
        }
    }

    @Override
    public List<ActionInstance> generateActions() {
        // actions doubles as a cache: a list that is not empty is returned unchanged, without
        // generating again.
        if (actions.size() > 0) {
            return actions;
        }
        for (int cell = 0; cell < topology.cellCount(); cell++) {
            final long flag = 1L << cell;
            if ((flag & bboard[mover]) != 0) {
                int[] coords = topology.getCell(cell).gridPos;
                int x = coords[0];
                int y = coords[1];
                for (int d = 0; d < 8; d++) {
                    // The move length equals the number of stones on the whole line through this
                    // cell in that direction, counting both sides and this stone.
                    int distance = directionToDistance(x, y, d);
                    int dest = checkMove(cell, d, distance);
                    if (dest >= 0) {
                        long mhash = nextHash(cell, dest, true);
                        //if an opponent piece currently occupies the destination add its hash
                        if (((1L << dest) & bboard[mover ^ 3]) != 0) {
                            mhash ^= hashes[mover ^ 3][dest];
                        }
                        final ActionInstance ai = new Translate(mhash, cell, dest);
                        actions.add(ai);
                    }
                }
            }
        }
        // With no legal move the mover must pass, and the pass still carries a hash from nextHash.
        if (actions.isEmpty()) {
            final long nextHash = nextHash(-1, -1, true);
            actions.add(new ForcedPass(nextHash));
        }
        return actions;
    }

    /**
     * Directions d and d + 4 share one line count: 0/4 use the x + y diagonal, 1/5 the column, 2/6
     * the x + ROWS - y - 1 diagonal and 3/7 the row; any other d gives -1.
     */
    private int directionToDistance(final int x, final int y, final int d) {
        switch (d) {
            case 0:
            case 4:
                return seCounts[x + y];
            case 1:
            case 5:
                return nCounts[x];
            case 2:
            case 6:
                return neCounts[x + ROWS - y - 1];
            case 3:
            case 7:
                return eCounts[y];
        }
        return -1;
    }


    /**
     * Check if the piece on cell can move the stated distance in the stated direction
     *
     * @return the destination cell, or -1 if the move is not possible
     */
    private int checkMove(int cell, int d, int distance) {
        // For distance 3 the loop steps over two cells, each of which may be empty or the mover's
        // own but not an opponent's. A last step then lands on the third cell, which must be on
        // the board and not the mover's; an opponent there is captured.
        int pos = cell;
        for (int steps = 0; steps < distance - 1; steps++) {
            pos = topology.adjacencies()[pos][d];
            if (pos < 0) {
                return -1;
            }
            final long pf = 1L << pos;
            if ((bboard[ALL] & pf) != 0 && (bboard[mover] & pf) == 0) {
                return -1;
            }
        }
        pos = topology.adjacencies()[pos][d];
        if (pos < 0) {
            return -1;
        }
        final long pf = 1L << pos;
        if ((bboard[mover] & pf) != 0) {
            return -1;
        }
        return pos;
    }

    @Override
    public void applyAction(ActionInstance ai) {
        // A pass changes no stones and only advances the turn.
        if (!ai.isPass()) {
            Translate tr = (Translate) ai;
            // vacate runs before add, so the line counts drop at the source first. When the
            // destination holds an opponent, add leaves the counts unchanged, so a capture lowers
            // the total by one stone.
            vacate(tr.getFrom());
            add(tr.getTo(), mover);
            // Connection is tested only from histCount 8 onward; before that this path sets no
            // winner.
            if (histCount >= 8) {
                checkConnected();
            }
        }
        advancePlayer();
    }

    private void checkConnected() {
        //if mover moves to make all connected he wins
        if (isConnected(bboard[mover])) {
            winner = mover;
            return;
        }
        //then check for other wins
        for (int player = 1; player <= numPlayers; player++) {
            if (player != mover) {
                if (isConnected(bboard[player])) {
                    winner = player;
                    return;
                }
            }
        }
    }

    /**
     * Flood fill from the lowest set bit; connected if it reaches every set bit
     */
    private boolean isConnected(long bits){
        // bits & (bits - 1) drops the lowest set bit, so zero means at most one stone, which
        // counts as connected. test = bits ^ temp then keeps only that lowest bit as the seed of
        // the fill.
        long temp = bits&(bits-1);
        if(temp==0){
            return true;
        }
        long test = bits^temp;
        long last=0;
        do {
            // If a pass added no bit, some stones can never be reached.
            if(test==last){
                return false;
            }
            last=test;
            // Shifting by COLS reaches the rows above and below; the sideways shifts that follow
            // are applied to this band, so they cover the diagonal neighbours too.
            long topToBottom = (test<<COLS)|test|(test>>>COLS);
            test|=topToBottom&bits;
            // MASK_LEFT and MASK_RIGHT clear the bit of each byte that a one-bit shift carries
            // over a byte boundary, so the fill does not wrap from one 8-bit row into the next.
            // Example: bits = 0b11 and the seed is 0b01; the left shift gives 0b10, test becomes
            // 0b11 and the loop ends with true.
            test|=(topToBottom<<1)&bits&MASK_LEFT;
            test|=(topToBottom>>1)&bits&MASK_RIGHT;
        } while(test!=bits);
        return true;
    }


    @Override
    public LinesOfActionBitwise deepCopy() {
        return new LinesOfActionBitwise(this);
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
        // Each live cell holding a player's stone gets one stone drawable, keyed by that owner.
        for (int cell : topology.liveCells()) {
            final long flag = 1L << cell;
            for (int owner = 1; owner <= numPlayers; owner++) {
                if ((bboard[owner] & flag) != 0) {
                    results.add(new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#" + owner));
                }
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        int[] count = new int[numPlayers + 1];
        // Counts the set bits of each player's board over the live cells.
        for (int cell : topology.liveCells()) {
            final long flag = 1L << cell;
            for (int owner = 1; owner <= numPlayers; owner++) {
                if ((bboard[owner] & flag) != 0) {
                    count[owner]++;
                }
            }
        }
        return count;
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }
}
