/*
 * Combines the piece on the source cell with the one on the target into a compound piece, one
 * level higher when the step wraps. The source is emptied, both old pieces' hashes are XORed out
 * and the compound's is XORed in. Last-moved and last-added markers on the target are cleared
 * because the piece they referred to has been replaced. Apply ends the merge turn that option 2 of
 * AcnosSpecialAction opens.
 */
package game.Acnos.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Acnos.AcnosConstants;
import game.Acnos.AcnosGame;
import game.Acnos.piece.AcnosCompoundPiece;
import game.Acnos.piece.AcnosPiece;

public class AcnosMergeAction extends Translate implements AcnosAction
{
    final boolean isWrap;

    public static final int IDX = 10_005;

    public AcnosMergeAction(final int from, final int to, final boolean isWrap)
    {
        super(-1L, from, to);
        this.isWrap = isWrap;
    }

    @Override
    public String notation(final Domain resolver)
    {
        final Topology t = ((Game) resolver).topology();
        return t.cellToDescription(fromCell(resolver)) + "+" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public void apply(final AcnosGame game)
    {
        final AcnosPiece ap = game.board[getFrom()];
        final AcnosPiece cp = game.board[getTo()];

        // Each hash is taken while its piece still sits on its cell, so the XOR removes exactly
        // the key that was added for that cell.
        game.hash ^= ap.getHash(game, getFrom());
        game.board[getFrom()] = null;
        game.hash ^= cp.getHash(game, getTo());
        // The level comes from the moving piece: a level 2 piece makes a level 3 compound on a
        // wrap, otherwise level 2.
        game.board[getTo()] = new AcnosCompoundPiece(game, ap, cp, isWrap ? ap.getLevel() + 1 : ap.getLevel());
        game.hash ^= game.board[getTo()].getHash(game, getTo());
        if (game.lastMovedCell == getTo())
            game.setLastCell(-1);
        if (game.lastAddedCell == getTo())
            game.setLastAdded(-1);

        game.setMergeTurn(false);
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
        // Apply clears the source cell, so this returns the merging piece only before apply runs.
        return game.board[getFrom()];
    }
}
