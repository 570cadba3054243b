package game.st.crosshairs;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * A plane may turn one direction left or right or fly straight on, and the turn wraps round the
 * six headings (Rotations through CrosshairsGame); take-offs are named whatever the number of
 * planes. Planes fly into free cells only, swoop and dive by their height, and two lines of fire
 * shoot a plane down unless a cloud is in the way.
 */
public class CrosshairsGameTest
{
	/**
	 * @return the shipped game with the clouds and planes a side given, set on its definition as
	 *         Game Parameters sets a value, on a board of size 4 as Board Size sets it, after the
	 *         moves
	 */
	private static DomainWrapper play(int clouds, int planes, String... moves) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/ST/Crosshairs.mgl", -1, 1L, null, false);
		JSONUtilities.setOjectByPath(dw.domConfig(), "numClouds", clouds);
		JSONUtilities.setOjectByPath(dw.domConfig(), "pieceCount", planes);
		dw.setBoardSize(4);
		for (String m : moves)
			dw.applyAction(m);
		return dw;
	}

	@Test
	public void planeTurnsOneStepEitherWay() throws Exception
	{
		// No clouds and two planes a side.
		DomainWrapper dw = play(0, 2);
		CrosshairsGame g = (CrosshairsGame) dw.domain();
		dw.applyAction("Take-off e1/NE");
		// Green moves one plane, then Red two, then Green two, and so on.
		dw.applyAction("Take-off d7/SW");
		dw.applyAction("Take-off a7/E");
		// Facing NE, the plane may climb to e2 heading NW (left, wrapping past 0), NE or E.
		Set<String> climbs = new TreeSet<>();
		for (ActionInstance ai : g.generateActions())
			if (ai.notation(g).startsWith("Climb e1-"))
				climbs.add(ai.notation(g));
		assertEquals(new TreeSet<>(Set.of("Climb e1-e2/NW", "Climb e1-e2/NE", "Climb e1-e2/E")), climbs);
		// At height 0 it may climb or fly level, not swoop or dive; the second plane may not take
		// off onto it.
		Set<String> e1 = moves(g);
		e1.removeIf(m -> !m.contains("e1"));
		assertEquals(Set.of("Climb e1-e2/NW", "Climb e1-e2/NE", "Climb e1-e2/E", "Level flight e1-e3/NW",
				"Level flight e1-e3/NE", "Level flight e1-e3/E"), e1);
		dw.applyAction("Climb e1-e2/NW");
		assertEquals(5, g.pieces[0].direction);
		assertEquals(1, g.pieces[0].height);
	}

	@Test
	public void planesFlyOnlyIntoFreeCells() throws Exception
	{
		// Green's f1 and e1 face each other: neither may climb, swoop or fly level into or
		// through the other, so each can only crash.
		DomainWrapper dw = play(0, 2, "Take-off g1/W", "Take-off d7/W", "Take-off b7/W", "Take-off e1/E", "Climb g1-f1/W",
				"Climb d7-c7/SW", "Climb b7-a7/W");
		assertEquals(Set.of("e1 crashed", "f1 crashed"), moves(dw.domain()));
		// e1 may not fly level onto g1, where Green's other plane stands.
		dw = play(0, 2, "Take-off e1/E", "Take-off a7/SW", "Take-off c7/E", "Take-off g1/W");
		assertEquals(Set.of("Climb e1-f1/E", "Climb e1-f1/NE", "Climb e1-f1/SE"), moves(dw.domain()));
	}

	@Test
	public void aPlaneSwoopsFromHeightOneAndDivesFromTwo() throws Exception
	{
		DomainWrapper dw = play(0, 2, "Take-off e1/NE", "Take-off d7/SW", "Take-off a7/E", "Climb e1-e2/NW",
				"Take-off g1/NW", "Level flight d7-d5/SW", "Level flight a7-c7/E");
		// e2 has climbed once: it may swoop down again but not dive; g1 may do neither.
		assertEquals(Set.of("Climb e2-d3/NE", "Climb e2-d3/NW", "Climb e2-d3/W", "Climb g1-f2/NE", "Climb g1-f2/NW",
				"Climb g1-f2/W", "Level flight e2-c4/NE", "Level flight e2-c4/NW", "Level flight e2-c4/W",
				"Level flight g1-e3/NE", "Level flight g1-e3/NW", "Level flight g1-e3/W", "Swoop e2-d3/NE", "Swoop e2-d3/NW",
				"Swoop e2-d3/W"), moves(dw.domain()));
		for (String m : new String[] { "Climb e2-d3/NE", "Level flight g1-e3/NW", "Climb c7-d7/E", "Climb d5-d4/W" })
			dw.applyAction(m);
		// Climbed twice, d3 dives two down to height 0, so it can go on diving no further.
		dw.applyAction("Dive d3/E");
		assertEquals(Set.of("Pass"), moves(dw.domain()));
	}

	@Test
	public void twoLinesOfFireShootAPlaneDownUnlessACloudIsInTheWay() throws Exception
	{
		String[] crossfire = { "Take-off d1/NE", "Take-off a7/SW", "Take-off d7/SW", "Climb d1-d2/E", "Take-off f1/NW",
				"Level flight a7-a5/SE" };
		// Red's a5 and d7 both fire at d2: Green, left with one plane, is out.
		DomainWrapper dw = play(0, 2, crossfire);
		assertTrue(dw.isTerminal());
		assertEquals("Red won", dw.domain().stateDescription());
		assertEquals(0, dw.domain().getOwnedPieceCounts()[1]);
		// With two clouds (e2 and d6), d6 blocks d7's line of fire ...
		assertFalse(play(2, 2, crossfire).isTerminal());
		// ... and a plane in a cloud cannot fire: Red's c7 climbs into d6.
		assertFalse(play(2, 2, "Take-off d1/NE", "Take-off b7/SW", "Take-off c7/SE", "Level flight d1-d3/NW",
				"Take-off f1/W", "Level flight b7-b5/SE", "Climb c7-d6/SW").isTerminal());
	}

	@Test
	public void onlyEnemyPlanesAreShotAndATurnMovesNoMorePlanesThanAreLeft() throws Exception
	{
		// Three planes a side. Green's g1 and d1 both fire at its own f1, which stays.
		DomainWrapper dw = play(0, 3, "Take-off g1/W", "Take-off a7/SW", "Take-off c7/W", "Take-off d1/E", "Take-off f1/NW");
		assertEquals(3, dw.domain().getOwnedPieceCounts()[1]);
		// Red's e6 shoots down Green's e3 with a7; Green's next turn, of three moves, takes two.
		dw = play(0, 3, "Take-off e1/NE", "Take-off d7/SE", "Take-off a7/SE", "Level flight e1-e3/NE", "Take-off g1/NE",
				"Take-off e1/W", "Climb d7-e6/SW", "Level flight a7-c5/SE", "Take-off b7/SE", "Climb e1-d1/W",
				"Climb g1-g2/NE");
		assertFalse(dw.isTerminal());
		assertEquals(2, dw.domain().getOwner());
	}
}
