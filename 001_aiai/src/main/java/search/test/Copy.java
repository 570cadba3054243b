package search.test;

import aiai.core.utility.ClassDescription;
import aiai.core.world.topology.Topology;

/**
 * Mirror player that copies the opponent's move onto the same cells, where the game allows it.
 */
@ClassDescription(desc = "Attempts to copy the opponent's move on the same cells if possible; if not, returns a random move.  Good for testing new games.")
public class Copy extends Mirror
{
    @Override
    protected int newCell(Topology t, int oldCell)
    {
        return oldCell;
    }

    @Override
    protected String displayName()
    {
        return "Mirror player; copies the same move.";
    }

    @Override
    public String toString()
    {
        return "Copy";
    }
}
