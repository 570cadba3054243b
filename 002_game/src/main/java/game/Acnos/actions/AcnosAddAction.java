/*
 * Places a piece from the mover's offboard pool onto a board cell, then updates the board, the
 * incremental hash and the pool. It records the cell as last added and advances the turn through
 * the progression table. fromCell turns the offboard slot into a cell according to the game's add
 * mode.
 */
package game.Acnos.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;

import game.Acnos.AcnosConstants;
import game.Acnos.AcnosGame;
import game.Acnos.piece.AcnosPiece;

public class AcnosAddAction extends Add implements AcnosAction
{
    final AcnosPiece p;
    final int offCell;

    public static final int IDX = 10_009;

    public AcnosAddAction(final AcnosPiece p, final int offCell, final int onCell)
    {
        super(-1L, onCell);
        this.p = p;
        this.offCell = offCell;
    }

    @Override
    public int fromCell(final Domain resolver)
    {
        final AcnosGame game = (AcnosGame) resolver;
        // In add mode 0 the source is the piece's own offboard slot; any other mode reports slot
        // -1 instead.
        if (game.addMode == 0)
            return game.getCellForOffboard(game.mover, offCell);
        else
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
        // XOR folds the piece's key for this cell into the hash, and XORing the same key again
        // would remove it.
        game.hash ^= p.getHash(game, cell());
        game.pop(offCell);
        game.setLastAdded(cell());
        // The next turn type is looked up in TURN_PROGRESSION, keyed by the current turnType.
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
