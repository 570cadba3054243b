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

	/** Games of the shipped nine men: a player reduced to two men, or left without a move, loses. */
	@Test
	public void twoMenOrNoMoveLose() throws Exception
	{
		DomainWrapper dw = mill();
		play(dw, "b2");
		assertFalse("no man is placed on another", moves(dw.domain()).contains("b2"));
		play(dw, "a4", "f6", "e5", "d2", "b4", "f2", "b4", "g1", "d3", "d6", "e3", "c4", "f4", "c4", "d7", "d5", "g4",
				"d1", "a4", "b4", "d3-c3", "b4-c4", "d2-d3", "d7", "d6-b6", "d3-d2", "g4", "b6-b4", "d2-d3", "e5", "b4-b6",
				"f6-d6", "g1-g4", "e3-e4", "g4-g1", "d1-d2");
		assertFalse(dw.isTerminal());
		play(dw, "g1");
		assertTrue(dw.isTerminal());
		assertEquals(2, dw.domain().getOwnedPieceCounts()[2]);
		assertEquals(1, dw.domain().mcScore(1));

		// Black's men are all hemmed in.
		dw = mill();
		play(dw, "e4", "d1", "a1", "g4", "c4", "f4", "b2", "b4", "b6", "d2", "d3", "a7", "c5", "c3", "a4", "e5", "d5", "d6",
				"e4-e3", "f4-e4");
		assertEquals(Set.of("Pass"), moves(dw.domain()));
		play(dw, "Pass");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(2));
	}
}
