package search.test;

import aiai.core.utility.ClassDescription;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

/**
 * Mirror player that reflects the opponent's move left to right: the x (column) coordinate of each
 * cell is mirrored about the board's centre column, the row kept.
 */
@ClassDescription(desc = "Attempts to mirror the opponent's move by reflecting it left to right if possible; if not, returns a random move.  Good for testing new games.")
public class ReflectX extends Mirror
{
    @Override
    protected int newCell(Topology t, int oldCell)
    {
        return reflect(t, oldCell, 0);
    }

    /**
     * @return the cell whose grid coordinate axis is mirrored between the smallest and largest value
     *         on the board, the other coordinate kept; negative for no cell or none there
     */
    static int reflect(Topology t, int oldCell, int axis)
    {
        if (oldCell < 0)
            return oldCell;

        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int c = 0; c < t.cellCount(); c++)
        {
            final Cell cell = t.getCell(c);
            if (cell.isDead)
                continue;
            min = Math.min(min, cell.gridPos[axis]);
            max = Math.max(max, cell.gridPos[axis]);
        }

        final int[] pos = t.getCell(oldCell).gridPos.clone();
        pos[axis] = min + max - pos[axis];
        return t.calcCellId(pos);
    }

    @Override
    protected String displayName()
    {
        return "Mirror player; copies with a left-right reflection.";
    }

    @Override
    public String toString()
    {
        return "Reflection (left-right)";
    }
}
