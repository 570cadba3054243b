package game.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import game.RulesTesting;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The rules of the game.misc games where a fault would hide: moves, captures, blocks, forced
 * passes, and the ends of the games, on games loaded from their .mgl files.
 */
public class MiscRulesTest
{
	private static DomainWrapper load(String file) throws Exception
	{
		return new DomainWrapper(file, -1, 7L, null, false);
	}

	/** The game of a file, with its start section replaced */
	private static DomainWrapper load(String file, String startJson) throws Exception
	{
		Map<String, Object> config = JSONUtilities.stringToMap(FileUtils.loadResFile(file));
		config.put("start", JSONUtilities.stringToMap("{\"start\":" + startJson + "}").get("start"));
		return new DomainWrapper(config, file, false, -1, 7L, null, false);
	}

	private static void play(DomainWrapper dw, String... moves)
	{
		for (String m : moves)
			dw.applyAction(m);
	}

	private static boolean legal(Domain d, String move)
	{
		return DomainUtils.actionIndex(d, move) >= 0;
	}

	/** The cells the piece on a cell may move to */
	private static Set<String> destinations(Domain d, String from)
	{
		Set<String> result = new TreeSet<>();
		for (ActionInstance ai : d.generateActions())
		{
			String n = ai.notation(d);
			if (n.startsWith(from + "-"))
				result.add(n.substring(from.length() + 1));
		}
		return result;
	}

	/**
	 * A piece moves as many cells as there are pieces on its line, over its own pieces but not
	 * the enemy's; joining all one's pieces into one group wins.
	 */
	@Test
	public void linesOfActionMovesByLineCountAndWinsByConnecting() throws Exception
	{
		DomainWrapper dw = load("mgl/Modern/Lines of Action.mgl",
				"[{\"who\":1,\"where\":[\"a1\",\"a2\",\"c1\"]},{\"who\":2,\"where\":[\"h8\",\"h6\",\"d2\"]}]");
		Domain d = dw.domain();
		// Shuffles that connect nobody, so that the connection test (from the 9th move) applies.
		play(dw, "c1-c2", "h8-g8", "c2-c1", "g8-h8", "c1-c2", "h8-g8", "c2-c1", "g8-h8");
		assertFalse(dw.isTerminal());
		// NW 1 (one piece on that diagonal), N 1, E 2 (a1 and c1 on the row; W 2 would land on
		// a1); NE 3 (d2, h6 on the diagonal) would pass over the enemy on d2.
		assertEquals(new TreeSet<>(List.of("b2", "c2", "e1")), destinations(d, "c1"));
		play(dw, "c1-b2");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}

	/**
	 * A game from the start: captures take the enemy pieces off, and the connection (of one group
	 * touching orthogonally or diagonally) wins.
	 */
	@Test
	public void linesOfActionGameCapturesAndConnects() throws Exception
	{
		// Black's pieces on h3 to h5 don't touch those on a4 to a6 across the board's edge.
		DomainWrapper edges = RulesTesting.play("mgl/Modern/Lines of Action.mgl", -1, "d8-d6", "a7-c7", "f1-f3", "a3-a8",
				"f3-f1", "a8-b7", "g8-g6", "a2-b3", "c1-c4", "h2-h8");
		assertFalse(edges.isTerminal());

		DomainWrapper dw = RulesTesting.play("mgl/Modern/Lines of Action.mgl", -1, "g8-e6", "a2-c2", "b1-a2", "c2-e4",
				"d8-d6", "a5-c3", "f8-f6", "c3-f3", "a2-c4", "h7-h1", "e1-d2", "e4-b7", "e6-h3", "f3-f6", "c4-c7", "a3-c3",
				"d1-b3", "c3-e5", "c1-c4", "h4-e4", "b3-d1", "a4-c6", "d2-f2", "f6-f3", "e8-e5", "h5-g6", "c7-h2", "e4-c2",
				"h3-f3", "c6-b5", "h2-e2", "b5-b8", "f1-f4", "g6-f7", "c8-d7");
		assertFalse(dw.isTerminal());
		play(dw, "c2-c4");
		assertTrue(dw.isTerminal());
		assertEquals("White won", dw.stateDescription());
		assertEquals(1, dw.domain().mcScore(1));
		assertEquals(List.of(0, 9, 8), Arrays.stream(dw.domain().getOwnedPieceCounts()).boxed().toList());
	}

	/** A turn is a queen move then a shot by the same queen; queens and arrows block. */
	@Test
	public void amazonsMoveThenShootAndBlock() throws Exception
	{
		DomainWrapper dw = load("mgl/Modern/Amazons.mgl");
		Domain d = dw.domain();
		assertFalse(legal(d, "d1-d10"));
		play(dw, "d1-d7");
		assertEquals("the same player shoots", 1, d.getOwner());
		for (ActionInstance ai : d.generateActions())
			assertEquals(-1, ai.fromCell(d));
		// The arrow may fly back through the square the queen left, but not past a queen.
		assertTrue(legal(d, "d1"));
		assertFalse(legal(d, "d10"));
		play(dw, "d8");
		assertEquals(2, d.getOwner());
		assertTrue(legal(d, "d10-d9"));
		assertFalse("the arrow blocks", legal(d, "d10-d8"));
		assertTrue(legal(d, "a7-c7"));
		assertFalse("the queen blocks", legal(d, "a7-d7"));
		assertFalse(legal(d, "a7-e7"));
		assertEquals(1, d.getOwnedPieceCounts()[0]);
		// Black's shot too flies from the queen just moved.
		play(dw, "a7-c7");
		assertTrue(legal(d, "c10"));
	}

	/** The player who cannot move loses. */
	@Test
	public void amazonsPlayerUnableToMoveLoses() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Amazons.mgl", -1, "j4-d4", "g4", "g10-d7", "g7", "a4-a1", "a2",
				"a7-c5", "c4", "g1-j1", "g1", "j7-j2", "c2", "d1-b1", "b2", "d7-d5", "e5", "d4-d1", "d2", "d5-h1", "i2",
				"d1-c1", "d1", "h1-i1");
		assertFalse(dw.isTerminal());
		play(dw, "h1");
		assertTrue("White's queens are walled in", dw.isTerminal());
		assertEquals(-1, dw.domain().mcScore(1));
		assertEquals(1, dw.domain().mcScore(2));
	}

	/** A placement turns every bracketed line; a player without a placement must pass. */
	@Test
	public void reversiFlipsAndForcedPasses() throws Exception
	{
		DomainWrapper dw = load("mgl/Classic/Reversi.mgl");
		ReversiGame d = (ReversiGame) dw.domain();
		Set<String> moves = new TreeSet<>();
		for (ActionInstance ai : d.generateActions())
			moves.add(ai.notation(d));
		assertEquals(new TreeSet<>(List.of("c4", "d3", "e6", "f5")), moves);
		// The relative hash of a move leads from this position's hash to the next one's (as the
		// opening books use it).
		for (int i = 0; i < d.numActions(); i++)
		{
			Domain c = d.deepCopy();
			c.applyNthAction(i);
			assertEquals(c.hash(), d.hash() ^ d.relativeActionHash(i));
		}
		play(dw, "d3");
		assertEquals(4, d.getOwnedPieceCounts()[1]);
		assertEquals(1, d.getOwnedPieceCounts()[2]);

		// No line runs across an edge: here g6 (from h6 via a6), a6 (from h5 via a5), g2 (from a4
		// via h3) and g4 and a4 (from a5 via h4 and from h4 via a4) would be wrapped runs.
		Domain edges = RulesTesting.play("mgl/Classic/Reversi.mgl", -1, "f5", "f6", "d3", "c5", "b5", "c3", "e3",
				"a5", "c6", "g5", "h5", "h4", "h3").domain();
		assertEquals(new TreeSet<>(List.of("c7", "d7", "f2", "f3", "f4")), RulesTesting.moves(edges));

		// White a1, Black b1: c1 takes Black's last disc, then both sides can only pass.
		d.wbits = 1L;
		d.bbits = 2L;
		d.mover = 1;
		d.actions.clear();
		assertEquals(1, d.numActions());
		play(dw, "c1");
		assertEquals(3, d.getOwnedPieceCounts()[1]);
		assertTrue(d.generateActions().get(0).isPass());
		assertEquals(1, d.numActions());
		dw.applyAction(0);
		assertFalse(dw.isTerminal());
		assertTrue(d.generateActions().get(0).isPass());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(1));
		assertEquals("3 vs 0 White won", d.stateDescription());
	}

	/**
	 * A full board ends the game at once, passes between moves included; equal discs draw.
	 */
	@Test
	public void reversiFullBoardEndsTheGameAndEqualDiscsDraw() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Classic/Reversi.mgl", -1, "d3", "c5", "e6", "f7", "b5", "e3", "f6", "b6",
				"e2", "b4", "e7", "f5", "g6", "h5", "f8", "e8", "d6", "g8", "h7", "c4", "g7", "h6", "a7", "b7", "a6", "d2",
				"h4", "b3", "c3", "f3", "b8", "d8", "a4", "f4", "c2", "e1", "h8", "a5", "g4", "c1", "b1", "c6", "d1", "f1",
				"c8", "a1", "f2", "g5", "b2", "g1", "d7", "a2", "g3", "a3", "g2", "a8", "Pass", "c7", "Pass", "h3", "h2",
				"h1");
		assertTrue(dw.isTerminal());
		assertEquals("32 vs 32 draw", dw.stateDescription());
		assertEquals(0, dw.domain().mcScore(1));
		assertEquals(0, dw.domain().mcScore(2));
	}

	/**
	 * A tower topples into two walls, captures an adjacent enemy wall by becoming a wall, and a
	 * player without a tower is out; a stone toppled onto the far row wins.
	 */
	@Test
	public void murusGallicusTopplesCapturesAndGoals() throws Exception
	{
		DomainWrapper dw = load("mgl/Modern/Murus Gallicus.mgl",
				"[{\"who\":1,\"where\":[\"d3\",\"a1\"]},{\"who\":2,\"where\":[\"d6\",\"h7\"]}]");
		Domain d = dw.domain();
		play(dw, "a1-a3", "d6-d4");
		assertFalse("an enemy wall blocks a topple", legal(d, "d3-d5"));
		play(dw, "d3xd4");
		assertEquals(3, d.getOwnedPieceCounts()[1]);
		assertEquals(2, d.getOwnedPieceCounts()[2]);
		play(dw, "h7-h5");
		assertTrue("only walls left", d.generateActions().get(0).isPass());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals("Black won", d.stateDescription());

		dw = load("mgl/Modern/Murus Gallicus.mgl", "[{\"who\":1,\"where\":[\"b5\"]},{\"who\":2,\"where\":[\"h7\"]}]");
		play(dw, "b5-b7");
		assertTrue(dw.isTerminal());
		assertEquals("White won", dw.domain().stateDescription());
	}

	/**
	 * A game from the start: a topple may land on one's own walls, which stand up as towers again,
	 * and only an enemy wall, not a tower, may be taken.
	 */
	@Test
	public void murusGallicusGameFromTheStart() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Murus Gallicus.mgl", -1, "d1-f3", "f7-h5", "a1-c3", "g7-g5", "f1-d3",
				"e7-g5", "h1-f3", "g6-e6", "e2-c4", "g5-g3", "d3-d5", "f6-d6", "g1-e3", "h7-h5", "f3-d5");
		// White's tower on d5 may not be taken, and White's wall on e4 blocks e6's topple to the south.
		assertFalse(legal(dw.domain(), "e6xd5"));
		assertEquals(new TreeSet<>(List.of("e6-c6", "e6-g4", "e6-g6")), RulesTesting.movesFrom(dw.domain(), "e6"));
		play(dw, "e6-g4");
		assertFalse(dw.isTerminal());
		play(dw, "d5-f7");
		assertTrue(dw.isTerminal());
		assertEquals("White won", dw.stateDescription());
		assertEquals(List.of(0, 13, 10), Arrays.stream(dw.domain().getOwnedPieceCounts()).boxed().toList());
	}

	/** A connection wins as soon as the turn completing it ends. */
	@Test
	public void constaConnectionWinsAtOnce() throws Exception
	{
		DomainWrapper dw = load("mgl/Modern/Consta.mgl");
		Domain d = dw.domain();
		play(dw, "a8", "a1", "b1", "b8", "c8", "c1", "d1", "d8", "e8", "e1", "f1", "f8", "g8", "g1");
		assertFalse(dw.isTerminal());
		play(dw, "h1");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}

	/**
	 * A game from the start: singles and doubles, no crossing of equal weights, the heavier pair
	 * holding a crossing, and a diagonal link onto the far edge winning.
	 */
	@Test
	public void constaGameFromTheStart() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Consta.mgl", -1, "b5", "c6", "e3", "c2/2", "g1/2", "a6/2",
				"a5/2", "a7", "b2", "g5/2", "b1", "a2");
		// Black's b2 between Black's a2 and b1 is no crossing of White's: White may take a1.
		assertTrue(legal(dw.domain(), "a1"));
		play(dw, "b4", "g4", "a8", "g6", "h2/2", "d3", "c5", "f3", "e1", "h3/2", "c8", "f6", "b7", "f8", "f5", "c3", "b6",
				"c1", "g3/2", "d6/2", "d2", "a4");
		assertFalse(dw.isTerminal());
		play(dw, "c4/2");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", dw.stateDescription());
		assertEquals(List.of(0, 17, 18), Arrays.stream(dw.domain().getOwnedPieceCounts()).boxed().toList());
	}

	/** A player who cannot place (here on the full board) loses. */
	@Test
	public void constaPlayerUnableToPlaceLoses() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Consta.mgl", -1, "d4", "b4", "d8", "b7/2",
				"b5/2", "h2/2", "e6", "g3", "h7", "f6", "a7/2", "e5", "f3", "e3", "a8", "d6", "g4", "b8/2", "f5", "a4",
				"c7/2", "f7/2", "g2/2", "c2", "e7", "b1/2", "f2/2", "a1", "h3", "g6/2", "h4/2", "d2/2", "h1", "h5",
				"d7/2", "c6/2", "g5", "d1", "c4/2", "f8", "g8", "a5", "b2", "e4", "b3", "h6", "a2", "a3/2", "g1", "g7",
				"e8", "c5", "f4/2", "e1/2", "c8", "f1", "c1/2", "b6", "a6", "e2/2", "d3");
		assertEquals("White to move", dw.stateDescription());
		assertTrue(dw.domain().generateActions().get(0).isPass());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(2));
		assertEquals(-1, dw.domain().mcScore(1));
	}

	/**
	 * A game with the swap: a flat three in a row must raise one of its pieces, and three raised in
	 * a row win.
	 */
	@Test
	public void lotGameRaisesAndWins() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/LOT.mgl", -1, "c2", "Swap", "d4", "b2", "e1", "e4", "e3", "d5",
				"e5", "a1", "c5", "e3xc5xd4", "b4", "a5", "c4", "b3", "d1", "b5", "d4", "c4xd4xe4", "d2", "d4", "e2", "e4",
				"c5", "a5xc5xb5", "a4", "b1", "c3");
		// c3 makes two flat lines (the raised c4 is no part of one); any piece of either may rise.
		assertEquals(new TreeSet<>(List.of("a1xc3xb2", "b2xc3xa1", "b2xc3xd4", "c3xb2xa1", "c3xd4xb2", "d4xc3xb2")),
				RulesTesting.moves(dw.domain()));
		play(dw, "c3xb2xa1", "a3", "a2", "b2", "b3xb2xb1", "c1", "a1", "c5", "b5", "b2");
		// The raised c3 is no part of b2's diagonal to d4.
		assertEquals(new TreeSet<>(List.of("a2xb2xc2", "b2xc2xa2", "c2xb2xa2")), RulesTesting.moves(dw.domain()));
		assertFalse(dw.isTerminal());
		play(dw, "c2xb2xa2");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", dw.stateDescription());
		assertEquals(1, dw.domain().mcScore(2));
		assertEquals(List.of(0, 10, 11), Arrays.stream(dw.domain().getOwnedPieceCounts()).boxed().toList());
	}

	/** A full LOT board without a winner is a draw. */
	@Test
	public void lotFullBoardIsADraw() throws Exception
	{
		Domain start = load("mgl/Modern/LOT.mgl").domain();
		Random r = new Random(1);
		boolean drawSeen = false;
		for (int g = 0; g < 10; g++)
		{
			LOT d = (LOT) start.deepCopy();
			while (!d.isTerminal())
				d.applyNthAction(r.nextInt(d.numActions()));
			if (d.numEmpties == 0)
			{
				assertEquals(Game.STATE_DESCRIPTIONS[1], d.stateDescription());
				assertEquals(0, d.mcScore(1));
				assertEquals(0, d.mcScore(2));
				drawSeen = true;
			}
		}
		assertTrue(drawSeen);
	}

	/** Different moves lead to positions with different hashes (captures included). */
	@Test
	public void capturesHashApart() throws Exception
	{
		for (String file : new String[] { "mgl/Modern/Clobber.mgl", "mgl/Modern/Rapid Cooling.mgl" })
		{
			Domain d = load(file).domain();
			Random r = new Random(2);
			for (int step = 0; step < 10 && !d.isTerminal(); step++)
			{
				Set<Long> hashes = new HashSet<>();
				for (int i = 0; i < d.numActions(); i++)
				{
					Domain c = d.deepCopy();
					c.applyNthAction(i);
					hashes.add(c.hash());
				}
				assertEquals(file, d.numActions(), hashes.size());
				d.applyNthAction(r.nextInt(d.numActions()));
			}
		}
	}
}
