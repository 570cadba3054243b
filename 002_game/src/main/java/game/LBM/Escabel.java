/*
 * Implements a two-player connection game in which each cell has an owner and a height. init gives
 * player 1 the W region as start and E as goal, and player 2 S as start and N as goal.
 * generateActions offers placements and translations, and applyAction raises heights and then
 * tests for a finished chain. A chain links orthogonally, and also diagonally when connected
 * judges that the two cells outrank the enemy pair blocking that diagonal. The flood search reuses
 * one stack buffer per instance, and drawables highlights a pruned winning chain.
 */
package game.LBM;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Translate;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import world.piece.skin.DiscSkin;

public class Escabel extends BaseGame {

    /**
     * Direction indices into each topology.adjacencies() row, where a negative entry means there
     * is no neighbour in that direction.
     */
    protected static final int NW = 0;
    static final int N = 1, NE = 2, E = 3;
    protected static final int SE = 4, S = 5, SW = 6, W = 7;

    protected static final int[] ORTH_DIRNS = new int[] {N, E, S, W};
    /**
     * Each row lists a diagonal and then the two orthogonal directions on either side of it;
     * connected reads cut[1] and cut[2] as the cells that can block that diagonal.
     */
    protected static final int[][] CROSSCUTS = new int[][] {
        new int[] {NW, N, W},
        new int[] {NE, N, E},
        new int[] {SE, S, E},
        new int[] {SW, S, W}
    };

    /**
     * Goal flags are indexed as endPositions[player][cell], and startPositions[player] lists the
     * seed cells; index 0 is unused. Copies share both arrays because they are only written in
     * init.
     */
    protected boolean[][] endPositions;
    protected int[][] startPositions;

    /**
     * Scratch stack for checkForWin. A cell is marked connected before it is pushed, so it is
     * pushed at most once and numCells entries always suffice.
     */
    protected int[] stack;

    /**
     * Owner per cell: 0 is empty, otherwise 1 or 2. Heights only ever increase, so empty cells
     * stay at height 0.
     */
    protected int[] board;
    protected int[] cellHeight;

    public Escabel() { }

    public Escabel(Escabel target) {
        super(target);
        this.board = Arrays.copyOf(target.board, target.board.length);
        this.cellHeight = Arrays.copyOf(target.cellHeight, target.cellHeight.length);
        this.endPositions = target.endPositions;
        this.startPositions = target.startPositions;
        // The stack is scratch, so a fresh buffer is enough. Board and heights are copied so that
        // drawables can alter a test copy freely.
        this.stack = new int[target.stack.length];
    }

    @Override
    public Escabel deepCopy() {
        return new Escabel(this);
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);

        int numCells = topology.cellCount();
        board = new int[numCells];
        cellHeight = new int[numCells];
        mover = 2;

        // Sized numPlayers+1 so that player ids 1 and 2 index the arrays directly.
        endPositions = new boolean[numPlayers+1][numCells+1];
        startPositions = new int[numPlayers+1][];

        stack = new int[numCells];

        startPositions[1] = topology.findRegion("W").cellIds;
        for (int cell: topology.findRegion("E").cellIds) {
            endPositions[1][cell] = true;
        }
        System.out.println("White connects " + Arrays.toString(topology.findRegion("W").cellIds) + " to " + Arrays.toString(topology.findRegion("E").cellIds));

        startPositions[2] = topology.findRegion("S").cellIds;
        for (int cell: topology.findRegion("N").cellIds) {
            endPositions[2][cell] = true;
        }
        System.out.println("Black connects " + Arrays.toString(topology.findRegion("S").cellIds) + " to " + Arrays.toString(topology.findRegion("N").cellIds));
    }

    @Override
    public void initHashes() {
        initHashes(numPlayers*2+1,
                topology.cellCount(),
                numPlayers*2+1); // board height of 0 is EMPTY
    }

    @Override
    public List<ActionInstance> generateActions() {
        // A non-empty list is returned unchanged, so moves are only built when the list is empty.
        if (actions.size() > 0) return actions;

        for (int cell = 0; cell < board.length; cell++) {
            if (board[cell] == 0) {
                actions.add(new Add(-1, cell));
                continue;
            }
            // An own cell can be raised only if an orthogonal neighbour has exactly its height.
            // Each such neighbour not owned by the mover also gives a Translate into it. Empty
            // neighbours, at height 0, never match an occupied cell.
            if (getOwner(cell) == mover) {
                boolean canGrow = false;
                for (int d: ORTH_DIRNS) {
                    int ncell = topology.adjacencies()[cell][d];
                    if (ncell >= 0 && cellHeight[cell] == cellHeight[ncell]) {
                        canGrow = true;
                        if (getOwner(ncell) != mover) {
                            actions.add(new Translate(-1, cell, ncell));
                        }
                    }
                }
                if (canGrow) {
                    actions.add(new Add(-1, cell));
                }
            }
        }

        return actions;
    }

    private int getOwner(int cell) {
        return board[cell];
    }

    @Override
    public void applyAction(ActionInstance ai) {

        if (!ai.isPass()) {
            if (ai.idx() == 0) { // Add
                int to = ai.toCell(this);
                board[to] = mover;
                cellHeight[to]++;
            }
            else { // Translate
                int from = ai.fromCell(this);
                // The source cell passes to the opponent (mover ^ 3 swaps 1 and 2) and keeps its
                // height. The mover takes the target and raises it by one.
                board[from] = mover ^ 3;
                int to = ai.toCell(this);
                board[to] = mover;
                cellHeight[to]++;
            }
        }
        advancePlayer();
        // The win test waits until the history reaches twice the first dimension minus one; a
        // width of 6 gives 11. It tests whoever is mover after advancePlayer.
        if (histCount >= 2 * topology.dimensions()[0] - 1) {
            if (checkForWin(mover) != null) {
                winner = mover;
            }
        }
    }

    protected boolean [] checkForWin(int player) {
        // returns members of chain to end position
        boolean[] connected = new boolean[board.length];
        int ptr = 0;
        for (int cell: startPositions[player]) {
            if (board[cell] == player) {
                connected[cell] = true;
                stack[ptr++] = cell;
            }
        }

        while (ptr > 0) {
            // Examine neighbours
            int cell = stack[--ptr];
            int[] adj = topology.adjacencies()[cell];
            for (int d: ORTH_DIRNS) {
                int ncell = adj[d];
                if (ncell >= 0 && board[ncell] == player && !connected[ncell]) {
                    connected[ncell] = true;
                    stack[ptr++] = ncell;
                    if (endPositions[player][ncell]) {
                        return connected;
                    }
                }
            }

            // Land crossing for orthogonal neighbours
            for (int[] cut : CROSSCUTS) {
                // Diagonal steps are followed only when connected says the flanking cells do not
                // block them.
                int ncell = topology.adjacencies()[cell][cut[0]];
                if (ncell >= 0 && board[ncell] == player && !connected[ncell]) {
                    if (connected(player, cell, ncell, cut)) {
                        connected[ncell] = true;
                        stack[ptr++] = ncell;
                        if (endPositions[player][ncell]) {
                            return connected;
                        }
                    }
                }
            }
        }
        return null; // no win detected
    }

    @Override
    public boolean isTerminal() {
        if (super.isTerminal()) return true;
        // A side with no legal move loses, and the opponent is recorded as the winner.
        if (numActions() == 0) {
            winner = mover ^ 3;
            return true;
        }
        return false;
    }

    /**
     * Decides whether a diagonal step from cell to xpos passes. It is open unless both flanking
     * cells belong to the enemy. If they do, the friendly pair needs a higher lower height, or
     * equal lower heights and a higher upper height. Friends at 2 and 3 against enemies at 2 and 2
     * pass (3 > 2); friends at 1 and 3 against 2 and 2 are blocked.
     */
    protected boolean connected(int player, int cell, int xpos, int[]cut) {
        int lpos = topology.adjacencies()[cell][cut[1]];
        int rpos = topology.adjacencies()[cell][cut[2]];
        if (board[lpos] != (player ^ 3) || board[rpos] != (player ^ 3))
            return true;
        int minFriend = Math.min(cellHeight[cell], cellHeight[xpos]);
        int maxFriend = Math.max(cellHeight[cell], cellHeight[xpos]);
        int minEnemy = Math.min(cellHeight[lpos], cellHeight[rpos]);
        int maxEnemy = Math.max(cellHeight[lpos], cellHeight[rpos]);
        if (minFriend <= minEnemy) {
            if (minFriend == minEnemy && maxFriend > maxEnemy)
                return true;
            return false;
        }
        return true;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);
        Drawer drawer = (Drawer)resolver;

        // Shows a minimal winning chain. On a copy, each chain cell is emptied in turn and stays
        // empty if the win still holds. Passes repeat until one changes nothing, and the chain is
        // recomputed after each pass that changed something.
        if (isTerminal()) {
            Escabel test = new Escabel(this);
            boolean[] connected = test.checkForWin(winner);
            // A win caused by the opponent running out of moves can have no chain, and then every
            // piece is drawn with the "x" key.
            if (connected == null) connected = new boolean[board.length];

            boolean changes = true;
            while (changes) {
                changes = false;
                for (int cell = 0; cell < board.length; ++cell) {
                    if (connected[cell]) {
                        test.board[cell] = 0;
                        if (test.checkForWin(winner) != null) {
                            connected[cell] = false;
                            changes = true;
                        }
                        else
                            test.board[cell] = winner;
                    }
                }
                if (changes) {
                    connected = test.checkForWin(winner);
                }
            }

            for (int cell = 0; cell < cellHeight.length; ++cell) {
                if (connected[cell]) {
                    results.add(new DrawableItem(cell, DiscSkin.key(board[cell])));
                    drawText(results, drawer, Integer.toString(cellHeight[cell]), cell, Colours.GOLD.getColour());
                } else if (cellHeight[cell] != 0) {
                    // Pieces off the winning chain use their disc key with "x" appended.
                    results.add(new DrawableItem(cell, DiscSkin.key(board[cell]) + "x"));
                    drawText(results, drawer, Integer.toString(cellHeight[cell]), cell, Colours.GOLD.getColour());
                }
            }
            return results;
        }

        for (int cell = 0; cell < cellHeight.length; ++cell) {
            if (cellHeight[cell] != 0) {
                results.add(new DrawableItem(cell, DiscSkin.key(board[cell])));
                drawText(results, drawer, Integer.toString(cellHeight[cell]), cell, Colours.GOLD.getColour());
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        return super.countPieces(board);
    }

    void drawText(List<DrawableItem> result, Drawer drawer, String key, int cell, Color colour)
    {
        // Each text image is built once per key and cached in the drawer, with negative half-size
        // offsets centring it on the cell.
        if (!drawer.containsKey(key))
        {
            BufferedImage bi = FontUtilities.createTextImage(key, 1.0, colour, drawer.cellSize(), drawer.cellSize());
            drawer.add(key, new ImageSet(-bi.getWidth()/2, -bi.getHeight()/2, ImageSet.PIECE_LAYER, bi));
        }
        result.add(new DrawableItem(cell, key));
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new DiscSkin());
        return skins;
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }
}
