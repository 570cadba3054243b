/*
 * A dratp action in which one piece restores dead BlackGulled pieces onto a list of chosen cells,
 * and then its own cell is destroyed. The cost is charged to the piece's controller before
 * anything else changes. The piece itself never moves, so fromCell and toCell agree. Only that
 * piece's cell is reported as a key cell.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDefinitions;
import game.NaviaDratp2.PieceDetails;

public class OddAction implements NaviaDratpAction, ActionInstance {
    final int pidx;
    /**
     * These are the target cells, filled in order. The array is stored as given and is not copied.
     */
    public final int[] cells;
    public static final int IDX = 1018;

    public OddAction(int pidx, int[] cells)
    {
        this.pidx = pidx;
        this.cells = cells;
    }

    public int fromCell(Domain resolver)
    {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDetails[getPieceIndex()].cell;
    }

    public int toCell(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDetails[getPieceIndex()].cell;
    }

    public <T extends Domain> String notation(T resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        StringBuilder sb = new StringBuilder();
        sb.append(game.pieceDescriptor(getPieceIndex()) + " restores ");
        // Joins the cell descriptions with "+", for example "<piece> restores a1+b2" for two
        // cells.
        for (int i=0; i<cells.length; i++) {
            if (i > 0) {
                sb.append("+");
            }
            sb.append(game.topology().cellToDescription(cells[i]));
        }

        return sb.toString();
    }

    public int getPieceIndex() {
        return pidx;
    }

    public void apply(NaviaDratpGame game) {
        game.consecutivePasses = 0;
        PieceDetails pd = game.pieceDetails[getPieceIndex()];
        // The cost is based on the piece's cell as it stands before any resurrection.
        game.updateGyullasPool(pd.controller, -game.calcInvokeCost(pd.cell, pd.piece.dratpCost));
        int count = 0;
        // Scans pieces in index order and stops once every target cell is filled. For example,
        // with two cells and dead BlackGulled pieces at indices 5 and 9, piece 5 goes to cells[0]
        // and piece 9 to cells[1]. If fewer dead pieces exist than cells, the remaining cells stay
        // empty.
        for (int i=0; i<game.pieceDetails.length && count < cells.length; i++)
        {
            PieceDetails pd1 = game.pieceDetails[i];
            if (pd1.isDead() && pd1.piece == PieceDefinitions.BlackGulled)
            {
                game.resurrect(i, cells[count++]);
            }
        }
        // The cell is re-read after the resurrections, and it is the acting piece's cell that gets
        // destroyed.
        game.destroy(fromCell(game));
    }

    public NDActionType actionType() {
        return NDActionType.DRATP;
    }

    public boolean isCapture() {
        return false;
    }

    /**
     * Only the acting piece is compared: the result is 0 or -1, and the target cells are ignored.
     */
    public int similar(ActionInstance ai) {
        if (!(ai instanceof OddAction))
            return Integer.MIN_VALUE;

        int matches = 0;
        if (((OddAction)ai).pidx != pidx) {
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

    /**
     * The restore cells are not included, only the acting piece's cell.
     */
    public <T extends Domain> int[] keyCells(T resolver) {
        int fromCell = fromCell(resolver);
        return new int[]{fromCell};
    }

    public <T extends Domain> long relativeHash(T resolver) {
        return -1;
    }

    public ActionDisplayStyle displayStyle() {return ActionDisplayStyle.DEFAULT;}
}
