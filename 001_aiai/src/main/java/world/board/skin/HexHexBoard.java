package world.board.skin;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * A hexagon of hexagonal cells (as world.topology.HexHex lays them out): row 0 at the bottom, each
 * row half a cell right of the one below, cellsPerSide cells per side.
 */
public class HexHexBoard extends BaseBoardSkin
{
	/** Size of the board (across) in pixels. */
	protected int sz;
	/** Distance between neighbouring cell centres. */
	protected int spacing;
	/** Horizontal distance between neighbours in a row, and vertical distance between rows. */
	protected int dX;
	protected int dY;
	/** Centre of the cell at row 0, column 0. */
	protected Point origin;
	/** The six corners of the board's outline, one step outside the corner cells. */
	protected Point[] frame;

	/**
	 * @return the centre of the cell at (row, col)
	 */
	protected Point pixel(int dX, int dY, Point origin, int row, int col)
	{
		// Each row is shifted right by half a cell.
		return new Point(origin.x + col * dX + (row * dX) / 2, origin.y - row * dY);
	}

	/**
	 * Sets the spacing, origin and frame for an image of width x height, centring the board.
	 */
	protected void prepare(int width, int height)
	{
		int maxFit = Math.min(width, height);
		int marginOuter = maxFit / 25;
		int n = Math.max(1, cellsPerSide);
		int avail = maxFit - 2 * marginOuter;
		// u is the hexagon's radius: the board is (2n-1) cells across and (3n-1) radii high.
		double u = Math.min(avail / ((2 * n - 1) * Math.sqrt(3)), avail / (3.0 * n - 1));
		dX = 2 * (((int) (u * Math.sqrt(3))) / 2);
		dY = 2 * (((int) (u * 3 / 2)) / 2);
		spacing = dX;
		sz = (2 * n - 1) * dX;

		// The centre cell (row n-1, column n-1) sits in the middle of the image.
		origin = new Point(width / 2 - (n - 1) * dX - ((n - 1) * dX) / 2, height / 2 + (n - 1) * dY);
		frame = new Point[6];
		frame[0] = pixel(dX, dY, origin, rows, -1);
		frame[1] = pixel(dX, dY, origin, rows, n - 1);
		frame[2] = pixel(dX, dY, origin, n - 1, 2 * n - 1);
		frame[3] = pixel(dX, dY, origin, -1, 2 * n - 1);
		frame[4] = pixel(dX, dY, origin, -1, n - 1);
		frame[5] = pixel(dX, dY, origin, n - 1, -1);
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
			{
				positions.add(null);
				continue;
			}
			int[] pos = t.getCell(cell).gridPos;
			Point p = pixel(dX, dY, origin, pos[1], pos[0]);
			positions.add(new XYZ(p.x, p.y));
		}
		return positions;
	}

	/**
	 * @return the outline of a pointy-topped hexagon of the cell size centred on (x, y)
	 */
	protected GeneralPath hexagon(int x, int y)
	{
		GeneralPath p = new GeneralPath();
		double r = dX / Math.sqrt(3);
		for (int k = 0; k < 6; k++)
		{
			double a = Math.PI / 6 + k * Math.PI / 3;
			double px = x + r * Math.cos(a), py = y + r * Math.sin(a);
			if (k == 0)
				p.moveTo(px, py);
			else
				p.lineTo(px, py);
		}
		p.closePath();
		return p;
	}

	@Override
	protected void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		List<XYZ> positions = getPositions(t, width, height);
		// Subclasses may add positions past the cells (off-board places): only cells are drawn.
		for (int cell = 0; cell < t.cellCount(); cell++)
		{
			XYZ pos = positions.get(cell);
			if (pos == null)
				continue;
			// Alternating shades in three colours, as on a hex board.
			int[] gp = t.getCell(cell).gridPos;
			int shade = Math.floorMod(gp[0] - gp[1], 3);
			g2dBoard.setColor(shade == 0 ? hi : shade == 1 ? lo : blend(lo, hi));
			g2dBoard.fill(hexagon(pos.x, pos.y));
		}
	}

	private static Color blend(Color a, Color b)
	{
		return new Color((a.getRed() + b.getRed() * 3) / 4 * 9 / 10, (a.getGreen() + b.getGreen() * 3) / 4 * 9 / 10, (a.getBlue() + b.getBlue() * 3) / 4 * 9 / 10);
	}

	@Override
	protected void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		List<XYZ> positions = getPositions(t, width, height);
		g2dBoard.setStroke(new BasicStroke(Math.max(1f, spacing / 25f)));
		g2dBoard.setColor(lo);
		for (XYZ pos : positions.subList(0, Math.min(positions.size(), t.cellCount())))
			if (pos != null)
				g2dBoard.draw(hexagon(pos.x, pos.y));
	}

	@Override
	protected void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(width, height);
		int n = Math.max(1, cellsPerSide);
		g2dBoard.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, spacing / 3)));
		FontMetrics fm = g2dBoard.getFontMetrics();
		g2dBoard.setColor(hi);
		// Column letters below each column's lowest cell, row numbers right of each row's last.
		for (int col = 0; col < cols; col++)
		{
			Point p = pixel(dX, dY, origin, Math.max(0, n - 1 - col) - 1, col);
			String s = String.valueOf((char) ('a' + col));
			g2dBoard.drawString(s, p.x - fm.stringWidth(s) / 2, p.y + fm.getAscent() / 2);
		}
		for (int row = 0; row < rows; row++)
		{
			Point p = pixel(dX, dY, origin, row, Math.min(cols - 1, 3 * (n - 1) - row) + 1);
			String s = Integer.toString(row + 1);
			g2dBoard.drawString(s, p.x - fm.stringWidth(s) / 2, p.y + fm.getAscent() / 2);
		}
	}
}
