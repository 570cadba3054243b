package game.variable;

import aiai.core.graphics.XYZ;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of a variable-size board drawn as cols x rows square cells, cell id = row*cols + col,
 * row 0 at the bottom (as VariableBoardDrawer lays it out).
 */
public final class VariableUtils
{
    private VariableUtils()
    {
    }

    /**
     * @param game the game, giving the current rows and columns
     * @param cellSize size of a cell in pixels
     * @param offX x of the board's left edge
     * @param offY y of the board's top edge
     * @param cellId the cell
     * @return the pixel centre of the cell, or null if the cell is not on the current board
     */
    public static XYZ location(VariableBoardGame game, int cellSize, int offX, int offY, int cellId)
    {
        if (cellId < 0 || cellId >= game.size())
            return null;
        int col = cellId % game.cols();
        int row = cellId / game.cols();
        // Row 0 is drawn at the bottom. Example: 3 rows, cellSize 84, offY 6: row 0 is at
        // y = 6 + 2*84 + 42 = 216.
        return new XYZ(offX + col * cellSize + cellSize / 2, offY + (game.rows() - 1 - row) * cellSize + cellSize / 2);
    }

    /**
     * @return the centres of all cells of the current board, by cell id, in an image of the given
     *         size, with the cell size and offsets VariableBoardDrawer uses
     */
    public static List<XYZ> positions(VariableBoardGame game, int width, int height)
    {
        int cellSize = cellSize(game, width, height);
        int offX = (width - cellSize * game.cols()) / 2;
        int offY = (height - cellSize * game.rows()) / 2;
        List<XYZ> result = new ArrayList<>();
        for (int cell = 0; cell < game.size(); cell++)
            result.add(location(game, cellSize, offX, offY, cell));
        return result;
    }

    /**
     * @return the cell size VariableBoardDrawer uses: the smaller share of each axis, rounded
     *         down to an even number
     */
    public static int cellSize(VariableBoardGame game, int width, int height)
    {
        return Math.min(height / game.rows() / 2 * 2, width / game.cols() / 2 * 2);
    }
}
