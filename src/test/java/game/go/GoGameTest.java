package game.go;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import org.junit.Test;

/**
 * Go rules that a fault would hide in: suicide, ko, the end by two passes with area scoring and
 * komi, and the capture win condition.
 */
public class GoGameTest
{
	/**
	 * @return the shipped Go, its definition given the options (key, value, ...) as Game Parameters
	 *         sets them and rebuilt on a board of the given size as Board Size does
	 */
	private static DomainWrapper go(int size, Object... options) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Classic/Go.mgl", -1, 1L, null, false);
		for (int i = 0; i < options.length; i += 2)
			JSONUtilities.setOjectByPath(dw.domConfig(), (String) options[i], options[i + 1]);
		dw.setBoardSize(size);
		return dw;
	}

	private static boolean offered(Domain d, String move)
	{
		for (ActionInstance ai : d.generateActions())
			if (ai.notation(d).equals(move))
				return true;
		return false;
	}

	@Test
	public void suicideAndImmediateKoRecaptureAreNotOffered() throws Exception
	{
		DomainWrapper dw = go(9);
		Domain d = dw.domain();
		for (String m : new String[] {"a2", "c1", "b1"})
			dw.applyAction(m);
		// White a1 would have no liberty and capture nothing.
		assertFalse(offered(d, "a1"));
		for (String m : new String[] {"c3", "b3", "d2", "c2", "b2"})
			dw.applyAction(m);
		// White b2 took the black stone on c2; Black retaking at once would repeat the position.
		assertArrayEquals(new int[] {0, 3, 4}, d.getOwnedPieceCounts());
		assertFalse(offered(d, "c2"));
		dw.applyAction("d4");
		dw.applyAction("a4");
		// After an exchange elsewhere the ko may be taken, and it captures b2.
		assertTrue(offered(d, "c2"));
		dw.applyAction("c2");
		assertArrayEquals(new int[] {0, 5, 4}, d.getOwnedPieceCounts());

		// Black a1 has no liberty of its own but joins Black's a2 and b1, which have liberties.
		dw = go(9);
		for (String m : new String[] {"a2", "e5", "b1", "e6"})
			dw.applyAction(m);
		assertTrue(offered(dw.domain(), "a1"));
		// Black b1 would take the last liberty of its own a1.
		dw = go(9);
		for (String m : new String[] {"a1", "a2", "e5", "b2", "e6", "c1"})
			dw.applyAction(m);
		assertFalse(offered(dw.domain(), "b1"));
	}

	@Test
	public void twoPassesEndTheGameScoredByAreaWithKomi() throws Exception
	{
		DomainWrapper dw = go(3);
		// Black fills the board but for two separate eyes at a1 and c3 while White passes.
		for (String m : new String[] {"b1", "c1", "a2", "b2", "c2", "a3", "b3"})
		{
			dw.applyAction(m);
			assertFalse(dw.isTerminal());
			dw.applyAction("Pass");
		}
		assertFalse(dw.isTerminal());
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		// 7 stones and 2 eyes for Black against White's komi.
		assertEquals(1, dw.domain().mcScore(1));
		assertTrue(dw.stateDescription(), dw.stateDescription().contains("Black: 9.0, White: 5.5"));
	}

	@Test
	public void whiteStonesAndEyesCountForWhite() throws Exception
	{
		// Black a2, a4 and the b file with eyes on a1, a3 and a5; White the c and d files, e2 and e4
		// with eyes on e1, e3 and e5.
		DomainWrapper dw = go(5);
		for (String m : new String[] {"a2", "c1", "a4", "c2", "b1", "c3", "b2", "c4", "b3", "c5", "b4", "d1", "b5", "d2",
				"Pass", "d3", "Pass", "d4", "Pass", "d5", "Pass", "e2", "Pass", "e4", "Pass", "Pass"})
			dw.applyAction(m);
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(2));
		assertTrue(dw.stateDescription(), dw.stateDescription().contains("Black: 10.0, White: 20.5"));
	}

	@Test
	public void threeHandicapStonesTakeThreeOfTheFourCornerPoints() throws Exception
	{
		// On 13x13 the stones stand on c3, k3 and k10, three of the four-stone points; d12 stays free.
		Domain d = go(13, "handicap", 3).domain();
		assertFalse(offered(d, "k3"));
		assertTrue(offered(d, "d12"));
	}

	@Test
	public void captureGameIsWonByTheFirstCapture() throws Exception
	{
		DomainWrapper dw = go(9, "winCondition", "capture", "capturesRequired", 1);
		for (String m : new String[] {"a2", "a1", "e5"})
			dw.applyAction(m);
		assertFalse(dw.isTerminal());
		dw.applyAction("e4");
		dw.applyAction("b1");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}
}
