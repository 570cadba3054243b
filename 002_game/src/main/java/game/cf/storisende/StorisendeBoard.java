package game.cf.storisende;

import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.HexHexBoard;

/**
 * The board once its modules are all laid: only the cells holding land (a non-zero state in the
 * board given) are drawn and given positions, scaled up so that they fill the picture. The other
 * cells, the sea, have no position.
 */
public class StorisendeBoard extends HexHexBoard
{
	private final boolean[] land;
	/** The game's topology, kept by init for prepare. */
	private Topology topology;

	public StorisendeBoard(int[] board)
	{
		land = new boolean[board.length];
		for (int cell = 0; cell < board.length; cell++)
			land[cell] = board[cell] != 0;
	}

	@Override
	public void init(Object resolver, Object json)
	{
		super.init(resolver, json);
		topology = resolver instanceof Game ? ((Game) resolver).topology() : (Topology) resolver;
	}

	/**
	 * Fits the land cells' bounding box, plus a cell around it, into the picture.
	 */
	@Override
	protected void prepare(int width, int height)
	{
		Topology t = topology;
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		int minRow = Integer.MAX_VALUE, maxRow = Integer.MIN_VALUE;
		for (int cell = 0; cell < land.length && cell < t.cellCount(); cell++)
		{
			if (!land[cell])
				continue;
			int[] pos = t.getCell(cell).gridPos;
			// In cell widths: each row is shifted half a cell right of the one below.
			double x = pos[0] + pos[1] / 2.0;
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minRow = Math.min(minRow, pos[1]);
			maxRow = Math.max(maxRow, pos[1]);
		}
		if (minRow > maxRow)
		{
			super.prepare(width, height);
			return;
		}
		int maxFit = Math.min(width, height);
		int marginOuter = maxFit / 25;
		// u is the hexagon's radius: a cell is u*sqrt(3) wide and rows are 1.5u apart.
		double u = Math.min((width - 2 * marginOuter) / ((maxX - minX + 1) * Math.sqrt(3)),
				(height - 2 * marginOuter) / (1.5 * (maxRow - minRow) + 2));
		dX = 2 * (((int) (u * Math.sqrt(3))) / 2);
		dY = 2 * (((int) (u * 3 / 2)) / 2);
		spacing = dX;
		sz = (int) ((maxX - minX + 1) * dX);
		// The middle of the land sits in the middle of the picture.
		double midX = (minX + maxX) / 2, midRow = (minRow + maxRow) / 2.0;
		origin = new Point((int) Math.round(width / 2.0 - midX * dX), (int) Math.round(height / 2.0 + midRow * dY));
		frame = new Point[6];
		for (int i = 0; i < frame.length; i++)
			frame[i] = new Point(origin);
	}

	@Override
	protected List<XYZ> getPositions(Topology t, int width, int height)
	{
		prepare(width, height);
		List<XYZ> positions = new ArrayList<XYZ>();
		for (int cell = 0; cell < t.cellCount(); cell++)
		{
			if (cell >= land.length || !land[cell] || t.deadCells()[cell])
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
	 * The land has no row and column labels.
	 */
	@Override
	protected void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
	}
}
