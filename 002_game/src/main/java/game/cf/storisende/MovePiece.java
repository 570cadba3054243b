package game.cf.storisende;

import aiai.core.action.standard.Translate;

/**
 * Moves the top distance men of a stack (pidx, its place in the mover's list of stacks) in a
 * straight line distance cells.
 */
public class MovePiece extends Translate
{
    final int pidx;
    final int distance;

    public MovePiece(int from, int to, int pidx, int distance)
    {
        super(-1, from, to);
        this.pidx = pidx;
        this.distance = distance;
    }
}
