/*
 * A Line Over option that ends the game at once in favour of the side to move. It makes no change
 * to the board.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.standard.Option;
import aiai.core.domain.Domain;

import game.NaviaDratp2.Constants;
import game.NaviaDratp2.NaviaDratpGame;

public class NaviaLineOverAction extends Option implements NaviaDratpAction {

    private final int instigator;

    public NaviaLineOverAction(int pidx) {
        // The option value is looked up from the piece index through Constants.PIDX_TO_OPTION, so
        // pidx must be a valid index into that table.
        super(-1L, Constants.PIDX_TO_OPTION[pidx], null);
        instigator = pidx;
    }

    public int fromCell(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDetails[getPieceIndex()].cell;
    }

    public int toCell(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        // Reports the mover's first keep cell as the destination; apply itself does not move
        // anything.
        return Constants.KEEP_CELLS[game.mover][0];
    }

    public String notation(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        return game.pieceDescriptor(getPieceIndex()) +
                " Line Over";
    }

    public int getPieceIndex() {return instigator;}

    public void apply(NaviaDratpGame game) {
        game.consecutivePasses = 0;
        // Passes are reset before the winner is set, as with the other non-pass actions.
        game.setWinner(game.mover, " won by line over");
    }

    public NDActionType actionType() {
        return NDActionType.MOVE;
    }

    public boolean isCapture() {
        return false;
    }
}
