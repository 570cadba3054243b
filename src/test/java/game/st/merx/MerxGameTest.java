package game.st.merx;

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
 * Merx rules: a token takes a neighbour when its facing side is in the mover's colour and at least
 * as strong as the attacked side, which is not; the cell left is a claim worth the beaten side's
 * strength; two passes in a row end the game, won by the larger total. The tokens are turned at
 * random from the seed (1 here).
 */
public class MerxGameTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/ST/Merx.mgl", -1, moves);
	}

	@Test
	public void capturesNeedTheMoversColourAndStrength() throws Exception
	{
		DomainWrapper dw = play();
		Domain d = dw.domain();
		Set<String> moves = moves(d);
		// a1's white 1 ties b2's black 1; a2's white 1 is weaker than a1's black 4; a1 faces b1's
		// white side.
		assertTrue(moves.contains("a1xb2/N"));
		assertTrue(moves.contains("a1xb2/SW"));
		assertFalse(moves.contains("a2xa1/N"));
		assertFalse(moves.contains("a1xb1/N"));
		dw.applyAction("a1xb2/N");
		assertEquals("Black to move (0 vs 1)", d.stateDescription());
		assertEquals(1, d.getOwnedPieceCounts()[1]);
		for (String m : moves(d))
			assertFalse(m, m.startsWith("a1") || m.contains("xa1"));
	}

	@Test
	public void twoPassesEndAndTheLargerTotalWins() throws Exception
	{
		DomainWrapper dw = play("c3xd4/N", "c6xb6/NE", "c2xd2/SW", "e4xf3/NE", "e5xd6/W", "c4xd4/W", "e2xe3/SE",
				"a4xa3/NW", "f2xe1/E", "a2xb3/NW", "b5xa5/NE", "e1xf1/SW", "b2xc1/SE", "d6xd5/S", "c5xb4/SW",
				"e3xf4/NW", "b3xb4/E", "a5xb6/NE");
		Domain d = dw.domain();
		assertTrue(d.generateActions().get(0).isPass());
		dw.applyAction(0);
		assertFalse(dw.isTerminal());
		assertTrue(d.generateActions().get(0).isPass());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		// Nine claims each, worth 18 to White and 12 to Black.
		assertEquals(9, d.getOwnedPieceCounts()[2]);
		assertEquals("White won", d.stateDescription());
	}

	@Test
	public void aCaptureBreaksARunOfPassesAndEqualTotalsDraw() throws Exception
	{
		// White passes, Black captures and White passes again: no two passes in a row yet.
		DomainWrapper dw = play("a1xb2/NE", "d5xc5/SW", "b3xa4/E", "c5xb6/NW", "c2xc3/NE", "b2xc3/E", "e5xf6/W", "e1xf1/S",
				"b4xc3/E", "d3xc4/N", "f2xe3/S", "d2xc3/NE", "c1xb1/N", "e4xf4/N", "b5xa5/E", "a4xa5/NE", "e6xd6/NE",
				"f3xe3/S", "Pass", "a2xb1/N", "Pass");
		assertFalse(dw.isTerminal());
		// Black's claims are worth 17 to White's 13, and Black's pass ends the game.
		assertEquals("Black to move (17 vs 13)", dw.domain().stateDescription());
		dw.applyAction("Pass");
		assertEquals("Black won", dw.domain().stateDescription());

		// Claims worth 18 each draw.
		dw = play("e3xd4/S", "d6xe5/W", "b6xa5/NW", "e4xf4/SW", "c3xd4/NW", "e2xf1/NE", "c2xd2/NW", "a2xb3/NW", "b2xc1/SW",
				"a5xa4/S", "d4xe5/NE", "d3xc4/N", "e1xd2/W", "d5xc5/SE", "c5xb4/W", "b4xa4/SW", "a3xa4/SW", "d2xc1/SE",
				"f2xf3/SE", "b5xc4/N", "Pass", "Pass");
		assertTrue(dw.isTerminal());
		assertEquals("Draw", dw.domain().stateDescription());
	}
}
