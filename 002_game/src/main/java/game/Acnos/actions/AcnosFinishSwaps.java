/*
 * Ends a swap phase as a pass and picks the next turn by player: player 1 moves on to dropping a
 * goal and hands over, while the other player goes to the special turn.
 */
package game.Acnos.actions;

import aiai.core.action.standard.VoluntaryPass;

import game.Acnos.AcnosGame;
import game.Acnos.AcnosTurnType;
import game.Acnos.piece.AcnosPiece;

public class AcnosFinishSwaps extends VoluntaryPass implements AcnosAction
{
    public AcnosFinishSwaps()
    {
        super(-1L);
    }

    @Override
    public void apply(final AcnosGame game)
    {
        if (game.mover == 1)
        {
            game.advanceTurn(AcnosTurnType.DROP_GOAL);
            game.advancePlayer();
        }
        else
        {
            game.advanceTurn(AcnosTurnType.SPECIAL_TURN);

            // With mover 1 or 2, XOR with 3 gives the opponent (1^3=2, 2^3=1). Play passes on only
            // when the mover has played more arrows.
            if (game.arrowsPlayed[game.mover] > game.arrowsPlayed[game.mover ^ 0x3])
                game.advancePlayer();
        }
    }

    @Override
    public AcnosPiece getPiece(AcnosGame game)
    {
        return null;
    }
}
