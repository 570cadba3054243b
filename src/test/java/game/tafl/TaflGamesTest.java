package game.tafl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import game.RulesTesting;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Tafl rules from the variants' .mgl files: the king's escape under each escape condition, and a
 * game without a move limit going on.
 */
public class TaflGamesTest
{
	/**
	 * A variant with the king alone on kingCell, one attacker on g7, defenders to move.
	 */
	private static TaflGames kingAlone(String file, String kingCell) throws Exception
	{
		Map<String, Object> config = JSONUtilities.stringToMap(FileUtils.loadResFile(file));
		config.put("king", kingCell);
		config.put("defender", Collections.emptyList());
		config.put("attacker", Arrays.asList("g7"));
		config.put("attackerStarts", false);
		return (TaflGames) new DomainWrapper(config).domain();
	}

	private static void move(TaflGames g, String from, String to)
	{
		int f = g.topology().descriptionToCell(from).cellId, t = g.topology().descriptionToCell(to).cellId;
		List<ActionInstance> actions = g.generateActions();
		for (int i = 0; i < actions.size(); i++)
			if (actions.get(i).fromCell(g) == f && actions.get(i).toCell(g) == t)
			{
				g.applyNthAction(i);
				return;
			}
		throw new AssertionError("no move " + from + "-" + to);
	}

	@Test
	public void kingEscapesToCornerOrEdge() throws Exception
	{
		// Brandubh: corners only. The defenders are player 1 when they start.
		TaflGames g = kingAlone("mgl/Classic/Tafl/Brandubh.mgl", "b2");
		move(g, "b2", "b1");
		assertFalse(g.isTerminal());
		move(g, "g7", "g6");
		move(g, "b1", "a1");
		assertEquals(1, g.mcScore(1));

		// Tablut: any edge cell.
		g = kingAlone("mgl/Classic/Tafl/Tablut.mgl", "c3");
		move(g, "c3", "c1");
		assertEquals(1, g.mcScore(1));
		// Where the king escapes to an edge, the corners are open to every piece.
		assertTrue(RulesTesting.movesFrom(RulesTesting.play("mgl/Classic/Tafl/Tablut.mgl", -1).domain(), "d1").contains("d1-a1"));
	}

	@Test
	public void noMoveLimitMeansNoDraw() throws Exception
	{
		Map<String, Object> config = JSONUtilities.stringToMap(FileUtils.loadResFile("mgl/Classic/Tafl/Brandubh.mgl"));
		config.remove("gameMoveLimit");
		TaflGames g = (TaflGames) new DomainWrapper(config).domain();
		g.applyNthAction(0);
		g.applyNthAction(0);
		assertFalse(g.isTerminal());
	}

	/**
	 * Brandubh from its start: the attackers move first, only the king enters a corner or the
	 * throne, pieces move like rooks and are taken between two enemies (or an enemy and an empty
	 * corner), the king takes too, and the king surrounded on four sides loses.
	 */
	@Test
	public void brandubhGamesFromTheStart() throws Exception
	{
		String file = "mgl/Classic/Tafl/Brandubh.mgl";
		Domain d = RulesTesting.play(file, -1).domain();
		assertEquals(Set.of("a4-a2", "a4-a3", "a4-a5", "a4-a6"), RulesTesting.movesFrom(d, "a4"));
		d = RulesTesting.play(file, -1, "a4-a5", "d3-c3", "f4-f6", "d4-d3", "a5-b5", "d3-f3", "d7-e7", "c3-c1", "g4-f4",
				"d5-c5", "e7-e1", "c5-f5", "b5-e5", "f3-c3", "b4-b1", "f5-g5").domain();
		assertEquals(43, RulesTesting.moves(d).size());
		assertArrayEquals(new int[] {0, 7, 3}, d.getOwnedPieceCounts());
		// The king on c4 takes b4 against the defender on a4.
		d = RulesTesting.play(file, -1, "f4-f7", "c4-c5", "f7-f1", "c5-a5", "a4-a3", "a5-a4", "a3-c3", "d4-c4").domain();
		assertArrayEquals(new int[] {0, 7, 5}, d.getOwnedPieceCounts());
		// e1 takes f1 against the empty corner g1.
		d = RulesTesting.play(file, -1, "d1-f1", "e4-e1").domain();
		assertArrayEquals(new int[] {0, 7, 5}, d.getOwnedPieceCounts());
		// A defender's move takes no defender.
		d = RulesTesting.play(file, -1, "f4-f6", "e4-f4", "f6-f5", "d3-f3").domain();
		assertArrayEquals(new int[] {0, 8, 5}, d.getOwnedPieceCounts());

		DomainWrapper dw = RulesTesting.play(file, -1, "f4-f5", "c4-c2", "d7-e7", "d3-a3", "g4-f4", "c2-c3", "d2-a2",
				"d4-d3", "e7-e2", "d3-f3", "d6-a6", "d5-c5", "f4-e4", "f3-f1", "b4-b2", "c5-e5", "a4-a5", "e5-c5", "d1-b1",
				"c5-b5", "b2-d2", "c3-b3", "f5-d5", "b5-b7", "a6-d6", "f1-e1", "d6-f6", "b3-b5", "b1-d1", "b5-c5", "a2-b2",
				"b7-b5");
		assertFalse(dw.isTerminal());
		dw.applyAction("f6-f1");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}
}
