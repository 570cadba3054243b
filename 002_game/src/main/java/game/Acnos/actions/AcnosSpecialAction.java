/*
 * Picks one of three options on the special turn: 0 leads to adding a piece, 1 to adding a
 * blockade, and 2 to a first move made as a merge. The choice only changes the turn type and the
 * merge flag, and leaves the board and the hash as they are.
 */
package game.Acnos.actions;

import aiai.core.action.standard.Option;
import aiai.core.domain.Domain;

import game.Acnos.AcnosGame;
import game.Acnos.AcnosTurnType;
import game.Acnos.piece.AcnosPiece;

public class AcnosSpecialAction extends Option implements AcnosAction
{
    public static final int IDX = 10_002;

    public AcnosSpecialAction(final int choice)
    {
        super(-1L, choice, null);
    }

    @Override
    public String notation(final Domain resolver)
    {
        switch (choice())
        {
            case 0:
                return "Add Piece";
            case 1:
                return "Add Blockade";
            case 2:
                return "Declare Merge";
            default:
                // Any choice outside 0 to 2 has no notation and raises
                // UnsupportedOperationException.
                throw new UnsupportedOperationException("Can't support this option: " + choice());
        }
    }

    @Override
    public void apply(final AcnosGame game)
    {
        switch (choice())
        {
            case 0:
                game.advanceTurn(AcnosTurnType.ADD_PIECE);
                break;
            case 1:
                game.advanceTurn(AcnosTurnType.ADD_BLOCKADE);
                break;
            case 2:
                game.advanceTurn(AcnosTurnType.MOVE_1);
                // The flag stays raised until AcnosMergeAction clears it with setMergeTurn(false).
                game.setMergeTurn(true);
                break;
            // Any other choice leaves the game state unchanged.
            default:
                // do nothing, shouldn't be possible
        }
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
