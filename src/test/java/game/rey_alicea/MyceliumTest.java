package game.rey_alicea;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;

import org.junit.Test;

/**
 * Mycelium rules: a stone may not complete a triangle of its owner's stones, after the first six
 * placements it must touch one of its owner's stones, and three passes in a row end the game,
 * each empty area going to the side with more stones around it.
 */
public class MyceliumTest
{
	/** Black e5; White a5, a9; Black e6, e1; White f5. */
	private static final String[] OPENING = {"e5", "a5", "a9", "e6", "e1", "f5"};

	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Rey Alicea/Mycelium.mgl", -1, moves);
	}

	@Test
	public void noTrianglesAndLaterStonesTouch() throws Exception
	{
		DomainWrapper dw = play("e5", "a5", "a9", "e6");
		Domain d = dw.domain();
		// f5 and d6 touch both e5 and e6; any other empty cell is free and there is no pass.
		Set<String> moves = moves(d);
		assertEquals(55, moves.size());
		assertFalse(moves.contains("f5"));
		assertFalse(moves.contains("d6"));
		assertTrue(moves.contains("i5"));
		dw.applyAction("e1");
		// The triangle is Black's only.
		assertTrue(moves(d).contains("f5"));
		dw.applyAction("f5");
		assertEquals(Set.of("f1", "d2", "e2", "e4", "f4", "d5", "f6", "d7", "e7", "Pass"), moves(d));
	}

	@Test
	public void threePassesEndAndAreasGoToTheirMajority() throws Exception
	{
		DomainWrapper dw = play(OPENING);
		dw.applyAction("Pass");
		dw.applyAction("Pass");
		assertFalse(dw.isTerminal());
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		// Three stones each around the one empty area.
		assertTrue(dw.domain().stateDescription().startsWith("Draw"));

		dw = play(OPENING);
		dw.applyAction("e4");
		dw.applyAction("Pass");
		dw.applyAction("Pass");
		assertFalse(dw.isTerminal());
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		assertEquals("Black won\nBlack: 54\nWhite: 0", dw.domain().stateDescription());
	}

	@Test
	public void aWallOfWhiteStonesTakesBothAreasItBorders() throws Exception
	{
		// White lays a wall along row 5 while Black passes; each placement breaks Black's run of
		// passes.
		DomainWrapper dw = play("a9", "a5", "b5", "b9", "c9", "c5", "Pass", "Pass", "d5", "e5", "Pass", "Pass", "f5", "g5",
				"Pass", "Pass", "h5", "i5", "Pass", "Pass");
		// Every empty cell beside the wall would close a triangle with two wall stones.
		assertEquals(Set.of("Pass"), moves(dw.domain()));
		dw.applyAction("Pass");
		// The wall borders both areas, outnumbering Black's three stones above it: White takes all
		// 49 empty cells.
		assertEquals("White won\nBlack: 0\nWhite: 49", dw.domain().stateDescription());
	}
}
