package world.board.skin;

import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.components.Grids;
import world.board.skin.components.Labels;

/**
 * The default board: a wooden rectangle of cols x rows square cells, each cell drawn at its grid
 * position (row 0 at the bottom), with optional grid lines and outer labels.
 */
public class RectangleBoard extends BaseBoardSkin
{
	/** Size of one cell in pixels (odd). */
	protected int spacing;
	/** Width and height of the wooden board. */
	protected int sW;
	protected int sH;
	/** Top-left corner of the wooden board. */
	protected int offsetX;
	protected int offsetY;
	/** Inset of the first cell's edge from the board's edge. */
	protected int marginX;
	protected int marginY;

	public RectangleBoard()
	{
	}

	/**
	 * Sets spacing, the board size and its offsets for an image of width x height. Every drawing
	 * step calls it first.
	 */
	protected void prepare(Topology t, int width, int height)
	{
		spacing = cellSize(t, width, height);
		sW = spacing * cols + spacing / 2;
		sH = spacing * rows + spacing / 2;
		// Centres the board in the image.
		offsetX = (width - sW) >> 1;
		offsetY = (height - sH) >> 1;
		marginX = spacing / 4;
		marginY = spacing / 4;
	}

	@Override
	protected List<XYZ> getPositions(Topology t, int width, int height)
	{
		prepare(t, width, height);
		List<XYZ> positions = new ArrayList<XYZ>();
		for (int c = 0; c < t.cellCount(); c++)
		{
			int[] p = t.getCell(c).gridPos;
			int i = p[0];
			int j = p[1];
			int x = offsetX + marginX + i * spacing + spacing / 2;
			// Row 0 at the bottom.
			int y = height - offsetY - marginY - j * spacing - spacing / 2 - 1;
			positions.add(t.deadCells()[c] ? null : new XYZ(x, y));
		}
		return positions;
	}

	@Override
	protected void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t, width, height);
		BufferedImage wood = new WoodTexture(sW, sH, lo, hi);
		g2dBoard.drawImage(wood, offsetX, offsetY, null);
	}

	@Override
	protected void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t, width, height);
		Grids.rectangleGrid(g2dBoard, width, height, offsetX + marginX, offsetY + marginY, cols, rows, spacing, spacing, null, lo, hi, true);
	}

	@Override
	protected void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t, width, height);
		// Column letters sit just below the board (kept inside the image), row numbers just left
		// of it.
		Labels.labelSquareGrid(g2dBoard, spacing, spacing, cols, rows, 240,
				offsetX + marginX, offsetY + marginY,
				offsetX + marginX + cols * spacing, Math.min(offsetY + sH + spacing / 2, height - 3));
	}
}
