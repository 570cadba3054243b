/*
 * Describes a move from one cell onto another by two fixed cell indices; Jumper creates it when
 * the destination holds an enemy piece. It is rendered as the two cell descriptions joined by a
 * hyphen and displayed as a translation.
 */
package game.chess.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Capture extends AbstractActionInstance {

    private final int from;
    private final int to;

    public Capture(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public int fromCell(Domain resolver) {
        return from;
    }

    @Override
    public int toCell(Domain resolver) {
        return to;
    }

    @Override
    public String notation(Domain resolver) {
        // The resolver must be a Game, otherwise this cast throws ClassCastException.
        Topology t = ((Game)resolver).topology();
        return t.cellToDescription(fromCell(resolver))+"-"+t.cellToDescription(toCell(resolver));
    }

    @Override
    public int similar(ActionInstance ai) {
        // Only another Capture is comparable; each differing coordinate costs one point from the
        // base score, so differing in both cells gives the base minus 2.
        if (!(ai instanceof Capture)) return Integer.MIN_VALUE;
        int diff = super.similar(ai);
        if (from != ((Capture)ai).from) diff--;
        if (to != ((Capture)ai).to) diff--;
        return diff;
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    public int getTo() {
        return to;
    }

    public int getFrom() {
        return from;
    }

    public static final int IDX = 13;
    @Override
    public int idx() {
        return IDX;
    }
}
