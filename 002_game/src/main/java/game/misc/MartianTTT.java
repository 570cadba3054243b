/*
 * Plays a tic-tac-toe variant on a 3x3, 4x4 or 5x5 board, where a player places a piece one size
 * above whatever is on a cell, or puts a smaller piece on one of their own pieces, drawing each
 * size from a limited supply. A cell holds one of seven piece ids, which the OWNERS and HEIGHTS
 * tables decode, and counts tracks the supply per id. generateActions lists the placements the
 * supply allows, and applyAction makes one and returns the covered piece to its owner's supply.
 * doLineTests then awards a win for a line of identical pieces, and a position with no move for
 * the player to move is a draw.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import world.piece.skin.ObeliskSkin;

public class MartianTTT extends BaseGame {

    /**
     * Each table lists every row, every column and both diagonals of one board size as row-major
     * cell ids; doLineTests picks the table by board length.
     */
    static final int[][] allLines3 = {
            {0, 1, 2}, {3, 4, 5}, {6, 7, 8}
            , {0, 3, 6}, {1, 4, 7}, {2, 5, 8}
            , {0, 4, 8}, {2, 4, 6}
    };
    static final int[][] allLines4 = {
            {0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}
            , {0, 4, 8, 12}, {1, 5, 9, 13}, {2, 6, 10, 14}, {3, 7, 11, 15}
            , {0, 5, 10, 15}, {3, 6, 9, 12}
    };
    static final int[][] allLines5 = {
            {0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12, 13, 14}
            , {15, 16, 17, 18, 19}, {20, 21, 22, 23, 24}
            , {0, 5, 10, 15, 20}, {1, 6, 11, 16, 21}
            , {2, 7, 12, 17, 22}, {3, 8, 13, 18, 23}, {4, 9, 14, 19, 24}
            , {0, 6, 12, 18, 24}, {4, 8, 12, 16, 20}
    };
    /**
     * Ids 1 to 3 are player 1's small, medium and large pieces, and ids 4 to 6 are player 2's; id
     * 0 is an empty cell.
     */
    static final int I_SMALL = 1, I_MEDIUM = 2, I_LARGE = 3;
    int[] board;
    int[] counts;

    private static final int[] OWNERS = {0, 1, 1, 1, 2, 2, 2};
    private static final int[] HEIGHTS = {0, 1, 2, 3, 1, 2, 3};
    /**
     * Indexed by mover: player 1 adds 0 and player 2 adds 3, so player 2's medium piece has id 2 +
     * 3 = 5.
     */
    private static final int[] MOFFSETS = {0, 0, 3};

    /**
     * A placement that also carries the size 1 to 3; applyAction works out the piece id from the
     * size and the mover.
     */
    private static final class MAdd extends Add {
        final int type;

        public MAdd(long relhash, int cell, int type) {
            super(relhash, cell);
            this.type = type;
        }

        @Override
        public String notation(Domain resolver) {
            // With type 1 to 3, the notation is S, M or L in front of the cell name.
            String[] pieces = {"", "S", "M", "L", "S", "M", "L"};
            return pieces[type] + ((MartianTTT) resolver).topology().cellToDescription(cell());
        }

        @Override
        public int similar(ActionInstance ai) {
            if (ai == null) {
                return Integer.MIN_VALUE;
            }
            if (!(ai instanceof MAdd)) {
                return Integer.MIN_VALUE;
            }
            // Two placements are one point less similar when their sizes differ; anything that is
            // not an MAdd is as unlike as possible.
            int diff = super.similar(ai);
            if (((MAdd) ai).type != type) {
                --diff;
            }
            return diff;
        }

    }

    public MartianTTT() {

    }

    @Override
    public void init(Object resolver, final Object json) throws FactoryException {
        super.init(resolver, json);
        // size is how many pieces of each of the six kinds are in supply, 3 unless the json gives
        // another value; counts[0] is the slot for an empty cell.
        int size = (int) JSONUtilities.findLong(json, "size", 3L);
        board = new int[topology.cellCount()];
        counts = new int[]{0, size, size, size, size, size, size};
    }

    public MartianTTT(final MartianTTT target) {
        super(target);
        board = Arrays.copyOf(target.board, target.board.length);
        counts = Arrays.copyOf(target.counts, target.counts.length);
    }

    @Override
    public Map<String, Object> mglDefaults() {
        Map<String, Object> defaults = super.mglDefaults();
        defaults.put("size",3);
        return defaults;
    }

    @Override
    public boolean isTerminal() {
        // if the game has a win
        if (winner != 0) {
            return true;
        }
        // no moves for next player: a draw
        generateActions();
        if (actions.size() == 0) {
            winner = -1;
            return true;
        }
        return false;
    }

    @Override
    public List<ActionInstance> generateActions() {
        if (actions.size() > 0) {
            return actions;
        }
        int numCells = topology.cellCount();
        for (int cell = 0; cell < numCells; cell++) {
            final int value = board[cell];
            final int powner = OWNERS[value];
            final int height = HEIGHTS[value];
            // Any cell can take the next size up from what is there: an empty cell (height 0)
            // takes a small piece, while a large piece gives 4, which addIfCapacity rejects.
            addIfCapacity(cell, height + 1);
            // On a cell holding their own piece, the mover may also place any smaller size.
            if (powner == mover) {
                if (height > I_MEDIUM) {
                    addIfCapacity(cell, I_MEDIUM);
                }
                if (height > I_SMALL) {
                    addIfCapacity(cell, I_SMALL);
                }
            }
        }
        return actions;
    }

    void addIfCapacity(int cell, int size) {
        if (size > I_LARGE) {
            return;
        }
        if (counts[size + MOFFSETS[mover]] > 0) {
            final long relHash = calcHash(cell, size + MOFFSETS[mover]);
            actions.add(new MAdd(relHash, cell, size));
        }
    }

    /**
     * Toggles the new piece into the cell's hash and the old content out of it (hashes[0] covers
     * an empty cell), then mixes in phashes[0].
     */
    private long calcHash(final int cell, final int newPiece) {
        long result = 0L;
        result ^= hashes[newPiece][cell];
        result ^= hashes[board[cell]][cell];
        result ^= phashes[0];
        return result;
    }


    @Override
    public void initHashes() {
        // One hash row for each of the seven piece ids, empty included.
        initHashes(7, topology.cellCount(), numPlayers + 1);
    }


    @Override
    public void applyAction(final ActionInstance ai) {
        MAdd madd = (MAdd) ai;
        int cell = madd.cell();
        int size = madd.type;
        int pieceId = size + MOFFSETS[mover];
        // The covered piece goes back to its owner's supply; on an empty cell this raises
        // counts[0], which addIfCapacity never reads because size is at least 1.
        counts[board[cell]]++;
        counts[pieceId]--;
        board[cell] = pieceId;
        // Lines are tested before advancePlayer, while mover is still the player who placed the
        // piece.
        doLineTests();
        advancePlayer();
    }

    @Override
    public MartianTTT deepCopy() {
        return new MartianTTT(this);
    }

    private void doLineTests() {
        // A board length of 9 or 16 selects the 3x3 or 4x4 table; any other length uses the 5x5
        // table.
        int[][] allLines = allLines5;
        if (board.length == 9) {
            allLines = allLines3;
        }
        if (board.length == 16) {
            allLines = allLines4;
        }
        for (int[] test : allLines) {
            boolean isLine = true;
            // A line wins only when every cell holds the exact same id, so the same owner and the
            // same size: three of player 1's medium pieces (id 2) on cells 0, 4 and 8 win on 3x3,
            // but a mix of sizes does not. Lines that start with an opponent's piece are skipped.
            int testCell = board[test[0]];
            if (OWNERS[testCell] != mover) {
                continue;
            }
            for (int j = 1; j < test.length; j++) {
                if (board[test[j]] != testCell) {
                    isLine = false;
                    break;
                }
            }
            if (isLine) {
                winner = mover;
                return;
            }
        }
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new ObeliskSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);
        for (int cell = 0; cell < board.length; cell++) {
            if (board[cell] != 0) {
                final int owner = OWNERS[board[cell]];
                final int height = HEIGHTS[board[cell]];
                // Heights 1 to 3 become skin indices 0 to 2.
                results.add(new DrawableItem(cell, ObeliskSkin.key(height - 1, owner)));
            }

        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        int[] count = new int[numPlayers + 1];
        for (int cell = 0; cell < board.length; cell++) {
            if (board[cell] != 0) {
                int owner = OWNERS[board[cell]];
                count[owner]++;
            }
        }
        return count;
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

}
