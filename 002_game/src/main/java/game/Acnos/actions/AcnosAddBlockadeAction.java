/*
 * Puts a new blockade on the target cell, folds its hash into the game hash and advances the turn
 * through the progression table. It carries no piece from the player's pool, so getPiece returns
 * null.
 */
package game.Acnos.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;

import game.Acnos.AcnosConstants;
import game.Acnos.AcnosGame;
import game.Acnos.piece.AcnosBlockade;
import game.Acnos.piece.AcnosPiece;

public class AcnosAddBlockadeAction extends Add implements AcnosAction
{
    public static final int IDX = 10_007;

    public AcnosAddBlockadeAction(final int cell)
    {
        super(-1L, cell);
    }

    @Override
    public String notation(final Domain resolver)
    {
        return "Blockade " + super.notation(resolver);
    }

    @Override
    public void apply(final AcnosGame game)
    {
        game.board[cell()] = new AcnosBlockade();
        // The hash is read from the blockade just stored on the board, so the board write has to
        // come first.
        game.hash ^= game.board[cell()].getHash(game, cell());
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
        return null;
    }
}
