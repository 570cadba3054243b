package world.topology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aiai.core.world.topology.Topology;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The tables games read from the topologies: adjacency and its direction numbering, radials,
 * regions and cell names.
 */
public class TopologyTest
{
	private static <T extends Topology> T make(T t, Object... kv) throws Exception
	{
		Map<String,Object> json = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			json.put((String) kv[i], kv[i + 1]);
		t.init(null, json);
		return t;
	}

	private static int cell(Topology t, String name)
	{
		return t.descriptionToCell(name).cellId;
	}

	/** Directions NW,N,NE,E,SE,S,SW,W with N towards higher rows; a1 is cell 0 at the bottom left. */
	@Test
	public void squareAllAdjacencyRadialsAndNames() throws Exception
	{
		SquareAll t = make(new SquareAll(), "size", 8L);
		assertEquals(64, t.cellCount());
		assertEquals(Integer.valueOf(8), t.parameters().get("size"));
		assertEquals(0, cell(t, "a1"));
		assertEquals(63, cell(t, "h8"));
		assertEquals("c2", t.cellToDescription(t.calcCellId(2, 1)));
		assertNull(t.descriptionToCell("i9"));
		int d4 = cell(t, "d4");
		String[] expect = {"c5", "d5", "e5", "e4", "e3", "d3", "c3", "c4"};
		for (int d = 0; d < 8; d++)
		{
			assertEquals(expect[d], t.cellToDescription(t.adjacencies()[d4][d]));
			// The opposite of d is d + numDirections/2.
			assertEquals(d4, t.adjacencies()[t.adjacencies()[d4][d]][(d + 4) % 8]);
		}
		assertEquals(3, t.neighbours()[0].length);
		assertEquals(8, t.neighbours()[d4].length);
		assertArrayEquals(new int[] {1, 2, 3}, t.validDirections()[0]);
		assertEquals(-1, t.adjacencies()[0][7]);
		int[] diag = t.radials()[0][2];
		assertEquals(7, diag.length);
		assertEquals("h8", t.cellToDescription(diag[6]));
		assertEquals(0, t.radials()[0][5].length);
		assertArrayEquals(new int[] {1, 3, 5, 7}, t.findDirections("orthogonal").directions);
		assertArrayEquals(new int[] {56, 57, 58, 59, 60, 61, 62, 63}, t.findRegion("top").cellIds);
		assertArrayEquals(t.findRegion("W").cellIds, t.namedRegions().get("left").cellIds);
		assertEquals(8, t.findRegion("right").cellIds.length);
	}

	/** cols x rows boards: a 6 x 5 orthogonal board has corners with two neighbours. */
	@Test
	public void squareOrthoRectangle() throws Exception
	{
		SquareOrtho t = make(new SquareOrtho(), "cols", 6, "rows", 5);
		assertArrayEquals(new int[] {6, 5}, t.dimensions());
		assertEquals(30, t.cellCount());
		assertEquals(4, t.numDirections());
		assertEquals("N", t.directionName(0));
		assertEquals(cell(t, "a2"), t.adjacencies()[cell(t, "a1")][0]);
		assertEquals(2, t.neighbours()[cell(t, "f5")].length);
		assertEquals(3, t.neighbours()[cell(t, "c1")].length);
		assertEquals(6, t.findRegion("bottom").cellIds.length);
		assertEquals(5, t.findRegion("left").cellIds.length);
		assertEquals(-1, t.calcCellId(6, 0));
	}

	/** A size-4 hexagon: 37 cells, six sides of four cells named for their two outward directions. */
	@Test
	public void hexHexSidesAndCorners() throws Exception
	{
		HexHex t = make(new HexHex(), "size", 4);
		assertEquals(49, t.cellCount());
		assertEquals(37, t.liveCells().length);
		assertTrue(t.deadCells()[t.calcCellId(0, 0)]);
		assertTrue(!t.onBoard(0, 0) && t.onBoard(3, 0));
		for (String corner : new String[] {"a4", "a7", "d7", "g4", "g1", "d1"})
			assertEquals(corner, 3, t.neighbours()[cell(t, corner)].length);
		assertEquals(0, t.neighbours()[cell(t, "a1")].length);
		int centre = cell(t, "d4");
		assertEquals(6, t.neighbours()[centre].length);
		for (int d = 0; d < 6; d++)
		{
			assertEquals(3, t.radials()[centre][d].length);
			assertEquals(centre, t.adjacencies()[t.adjacencies()[centre][d]][(d + 3) % 6]);
			String side = t.directionName(d) + "-" + t.directionName((d + 1) % 6) + "-side";
			assertEquals(side, 4, t.findRegion(side).cellIds.length);
		}
		int[] top = Arrays.stream(t.findRegion("NW-NE-side").cellIds).sorted().toArray();
		assertArrayEquals(new int[] {cell(t, "a7"), cell(t, "b7"), cell(t, "c7"), cell(t, "d7")}, top);
		assertEquals(7, t.findRegion("NW-wards").cellIds.length);
	}

	/** Every Cairo pentagon has up to five neighbours, and adjacency is mutual. */
	@Test
	public void cairoNeighboursAreMutual() throws Exception
	{
		Cairo t = make(new Cairo(), "size", 6);
		assertEquals(72, t.cellCount());
		int fives = 0;
		for (int c = 0; c < t.cellCount(); c++)
		{
			assertTrue(t.neighbours()[c].length <= 5);
			if (t.neighbours()[c].length == 5)
				fives++;
			final int cell = c;
			for (int n : t.neighbours()[c])
				assertTrue(Arrays.stream(t.neighbours()[n]).anyMatch(x -> x == cell));
		}
		assertTrue(fives > 30);
		assertEquals(0, cell(t, "a1S"));
	}

	/** Mill boards: every line through a point holds exactly two other points (MillGame relies on it). */
	@Test
	public void millLinesHoldThreePoints() throws Exception
	{
		Object[][] variants = {{"rings", 3}, {"rings", 3, "diagonals", true}, {"rings", 1, "centre", true, "diagonals", true}};
		int[] sizes = {24, 24, 9};
		for (int v = 0; v < variants.length; v++)
		{
			Mill t = make(new Mill(), variants[v]);
			assertEquals(sizes[v], t.cellCount());
			int k = t.numDirections() / 2;
			for (int c = 0; c < t.cellCount(); c++)
				for (int d = 0; d < k; d++)
				{
					int count = t.radials()[c][d].length + t.radials()[c][d + k].length;
					assertTrue(t.cellToDescription(c) + " " + t.directionName(d), count == 0 || count == 2);
				}
		}
		Mill nine = make(new Mill());
		assertEquals("n", nine.directionName(0));
		assertEquals(cell(nine, "d2"), nine.adjacencies()[cell(nine, "d1")][0]);
		assertEquals(cell(nine, "g1"), nine.adjacencies()[cell(nine, "d1")][1]);
		assertEquals(-1, nine.adjacencies()[cell(nine, "d3")][0]);
	}
}
