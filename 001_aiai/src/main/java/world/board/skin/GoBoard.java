package world.board.skin;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.components.Cells;
import world.board.skin.components.Labels;

/**
 * A go board: the cells are the intersections of the grid lines, with the usual star points when
 * handicaps are shown.
 */
public class GoBoard extends RectangleBoard
{
	public GoBoard()
	{
	}

	@Override
	protected void prepare(Topology t, int width, int height)
	{
		spacing = cellSize(t, width, height);
		sW = spacing * cols;
		sH = spacing * rows;
		offsetX = (width - sW) >> 1;
		offsetY = (height - sH) >> 1;
		// The first intersection is half a spacing inside the board.
		marginX = spacing / 2;
		marginY = spacing / 2;
	}

	@Override
	protected List<XYZ> getPositions(Topology t, int width, int height)
	{
		prepare(t, width, height);
		List<XYZ> positions = new ArrayList<XYZ>();
		Cells.generateCells(positions, t, offsetX + marginX, offsetY + marginY, width, height, spacing, true);
		return positions;
	}

	@Override
	protected void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t, width, height);
		g2dBoard.setStroke(new BasicStroke(Math.max(1f, spacing / 25f)));
		g2dBoard.setColor(lo);
		int x0 = offsetX + marginX, y0 = offsetY + marginY;
		for (int c = 0; c < cols; c++)
			g2dBoard.drawLine(x0 + c * spacing, y0, x0 + c * spacing, y0 + (rows - 1) * spacing);
		for (int r = 0; r < rows; r++)
			g2dBoard.drawLine(x0, y0 + r * spacing, x0 + (cols - 1) * spacing, y0 + r * spacing);
	}

	@Override
	protected void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t, width, height);
		Labels.labelSquareGrid(g2dBoard, spacing, spacing, cols, rows, 240,
				offsetX, offsetY, offsetX + sW, offsetY + sH + spacing / 2);
	}

	/**
	 * Star points: the 4th line from each edge (3rd on boards under 13), and the centre and edge
	 * midpoints on odd boards.
	 */
	@Override
	protected void drawHandicaps(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t, width, height);
		if (cols < 7 || rows < 7)
			return;
		int ec = cols < 13 ? 2 : 3, er = rows < 13 ? 2 : 3;
		int[] xs = (cols & 1) == 1 ? new int[] {ec, cols / 2, cols - 1 - ec} : new int[] {ec, cols - 1 - ec};
		int[] ys = (rows & 1) == 1 ? new int[] {er, rows / 2, rows - 1 - er} : new int[] {er, rows - 1 - er};
		int d = Math.max(3, spacing / 5);
		g2dBoard.setColor(lo);
		for (int x : xs)
			for (int y : ys)
				g2dBoard.fillOval(offsetX + marginX + x * spacing - d / 2, offsetY + marginY + y * spacing - d / 2, d, d);
	}
}
