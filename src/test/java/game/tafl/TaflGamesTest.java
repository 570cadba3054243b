package game.tafl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
}
