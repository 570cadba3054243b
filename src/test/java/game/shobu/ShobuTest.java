package game.shobu;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Random;
import java.util.Set;

import org.junit.Test;

/**
 * Shobu: a passive move on a home board, then the same move on a board of the other shade, which
 * never takes a stone of the mover's own, stays on its board and pushes at most one enemy stone,
 * lost if pushed off its board; a passive move is only offered when an active move can follow it,
 * and emptying a board of enemy stones wins.
 */
public class ShobuTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Modern/Shobu.mgl", -1, moves);
	}

	@Test
	public void aPassiveMoveOnAHomeBoardIsRepeatedOnTheOtherShade() throws Exception
	{
		// White's passive moves are those of its row 1 stones, on its home boards a1-d4 and e1-h4.
		Domain d = play().domain();
		assertEquals(36, moves(d).size());
		assertFalse(moves(d).contains("a5-a6"));
		// Two north on a1-d4: the active move goes two north on e1-h4 or e5-h8.
		assertEquals(Set.of("e1-e3", "f1-f3", "g1-g3", "h1-h3", "e5-e7", "f5-f7", "g5-g7", "h5-h7"),
				moves(play("a1-a3").domain()));
		// One north-east on e1-h4: on a1-d4 or a5-d8, never onto the next board.
		assertEquals(Set.of("a1-b2", "b1-c2", "c1-d2", "a5-b6", "b5-c6", "c5-d6"), moves(play("f1-g2").domain()));
		// Black's g4 may not push White's g2 onto White's g1.
		assertEquals(Set.of("e4-e2", "f4-f2", "h4-h2", "e8-e6", "f8-f6", "g8-g6", "h8-h6"),
				moves(play("h1-g2", "b1-a2", "d8-d6").domain()));
	}

	@Test
	public void aStonePushedOffItsBoardIsLost() throws Exception
	{
		// Black's b4-d2 pushes White's c3 two cells, off a1-d4; f8-e7 pushes e7 off e5-h8.
		assertArrayEquals(new int[] {0, 15, 16}, play("c1-c3", "e1-e3", "e8-g6", "b4-d2").domain().getOwnedPieceCounts());
		assertArrayEquals(new int[] {0, 15, 16}, play("d1-b3", "g5-e7", "d8-c7", "f8-e7").domain().getOwnedPieceCounts());
		// e4-f3 pushes f3 on to g2, on its board.
		assertArrayEquals(new int[] {0, 16, 16}, play("h1-f3", "d5-b7", "b8-c7", "e4-f3").domain().getOwnedPieceCounts());
	}

	@Test
	public void emptyingABoardOfEnemyStonesWins() throws Exception
	{
		DomainWrapper dw = play("d1-b3", "h5-f7", "g8-h7", "c8-d7", "b1-d3", "f5-h7", "a8-a6", "h4-h2", "c1-c2", "f7-f8",
				"b8-a8", "h2-g2", "e1-g3", "b5-d7", "a6-b7", "g2-h3", "b3-a3", "f8-e8", "d8-c7", "g4-f3", "a1-a2");
		assertFalse(dw.isTerminal());
		// h7-h8 pushes Black's last stone on e5-h8 off.
		dw.applyAction("h7-h8");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}

	@Test
	public void aPlayerWithNoMoveLoses() throws Exception
	{
		// Random play from seed 621 leaves Black, after 306 moves, no passive move that an active
		// move can follow.
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Shobu.mgl", -1, 621, null, false);
		Domain d = dw.domain();
		Random r = new Random(621);
		for (int moves = 0; moves < 306; moves++)
			dw.applyAction(r.nextInt(d.numActions()));
		assertTrue(d.generateActions().get(0).isPass());
		assertEquals(2, d.getOwner());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(1));
	}

	@Test
	public void movesKeepOwnStonesAndPushAtMostOne() throws Exception
	{
		for (int seed = 1; seed <= 6; seed++)
		{
			DomainWrapper dw = new DomainWrapper("mgl/Modern/Shobu.mgl", -1, seed, null, false);
			Domain d = dw.domain();
			Random r = new Random(seed);
			for (int moves = 0; moves < 200 && !dw.isTerminal(); moves++)
			{
				int mover = d.getOwner();
				int[] before = d.getOwnedPieceCounts();
				assertTrue(!d.generateActions().get(0).isPass());
				dw.applyAction(r.nextInt(d.numActions()));
				int[] after = d.getOwnedPieceCounts();
				assertEquals("seed " + seed + " move " + moves, before[mover], after[mover]);
				assertTrue("seed " + seed + " move " + moves, before[3 - mover] - after[3 - mover] <= 1);
			}
		}
	}
}
