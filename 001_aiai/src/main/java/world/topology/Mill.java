package world.topology;

import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mill (morris) board: "rings" concentric squares (default 3) of eight points each (corners and
 * side midpoints) on a grid of 2*rings+1 columns and rows, named like square cells ("a1", "d1",
 * "g1", ...). Points are joined along each square's sides and between the midpoints of
 * neighbouring squares; with "diagonals" also between neighbouring squares' corners; with
 * "centre" a centre point joins the innermost square's midpoints (and corners, with diagonals).
 * So rings 3 is the nine men's board, rings 3 with diagonals the twelve men's board, and rings 1
 * with centre and diagonals the three men's board: every line through a point holds three points.
 * <p>
 * Direction names are lower case: "n", "e", "s", "w", or with diagonals "n", "ne", "e", "se",
 * "s", "sw", "w", "nw" (opposite = d + numDirections/2).
 */
public class Mill extends Topology
{
	private static final String[] ORTH = {"n", "e", "s", "w"};
	private static final String[] ALL = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};

	/** Joined points: cell -> direction -> cell. */
	private int[][] links;

	public Mill()
	{
	}

	@Override
	protected void build()
	{
		int rings = intParameter("rings", 3);
		boolean diagonals = Boolean.TRUE.equals(parameters.get("diagonals"));
		boolean centre = Boolean.TRUE.equals(parameters.get("centre"));
		if (rings < 1)
			throw new IllegalArgumentException("rings must be positive: " + rings);
		int g = 2 * rings + 1;
		parameters.put("size", g);
		dimensions = new int[] {g, g};
		directionNames = diagonals ? ALL : ORTH;

		// Points in row-major order.
		Map<Long,Integer> at = new HashMap<Long,Integer>();
		List<Cell> list = new ArrayList<Cell>();
		for (int y = 0; y < g; y++)
			for (int x = 0; x < g; x++)
				if (isPoint(x, y, rings, centre))
				{
					at.put(gridKey(x, y), list.size());
					list.add(new Cell(list.size(), new int[] {x, y}, false));
				}
		cells = list.toArray(new Cell[0]);
		links = new int[cells.length][directionNames.length];
		for (int[] l : links)
			java.util.Arrays.fill(l, -1);

		int m = rings;
		for (int k = 0; k < rings; k++)
		{
			int lo = k, hi = g - 1 - k;
			// The eight points of ring k in order round it; each joins the next.
			int[][] ring = {{lo, lo}, {m, lo}, {hi, lo}, {hi, m}, {hi, hi}, {m, hi}, {lo, hi}, {lo, m}};
			for (int i = 0; i < 8; i++)
				join(at, ring[i], ring[(i + 1) % 8]);
			int[][] inner = k + 1 < rings
					? new int[][] {{lo + 1, lo + 1}, {m, lo + 1}, {hi - 1, lo + 1}, {hi - 1, m}, {hi - 1, hi - 1}, {m, hi - 1}, {lo + 1, hi - 1}, {lo + 1, m}}
					: centre ? new int[][] {{m, m}, {m, m}, {m, m}, {m, m}, {m, m}, {m, m}, {m, m}, {m, m}} : null;
			if (inner == null)
				continue;
			for (int i = 0; i < 8; i++)
			{
				// Odd entries are midpoints, even ones corners.
				if ((i & 1) == 1 || diagonals)
					join(at, ring[i], inner[i]);
			}
		}
	}

	private static boolean isPoint(int x, int y, int rings, boolean centre)
	{
		int m = rings;
		if (x == m && y == m)
			return centre;
		// On ring k when the larger distance from the centre is rings-k, and on a corner or midpoint.
		int dx = Math.abs(x - m), dy = Math.abs(y - m);
		int r = Math.max(dx, dy);
		return (dx == r || dx == 0) && (dy == r || dy == 0);
	}

	private void join(Map<Long,Integer> at, int[] a, int[] b)
	{
		int ca = at.get(gridKey(a[0], a[1]));
		int cb = at.get(gridKey(b[0], b[1]));
		int da = direction(Integer.signum(b[0] - a[0]), Integer.signum(b[1] - a[1]));
		int db = direction(Integer.signum(a[0] - b[0]), Integer.signum(a[1] - b[1]));
		if (da < 0 || db < 0)
			throw new IllegalArgumentException("No direction joins " + cells[ca] + " and " + cells[cb]);
		links[ca][da] = cb;
		links[cb][db] = ca;
	}

	/**
	 * @return the direction of the step (sx, sy), or -1 if this board has none
	 */
	private int direction(int sx, int sy)
	{
		String name = (sy > 0 ? "n" : sy < 0 ? "s" : "") + (sx > 0 ? "e" : sx < 0 ? "w" : "");
		for (int d = 0; d < directionNames.length; d++)
			if (directionNames[d].equals(name))
				return d;
		return -1;
	}

	@Override
	protected int step(int cell, int dirn)
	{
		return links[cell][dirn];
	}

	@Override
	protected void addRegions()
	{
		if (numDirections() == 8)
		{
			addDirections("orthogonal", 0, 2, 4, 6);
			addDirections("diagonal", 1, 3, 5, 7);
		}
		else
			addDirections("orthogonal", 0, 1, 2, 3);
	}
}
