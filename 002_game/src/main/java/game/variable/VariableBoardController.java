package game.variable;

import aiai.core.domain.Domain;

import game.GameController;

/**
 * Maps clicks to the cells of the board as it is now: the positions are taken again on every
 * query, since the board grows during the game.
 */
public class VariableBoardController extends GameController
{
    private final int width, height;

    public VariableBoardController(VariableBoardGame game, int width, int height)
    {
        super(game, width, height);
        this.width = width;
        this.height = height;
    }

    @Override
    public int[] closestCell(Domain dom, int x, int y, boolean isPress)
    {
        VariableBoardGame game = (VariableBoardGame)dom;
        posns = VariableUtils.positions(game, width, height);
        cellSize = VariableUtils.cellSize(game, width, height);
        return super.closestCell(dom, x, y, isPress);
    }
}
