package game.Acnos.actions;

import aiai.core.action.standard.Exchange;
import aiai.core.domain.Domain;

import game.Acnos.AcnosGame;
import game.Acnos.piece.AcnosPiece;

/**
 * Swaps two places of the mover's supply while it orders it (add mode 2); the phase goes on until
 * AcnosFinishSwaps.
 */
public class AcnosSwapAction extends Exchange implements AcnosAction
{
    final int posA;
    final int posB;

    public static final int IDX = 10_010;

    /**
     * @param cellA offboard display cell of posA
     * @param cellB offboard display cell of posB
     */
    public AcnosSwapAction(final int cellA, final int cellB, final int posA, final int posB)
    {
        super(-1L, cellA, cellB);
        this.posA = posA;
        this.posB = posB;
    }

    @Override
    public String notation(final Domain resolver)
    {
        return "Swap " + (posA + 1) + "/" + (posB + 1);
    }

    @Override
    public void apply(final AcnosGame game)
    {
        game.swapQueue(posA, posB);
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    @Override
    public AcnosPiece getPiece(final AcnosGame game)
    {
        return null;
    }
}
