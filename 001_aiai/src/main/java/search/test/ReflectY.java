package search.test;

import aiai.core.utility.ClassDescription;
import aiai.core.world.topology.Topology;

/**
 * Mirror player that reflects the opponent's move top to bottom: the y (row) coordinate of each cell
 * is mirrored about the board's centre row, the column kept.
 */
@ClassDescription(desc = "Attempts to mirror the opponent's move by reflecting it top to bottom if possible; if not, returns a random move.  Good for testing new games.")
public class ReflectY extends Mirror
{
    @Override
    protected int newCell(Topology t, int oldCell)
    {
        return ReflectX.reflect(t, oldCell, 1);
    }

    @Override
    protected String displayName()
    {
        return "Mirror player; copies with a top-bottom reflection.";
    }

    @Override
    public String toString()
    {
        return "Reflection (top-bottom)";
    }
}
