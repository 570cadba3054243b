package game.santorini;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Santorini from its shipped definition: the powers change which moves are allowed.
 */
public class SantoriniTest
{
	/** The shipped definition */
	private static final String MGL = new File(FileUtils.getAppLocation(), "mgl/Santorini/Santorini.mgl").getPath();

	private static Map<String, Object> config(String power1, String power2) throws Exception
	{
		Map<String, Object> config = JSONUtilities.deepCopy(DomainWrapper.defaultForTesting(MGL).domConfig());
		config.remove("parameters");
		config.put("power1", power1);
		config.put("power2", power2);
		return config;
	}

	/** @return the game with the powers given, from the shipped start, after the moves */
	private static DomainWrapper play(Map<String, Object> config, String... moves) throws Exception
	{
		DomainWrapper dw = new DomainWrapper(config);
		for (String m : moves)
			dw.applyAction(m);
		return dw;
	}

	@Test
	public void apolloSwapsMinotaurPushesMortalCannotEnter() throws Exception
	{
		for (String power : new String[] { "Mortal", "Apollo", "Minotaur" })
		{
			Map<String, Object> config = config(power, "Mortal");
			// b2 (first player) faces b3; the Minotaur's push to b4 is blocked, to c4 (from c2) is not.
			config.put("start", JSONUtilities.stringToJSON(
					"[{\"who\":1,\"where\":[\"b2\",\"c2\"]},{\"who\":2,\"where\":[\"b3\",\"b4\"]}]"));
			DomainWrapper dw = new DomainWrapper(config);
			Set<String> moves = moves(dw.domain());
			assertEquals(power, power.equals("Apollo"), moves.contains("b2-b3"));
			assertEquals(power, !power.equals("Mortal"), moves.contains("c2-b3"));
			assertFalse(moves.contains("c2-b4"));
			// No power lets a worker enter its own side's cell.
			assertFalse(moves.contains("b2-c2"));
			if (power.equals("Apollo"))
			{
				dw.applyAction("b2-b3");
				assertEquals(2, ((Santorini) dw.domain()).board[((Santorini) dw.domain()).topology().descriptionToCell("b2").cellId]);
			}
		}
	}

	@Test
	public void workersClimbOneLevelAtATimeAndWinOnLevelThree() throws Exception
	{
		// White's b2 worker builds b1 to level 1, a2 to 2 and a1 to 3; Black builds up a5 and c5.
		DomainWrapper dw = play(config("Mortal", "Mortal"), "b2-c1", "b1", "b4-b5", "a5", "c1-b2", "a1", "b5-b4", "a5",
				"b2-b1", "a1", "b4-b5", "a5", "b1-b2", "a2", "b5-b4", "c5", "b2-b1", "a2", "b4-b5", "c5", "b1-b2", "a1",
				"b5-b4", "c5");
		// From level 0 b2 may climb onto b1 but not onto a2 or a1, nor d4 onto c5.
		assertEquals(Set.of("b2-a3", "b2-b1", "b2-b3", "b2-c1", "b2-c2", "b2-c3", "d4-c3", "d4-c4", "d4-d3", "d4-d5",
				"d4-e3", "d4-e4", "d4-e5"), moves(dw.domain()));
		// A block on level 3 is a dome: Black may build on a5 no more.
		for (String m : new String[] { "b2-b1", "c1", "b4-b5", "a5", "b1-a2", "b1", "b5-a4" })
			dw.applyAction(m);
		assertEquals(Set.of("a3", "b3", "b4", "b5"), moves(dw.domain()));
		dw.applyAction("a3");
		// From a2, on level 2, White may drop any number of levels, to b2 on level 0.
		assertTrue(moves(dw.domain()).contains("a2-b2"));
		assertFalse(dw.isTerminal());
		dw.applyAction("a2-a1");
		assertEquals("White won", dw.domain().stateDescription());
	}

	@Test
	public void aPlayerWhoCannotMoveLoses() throws Exception
	{
		// Black's Atlas domes cells at any level: b1, a3, b2 and, once White's second worker has
		// reached a2, b3 on level 1. White's workers on a1 and a2 are shut in.
		DomainWrapper dw = play(config("Mortal", "Atlas"), "b2-a1", "b1", "d2-c1", "b1^", "d4-c3", "d4", "b4-a4", "a3^",
				"c3-b3", "c3", "c1-c2", "b2^", "b3-a2", "b3", "c2-c3");
		assertTrue(moves(dw.domain()).contains("b3^"));
		dw.applyAction("b3^");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", dw.domain().stateDescription());
		// Its workers have left the board.
		assertEquals(0, dw.domain().getOwnedPieceCounts()[1]);
	}

	@Test
	public void aPlayerWhoCannotBuildIsOutAndTheOthersPlayOn() throws Exception
	{
		// Three players. Black's Atlas domes b1 and a2 and moves onto a1; White's Apollo swaps
		// with it, and from a1 cannot build.
		Map<String, Object> config = config("Apollo", "Atlas");
		config.put("numPlayers", 3);
		config.put("power3", "Mortal");
		DomainWrapper dw = play(config, "d4-e4", "e3", "b4-a3", "a4", "c1-d1", "e1", "e4-d4", "e4", "a3-a2", "b1^", "d1-c1",
				"d1", "d4-d3", "d4", "a2-a1", "a2^", "c1-d1", "c1");
		dw.applyAction("b2-a1");
		// White is out and its workers leave; Black plays on.
		assertFalse(dw.isTerminal());
		assertEquals(0, dw.domain().getOwnedPieceCounts()[1]);
		assertEquals(2, dw.domain().getOwner());
	}

	@Test
	public void athenaClimbingStopsOpponentsClimbingNextTurn() throws Exception
	{
		// White's Athena builds c3 and b3 to level 1, then climbs onto b3.
		DomainWrapper dw = play(config("Athena", "Mortal"), "b2-b3", "c3", "b4-a5", "b5", "b3-b2", "b3", "a5-a4", "a5",
				"b2-b3", "b2");
		// Black may not climb onto c3, a5 or b5.
		assertEquals(Set.of("a4-a3", "a4-b4", "d2-c1", "d2-c2", "d2-d1", "d2-d3", "d2-e1", "d2-e2", "d2-e3"),
				moves(dw.domain()));
		dw.applyAction("d2-c2");
		dw.applyAction("d2");
		// Athena herself may climb (d4 onto c3); once she has moved without climbing, Black may.
		assertTrue(moves(dw.domain()).contains("d4-c3"));
		dw.applyAction("d4-e4");
		dw.applyAction("e5");
		assertTrue(moves(dw.domain()).contains("c2-c3"));
	}

	@Test
	public void demeterBuildsTwiceAndHephaestusTwoBlocksLow() throws Exception
	{
		// Demeter's second build may go anywhere but on the first, or be passed; then Black moves.
		DomainWrapper dw = play(config("Demeter", "Mortal"), "b2-b3", "c3");
		assertEquals(Set.of("Pass", "a2", "a3", "a4", "b2", "c2", "c4"), moves(dw.domain()));
		dw.applyAction("c4");
		assertEquals(2, dw.domain().getOwner());

		// Hephaestus raises c3 two levels at once: no worker on level 0 may climb it, and on
		// level 2 it takes one block only.
		dw = play(config("Hephaestus", "Mortal"), "b2-b3", "c3+", "d2-d1", "e1");
		Set<String> moves = moves(dw.domain());
		assertFalse(moves.contains("b3-c3"));
		assertFalse(moves.contains("d4-c3"));
		dw.applyAction("b3-b2");
		moves = moves(dw.domain());
		assertTrue(moves.contains("c3"));
		assertFalse(moves.contains("c3+"));
	}

	@Test
	public void minotaurPushesOnlyIntoAFreeCell() throws Exception
	{
		// Black's Atlas domes b5, behind its own b4.
		DomainWrapper dw = play(config("Minotaur", "Atlas"), "b2-b3", "a2", "d2-c3", "d2", "d4-e4", "e5", "c3-c4", "b5^");
		Set<String> moves = moves(dw.domain());
		assertFalse(moves.contains("b3-b4"));
		// c4 can be pushed on to d5: it stays on the board.
		dw.applyAction("b3-c4");
		assertEquals(2, dw.domain().getOwnedPieceCounts()[2]);
	}

	@Test
	public void panAlsoWinsByMovingDownTwoLevels() throws Exception
	{
		// White's Pan builds b1 to level 1 and a1 to 2; dropping one level does not win.
		DomainWrapper dw = play(config("Pan", "Mortal"), "b2-c1", "b1", "b4-b5", "a5", "c1-b1", "a1", "b5-b4", "a5",
				"b1-b2", "a1");
		assertFalse(dw.isTerminal());
		for (String m : new String[] { "b4-b5", "c5", "b2-b1", "c1", "b5-b4", "c5", "b1-a1", "a2", "b4-b5", "b4" })
			dw.applyAction(m);
		dw.applyAction("a1-b2");
		assertEquals("White won", dw.domain().stateDescription());
	}
}
