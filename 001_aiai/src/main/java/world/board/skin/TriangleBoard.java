package world.board.skin;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * A board of cells on a triangular lattice (as world.topology.Triangle lays them out): each row
 * half a cell right of the one below, drawn as the lattice's small triangles.
 */
public class TriangleBoard extends BaseBoardSkin
{
	/** Distance between neighbouring cells. */
	protected int spacing;
	/** Screen step of one column and of one row (y counted upwards). */
	protected Point dX;
	protected Point dY;
	/** Centre of the cell at column 0, row 0. */
	protected Point origin;

	/**
	 * Sets spacing, dX, dY and origin for an image of width x height, centring the board.
	 */
	protected void prepare(int width, int height)
	{
		int maxFit = Math.min(width, height);
		int avail = maxFit - 2 * (maxFit / 25);
		double across = Math.max(1, cols);
		double up = Math.max(1, (rows - 1) * Math.sqrt(3) / 2 + 1);
		spacing = (int) Math.min(avail / across, avail / up);
		dX = new Point(spacing, 0);
		dY = new Point(spacing / 2, (int) (spacing * Math.sqrt(3) / 2));
		// The bottom row is centred across, and the rows centred up and down.
		origin = new Point(width / 2 - ((cols - 1) * dX.x) / 2, height / 2 + ((rows - 1) * dY.y) / 2);
	}

	/**
	 * @return the centre of the cell at grid position (col, row)
	 */
	protected Point pixel(int col, int row)
	{
		return new Point(origin.x + col * dX.x + row * dY.x, origin.y - col * dX.y - row * dY.y);
	}

	protected Point pixel(Topology t, int cell)
	{
		int[] p = t.getCell(cell).gridPos;
		return pixel(p[0], p[1]);
	}

	@Override
	public int cellSize(Topology topology, int width, int height)
	{
		prepare(width, height);
		return spacing;
	}

	@Override
	protected List<XYZ> getPositions(Topology t, int width, int height)
	{
		prepare(width, height);
		List<XYZ> positions = new ArrayList<XYZ>();
		for (int cell = 0; cell < t.cellCount(); cell++)
		{
			if (t.deadCells()[cell])
				positions.add(null);
			else
			{
				Point p = pixel(t, cell);
				positions.add(new XYZ(p.x, p.y));
			}
		}
		return positions;
	}

	@Override
	protected void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
	}

	/**
	 * Draws every small triangle whose three corners are cells: upward ones (a cell, its right
	 * and upper neighbours) in hi, downward ones a shade darker.
	 */
	@Override
	protected void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(width, height);
		Stroke stroke = new BasicStroke(Math.max(1f, spacing / 20f));
		for (int cell : t.liveCells())
		{
			int[] p = t.getCell(cell).gridPos;
			int[][][] tris = {{{1, 0}, {0, 1}}, {{0, 1}, {-1, 1}}};
			for (int k = 0; k < 2; k++)
			{
				int[] a = tris[k][0], b = tris[k][1];
				if (!t.onBoard(p[0] + a[0], p[1] + a[1]) || !t.onBoard(p[0] + b[0], p[1] + b[1]))
					continue;
				Point o = pixel(p[0], p[1]), pa = pixel(p[0] + a[0], p[1] + a[1]), pb = pixel(p[0] + b[0], p[1] + b[1]);
				GeneralPath path = new GeneralPath();
				path.moveTo(o.x, o.y);
				path.lineTo(pa.x, pa.y);
				path.lineTo(pb.x, pb.y);
				path.closePath();
				drawShape(g2dBoard, stroke, path, k == 0 ? hi : hi.darker());
			}
		}
	}

	/**
	 * Fills path in colour and outlines it.
	 */
	protected void drawShape(Graphics2D g2dBoard, Stroke stroke, GeneralPath path, Color colour)
	{
		g2dBoard.setColor(colour);
		g2dBoard.fill(path);
		g2dBoard.setStroke(stroke);
		g2dBoard.setColor(Color.BLACK);
		g2dBoard.draw(path);
	}

	@Override
	protected void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
	}
}
