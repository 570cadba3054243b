/*
 * Places one of the mover's starting pieces from an offboard slot and hashes it in. The turn type
 * does not change until setup is complete, so the same player keeps adding. When the last start
 * piece is placed, the offboard area is refreshed. Add mode 2 then sends the mover to manage the
 * queue; otherwise the turn branches the same way as AcnosFinishSwaps.
 */
package game.Acnos.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;

import game.Acnos.AcnosConstants;
import game.Acnos.AcnosGame;
import game.Acnos.AcnosTurnType;
import game.Acnos.piece.AcnosPiece;

public class AcnosStartAddAction extends Add implements AcnosAction
{
    final AcnosPiece p;
    final int offCell;

    public static final int IDX = 10_001;

    public AcnosStartAddAction(final AcnosPiece p, final int offCell, final int onCell)
    {
        super(-1L, onCell);
        this.p = p;
        this.offCell = offCell;
    }

    @Override
    public int fromCell(final Domain resolver)
    {
        final AcnosGame game = (AcnosGame) resolver;
        return game.getCellForOffboard(game.mover, offCell);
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
        game.pop(offCell);
        // check if this is the last start add
        if (game.pieceQueueCounts[game.mover] == (AcnosConstants.PIECE_TYPES.length - AcnosConstants.START_PIECES))
        {
            game.updateOffboard();
            // Add mode 2 skips the player-based branching below.
            if (game.addMode == 2)
                game.advanceTurn(AcnosTurnType.MANAGE_QUEUE);
            else if (game.mover == 1)
            {
                game.advanceTurn(AcnosTurnType.DROP_GOAL);
                game.advancePlayer();
            }
            else
            {
                game.advanceTurn(AcnosTurnType.SPECIAL_TURN);

                // mover ^ 3 is the opponent for movers 1 and 2, and play passes on only when the
                // mover has played more arrows than the opponent.
                if (game.arrowsPlayed[game.mover] > game.arrowsPlayed[game.mover ^ 0x3])
                    game.advancePlayer();
            }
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
        return p;
    }
}
