package game.Entrapment;

import aiai.core.action.standard.Translate;

/**
 * A roamer's step to a neighbouring cell or jump two cells, in direction dirn. index is the
 * roamer's slot among its owner's roamers.
 */
public class MoveRoamer extends Translate
{
    final int index;
    final int dirn;

    public MoveRoamer(int from, int to, int index, int dirn)
    {
        super(-1, from, to);
        this.index = index;
        this.dirn = dirn;
    }
}
