/*
 * Holds a jump action: a move from one cell to another, with a third cell recorded as captured.
 */
package game.projectgipf.zertz;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.domain.Domain;

public class Jump extends AbstractActionInstance {
    final int from;
    final int captures;
    final int to;
    public Jump(long relhash, int from, int captures, int to) {
        super(relhash);
        this.from = from;
        this.captures = captures;
        this.to = to;
    }

    @Override public <T extends Domain> int fromCell(T resolver) {return from;}
    @Override public <T extends Domain> int toCell(T resolver) { return to; }

    /**
     * The notation is from-to, then "x" and the captured cell, each written with the game
     * topology's cell description.
     */
    @Override public <T extends Domain> String notation(T resolver) {
        ZertzGame game = (ZertzGame)resolver;
        return game.topology().cellToDescription(from)+"-"+game.topology().cellToDescription(to)+
                "x"+game.topology().cellToDescription(captures); }
    /**
     * It is displayed as a translation from fromCell to toCell.
     */
    @Override public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }
}
