/*
 * Action that puts a new roamer on a cell; its notation is only that cell's description from the
 * game's topology.
 */
package game.Entrapment;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class AddRoamer extends Add
{
    public AddRoamer(int to)
    {
        super(-1, to);
    }

    @Override
    public String notation(Domain ai)
    {
        Topology t = ((Game)ai).topology();
        return t.cellToDescription(cell());
    }

}
