package game.cornerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import game.cornerbase.CornerbaseGame.PieceType;

import org.junit.Test;

/**
 * Cornerbase from its shipped definition: the capture and the win its move actions apply.
 */
public class CornerbaseGameTest
{
	private static CornerbaseGame start() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Cornerbase.mgl", -1, 7L, null, false);
		return (CornerbaseGame) dw.domain();
	}

	private static void play(CornerbaseGame g, String notation)
	{
		int n = DomainUtils.actionIndex(g, notation);
		assertTrue(notation + " not offered", n >= 0);
		g.applyNthAction(n);
	}

	@Test
	public void surroundedEnemyIsCapturedAndTheActingPieceRests() throws Exception
	{
		CornerbaseGame g = start();
		// Black's Jumper on the corner e1 next to Red's Pusher on d1; Black's Mime on c3 keeps an
		// empty neighbour.
		g.pieceLocations[2][PieceType.Jumper.ordinal()] = 4;
		g.pieceLocations[2][PieceType.Mime.ordinal()] = 12;
		g.pieceLocations[1][PieceType.Pusher.ordinal()] = 3;
		g.pieceLocations[1][PieceType.Swapper.ordinal()] = 14;
		g.pieceLocations[1][PieceType.Diagonal.ordinal()] = 13;

		play(g, "Se3-e2");

		assertEquals(CornerbaseGame.OFF, g.pieceLocations[2][PieceType.Jumper.ordinal()]);
		assertEquals(0, g.cellOwner(4));
		assertEquals(12, g.pieceLocations[2][PieceType.Mime.ordinal()]);
		// The Swapper that acted may not act on Red's next turn; the other pieces may.
		play(g, "+Diagonal");
		assertTrue(DomainUtils.actionIndex(g, "Se2-e3") < 0);
		assertTrue(DomainUtils.actionIndex(g, "Dd3-c4") >= 0);
	}

	@Test
	public void pieceReachingTheEnemyBaseWins() throws Exception
	{
		CornerbaseGame g = start();
		// Red's Jumper on e3 jumps over Black's Swapper on e4 onto Black's base e5.
		g.pieceLocations[1][PieceType.Jumper.ordinal()] = 14;
		g.pieceLocations[2][PieceType.Swapper.ordinal()] = 19;

		play(g, "Je3-e5");

		assertTrue(g.isTerminal());
		assertEquals(1, g.mcScore(1));
		assertEquals("Red won", g.stateDescription());
	}

	@Test
	public void hackerMakesAnEnemyPushOffTheBoardButHacksNoPieceTwice() throws Exception
	{
		CornerbaseGame g = start();
		// Red's Hacker on c3 next to Black's Pusher on c2 (Black's Mime on c1 beyond it) and
		// Black's Hacker on b3, which could only hack Red's Hacker back.
		g.pieceLocations[1][PieceType.Hacker.ordinal()] = 12;
		g.pieceLocations[2][PieceType.Pusher.ordinal()] = 7;
		g.pieceLocations[2][PieceType.Mime.ordinal()] = 2;
		g.pieceLocations[2][PieceType.Hacker.ordinal()] = 11;
		for (int i = 0; i < g.numActions(); i++)
			assertTrue(g.actionDescription(i), !g.actionDescription(i).startsWith("Hc3Hb3"));

		play(g, "Hc3Pc2Mc1-(-1)");

		assertEquals(CornerbaseGame.OFF, g.pieceLocations[2][PieceType.Mime.ordinal()]);
		assertEquals(7, g.pieceLocations[2][PieceType.Pusher.ordinal()]);
		assertEquals(2, g.getOwner());
	}
}
