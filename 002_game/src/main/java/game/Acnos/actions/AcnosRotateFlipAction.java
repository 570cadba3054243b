/*
 * Turns or flips the piece on one cell by the given AcnosRotateFlip and stores whatever perturb
 * returns in its place. It swaps that cell's hash contribution, marks the cell as last moved and
 * advances the turn through the progression table.
 */
package game.Acnos.actions;

import aiai.core.action.standard.Modify;
import aiai.core.domain.Domain;

import game.Acnos.AcnosConstants;
import game.Acnos.AcnosGame;
import game.Acnos.AcnosRotateFlip;
import game.Acnos.piece.AcnosPiece;

public class AcnosRotateFlipAction extends Modify implements AcnosAction
{
    final AcnosRotateFlip action;

    public static final int IDX = 10_003;

    public AcnosRotateFlipAction(final int cell, final AcnosRotateFlip action)
    {
        super(-1L, cell);
        this.action = action;
    }

    @Override
    public <T extends Domain> String notation(T resolver)
    {
        return ((AcnosGame) resolver).topology().cellToDescription(cell()) + " " + action.shortName();
    }

    @Override
    public void apply(final AcnosGame game)
    {
        final AcnosPiece p = game.board[cell()];
        // The old piece's key is removed before the cell is overwritten, and the new key is read
        // from the stored result, because perturb may return a different piece.
        game.hash ^= p.getHash(game, cell());
        game.board[cell()] = p.perturb(game, action);
        game.hash ^= game.board[cell()].getHash(game, cell());
        game.setLastCell(cell());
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
        return game.board[cell()];
    }
}
