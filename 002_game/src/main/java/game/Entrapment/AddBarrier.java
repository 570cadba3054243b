/*
 * Action that places a barrier on one side of a cell, held as the cell plus a direction. Its
 * display slot comes from EntrapmentBoard.internalToDisplay, and its notation is the cell
 * description followed by the direction name.
 */
package game.Entrapment;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class AddBarrier extends Add
{
    final int barrierD;

    public AddBarrier(int cell, int d)
    {
        super(-1, cell);
        barrierD = d;
    }

    @Override
    public int toCell(Domain ai)
    {
        Topology t = ((Game)ai).topology();
        return EntrapmentBoard.internalToDisplay(t, cell(), barrierD);
    }
    
    @Override
    public String notation(Domain ai)
    {
        Topology t = ((Game)ai).topology();
        return t.cellToDescription(cell()) + t.directionName(barrierD);
    }
}
