/*
 * Adds a piece of a given colour to a board cell, taking it from an off-board source position
 * chosen by colour.
 */
package game.projectgipf.zertz;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class ZertzAdd extends Add {
    /**
     * Notation prefix per colour code, indexed directly by colour, so the colour must be 0 to 4.
     */
    private static final String COLOURS[] = {"","W","G","B","X"};
    final int colour;

    public ZertzAdd(long relhash, int cell, int colour) {
        super(relhash, cell);
        this.colour = colour;
    }

    /**
     * Source positions lie past the board cells: with n board cells, colour 1 gives n+4, colour 2
     * gives n+7 and colour 3 gives n+10.
     */
    @Override public int fromCell(Domain resolver) { return ((ZertzGame) resolver).board.length + 3*colour + 1; }

    @Override public String notation(Domain resolver) {
        return COLOURS[colour]+((Game)resolver).topology().cellToDescription(toCell(resolver));
    }
}
