/*
 * A plain board move of one piece to a target cell. Any on-move effect of the piece runs first,
 * and then the piece is relocated. The origin is read from the game at call time, while the
 * destination is fixed when the action is built. OriondoberAction extends this class with its own
 * apply and notation.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;

public class NDTranslate implements ActionInstance, NaviaDratpAction {
    /**
     * These fields are protected so the subclass can reuse pidx and to in its own apply.
     */
    protected final int pidx;
    protected final int to;
    public static final int IDX = 1013;

    public NDTranslate(int pidx, int to)
    {
        this.pidx = pidx;
        this.to = to;
    }

    public int getPieceIndex()
    {
        return pidx;
    }

    public int fromCell(Domain resolver)
    {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDetails[getPieceIndex()].cell;
    }

    public void apply(NaviaDratpGame game) {
        game.consecutivePasses = 0;
        // The origin is captured before onMove runs, so the move starts from the cell the piece
        // held beforehand.
        int from = game.pieceDetails[getPieceIndex()].cell;
        // Some pieces do something special when moved
        game.pieceDetails[pidx].piece.onMove(game, pidx);
        game.movePiece(from, to);
    }

    /**
     * The result is the piece descriptor, a dash, and the destination's topology description.
     */
    public String notation(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        String result = game.pieceDescriptor(getPieceIndex()) + "-";
        result += game.topology().cellToDescription(to);
        return result;
    }

    public NDActionType actionType() {
        return NDActionType.MOVE;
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

    /**
     * Contains the origin, which is read live, and the destination, in that order.
     */
    public int[] keyCells(Domain resolver) {
        return new int[]{fromCell(resolver), to};
    }

    public boolean isKeyCell(Domain resolver, int testCell) {
        int[] cells = keyCells(resolver);
        for (int c:cells) {
            if (c == testCell)
                return true;
        }
        return false;
    }

    public boolean isKeyCode(Domain resolver, int code) {
        return false;
    }

    public <T extends Domain> long relativeHash(T resolver) {
        return -1;
    }

    /**
     * Returns 0 only when both the piece and the destination match, and -1 otherwise. Null or
     * non-NDTranslate input gets Integer.MIN_VALUE. Because OriondoberAction is an NDTranslate, it
     * compares as 0 against an NDTranslate with the same fields.
     */
    public int similar(ActionInstance ai)
    {
        if (ai == null)
            return Integer.MIN_VALUE;
        if (!(ai instanceof NDTranslate))
            return Integer.MIN_VALUE;
        NDTranslate ait = (NDTranslate)ai;
        if (pidx == ait.pidx && to == ait.to)
            return 0;
        return -1;
    }

    public ActionDisplayStyle displayStyle() {return ActionDisplayStyle.DEFAULT;}

    public int toCell(Domain resolver) {
        return to;
    }

    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    public int idx() {
        return IDX;
    }
}
