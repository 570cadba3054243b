/*
 * An invoke action in which an instigator piece exchanges the board positions of two other pieces.
 * The two cells are read live from the game, so they swap meaning once apply has run. The
 * instigator pays the cost and is marked DRATPED. No single piece index is defined for this
 * action.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;
import game.NaviaDratp2.PieceState;

public class OlipSwap implements ActionInstance, NaviaDratpAction {
    /**
     * This piece pays the cost and is marked as used. It is separate from the two pieces being
     * swapped.
     */
    final int instigator;
    private final int pidx1;
    private final int pidx2;
    public static final int IDX = 1016;


    public OlipSwap(int instigator, int pidx1, int pidx2)
    {
        this.pidx1 = pidx1;
        this.pidx2 = pidx2;
        this.instigator = instigator;
    }

    public int fromCell(Domain resolver)
    {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDetails[pidx1].cell;
    }

    public int toCell(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDetails[pidx2].cell;
    }

    /**
     * The result is the first piece's cell, the second piece's cell, and the instigator's cell.
     */
    public int[] keyCells(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return new int[]{fromCell(resolver), toCell(resolver), game.pieceDetails[instigator].cell};
    }

    public String notation(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDescriptor(instigator) + " swaps " +
                game.pieceDescriptor(pidx1) + " with " +
                game.pieceDescriptor(pidx2);
    }

    public int getPieceIndex() {
        // Any caller that asks every action for its piece index must handle this exception for
        // OlipSwap.
        throw new UnsupportedOperationException("Doesn't make sense in this concept - there are 2 (arguably 3) active pieces");
    }

    public void apply(NaviaDratpGame game) {
        game.consecutivePasses = 0;
        PieceDetails inst = game.pieceDetails[instigator];
        // The charge goes to the instigator's controller and is based on the instigator's current
        // cell.
        game.updateGyullasPool(inst.controller, -game.calcInvokeCost(inst.cell, inst.piece.dratpCost));
        game.setPieceState(instigator, PieceState.DRATPED);
        // Both cells are evaluated as arguments before the swap happens. Reading them afterwards
        // would return them in reverse order.
        game.swapPiecesAt(fromCell(game), toCell(game));
    }

    public NDActionType actionType() {
        return NDActionType.INVOKE;
    }

    /**
     * Starts from 0 and subtracts one for each of the three indices that differ, so the result
     * ranges from 0 to -3.
     */
    public int similar(ActionInstance ai) {
        if (!(ai instanceof OlipSwap))
            return Integer.MIN_VALUE;

        int diff = 0;
        if (pidx1 != ((OlipSwap)ai).pidx1) {
            diff--;
        }
        if (pidx2 != ((OlipSwap)ai).pidx2) {
            diff--;
        }
        if (instigator != ((OlipSwap)ai).instigator) {
            diff--;
        }

        return diff;
    }

    public ActionDisplayType displayType() {
        return ActionDisplayType.EXCHANGE;
    }

    public boolean isCapture() {
        return false;
    }

    public int priority() {return 10;}

    public boolean isPass() {
        return false;
    }

    public boolean isSwapSides() {
        return false;
    }

    public <T extends Domain> boolean isKeyCell(T resolver, int cell) {
        int[] cells = keyCells(resolver);
        for (int c:cells) {
            if (c == cell)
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

    public int idx() {
        return IDX;
    }
}
