package aiai.core.world.topology;

import aiai.core.MglCompliant;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * The cells of a board and how they connect. A concrete topology lays out its cells (grid
 * positions, dead cells), names its directions and says which cell lies one step from another in
 * each direction; this class derives the tables every game reads from that: adjacencies,
 * neighbours, radials, valid directions, cell descriptions, and the named regions and direction
 * sets.
 * <p>
 * Directions are numbered so that the opposite of direction d is d + numDirections()/2 (modulo
 * numDirections()): games pair radials()[cell][d] with radials()[cell][d+k] to make lines.
 */
public abstract class Topology implements MglCompliant
{
	/**
	 * A named set of direction ids ("orthogonal", "diagonal", "all", or one direction's name).
	 */
	public static class Directions
	{
		public final String name;
		public final int[] directions;

		public Directions(String name, int[] directions)
		{
			this.name = name;
			this.directions = directions;
		}
	}

	/** The configuration, with integer values as Integer and the defaults filled in. */
	protected Map<String,Object> parameters = new LinkedHashMap<String,Object>();
	/** {cols, rows} of the grid holding the cells. */
	protected int[] dimensions = new int[] {0, 0};
	protected Cell[] cells = new Cell[0];
	protected String[] directionNames = new String[0];

	protected boolean[] deadCells;
	protected int[] liveCells;
	protected int[][] adjacencies;
	protected int[][] neighbours;
	protected int[][] validDirections;
	protected int[][][] radials;
	protected String[] descriptions;
	protected final Map<String,Integer> descriptionIndex = new HashMap<String,Integer>();
	protected final Map<Long,Integer> gridIndex = new HashMap<Long,Integer>();
	protected final Map<String,Region> regions = new LinkedHashMap<String,Region>();
	protected final Map<String,Directions> directionSets = new LinkedHashMap<String,Directions>();

	/**
	 * Lays out the cells: sets dimensions, cells (with grid positions and dead flags) and
	 * directionNames, reading its settings from parameters.
	 */
	protected abstract void build();

	/**
	 * @return the cell one step from cell in direction dirn, or -1 if there is none. Dead cells
	 *         may be returned; they are filtered out when the tables are derived.
	 */
	protected abstract int step(int cell, int dirn);

	/**
	 * Adds the named regions and direction sets of this topology (called after the tables are
	 * derived). The base adds nothing.
	 */
	protected void addRegions()
	{
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		parameters = new LinkedHashMap<String,Object>(mglDefaults());
		if (json instanceof Map)
		{
			for (Map.Entry<?,?> e : ((Map<?,?>)json).entrySet())
			{
				Object v = e.getValue();
				// Integral numbers are kept as Integer: skins cast "size" to Integer.
				if ((v instanceof Long || v instanceof Short || v instanceof Byte) && ((Number)v).longValue() == ((Number)v).intValue())
					v = ((Number)v).intValue();
				parameters.put(String.valueOf(e.getKey()), v);
			}
		}
		try
		{
			build();
		}
		catch (RuntimeException e)
		{
			throw new FactoryException("Bad topology definition for " + getClass().getSimpleName() + ": " + e.getMessage(), e);
		}
		derive();
		addRegions();
	}

	/**
	 * Builds the derived tables from cells, directionNames and step().
	 */
	protected void derive()
	{
		int n = cells.length;
		int nd = directionNames.length;
		gridIndex.clear();
		descriptionIndex.clear();
		regions.clear();
		directionSets.clear();

		deadCells = new boolean[n];
		int liveCount = 0;
		for (int c = 0; c < n; c++)
		{
			deadCells[c] = cells[c].isDead;
			if (!deadCells[c])
				liveCount++;
			gridIndex.put(gridKey(cells[c].gridPos), c);
		}
		liveCells = new int[liveCount];
		for (int c = 0, k = 0; c < n; c++)
			if (!deadCells[c])
				liveCells[k++] = c;

		adjacencies = new int[n][nd];
		neighbours = new int[n][];
		validDirections = new int[n][];
		for (int c = 0; c < n; c++)
		{
			int[] dirs = new int[nd];
			int count = 0;
			List<Integer> ns = new ArrayList<Integer>();
			for (int d = 0; d < nd; d++)
			{
				int to = deadCells[c] ? -1 : step(c, d);
				if (to >= 0 && deadCells[to])
					to = -1;
				adjacencies[c][d] = to;
				if (to >= 0)
				{
					dirs[count++] = d;
					if (!ns.contains(to))
						ns.add(to);
				}
			}
			validDirections[c] = Arrays.copyOf(dirs, count);
			neighbours[c] = new int[ns.size()];
			for (int i = 0; i < ns.size(); i++)
				neighbours[c][i] = ns.get(i);
		}

		radials = new int[n][nd][];
		for (int c = 0; c < n; c++)
		{
			for (int d = 0; d < nd; d++)
			{
				int[] ray = new int[n];
				int len = 0;
				int next = adjacencies[c][d];
				while (next >= 0 && next != c && len < n)
				{
					ray[len++] = next;
					next = adjacencies[next][d];
				}
				radials[c][d] = Arrays.copyOf(ray, len);
			}
		}

		descriptions = new String[n];
		for (int c = 0; c < n; c++)
		{
			descriptions[c] = describe(cells[c]);
			descriptionIndex.put(descriptions[c], c);
		}

		int[] all = new int[nd];
		for (int d = 0; d < nd; d++)
		{
			all[d] = d;
			directionSets.put(directionNames[d], new Directions(directionNames[d], new int[] {d}));
		}
		directionSets.put("all", new Directions("all", all));
	}

	/**
	 * The default name of a cell: column letters then the 1-based row ("a1" is column 0, row 0).
	 */
	protected String describe(Cell cell)
	{
		int[] p = cell.gridPos;
		return columnName(p[0]) + (p.length > 1 ? Integer.toString(p[1] + 1) : "");
	}

	/**
	 * @return "a".."z", then "aa", "ab", ... for column col
	 */
	protected static String columnName(int col)
	{
		StringBuilder sb = new StringBuilder();
		int c = col;
		do
		{
			sb.insert(0, (char)('a' + c % 26));
			c = c / 26 - 1;
		}
		while (c >= 0);
		return sb.toString();
	}

	protected static long gridKey(int... pos)
	{
		long key = 17;
		for (int p : pos)
			key = key * 1000003L + p;
		return key;
	}

	/**
	 * Adds a named region.
	 */
	protected void addRegion(String name, int[] cellIds)
	{
		regions.put(name, new Region(name, cellIds));
	}

	/**
	 * Adds a named direction set.
	 */
	protected void addDirections(String name, int... dirs)
	{
		directionSets.put(name, new Directions(name, dirs));
	}

	/**
	 * @return the live cells for which keep(cell) is true
	 */
	protected int[] liveCellsWhere(IntPredicate keep)
	{
		return Arrays.stream(liveCells).filter(keep).toArray();
	}

	/**
	 * Reads an integer setting from parameters.
	 */
	protected int intParameter(String key, int def)
	{
		Object o = parameters.get(key);
		if (o instanceof Number)
			return ((Number)o).intValue();
		if (o instanceof String)
		{
			try
			{
				return Integer.parseInt(((String)o).trim());
			}
			catch (NumberFormatException e)
			{
				return def;
			}
		}
		return def;
	}

	public int cellCount()
	{
		return cells.length;
	}

	/**
	 * @return {cols, rows}
	 */
	public int[] dimensions()
	{
		return dimensions;
	}

	public int[] liveCells()
	{
		return liveCells;
	}

	public boolean[] deadCells()
	{
		return deadCells;
	}

	/**
	 * @return [cell][direction] the cell one step away, or -1
	 */
	public int[][] adjacencies()
	{
		return adjacencies;
	}

	/**
	 * @return [cell] the distinct live cells one step away
	 */
	public int[][] neighbours()
	{
		return neighbours;
	}

	/**
	 * @return [cell][direction] the cells along the ray from cell (not including it) to the edge
	 */
	public int[][][] radials()
	{
		return radials;
	}

	/**
	 * @return [cell] the directions in which the cell has a neighbour
	 */
	public int[][] validDirections()
	{
		return validDirections;
	}

	public int numDirections()
	{
		return directionNames.length;
	}

	public String directionName(int d)
	{
		return directionNames[d];
	}

	/**
	 * @return the named direction set, or null
	 */
	public Directions findDirections(String name)
	{
		return directionSets.get(name);
	}

	/**
	 * @return the cell at grid position (col, row), or -1 if there is none
	 */
	public int calcCellId(int col, int row)
	{
		Integer c = gridIndex.get(gridKey(col, row));
		return c == null ? -1 : c;
	}

	/**
	 * @return the cell at the grid position, or -1 if there is none
	 */
	public int calcCellId(int[] gridPos)
	{
		Integer c = gridIndex.get(gridKey(gridPos));
		return c == null ? -1 : c;
	}

	/**
	 * @return true if a live cell sits at grid position (col, row)
	 */
	public boolean onBoard(int col, int row)
	{
		int c = calcCellId(col, row);
		return c >= 0 && !deadCells[c];
	}

	public Cell getCell(int cell)
	{
		return cells[cell];
	}

	public String cellToDescription(int cell)
	{
		if (cell < 0 || cell >= descriptions.length)
			return "(" + cell + ")";
		return descriptions[cell];
	}

	/**
	 * @return the cell with that description (case and surrounding spaces ignored), or null
	 */
	public Cell descriptionToCell(String s)
	{
		if (s == null)
			return null;
		Integer c = descriptionIndex.get(s.trim());
		if (c == null)
			c = descriptionIndex.get(s.trim().toLowerCase());
		return c == null ? null : cells[c];
	}

	/**
	 * @return the named region, or null
	 */
	public Region findRegion(String name)
	{
		return regions.get(name);
	}

	public Map<String,Region> namedRegions()
	{
		return regions;
	}

	public Map<String,Object> parameters()
	{
		return parameters;
	}

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(
				JSONUtilities.stringKV("type", "topology"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName())
			);
	}

	@Override
	public Map<String,Object> mglDefaults()
	{
		Map<String,Object> defaults = new HashMap<String,Object>();
		defaults.put("size", 8);
		return defaults;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " " + Arrays.toString(dimensions) + " " + cellCount() + " cells";
	}
}
