/*
 * A move that, unlike its parent, skips the piece's onMove hook and does not reset the pass
 * counter. After the piece is relocated, it is marked DRATPED and recorded as the game's active
 * effect.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceState;

public class OriondoberAction extends NDTranslate {

    public OriondoberAction(int pidx, int to)
    {
        super(pidx, to);
    }

    public String notation(Domain resolver) {
        NaviaDratpGame game = (NaviaDratpGame)resolver;
        Topology t = game.topology();
        // Uses ">>" in place of the parent's "-" so this move is distinguishable in notation.
        return game.pieceDescriptor(getPieceIndex()) + " >> " +
                t.cellToDescription(toCell(resolver));
    }

    @Override
    public void apply(NaviaDratpGame game) {
        // The origin is read before movePiece changes the piece's cell.
        int from = game.pieceDetails[getPieceIndex()].cell;
        game.movePiece(from, to);
        game.setPieceState(pidx, PieceState.DRATPED);
        game.setActiveEffect(pidx);
    }
}
