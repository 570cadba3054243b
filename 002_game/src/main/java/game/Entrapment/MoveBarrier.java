package game.Entrapment;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * Lifts the mover's barrier on the edge leaving cell from in direction fromD and lays it on the
 * edge leaving cell to in direction toD. From and to cells are the edges' display slots, so the
 * barrier is dragged between edges.
 */
public class MoveBarrier extends Translate
{
    final int fromD;
    final int toD;

    public MoveBarrier(int from, int fromD, int to, int toD)
    {
        super(-1, from, to);
        this.fromD = fromD;
        this.toD = toD;
    }

    @Override
    public int fromCell(Domain ai)
    {
        Topology t = ((Game)ai).topology();
        return EntrapmentBoard.internalToDisplay(t, getFrom(), fromD);
    }

    @Override
    public int toCell(Domain ai)
    {
        Topology t = ((Game)ai).topology();
        return EntrapmentBoard.internalToDisplay(t, getTo(), toD);
    }

    @Override
    public String notation(Domain ai)
    {
        Topology t = ((Game)ai).topology();
        return t.cellToDescription(getFrom()) + t.directionName(fromD) + "-" + t.cellToDescription(getTo()) + t.directionName(toD);
    }

    @Override
    public int similar(ActionInstance ai)
    {
        int diff = super.similar(ai);
        if (diff != Integer.MIN_VALUE && ai instanceof MoveBarrier)
        {
            if (((MoveBarrier)ai).fromD != fromD)
                diff--;
            if (((MoveBarrier)ai).toD != toD)
                diff--;
        }
        return diff;
    }
}
