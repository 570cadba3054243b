/*
 * A dratp action in which one piece, the instigator, sends another piece back to its owner's keep.
 * The instigator's cell is destroyed, and the cost is charged to the side to move. The target's
 * current cell and the keep slot it will land in are both read live from the game state. So
 * fromCell, toCell and keyCells are only meaningful before apply runs.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import game.NaviaDratp2.Constants;
import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;

import java.util.Arrays;

public class KomaBounceAction implements NaviaDratpAction, ActionInstance {

    /**
     * Index of the piece whose cell is destroyed after the bounce; it is a different piece from
     * pidx.
     */
    final int instigator;
    final int pidx;
    public static final int IDX = 1019;

    public KomaBounceAction(int instigator, int pidx) {
        this.pidx = pidx;
        this.instigator = instigator;
    }

    /**
     * Reads the target's current board cell, so after apply this gives the keep cell instead.
     */
    public int fromCell(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDetails[getPieceIndex()].cell;
    }

    public int toCell(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        // The keep is chosen by the target's owner, not by the side to move.
        int owner = game.pieceDetails[getPieceIndex()].owner;
        int idx = 0;

        // The next free keep cell follows the owner's pieces already off the board
        for (int p:Constants.I_MASEITAI[owner]) {
            if (game.pieceDetails[p].isOff())
                idx++;
        }

        // For example, if two of the owner's pieces are already off the board, the target lands in
        // KEEP_CELLS[owner][2]. The keep row must have more entries than the owner's off-board
        // pieces, or this throws ArrayIndexOutOfBoundsException.
        return Constants.KEEP_CELLS[owner][idx];
    }

    public int[] keyCells(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        int[] keys = Constants.KEEP_CELLS[game.mover];
        // The result is the mover's keep cells followed by two extra slots. With three keep cells,
        // the array has five entries: the target's cell and then the instigator's cell.
        keys = Arrays.copyOf(Constants.KEEP_CELLS[game.mover], keys.length+2);
        keys[keys.length-2] = fromCell(resolver);
        keys[keys.length-1] = game.pieceDetails[instigator].cell;
        return keys;
    }

    public <T extends Domain> String notation(T resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDescriptor(instigator) + " moves " +
                game.pieceDescriptor(getPieceIndex()) +
                "-KEEP";
    }

    public int getPieceIndex() {
        return pidx;
    }

    public void apply(NaviaDratpGame game) {
        game.consecutivePasses = 0;
        PieceDetails pd = game.pieceDetails[getPieceIndex()];
        // The cost is worked out from the target's cell before returnToKeep moves it. It is
        // negated so the mover's pool goes down.
        game.updateGyullasPool(game.mover, -game.calcInvokeCost(pd.cell, pd.piece.dratpCost));
        game.returnToKeep(getPieceIndex(), game.pieceDetails[getPieceIndex()].cell);
        // The instigator's cell is read only after the bounce, so the target has already left the
        // board by the time destruction happens.
        game.destroy(game.pieceDetails[instigator].cell);
    }

    public NDActionType actionType() {
        return NDActionType.DRATP;
    }

    public boolean isCapture() {
        return false;
    }

    /**
     * Returns 0 for an identical action and one less for each differing piece index, so the result
     * ranges from 0 to -2. Other action types get Integer.MIN_VALUE.
     */
    public int similar(ActionInstance ai) {
        if (!(ai instanceof KomaBounceAction))
            return Integer.MIN_VALUE;

        int matches = 0;
        if (((KomaBounceAction)ai).pidx != pidx) {
            matches--;
        }
        if (((KomaBounceAction)ai).instigator != instigator) {
            matches--;
        }
        return matches;
    }

    public ActionDisplayType displayType() {
        return ActionDisplayType.MODIFY;
    }

    public int idx() {
        return IDX;
    }

    public int priority() {return 10;}

    public boolean isPass() {
        return false;
    }

    public boolean isSwapSides() {
        return false;
    }

    /**
     * Builds a fresh keyCells array on each call and checks it linearly.
     */
    public boolean isKeyCell(Domain resolver, int testCell) {
        int[] cells = keyCells(resolver);
        for (int c:cells) {
            if (c == testCell)
                return true;
        }
        return false;
    }

    public <T extends Domain> boolean isKeyCode(T resolver, int code) {
        return false;
    }

    public <T extends Domain> long relativeHash(T resolver) {
        return -1;
    }

    public ActionDisplayStyle displayStyle() {return ActionDisplayStyle.DEFAULT;}
}
