package game.projectgipf.zertz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Zertz rings: only free vacant rings may be taken away, and rings cut off with a marble on every
 * one go, marbles and all, to the player who cut them off; a cut-off group with a vacant ring
 * stays.
 */
public class ZertzGameTest
{
	private static final String MGL = "mgl/Modern/Zertz.mgl";

	@Test
	public void aPlacementTakesAwayAFreeRingAndCapturesAreCompulsoryAndGoOn() throws Exception
	{
		DomainWrapper dw = RulesTesting.play(MGL, -1, "Ba4", "Xf1", "Gb5", "Xg1", "Gd4");
		// White must take away a free ring: a vacant rim ring, or f2, open on two neighbouring
		// sides since f1 and g1 went; not a4, which holds a marble, nor e2, open beside f1 only.
		assertEquals(Set.of("Xa5", "Xa6", "Xa7", "Xb3", "Xb7", "Xc2", "Xc7", "Xd1", "Xd7", "Xe1", "Xe6", "Xf2", "Xf5",
				"Xg2", "Xg3", "Xg4"), RulesTesting.moves(dw.domain()));
		dw.applyAction("Xd1");
		dw.applyAction("We4");
		dw.applyAction("Xf2");
		// White must capture rather than place, and the jumping marble must go on over b5.
		assertEquals(Set.of("d4-f4xe4", "e4-c4xd4"), RulesTesting.moves(dw.domain()));
		dw.applyAction("e4-c4xd4");
		assertEquals(Set.of("c4-a6xb5"), RulesTesting.moves(dw.domain()));
		dw.applyAction("c4-a6xb5");
		// White has taken both grey marbles, and their rings are vacant again.
		assertEquals(2, dw.domain().getOwnedPieceCounts()[1]);
		assertTrue(RulesTesting.moves(dw.domain()).containsAll(Set.of("Gd4", "Gb5")));
	}

	@Test
	public void fourWhiteFiveGreySixBlackOrThreeOfEachWin() throws Exception
	{
		// Each game ends on the capture that completes its winner's set, even where the jumping
		// marble could go on.
		DomainWrapper dw = RulesTesting.play(MGL, -1, "Bb3", "Xd1", "We5", "Xf5", "We2", "Xg4", "Wb6", "Xc2", "We6", "Xa4",
				"e6-e4xe5", "Wb4", "Xa5", "b3-b5xb4", "b5-b7xb6", "Ge1", "Xa6", "e1-e3xe2");
		assertEquals("four white", 1, dw.domain().mcScore(2));

		dw = RulesTesting.play(MGL, -1, "Bg2", "Xd7", "Wc2", "Xa6", "Gg4", "Xc7", "Gb6", "Xe6", "Bc6", "Xa5", "b6-d6xc6",
				"Ge2", "Xb3", "Be5", "Xf5", "d6-f4xe5", "g4-e4xf4", "Gc5", "Xe1", "Gg1", "Xa4", "g1-g3xg2", "Gc4", "Xf1",
				"c4-c6xc5", "Gc5", "Xg1", "c6-c4xc5", "Ge3", "Xe5");
		// The pool has no grey marble left, so White places none.
		assertFalse(RulesTesting.moves(dw.domain()).stream().anyMatch(m -> m.startsWith("G")));
		// Black's capture e4-e2 ends its turn: beyond d2, the one marble beside e2, c2 holds a marble.
		for (String m : new String[] { "Ba7", "Xf4", "Wf2", "Xb5", "f2-d2xe2", "e4-e2xe3", "d2-f2xe2", "Bg4", "Xb7",
				"g4-g2xg3" })
			dw.applyAction(m);
		assertEquals("five grey", 1, dw.domain().mcScore(1));

		dw = RulesTesting.play(MGL, -1, "Bc5", "Xa6", "Bb6", "Xd7", "b6-d4xc5", "Be3", "Xa5", "e3-c5xd4", "Bd4", "Xc7",
				"d4-b6xc5", "Bg2", "Xb7", "Be1", "Xb5", "Bd4", "Xg3", "Wf2", "Xg1", "g2-e2xf2", "e1-e3xe2", "e3-c5xd4",
				"c5-a7xb6");
		assertEquals("six black", 1, dw.domain().mcScore(1));

		dw = RulesTesting.play(MGL, -1, "Bc7", "Xa5", "Gf4", "Xd7", "Ba7", "Xe6", "Wd4", "Xc2", "Wd6", "Xg1", "c7-e5xd6",
				"e5-g3xf4", "We3", "Xa4", "d4-f2xe3", "Bb6", "Xe1", "a7-c5xb6", "Gd5", "Xa7", "d5-b5xc5", "Wg4", "Xf1",
				"g4-g2xg3", "g2-e2xf2", "Gd3", "Xf2", "e2-c4xd3", "c4-a6xb5");
		assertEquals("three of each", 1, dw.domain().mcScore(2));
	}

	@Test
	public void onceThePoolIsEmptyCapturesArePlacedAndFillingTheLastRingTakesTheBoard() throws Exception
	{
		// White's Xb6 cuts off a full group, which White takes; Black's Bf4 leaves no free ring,
		// so no ring goes; with the pool empty, White places a black marble of its own captures,
		// and Black a white one on d4, the last vacant ring, taking every marble on the board.
		DomainWrapper dw = RulesTesting.play(MGL, -1, "Wd5", "Xa5", "Gd6", "Xa4", "d5-d7xd6", "We6", "Xd1", "d7-f5xe6",
				"Ga7", "Xg3", "Bc6", "Xe6", "Wf3", "Xg4", "Wa6", "Xe1", "Wd7", "Xg2", "Bc7", "Xb7", "c7-c5xc6", "Wb6", "Xg1",
				"b6-d4xc5", "Gf1", "Xd2", "Gc2", "Xc7", "Gc6", "Xb3", "Gc5", "Xe2", "c6-c4xc5", "c4-e4xd4", "f3-d5xe4", "Bf2",
				"Xb4", "f1-f3xf2", "Ge5", "Xc3", "e5-c5xd5", "Gc6", "Xb5", "c6-c4xc5", "Be4", "Xf2", "f3-d5xe4", "Bf3", "Xc6",
				"Be4", "Xd6", "Bf1", "Xb6", "Bd3", "Xe3", "Be5", "Xc5", "Bf4", "f4-d4xe4", "c4-e4xd4", "Bc4", "Xf4", "Wd4");
		// White holds 3 white, 4 grey and 1 black; Black 3 white, 4 grey and 9 black, and wins.
		assertArrayEquals(new int[] {0, 8, 16}, dw.domain().getOwnedPieceCounts());
		assertEquals(1, dw.domain().mcScore(2));
	}

	@Test
	public void aPlayerWhoCannotMoveLoses() throws Exception
	{
		// Black's Xa7 takes away the last vacant ring: White can neither capture nor place.
		DomainWrapper dw = RulesTesting.play(MGL, -1, "Bg3", "Xd7", "Ba6", "Xb7", "We2", "Xg4", "Bd2", "Xe1", "e2-c2xd2",
				"Ge3", "Xg2", "Gb3", "Xf5", "c2-a4xb3", "Wf2", "Xe6", "e3-g1xf2", "Wb4", "Xf1", "a4-c4xb4", "Ba4", "Xc2", "Wd1",
				"Xd6", "Wd5", "Xf4", "Bc3", "Xe2", "c3-c5xc4", "c5-e5xd5", "Bc5", "Xc7", "Be3", "Xc6", "Ge4", "Xa5", "Bd3", "Xb3",
				"e3-c3xd3", "e5-e3xe4", "Wd5", "Xb6", "c5-e5xd5", "Gd4", "Xd5", "e3-c5xd4", "Be3", "Xd2", "Bf3", "Xd3", "Gb4",
				"Xf2", "a4-c4xb4", "Ge4", "Xa4", "Gb5", "Xb4", "Gd4", "Xa7");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(2));
		// Nothing is cut off, so the full board stays: the captures are as they were.
		assertArrayEquals(new int[] {0, 7, 6}, dw.domain().getOwnedPieceCounts());
	}

	@Test
	public void removingARingTakesTheFullGroupItCutsOff() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Zertz.mgl", -1, 1L, null, false);
		ZertzGame g = (ZertzGame) dw.domain();
		// Only a row of four rings is left: a4 vacant, b4 white, c4 vacant, d4 black.
		Arrays.fill(g.board, ZertzGame.NO_RING);
		g.board[cell(g, "a4")] = ZertzGame.EMPTY;
		g.board[cell(g, "b4")] = ZertzGame.WHITE;
		g.board[cell(g, "c4")] = ZertzGame.EMPTY;
		g.board[cell(g, "d4")] = ZertzGame.BLACK;
		g.phase = ZertzGame.REMOVE_RING;
		g.actions.clear();

		Set<String> moves = new TreeSet<>();
		for (ActionInstance ai : g.generateActions())
			moves.add(ai.notation(g));
		assertEquals(Set.of("Xa4", "Xc4"), moves);

		dw.applyAction("Xc4");
		// d4 is cut off and full: its black marble goes to player 1 with the ring; a4-b4 stays.
		assertEquals(1, g.captured[1][ZertzGame.BLACK]);
		assertEquals(ZertzGame.NO_RING, g.board[cell(g, "d4")]);
		assertEquals(ZertzGame.WHITE, g.board[cell(g, "b4")]);
		assertArrayEquals(new int[] {0, 1, 0}, g.getOwnedPieceCounts());
		assertEquals(2, g.getOwner());
	}

	private static int cell(ZertzGame g, String name)
	{
		return g.topology().descriptionToCell(name).cellId;
	}
}
