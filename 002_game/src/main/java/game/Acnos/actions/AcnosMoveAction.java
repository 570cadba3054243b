/*
 * Moves a piece from one cell to another and captures whatever stands on the target. Capturing a
 * treasure makes the owner of the moving piece the winner. A wrapping step replaces the piece with
 * its levelled-up form. The hash drops the source and captured pieces and adds the arriving one,
 * then the target becomes the last moved cell and the turn advances.
 */
package game.Acnos.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

import game.Acnos.AcnosConstants;
import game.Acnos.AcnosGame;
import game.Acnos.piece.AcnosPiece;

public class AcnosMoveAction extends Translate implements AcnosAction
{
    final boolean isWrap;

    public static final int IDX = 10_004;

    public AcnosMoveAction(final int from, final int to, final boolean isWrap)
    {
        super(-1L, from, to);
        this.isWrap = isWrap;
    }

    @Override
    public String notation(final Domain resolver)
    {
        final AcnosGame game = (AcnosGame) resolver;
        // Capture is judged from the current board, so notation has to be built before apply,
        // which always leaves the target occupied.
        final boolean isCapture = game.board[getTo()] != null;
        return game.topology().cellToDescription(fromCell(resolver)) + (isCapture ? "x" : "-") +
               game.topology().cellToDescription(toCell(resolver));
    }

    @Override
    public void apply(final AcnosGame game)
    {
        final AcnosPiece ap = game.board[getFrom()];
        final AcnosPiece cp = game.board[getTo()];

        game.hash ^= ap.getHash(game, getFrom());
        game.board[getFrom()] = null;

        if (cp != null)
        {
            game.hash ^= cp.getHash(game, getTo());
            if (cp.isTreasure())
                game.setWinner(ap.getOwner());
        }
        if (isWrap)
        {
            // The levelled-up piece is stored and hashed, not the original ap.
            game.board[getTo()] = ap.levelUp(game);
            game.hash ^= game.board[getTo()].getHash(game, getTo());
        }
        else
        {
            game.board[getTo()] = ap;
            game.hash ^= ap.getHash(game, getTo());
        }
        game.setLastCell(getTo());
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
        // Apply empties the source cell, so this returns the moving piece only before apply.
        return game.board[getFrom()];
    }
}
