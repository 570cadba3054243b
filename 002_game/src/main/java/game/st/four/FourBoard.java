/*
 * Lays out and paints a board skin whose display area is a grid of square cells, with a smaller
 * wooden play board set inside it. prepare turns the pixel size into a cell spacing and the
 * offsets derived from it, held in shared fields. Every drawing method and getPositions calls
 * prepare first, so they always agree for the same width and height. The board, its 9 x 9 grid,
 * the labels and the captions are placed from the play board's corner, while getPositions gives
 * the centre of each display cell.
 */
package game.st.four;

import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Grids;
import world.board.skin.components.Labels;

public class FourBoard extends BaseBoardSkin
{
    private int spacing;
    private int sW, sH;
    private int offsetX, offsetY, marginX, marginY;


    private final int playBoardRows = 11;
    private final int playBoardCols = 11;

    public void prepare(int width, int height)
    {
        spacing = cellSize(null, width, height);
        sW = (spacing * Constants.DISPLAY_WIDTH);
        sH = (spacing * Constants.DISPLAY_HEIGHT);
        // Halving the leftover space centres the display grid in the image.
        offsetX = (width - sW) >> 1;
        offsetY = (height - sH) >> 1;
        marginX = spacing / 4;
        marginY = spacing / 4;
        // Nine and a half cells on a side leaves a quarter-cell margin on each side of the 9 x 9
        // grid, which drawGrid insets by a quarter cell.
        sWboard = spacing * 9 + spacing / 2;
        sHboard = spacing * 9 + spacing / 2;
        tlX = offsetX + 2 * spacing;
        // The play board sits two cells in from the left of the display area, with its bottom edge
        // two cells above the display area's bottom.
        tlY = height - sHboard - offsetY - 2 * spacing;
    }

    /**
     * Written only by prepare, so they hold nothing useful until a drawing call has run it.
     */
    int sWboard, sHboard, tlX, tlY;

    /**
     * @param t          Is not used in this case as the topology is different from the default
     * @param width      Board width in pixels
     * @param height     Board height in pixels
     */
    @Override
    public int cellSize(Topology t, int width, int height)
    {
        // Integer division by two, then times two, then plus one clears the low bit and sets it.
        // For a 1000 x 700 image, 900 / 20.5 gives 43 and 630 / 14.5 gives 43, and each becomes 42
        // + 1 = 43.
        int spacingX = (int) ((width * 0.9) / 20.5) / 2 * 2 + 1;
        int spacingY = (int) ((height * 0.9) / 14.5) / 2 * 2 + 1;
        return Math.min(spacingX, spacingY);            // Always an odd number
    }

    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color xlo, Color xhi)
    {
        prepare(width, height);
        Color lo = new Color(215, 200, 80);
        Color hi = new Color(225, 220, 85);

        BufferedImage imgRealBoard = new WoodTexture(sWboard, sHboard, lo, hi);
        g2dBoard.drawImage(imgRealBoard, tlX, tlY, null);

    }

    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
    {
        prepare(width, height);
        Grids.rectangleGrid(g2dBoard, sWboard, sHboard, tlX + (spacing / 4), tlY + (spacing / 4),
                9, 9, spacing, spacing, null,
                lo, hi, false);
    }

    @Override
    public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
    {
        prepare(width, height);
        Labels.labelSquareGrid(g2dBoard, spacing, spacing, playBoardCols, playBoardRows, 240,
                tlX - (2 * spacing) + (spacing / 4),
                tlY + (spacing / 4),
                tlX + (11 * spacing) - (2 * spacing) + (spacing / 4),
                tlY + (11 * spacing) + (spacing));

        Font font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, spacing * 10, spacing, "Last Piece");
        g2dBoard.setFont(font);
        // Captions are placed by hand from the play board's corner: the last piece above it, and
        // each player's pieces to its right, with player 2 above player 1.
        g2dBoard.drawString("Last Piece", tlX - spacing + (spacing / 4), tlY - spacing);
        g2dBoard.drawString("Player 2 pieces", tlX + (11 * spacing) + (spacing / 4), tlY - (2 * spacing) - (spacing / 4));
        g2dBoard.drawString("Player 1 pieces", tlX + (11 * spacing) + (spacing / 4), tlY + (12 * spacing) - (spacing / 2));
    }


    @Override
    public List<XYZ> getPositions(Topology t, int width, int height)
    {
        List<XYZ> positions = new ArrayList<XYZ>();

        prepare(width, height);

        int x, y;
        for (int row = 0; row < Constants.DISPLAY_HEIGHT; row++)
        {
            for (int col = 0; col < Constants.DISPLAY_WIDTH; col++)
            {
                // y is measured up from the bottom, so row 0 is the lowest row, and the
                // quarter-cell margins match the grid inset. The list index is row times
                // DISPLAY_WIDTH plus col.
                x = offsetX + marginX + (col * spacing) + (spacing / 2);
                y = height - offsetY - marginY - (row * spacing) - (spacing / 2);
                positions.add(new XYZ(x, y));
            }
        }
        return positions;
    }

    @Override
    public BufferedImage drawTable(Topology t, int width, int height, Color lo, Color hi)
    {
        // Ignores the given colours and always paints a black and dark grey felt.
        return FeltTexture.createArbitraryBackground(Color.BLACK, Color.DARK_GRAY, width, height);
    }
}
