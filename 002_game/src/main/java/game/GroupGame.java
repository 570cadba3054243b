package game;

import aiai.core.utility.FactoryException;
import aiai.core.world.topology.Topology;

import java.util.Arrays;

/**
 * Base of games of connected groups of stones (Go and its relatives): keeps the owner of every
 * cell, which group each stone belongs to and the size of each group, with merging of groups as
 * stones are added and capture of groups without liberties.
 * <p>
 * Stones connect, and liberties are counted, along libertyDirections: the topology's
 * "orthogonal" directions when it has them, else all its directions.
 */
public abstract class GroupGame extends BaseGame {
    /** Owner of each cell (0 = empty). */
    protected int[] board;
    /** Group id of each cell's stone (0 = none). */
    protected int[] cellGroups;
    /** Number of stones in each group, by group id. */
    protected int[] groupCounts;
    /** Next unused group id (ids start at 1). */
    protected int nextId;
    /** Directions along which stones connect and have liberties. */
    protected int[] libertyDirections;

    public GroupGame() {
    }

    public GroupGame(GroupGame other) {
        super(other);
        board = other.board.clone();
        cellGroups = other.cellGroups.clone();
        groupCounts = other.groupCounts.clone();
        nextId = other.nextId;
        libertyDirections = other.libertyDirections;
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        int n = topology.cellCount();
        board = new int[n];
        cellGroups = new int[n];
        // A group per stone at most, plus the unused id 0.
        groupCounts = new int[n + 1];
        nextId = 1;
        Topology.Directions orth = topology.findDirections("orthogonal");
        if (orth != null)
            libertyDirections = orth.directions;
        else {
            libertyDirections = new int[topology.numDirections()];
            for (int d = 0; d < libertyDirections.length; d++)
                libertyDirections[d] = d;
        }
    }

    /**
     * Joins the stone just put on cell (board[cell] already set) to the groups of the same owner
     * next to it, or starts a new group.
     */
    protected void merge(int cell) {
        int owner = board[cell];
        int[][] adj = topology.adjacencies();
        int target = 0;
        // The largest neighbouring group keeps its id; the others are relabelled into it.
        for (int d : libertyDirections) {
            int ncell = adj[cell][d];
            if (ncell >= 0 && board[ncell] == owner && cellGroups[ncell] != 0) {
                int g = cellGroups[ncell];
                if (target == 0 || groupCounts[g] > groupCounts[target])
                    target = g;
            }
        }
        if (target == 0) {
            target = newGroupId();
        }
        for (int d : libertyDirections) {
            int ncell = adj[cell][d];
            if (ncell >= 0 && board[ncell] == owner && cellGroups[ncell] != 0 && cellGroups[ncell] != target)
                relabel(cellGroups[ncell], target);
        }
        cellGroups[cell] = target;
        groupCounts[target]++;
    }

    /**
     * @return an unused group id
     */
    private int newGroupId() {
        // Ids of emptied groups are reused once the table is exhausted.
        if (nextId >= groupCounts.length) {
            for (int g = 1; g < groupCounts.length; g++)
                if (groupCounts[g] == 0)
                    return g;
            groupCounts = Arrays.copyOf(groupCounts, groupCounts.length * 2);
        }
        return nextId++;
    }

    private void relabel(int from, int to) {
        for (int c = 0; c < cellGroups.length; c++)
            if (cellGroups[c] == from)
                cellGroups[c] = to;
        groupCounts[to] += groupCounts[from];
        groupCounts[from] = 0;
    }

    /**
     * Removes the whole group of the stone on cell from the board. The hash is left alone: the
     * caller's move hash already accounts for the stones it captures (GoGame.calcHash).
     *
     * @return the number of stones removed
     */
    protected int captureGroup(int cell) {
        int g = cellGroups[cell];
        if (g == 0)
            return 0;
        int count = 0;
        for (int c = 0; c < board.length; c++) {
            if (cellGroups[c] == g) {
                board[c] = 0;
                cellGroups[c] = 0;
                count++;
            }
        }
        groupCounts[g] = 0;
        return count;
    }

    /**
     * @return true if some cell next to cell is empty
     */
    protected boolean cellHasLiberties(int cell) {
        int[][] adj = topology.adjacencies();
        for (int d : libertyDirections) {
            int ncell = adj[cell][d];
            if (ncell >= 0 && board[ncell] == 0)
                return true;
        }
        return false;
    }

    /**
     * @return true if some stone of the group on cell has an empty cell next to it
     */
    protected boolean cellGroupHasLiberties(int cell) {
        int g = cellGroups[cell];
        if (g == 0)
            return cellHasLiberties(cell);
        for (int c = 0; c < board.length; c++)
            if (cellGroups[c] == g && cellHasLiberties(c))
                return true;
        return false;
    }

    /**
     * @return the cells of the group on cell if it has no liberties, else an empty array
     */
    protected int[] getCapturesIfNoLiberties(int cell) {
        if (cellGroupHasLiberties(cell))
            return new int[0];
        int g = cellGroups[cell];
        if (g == 0)
            return new int[] {cell};
        int[] result = new int[groupCounts[g]];
        int k = 0;
        for (int c = 0; c < board.length && k < result.length; c++)
            if (cellGroups[c] == g)
                result[k++] = c;
        return k == result.length ? result : Arrays.copyOf(result, k);
    }
}
