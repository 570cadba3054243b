/*
 * A voluntary pass that can carry the piece it is attributed to. It counts toward the game's
 * consecutive-pass tally.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.standard.VoluntaryPass;
import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;

public class Pass extends VoluntaryPass implements NaviaDratpAction {
    /**
     * A negative value means the pass has no piece, and the cell queries defer to VoluntaryPass.
     */
    final int instigator;

    public Pass(int instigator) {
        super(-1L);
        this.instigator = instigator;
    }

    public int fromCell(Domain resolver) {
        if (instigator >= 0) {
            NaviaDratpGame game = (NaviaDratpGame)resolver;
            // With a piece attached, both the origin and the destination are that piece's own
            // cell.
            return game.pieceDetails[instigator].cell;
        }

        return super.fromCell(resolver);
    }

    public int toCell(Domain resolver) {
        if (instigator >= 0) {
            NaviaDratpGame game = (NaviaDratpGame)resolver;
            return game.pieceDetails[instigator].cell;
        }

        return super.toCell(resolver);
    }

    public String notation(Domain resolver) {
        return super.notation(resolver);
    }

    public int getPieceIndex() {return instigator;}

    public void apply(NaviaDratpGame game) {
        // The other actions here, except OriondoberAction, reset this counter to 0. A run of
        // passes therefore keeps counting only while nothing else is played.
        game.consecutivePasses++;
    }

    public NDActionType actionType() {
        return NDActionType.PASS;
    }

    public boolean isCapture() {
        return false;
    }
}
