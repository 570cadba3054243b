package game.cornerbase;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import game.RulesTesting;
import game.cornerbase.CornerbaseGame.PieceType;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Cornerbase from its shipped definition: adds beside the base, the cells each power needs, the
 * piece that rests after acting, the capture and the win its move actions apply.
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

	/** Plays Red's moves, Black drawing its Mime or discarding it again in between. */
	private static void red(DomainWrapper dw, String... moves) throws Exception
	{
		for (String m : moves)
		{
			dw.applyAction(m);
			dw.applyAction(moves(dw.domain()).contains("+Mime") ? "+Mime" : "-Mime");
		}
	}

	@Test
	public void aPieceGoesBesideTheBaseAndThenRests() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Cornerbase.mgl", -1);
		Domain d = dw.domain();
		red(dw, "+Diagonal", "Diagonala2", "+Jumper");
		// a2 is taken and b2 is only diagonally next to the base a1.
		Set<String> moves = moves(d);
		assertTrue(moves.containsAll(List.of("Jumperb1", "-Jumper")));
		assertFalse(moves.contains("Jumpera2") || moves.contains("Jumperb2"));
		red(dw, "Jumperb1");
		// The Diagonal steps to b3 but not onto the Jumper, which may not act yet.
		moves = moves(d);
		assertTrue(moves.contains("Da2-b3"));
		assertFalse(moves.contains("Da2-b1"));
		assertFalse(moves.contains("Jb1-c1"));
	}

	@Test
	public void powersNeedTheCellsTheyUse() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Cornerbase.mgl", -1);
		Domain d = dw.domain();
		red(dw, "+Diagonal", "Diagonala2", "+Jumper", "Jumperb1", "+Pusher", "Jb1-c1", "Pusherb1", "Jc1-d1", "Pb1-c1", "+Thrower",
			"Throwerb1", "+Lure");
		// Row 1: Thrower b1, Pusher c1, Jumper d1. The Jumper neither steps onto c1, nor jumps over
		// the empty d2 or onto b1.
		Set<String> moves = moves(d);
		assertTrue(moves.containsAll(List.of("Jd1-d2", "Tb1Pc1-a1")));
		assertFalse(moves.contains("Jd1-c1") || moves.contains("Jd1-d3") || moves.contains("Jd1-b1"));
		red(dw, "Da2-b3", "Lurea2", "Pc1-c2");
		// The Lure on a2 pulls the Pusher from c2 onto the empty b2; nothing is in line for it on
		// the a file, nor for the Thrower between the empty a1 and c1.
		assertTrue(moves(d).contains("La2Pc2-b2"));
		red(dw, "Tb1-b2", "+Swapper");
		// The Thrower on b2 may not throw the Lure onto the Pusher, the Pusher may not push the
		// Thrower onto the Lure, nor may the Lure pull the Pusher onto the Thrower.
		moves = moves(d);
		assertTrue(moves.contains("Tb2Db3-b1"));
		assertFalse(moves.contains("Tb2La2-c2") || moves.contains("Pc2Tb2-a2") || moves.contains("La2Pc2-b2"));
		red(dw, "Swapperb1", "+Hacker");
		// The Swapper swaps with the Thrower, not with the empty a1 or c1.
		assertTrue(moves(d).contains("Sb1Tb2"));
	}

	@Test
	public void aMimeUsesThePowerFromItsOwnCell() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Cornerbase.mgl", -1);
		red(dw, "+Diagonal", "Diagonalb1", "+Mime", "Db1-c1", "Mimeb1", "+Jumper");
		// The Mime on b1 steps diagonally as the Diagonal on c1 does, from b1.
		assertTrue(moves(dw.domain()).containsAll(List.of("Mb1(Dc1)Mb1-a2", "Mb1(Dc1)Mb1-c2")));
	}

	@Test
	public void aPieceBesideAFriendStaysAndAnEnemyOnTheOwnBaseWins() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Cornerbase.mgl", -1, "+Jumper", "+Diagonal", "Jumperb1", "Diagonald5", "+Pusher",
			"+Mime", "Jb1-a1", "Dd5-c4", "Pusherb1", "-Mime", "+Thrower", "Dc4-b3", "Pb1-c1", "+Mime", "Throwera2", "Db3-c2", "+Lure",
			"-Mime", "-Lure", "Dc2-b1");
		Domain d = dw.domain();
		// Red's Jumper on a1 has Black's Diagonal on b1 but Red's Thrower on a2.
		assertTrue(moves(d).contains("Jumpera1X"));
		dw.applyAction("Jumpera1X");
		dw.applyAction("+Mime");
		// Red's push puts Black's Diagonal on Red's base.
		dw.applyAction("Pc1Db1-a1");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", d.stateDescription());
		assertTrue(moves(d).isEmpty());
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
