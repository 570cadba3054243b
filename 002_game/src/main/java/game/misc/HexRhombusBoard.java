package game.misc;

import aiai.core.graphics.AgentColour;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import world.board.skin.TriangleBoard;

/**
 * Board skin for a HexRhombus: the cell positions of TriangleBoard, sized and centred for a
 * rhombus, whose rows run half a cell further right at each step up, each cell drawn as a hexagon
 * around its position, with each side edged in the colour of the player who joins it (player 1
 * bottom and top, player 2 left and right).
 */
public class HexRhombusBoard extends TriangleBoard
{
	@Override
	protected void prepare(int width, int height)
	{
		int maxFit = Math.min(width, height);
		int avail = maxFit - 2 * (maxFit / 25);
		double across = Math.max(1, cols - 1 + (rows - 1) / 2.0 + 1);
		double up = Math.max(1, (rows - 1) * Math.sqrt(3) / 2 + 1);
		spacing = (int) Math.min(avail / across, avail / up);
		dX = new Point(spacing, 0);
		dY = new Point(spacing / 2, (int) (spacing * Math.sqrt(3) / 2));
		// The rhombus spans (cols-1) columns plus half a column per row above the first.
		origin = new Point(width / 2 - ((cols - 1) * dX.x + (rows - 1) * dY.x) / 2, height / 2 + ((rows - 1) * dY.y) / 2);
	}

	@Override
	protected void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(width, height);
		Point a = pixel(0, 0), b = pixel(cols - 1, 0), c = pixel(cols - 1, rows - 1), d = pixel(0, rows - 1);
		// Just clear of the hexagons drawGrid puts round the cells (and of this stroke's width).
		int off = spacing * 4 / 5;
		g2dBoard.setStroke(new BasicStroke(Math.max(2f, spacing / 5f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2dBoard.setColor(AgentColour.forIndex(1).pieceColour);
		g2dBoard.drawLine(a.x, a.y + off, b.x, b.y + off);
		g2dBoard.drawLine(d.x, d.y - off, c.x, c.y - off);
		g2dBoard.setColor(AgentColour.forIndex(2).pieceColour);
		g2dBoard.drawLine(a.x - off, a.y, d.x - off, d.y);
		g2dBoard.drawLine(b.x + off, b.y, c.x + off, c.y);
	}

	/**
	 * Draws each cell as a hexagon around the position its stone takes, pointing up, so that the
	 * hexagons of neighbouring cells share a side.
	 */
	@Override
	protected void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(width, height);
		Stroke stroke = new BasicStroke(Math.max(1f, spacing / 20f));
		double radius = spacing / Math.sqrt(3);
		for (int cell : t.liveCells())
		{
			Point p = pixel(t, cell);
			GeneralPath path = new GeneralPath();
			path.moveTo(p.x, p.y - radius);
			for (int k = 1; k < 6; k++)
				path.lineTo(p.x + radius * Math.sin(k * Math.PI / 3), p.y - radius * Math.cos(k * Math.PI / 3));
			path.closePath();
			drawShape(g2dBoard, stroke, path, hi);
		}
	}
}
