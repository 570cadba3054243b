/*
 * A Merx move: a Translate between two cells that also carries the claimed profit and the moved
 * token's final orientation.
 */
package game.st.merx;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

public class MerxAction extends Translate {

    final int profit;
    final int direction;

    public MerxAction(long relhash, int from, int to, int profit, int direction) {
        super(relhash, from, to);
        this.profit = profit;
        this.direction = direction;
    }

    @Override
    public String notation(Domain resolver) {
        Topology topology = ((MerxGame) resolver).topology();
        return topology.cellToDescription(getFrom()) + "x" + topology.cellToDescription(getTo())
                + "/" + topology.directionName(direction);
    }
}
