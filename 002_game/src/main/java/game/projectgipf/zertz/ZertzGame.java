package game.projectgipf.zertz;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.ArrayList;
import java.util.List;

import world.piece.skin.DiscSkin;
import world.piece.skin.MonoStackSkin;
import world.piece.skin.NoughtSkin;

/**
 * Zertz: marbles shared by both players on a shrinking board of rings (a HexHex topology, one
 * ring per live cell).
 * <p>
 * board holds, per topology cell, NO_RING (a dead cell or a removed ring), EMPTY (a vacant ring)
 * or the colour of the marble on the ring (WHITE, GREY, BLACK, the colour indices of ZertzAdd).
 * <p>
 * A turn is either a capture or a placement. Capturing is compulsory: a marble jumps over a
 * neighbouring marble onto the vacant ring beyond (Jump), the jumped marble going to the mover,
 * and the same marble goes on jumping while it can. Otherwise the mover places a marble of any
 * colour from the pool (from his own captures once the pool is empty) on a vacant ring, then
 * removes a free ring: a vacant ring with two neighbouring sides open (ZertzAdd with colour
 * REMOVE, notation X). If that leaves rings cut off from the rest with no vacant ring among
 * them, the mover takes their marbles and the rings leave the board; whoever fills the last
 * vacant ring likewise takes every marble on the board. A player wins with four white, five
 * grey, six black, or three of each; a player who cannot move loses.
 */
public class ZertzGame extends BaseGame {
    public static final int NO_RING = -1;
    public static final int EMPTY = 0;
    public static final int WHITE = 1;
    public static final int GREY = 2;
    public static final int BLACK = 3;
    /** The ZertzAdd "colour" that removes a ring. */
    public static final int REMOVE = 4;

    /** Marbles of each colour in the pool at the start. */
    static final int[] POOL = {0, 6, 8, 10};
    /** Marbles of each colour that win alone; three of each also win. */
    static final int[] WIN = {0, 4, 5, 6};
    static final int WIN_EACH = 3;

    /** Turn phases: place or capture; remove a ring after a placement; go on capturing. */
    static final int PLACE = 0, REMOVE_RING = 1, CONTINUE = 2;

    int[] board;
    /** Marbles left in the pool, by colour. */
    int[] pool;
    /** Marbles each player has taken, [player][colour]. */
    int[][] captured;
    int phase;
    /** The marble going on with a capture (phase CONTINUE), else -1. */
    int jumper;

    public ZertzGame() {
    }

    public ZertzGame(ZertzGame target) {
        super(target);
        board = target.board.clone();
        pool = target.pool.clone();
        captured = new int[target.captured.length][];
        for (int p = 0; p < captured.length; p++)
            captured[p] = target.captured[p].clone();
        phase = target.phase;
        jumper = target.jumper;
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        board = new int[topology.cellCount()];
        for (int cell = 0; cell < board.length; cell++)
            board[cell] = topology.deadCells()[cell] ? NO_RING : EMPTY;
        pool = POOL.clone();
        captured = new int[numPlayers + 1][POOL.length];
        phase = PLACE;
        jumper = -1;
        hash = computeHash();
    }

    @Override
    public void initHashes() {
        // Rows 0-4: the cell states; 5-13: the pool and capture counts (counted up to 12);
        // 14: the phase; 15: the jumping marble.
        initHashes(16, Math.max(topology.cellCount(), 13), numPlayers + 1);
    }

    // ******************************************************************************************************************
    // Moves
    // ******************************************************************************************************************

    @Override
    public List<ActionInstance> generateActions() {
        if (!actions.isEmpty() || winner != 0) return actions;

        switch (phase) {
            case CONTINUE -> addJumps(jumper);
            case REMOVE_RING -> {
                for (int cell = 0; cell < board.length; cell++)
                    if (isFree(cell)) actions.add(new ZertzAdd(-1, cell, REMOVE));
            }
            default -> {
                for (int cell = 0; cell < board.length; cell++)
                    if (board[cell] > EMPTY) addJumps(cell);
                if (!actions.isEmpty()) return actions;

                final int[] supply = supply();
                for (int colour = WHITE; colour <= BLACK; colour++) {
                    if (supply[colour] == 0) continue;
                    for (int cell = 0; cell < board.length; cell++)
                        if (board[cell] == EMPTY) actions.add(new ZertzAdd(-1, cell, colour));
                }
            }
        }
        return actions;
    }

    /**
     * @return the marbles the mover may place, by colour: the pool, or his own captures once the
     *         pool is empty
     */
    private int[] supply() {
        return pool[WHITE] + pool[GREY] + pool[BLACK] > 0 ? pool : captured[mover];
    }

    private void addJumps(int from) {
        final int[][] adj = topology.adjacencies();
        for (int d = 0; d < adj[from].length; d++) {
            final int over = adj[from][d];
            if (over < 0 || board[over] <= EMPTY) continue;
            final int to = adj[over][d];
            if (to >= 0 && board[to] == EMPTY) actions.add(new Jump(-1, from, over, to));
        }
    }

    private boolean canJump(int from) {
        final int[][] adj = topology.adjacencies();
        for (int d = 0; d < adj[from].length; d++) {
            final int over = adj[from][d];
            if (over < 0 || board[over] <= EMPTY) continue;
            final int to = adj[over][d];
            if (to >= 0 && board[to] == EMPTY) return true;
        }
        return false;
    }

    /**
     * @return true if cell is a vacant ring that can slide out: two neighbouring sides have no ring
     */
    boolean isFree(int cell) {
        if (board[cell] != EMPTY) return false;
        final int[] adj = topology.adjacencies()[cell];
        for (int d = 0; d < adj.length; d++) {
            final int next = adj[(d + 1) % adj.length];
            if ((adj[d] < 0 || board[adj[d]] == NO_RING) && (next < 0 || board[next] == NO_RING)) return true;
        }
        return false;
    }

    @Override
    public void applyAction(ActionInstance action) {
        if (action instanceof Jump) {
            final Jump jump = (Jump) action;
            captured[mover][board[jump.captures]]++;
            board[jump.to] = board[jump.from];
            board[jump.from] = EMPTY;
            board[jump.captures] = EMPTY;
            if (!hasWon(mover) && canJump(jump.to)) {
                phase = CONTINUE;
                jumper = jump.to;
            } else {
                endTurn();
            }
        } else {
            final ZertzAdd add = (ZertzAdd) action;
            final int cell = add.toCell(this);
            if (add.colour == REMOVE) {
                board[cell] = NO_RING;
                takeIsolatedGroups();
                endTurn();
            } else {
                final int[] supply = supply();
                supply[add.colour]--;
                board[cell] = add.colour;
                if (!hasVacantRing()) {
                    // The board is full: the mover takes every marble on it, rings and all.
                    takeGroup(liveRings());
                    endTurn();
                } else if (hasFreeRing()) {
                    phase = REMOVE_RING;
                } else {
                    endTurn();
                }
            }
        }
        actions.clear();
        hash = computeHash();
    }

    private void endTurn() {
        phase = PLACE;
        jumper = -1;
        if (hasWon(mover)) {
            winner = mover;
            return;
        }
        advancePlayer();
        actions.clear();
        // The player left without a move loses.
        if (generateActions().isEmpty()) winner = lastPlayer;
    }

    boolean hasWon(int player) {
        final int[] c = captured[player];
        boolean each = true;
        for (int colour = WHITE; colour <= BLACK; colour++) {
            if (c[colour] >= WIN[colour]) return true;
            each &= c[colour] >= WIN_EACH;
        }
        return each;
    }

    private boolean hasVacantRing() {
        for (int v : board)
            if (v == EMPTY) return true;
        return false;
    }

    private boolean hasFreeRing() {
        for (int cell = 0; cell < board.length; cell++)
            if (isFree(cell)) return true;
        return false;
    }

    private List<Integer> liveRings() {
        final List<Integer> rings = new ArrayList<>();
        for (int cell = 0; cell < board.length; cell++)
            if (board[cell] != NO_RING) rings.add(cell);
        return rings;
    }

    /**
     * Splits the rings into connected groups; when there is more than one, every group without a
     * vacant ring goes to the mover.
     */
    private void takeIsolatedGroups() {
        final boolean[] seen = new boolean[board.length];
        final List<List<Integer>> groups = new ArrayList<>();
        for (int cell = 0; cell < board.length; cell++) {
            if (board[cell] == NO_RING || seen[cell]) continue;
            final List<Integer> group = new ArrayList<>();
            seen[cell] = true;
            group.add(cell);
            for (int i = 0; i < group.size(); i++) {
                for (int next : topology.adjacencies()[group.get(i)]) {
                    if (next >= 0 && board[next] != NO_RING && !seen[next]) {
                        seen[next] = true;
                        group.add(next);
                    }
                }
            }
            groups.add(group);
        }
        if (groups.size() < 2) return;
        for (List<Integer> group : groups) {
            boolean full = true;
            for (int cell : group)
                full &= board[cell] != EMPTY;
            if (full) takeGroup(group);
        }
    }

    private void takeGroup(List<Integer> group) {
        for (int cell : group) {
            captured[mover][board[cell]]++;
            board[cell] = NO_RING;
        }
    }

    private long computeHash() {
        long h = phashes[mover];
        for (int cell = 0; cell < board.length; cell++)
            h ^= hashes[board[cell] + 1][cell];
        for (int colour = WHITE; colour <= BLACK; colour++) {
            h ^= hashes[4 + colour][Math.min(12, pool[colour])];
            for (int p = 1; p <= numPlayers && p <= 2; p++)
                h ^= hashes[4 + 3 * p + colour][Math.min(12, captured[p][colour])];
        }
        h ^= hashes[14][phase];
        if (jumper >= 0) h ^= hashes[15][jumper];
        return h;
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

    @Override
    public ZertzGame deepCopy() {
        return new ZertzGame(this);
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Marbles taken by each player.
        final int[] counts = new int[numPlayers + 1];
        for (int p = 1; p <= numPlayers; p++)
            for (int colour = WHITE; colour <= BLACK; colour++)
                counts[p] += captured[p][colour];
        return counts;
    }

    // ******************************************************************************************************************
    // Display
    // ******************************************************************************************************************

    @Override
    public List<Skin> skins() {
        final List<Skin> skins = super.skins();
        skins.add(new NoughtSkin());
        skins.add(new DiscSkin());
        skins.add(new MonoStackSkin());
        return skins;
    }

    /**
     * @return the piece skin colour index of a marble colour: white, grey, black
     */
    private static int skinColour(int colour) {
        return colour == WHITE ? 1 : colour == GREY ? 0 : 2;
    }

    /**
     * The rings and marbles, then, in the grid of positions ZertzBoard adds past the board, one
     * row per colour (the row of ZertzAdd.fromCell): player 1's captures, the pool, player 2's
     * captures, each as a stack.
     */
    @Override
    public List<DrawableItem> drawables(Object resolver) {
        final List<DrawableItem> results = super.drawables(resolver);
        for (int cell = 0; cell < board.length; cell++) {
            if (board[cell] == NO_RING) continue;
            results.add(new DrawableItem(cell, NoughtSkin.key(0)));
            if (board[cell] > EMPTY) results.add(new DrawableItem(cell, DiscSkin.key(skinColour(board[cell]))));
        }
        for (int colour = WHITE; colour <= BLACK; colour++) {
            final int[] counts = {captured[1][colour], pool[colour], numPlayers > 1 ? captured[2][colour] : 0};
            for (int col = 0; col < counts.length; col++) {
                if (counts[col] == 0) continue;
                results.add(new DrawableItem(board.length + 3 * colour + col,
                        MonoStackSkin.key(skinColour(colour), Math.min(8, counts[col]))));
            }
        }
        return results;
    }

    @Override
    public String stateDebug() {
        final StringBuilder sb = new StringBuilder(super.stateDebug());
        sb.append("\nPhase ").append(phase).append(", pool W").append(pool[WHITE]).append(" G").append(pool[GREY])
                .append(" B").append(pool[BLACK]);
        for (int p = 1; p <= numPlayers; p++)
            sb.append(", player ").append(p).append(" W").append(captured[p][WHITE]).append(" G")
                    .append(captured[p][GREY]).append(" B").append(captured[p][BLACK]);
        return sb.toString();
    }
}
