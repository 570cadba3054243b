/*
 * Places a piece taken from the mover's piece queue and always reports offboard slot -1 as its
 * source. Apply writes the piece and its hash, shrinks the mover's queue count and removes that
 * queue slot's hash key. It then records the cell as last added and advances the turn.
 */
package game.Acnos.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;

import game.Acnos.AcnosConstants;
import game.Acnos.AcnosGame;
import game.Acnos.piece.AcnosPiece;

public class AcnosAddQueuedAction extends Add implements AcnosAction
{
    final AcnosPiece p;
    final int offCell;

    public static final int IDX = 10_011;

    public AcnosAddQueuedAction(final AcnosPiece p, final int offCell, final int onCell)
    {
        super(-1L, onCell);
        this.p = p;
        this.offCell = offCell;
    }

    @Override
    public int fromCell(final Domain resolver)
    {
        final AcnosGame game = (AcnosGame) resolver;
        return game.getCellForOffboard(game.mover, -1);
    }

    @Override
    public String notation(final Domain resolver)
    {
        return p.description() + " " + super.notation(resolver);
    }

    @Override
    public void apply(final AcnosGame game)
    {
        game.board[cell()] = p;
        game.hash ^= p.getHash(game, cell());
        // The decrement comes first so the new count indexes the vacated slot: a count of 4
        // becomes 3, and key [mover][offCell][3] is XORed out.
        game.pieceQueueCounts[game.mover]--;
        game.hash ^= game.pieceQueueHashes[game.mover][offCell][game.pieceQueueCounts[game.mover]];
        game.setLastAdded(cell());
        game.advanceTurn(AcnosConstants.TURN_PROGRESSION.get(game.turnType));
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    @Override
    public AcnosPiece getPiece(AcnosGame game)
    {
        return p;
    }
}
