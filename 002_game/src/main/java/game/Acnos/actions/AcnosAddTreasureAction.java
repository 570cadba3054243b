/*
 * Drops the mover's treasure onto a board cell, owned by game.getOwner(), and folds its hash in.
 * It remembers the cell in treasureLocations for the mover and advances the turn. A move that
 * later lands on this treasure makes the moving piece's owner the winner, as AcnosMoveAction
 * shows.
 */
package game.Acnos.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;

import game.Acnos.AcnosConstants;
import game.Acnos.AcnosGame;
import game.Acnos.piece.AcnosPiece;
import game.Acnos.piece.AcnosTreasure;

public class AcnosAddTreasureAction extends Add implements AcnosAction
{
    public static final int IDX = 10_006;

    public AcnosAddTreasureAction(final int cell)
    {
        super(-1L, cell);
    }

    @Override
    public String notation(final Domain resolver)
    {
        return "Treasure " + super.notation(resolver);
    }

    @Override
    public int fromCell(final Domain resolver)
    {
        final AcnosGame game = (AcnosGame) resolver;
        // The source is the fixed treasure slot of the mover's offboard area.
        return game.getCellForOffboard(game.mover, AcnosConstants.OFFBOARD_TREASURE_LOCATION);
    }

    @Override
    public void apply(final AcnosGame game)
    {
        game.board[cell()] = new AcnosTreasure(game.getOwner());
        // The hash comes from the treasure already on the board, so it is read after the write.
        game.hash ^= game.board[cell()].getHash(game, cell());
        game.treasureLocations[game.mover] = cell();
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
