package game.mill;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Mill rules: a mill lets the same player remove an enemy man, a player left with two men after
 * placement loses, and flying with three men only where the definition allows it.
 */
public class MillGameTest
{
	/**
	 * @return the shipped Nine Men's Morris, its definition given the options (key, value, ...) as
	 *         Game Parameters sets them, rebuilt as Board Size does
	 */
	private static DomainWrapper mill(Object... options) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Classic/Nine Men's Morris.mgl", -1, 1L, null, false);
		for (int i = 0; i < options.length; i += 2)
			JSONUtilities.setOjectByPath(dw.domConfig(), (String) options[i], options[i + 1]);
		dw.setBoardSize(dw.boardSize());
		return dw;
	}

	private static void play(DomainWrapper dw, String... moves)
	{
		for (String m : moves)
			dw.applyAction(m);
	}

	@Test
	public void millRemovesAnEnemyManAndTwoMenLose() throws Exception
	{
		DomainWrapper dw = mill("piecesPerPlayer", 3);
		Domain d = dw.domain();
		play(dw, "a1", "b2", "d1", "d2", "g1");
		// Player 1 closed a1-d1-g1 and keeps the turn to take one of the enemy men.
		assertEquals(1, d.getOwner());
		assertEquals(new TreeSet<>(Set.of("b2", "d2")), moves(d));
		play(dw, "b2", "f2");
		assertArrayEquals(new int[] {0, 3, 2}, d.getOwnedPieceCounts());
		assertFalse(dw.isTerminal());
		// Moving out of the mill and back closes it again.
		play(dw, "g1-g4", "f2-f4", "g4-g1", "d2");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(1));
	}

	@Test
	public void menFlyWithThreeLeftOnlyWhenAllowed() throws Exception
	{
		String[] placement = {"a1", "b2", "d3", "d2", "g7", "f6"};
		DomainWrapper walk = mill("piecesPerPlayer", 3);
		play(walk, placement);
		assertFalse(moves(walk.domain()).contains("a1-e5"));
		DomainWrapper fly = mill("piecesPerPlayer", 3, "flyingAllowed", true);
		play(fly, placement);
		assertTrue(moves(fly.domain()).contains("a1-e5"));
	}
}
