/*
 * Implements a Go-like game in which stones left without liberties are flagged as smothered
 * instead of being removed. Each stone carries a group id that merge and kill keep consistent, and
 * smotherGroup and unsmother flag whole groups while keeping per-player totals. A player with any
 * smothered stone may only move one that touches an enemy to a playable empty cell; otherwise they
 * place a stone. After the first move the second player may swap, which clears p1Black and so
 * changes how each player is drawn and named.
 */
package game.LBM;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.SwapSides;
import aiai.core.action.standard.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.List;

import world.piece.skin.GoStoneSkin;

public class Fugo extends BaseGame {

    private boolean p1Black;

    protected int[] board;
    protected boolean[] isSmothered;
    /**
     * Indexed by player id, it counts that player's smothered stones so generateActions can tell
     * at once whether the mover must relocate.
     */
    protected int[] smotheredCount;
    /**
     * Group id per cell. Empty and killed cells hold 0; placed stones get ids from getNextId.
     */
    protected int[] cellGroups;

    protected int nextId;

    /**
     * Pre-increments, so the first id after init is 2; ids are never reused.
     */
    public int getNextId() {
        nextId++;
        return nextId;
    }

    public Fugo() {}

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        int numCells = topology.cellCount();
        board = new int[numCells];
        cellGroups = new int[numCells];
        isSmothered = new boolean[numCells];
        smotheredCount = new int[numPlayers + 1];
        nextId = 1;
        lastCell = -1;
        p1Black = true;
        if (debug) System.out.println("Debug mode");
    }

    public Fugo(Fugo target) {
        super(target);
        board = target.board.clone();
        nextId = target.nextId;
        cellGroups = target.cellGroups.clone();
        isSmothered = target.isSmothered.clone();
        smotheredCount = target.smotheredCount.clone();
        p1Black = target.p1Black;
        lastCell = target.lastCell;
    }

    @Override
    public Fugo deepCopy() { return new Fugo(this); }

    @Override
    public List<ActionInstance> generateActions() {
        if (!actions.isEmpty()) return actions;

        if (smotheredCount[mover] > 0) {
            for (int from = 0; from < board.length; ++from) {
                if (board[from] == mover && isSmothered[from]) {
                    if (!hasEnemyNeighbour(from)) continue;
                    for (int to = 0; to < board.length; ++to) {
                        // A target must be empty and have a free neighbour, or a neighbouring
                        // friendly group that keeps a liberty once the cell is filled.
                        if (to != from && board[to] == 0 && (cellHasLiberties(to) || cellHasFriendWithLiberties(to)))
                            actions.add(new Translate(-1, from, to));
                    }
                }
            }
        } else {
            for (int cell = 0; cell < board.length; ++cell) {
                if (board[cell] != 0) continue;
                // A placement needs a liberty, a friendly group that keeps one, or a smother of an
                // adjacent enemy group.
                if (cellHasLiberties(cell) || cellHasFriendWithLiberties(cell) || cellCanSmother(cell))
                    actions.add(new Add(-1, cell));
            }
        }

        // Exactly one move into the game, the second player may also take over the stone at
        // lastCell.
        if (histCount == 1) {
            actions.add(new SwapSides(-1, lastCell));
        }


        // With nothing legal, a ForcedPass is offered so the list is never empty.
        if (actions.isEmpty()) {
            actions.add(new ForcedPass(-1));
        }
        return actions;
    }

    /**
     * Cell of the latest Add; translations do not update it.
     */
    int lastCell;

    @Override
    public void applyAction(ActionInstance ai) {
        int cell;
        switch (ai.idx()) {

            case 0: // Add
                cell = ai.toCell(this);
                addToBoard(cell);
                lastCell = cell;
                break;

            case 1: // Translate
                int from = ai.fromCell(this);
                // Smothered enemy groups next to the source are freed, and so is the moving
                // stone's own group. unsmother must run before kill because kill resets the
                // stone's group id to 0. addToBoard then places the stone at the target, where it
                // may be smothered again.
                for (int ncell: topology.neighbours()[from]) {
                    if (board[ncell] == (mover ^ 3) && isSmothered[ncell]) {
                        unsmother(ncell);
                    }
                }
                unsmother(from);
                kill(from);
                int to = ai.toCell(this);
                addToBoard(to);
                break;

            case 3: // Swap sides
                // The stone at lastCell becomes player 2's, and clearing p1Black switches colours
                // for drawing and naming.
                p1Black = false;
                board[lastCell] = 2;
                break;

            case 4:
                // Index 4 gives the win to the mover's opponent.
                winner = mover ^ 3;
                break;

            default:
                break;
        }
        advancePlayer();
    }

    void addToBoard(int cell) {
        board[cell] = mover;

        // Update groups and smother enemy groups with no liberties when adding a stone.
        merge(cell);
        // Smothered stones stay on the board, so smothering enemy groups leaves the new group's
        // liberties unchanged; that group is smothered only if it has none.
        for (int ncell: topology.neighbours()[cell]) {
            if (board[ncell] == (mover ^ 3) && !isSmothered[ncell] && !cellGroupHasLiberties(ncell)) {
                smotherGroup(ncell);
            }
        }

        if (!cellGroupHasLiberties(cell)) {
            smotherGroup(cell);
        }
    }

    int swapsies(int player) {
        if (player == 0) return 0;
        // While p1Black holds, 1 maps to 2 and 2 to 1; after a swap each id maps to itself. 0
        // stays 0.
        return p1Black ? player ^ 3 : player;
    }

    /**
     * Receives neighbour group ids larger than the current minimum, at most one entry per
     * neighbour in each call.
     */
    private final int MAX_MERGERS = 64;
    private final int[] mergers = new int[MAX_MERGERS];

    /**
     * Joins cellId to the groups of same-valued neighbours under their smallest id. With neighbour
     * groups 5, 3 and 7, minGroup starts at 5; then 3 pushes 5 into mergers; then 7 is pushed. The
     * cell takes 3, and groups 5 and 7 are relabelled 3. Equal ids are skipped. With no matching
     * neighbour, the cell starts a new group.
     */
    protected void merge(int cellId) {
        int value = board[cellId];
        int mCount = 0;
        int minGroup = Integer.MAX_VALUE;
        for (int ncell: topology.neighbours()[cellId]) {
            if (ncell < 0 || board[ncell] != value) continue;
            int newGroup = cellGroups[ncell];
            if (minGroup == Integer.MAX_VALUE) minGroup = newGroup;
            else if (minGroup < newGroup) mergers[mCount++] = newGroup;
            else if (minGroup > newGroup) {
                mergers[mCount++] = minGroup;
                minGroup = newGroup;
            }
        }

        if (minGroup != Integer.MAX_VALUE) {
            cellGroups[cellId] = minGroup;
            for (int g = 0; g < mCount; ++g)
            {
                merge(minGroup, mergers[g]);
            }
            return;
        }
        int next = getNextId();
        cellGroups[cellId] = next;
    }

    private void merge(int min, int max) {
        // Relabels every cell of group max as min with a full board scan.
        if (min == max) return;
        for (int i = 0; i < cellGroups.length; ++i)
            if (cellGroups[i] == max) cellGroups[i] = min;
    }

    @Override
    public void advancePlayer() {
        // Toggles the old mover's hash out and the new mover's in, so the hash tracks whose turn
        // it is.
        hash ^= phashes[mover];
        lastPlayer = mover;
        mover ^= 3;
        hash ^= phashes[mover];
    }

    private boolean hasEnemyNeighbour(int cell) {
        for (int ncell: topology.neighbours()[cell]) {
            if (board[ncell] == (mover ^ 3))
                return true;
        }
        return false;
    }

    private void smotherGroup(int cell) {
        int group = cellGroups[cell];
        for (int groupcell = 0; groupcell < cellGroups.length; groupcell++) {
            if (cellGroups[groupcell] == group) {
                if (!isSmothered[groupcell]) {
                    // The count rises only for stones not yet flagged, so smothering a group twice
                    // leaves the totals unchanged.
                    smotheredCount[board[groupcell]]++;
                }
                isSmothered[groupcell] = true;
            }
        }
    }

    private void unsmother(int cell) {
        int group = cellGroups[cell];
        for (int groupcell = 0; groupcell < cellGroups.length; groupcell++) {
            if (cellGroups[groupcell] == group && isSmothered[groupcell]) {
                smotheredCount[board[groupcell]]--;
                isSmothered[groupcell] = false;
            }
        }
    }

    int[] disruptions = null;

    // Take out a stone and re-number the rest of the group
    protected void kill(int cell) {
        // Scratch buffer created lazily per instance; copies start without one.
        if (disruptions == null) disruptions = new int[board.length];

        int count = 0;
        int oldId = cellGroups[cell];
        cellGroups[cell] = 0;
        board[cell] = 0;
        // Each remaining member of the old group gets a fresh unique id. merge then rejoins each
        // one to its same-owner neighbours, so stones still adjacent end up sharing one id, and
        // parts split by the removal become separate groups.
        for (int groupcell = 0; groupcell < board.length; ++groupcell) {
            if (cellGroups[groupcell] == oldId) {
                cellGroups[groupcell] = getNextId();
                disruptions[count++] = groupcell;
            }
        }
        for (int i = 0; i < count; ++i) {
            int dcell = disruptions[i];
            merge(dcell);
        }
    }

    //This will only work when the cell is actually empty. A smother can't be on an occupied cell.
    protected boolean cellCanSmother(int cell) {

        // Marking the cell -1 stops it counting as a liberty for its neighbours; it is reset to 0
        // afterwards.
        board[cell] = -1;

        // A stone here smothers an enemy neighbour group that is left without liberties.
        boolean canCapture = false;
        for (int ncell: topology.neighbours()[cell]) {
            if (ncell < 0) continue;
            // The flag is overwritten for each enemy neighbour until some group has no liberty,
            // and then the loop stops.
            if (board[ncell] == (mover ^ 3))
                canCapture = !cellGroupHasLiberties(ncell);
            if (canCapture) break;
        }

        board[cell] = 0;
        return canCapture;
    }

    private boolean cellGroupHasLiberties(int cell) {
        // Scans every cell with the same id, so the cost grows with board size.
        if (cellHasLiberties(cell)) return true;
        int group = cellGroups[cell];
        for (int c = 0; c < cellGroups.length; ++c) {
            if (cellGroups[c] == group && c != cell && cellHasLiberties(c)) return true;
        }
        return false;
    }

    /** Check for any liberties surrounding a cell */
    private boolean cellHasLiberties(int cell) {
        for (int lcell: topology.neighbours()[cell]) {
            if (lcell >= 0 && board[lcell] == 0) return true;
        }
        return false;
    }

    // Suicidal moves and smothers are allowed if cell has a friend that has liberties
    private boolean cellHasFriendWithLiberties(int cell) {
        // Uses the same -1 marker, and returns true as soon as an adjacent own group keeps a
        // liberty with this cell filled.
        board[cell] = -1;
        boolean hasLiberties = false;
        for (int ncell: topology.neighbours()[cell]) {
            if (ncell < 0) continue;
            if (board[ncell] == mover)
                hasLiberties = cellGroupHasLiberties(ncell);
            if (hasLiberties)
                break;
        }
        board[cell] = 0;
        return hasLiberties;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);
        for (int cell = 0; cell < board.length; ++cell) {
            switch (board[cell]) {
                case 0: continue;
                default:
                    results.add(new DrawableItem(cell, GoStoneSkin.key(swapsies(board[cell]))));
                    break;
            }
        }
        // Also prints a text grid with each cell's description, group id and an "x" when
        // smothered, starting a new line every dimensions()[0] cells.
        for (int cell = 0; cell < board.length; ++cell) {
            if (cell % topology.dimensions()[0] == 0) System.out.println();
            System.out.print(topology.cellToDescription(cell) + ":" + cellGroups[cell] + (isSmothered[cell] ? "x" : " ") + "    ");
        }

        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        return super.countPieces(board);
    }

    @Override
    public String getPlayerName(int playerId) {
        switch (playerId) {
            case 1:
                // Before two moves have been made, names are fixed; after that they follow
                // p1Black.
                if (histCount < 2) return "Black (p1)";
                return p1Black ? "Black (p1)" : "White (p1)";
            case 2:
                if (histCount < 2) return "White (p2)";
                return p1Black ? "White (p2)" : "Black (p2)";
            default:
                return "";
        }
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }

    @Override
    public void nullMove() {
        // Switches player, counts a history step and drops the cached action list so moves are
        // rebuilt.
        advancePlayer();
        histCount++;
        actions.clear();
    }
}
