package world.board.skin.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Grid drawing shared by board skins.
 */
public final class Grids
{
	private Grids()
	{
	}

	/**
	 * Draws a grid of cols x rows rectangular cells whose top-left corner is (x, y).
	 *
	 * @param g2d where to draw
	 * @param width width of the image or board drawn on (the grid is drawn whole, unclipped)
	 * @param height height of the image or board drawn on
	 * @param x left edge of the grid
	 * @param y top edge of the grid
	 * @param cols number of columns
	 * @param rows number of rows
	 * @param cellW cell width
	 * @param cellH cell height
	 * @param bg fill of the cells, or null for none
	 * @param dark colour of the lines
	 * @param light colour of the highlight drawn beside each line, or null for none
	 * @param outline true to draw the outer border as well as the inner lines
	 */
	public static void rectangleGrid(Graphics2D g2d, int width, int height, int x, int y, int cols, int rows,
			int cellW, int cellH, Color bg, Color dark, Color light, boolean outline)
	{
		Graphics2D g = (Graphics2D) g2d.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = cols * cellW;
		int h = rows * cellH;
		if (bg != null)
		{
			g.setColor(bg);
			g.fillRect(x, y, w, h);
		}
		Stroke stroke = new BasicStroke(Math.max(1f, Math.min(cellW, cellH) / 30f));
		g.setStroke(stroke);
		int first = outline ? 0 : 1;
		for (int pass = 0; pass < 2; pass++)
		{
			// The highlight goes first, one pixel down and right of each line.
			Color c = pass == 0 ? light : dark;
			if (c == null)
				continue;
			int d = pass == 0 ? 1 : 0;
			g.setColor(c);
			for (int i = first; i <= cols - first; i++)
				g.drawLine(x + i * cellW + d, y + d, x + i * cellW + d, y + h + d);
			for (int j = first; j <= rows - first; j++)
				g.drawLine(x + d, y + j * cellH + d, x + w + d, y + j * cellH + d);
		}
		g.dispose();
	}
}
