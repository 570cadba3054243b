package game.Acnos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import game.Acnos.piece.AcnosPiece;
import game.Acnos.piece.AcnosTreasure;

/**
 * Acnos rules as its actions define them, on the game loaded from its mgl.
 */
public class AcnosGameTest
{
	/**
	 * Both setups: White's treasure on b2 and eight pieces on rows 1 and 2 (16 arrows; b1's S arrow
	 * points off the bottom edge), then Black's (15 arrows, so Black moves first).
	 */
	private static final String[] SETUP = {"Treasure b2", "N,S b1", "NW,NE c1", "N d2", "N,NE f2", "N,E h2", "N,SE,SW e1", "N,E,W a1", "NE g1",
		"Treasure d8", "S a7", "SW b7", "N,S c7", "S,W e7", "NE,SW f7", "SE,SW g7", "S,SW h7", "NW,NE,S a8"};

	/** @return the game after SETUP and the moves */
	private static DomainWrapper afterSetup(String... moves) throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Acnos.mgl", -1, SETUP);
		for (String m : moves)
			dw.applyAction(m);
		return dw;
	}

	private static AcnosGame load() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Acnos.mgl", -1, 7L, null, false);
		return (AcnosGame) dw.domain();
	}

	/** Puts the game at the start of player's turn with the board empty. */
	private static void startTurn(AcnosGame g, int player)
	{
		g.board = new AcnosPiece[g.board.length];
		g.turnType = AcnosTurnType.SPECIAL_TURN;
		g.mover = player;
		g.actions.clear();
	}

	private static List<String> moves(AcnosGame g)
	{
		List<String> result = new ArrayList<>();
		for (int i = 0; i < g.numActions(); i++)
			result.add(g.actionDescription(i));
		return result;
	}

	private static void play(AcnosGame g, String notation)
	{
		int n = DomainUtils.actionIndex(g, notation);
		assertTrue(notation + " not in " + moves(g), n >= 0);
		g.applyNthAction(n);
	}

	/**
	 * A piece moves up to its level over empty cells and may stop on, and take, an enemy piece
	 * but not pass it; after that first move the same piece may not act again this turn.
	 */
	@Test
	public void movesStopAtAndTakeTheFirstEnemy() throws Exception
	{
		AcnosGame g = load();
		startTurn(g, 1);
		g.board[0] = new AcnosPiece(1, AcnosConstants.N, 3);   // a1
		g.board[16] = new AcnosPiece(2, AcnosConstants.S, 1);  // a3
		g.board[7] = new AcnosPiece(1, AcnosConstants.E, 1);   // h1

		List<String> m = moves(g);
		assertTrue(m.toString(), m.contains("a1-a2") && m.contains("a1xa3"));
		assertFalse(m.toString(), m.contains("a1-a4"));

		play(g, "a1xa3");
		assertEquals(1, g.board[16].getOwner());
		assertEquals(null, g.board[0]);
		assertEquals(AcnosTurnType.MOVE_2, g.turnType);
		assertEquals(1, g.mover);
		m = moves(g);
		assertFalse(m.toString(), m.stream().anyMatch(s -> s.startsWith("a3")));

		// h1 east wraps to a1 and levels up; the turn then passes.
		play(g, "h1-a1");
		assertEquals(2, g.board[0].getLevel());
		assertEquals(2, g.mover);
		assertEquals(AcnosTurnType.SPECIAL_TURN, g.turnType);
	}

	/**
	 * Moving onto the enemy treasure wins, even by a move across the side edge (which levels the
	 * piece up); the players' own edges do not wrap.
	 */
	@Test
	public void takingTheEnemyTreasureWins() throws Exception
	{
		AcnosGame g = load();
		startTurn(g, 1);
		g.board[48] = new AcnosPiece(1, AcnosConstants.W, 1);  // a7
		g.board[57] = new AcnosPiece(1, AcnosConstants.N, 1);  // b8
		g.board[55] = new AcnosTreasure(2);                    // h7
		g.treasureLocations[2] = 55;

		assertFalse(moves(g).toString(), moves(g).contains("b8-b1"));
		play(g, "a7xh7");
		assertTrue(g.isTerminal());
		assertEquals(2, g.board[55].getLevel());
		assertEquals(1, g.mcScore(1));
		assertEquals(g.getPlayerName(1) + " won", g.stateDescription());
	}

	/**
	 * The treasures and the start pieces go on the players' own two home rows.
	 */
	@Test
	public void setupGoesOnTheHomeRows() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Acnos.mgl", -1);
		Set<String> moves = RulesTesting.moves(dw.domain());
		assertTrue(moves.contains("Treasure h2"));
		assertFalse(moves.contains("Treasure a3"));
		dw.applyAction("Treasure b2");
		moves = RulesTesting.moves(dw.domain());
		assertTrue(moves.contains("N h2"));
		assertFalse(moves.contains("N a3"));
		for (int i = 1; i < 9; i++)
			dw.applyAction(SETUP[i]);
		moves = RulesTesting.moves(dw.domain());
		assertTrue(moves.contains("Treasure a7"));
		assertFalse(moves.contains("Treasure a6"));
	}

	/**
	 * A piece stops short of a blockade, a new piece goes on the home rows and may not act again
	 * that turn, blockades go anywhere, four at most, and a piece may take an enemy piece but not
	 * merge with it.
	 */
	@Test
	public void newPiecesGoHomeAndBlockadesAnywhereFourAtMost() throws Exception
	{
		DomainWrapper dw = afterSetup("Add Blockade", "Blockade d3", "a7-a6");
		Domain d = dw.domain();
		// d2's N arrow meets the blockade, which is nobody's to take.
		Set<String> moves = RulesTesting.moves(d);
		assertFalse(moves.contains("d2xd3") || moves.contains("d2-d3"));
		dw.applyAction("Add Piece");
		moves = RulesTesting.moves(d);
		assertTrue(moves.contains("NE,SW h1"));
		assertFalse(moves.contains("NE,SW h3"));
		dw.applyAction("NE,SW h1");
		assertFalse(RulesTesting.moves(d).contains("h1 R"));
		for (String m : new String[] {"e1-e2", "Add Blockade", "Blockade d4", "h7-h6", "Add Piece", "NW,NE,SE,SW d1", "a1-a2",
			"Add Blockade", "Blockade d5", "a6-a5", "Add Piece", "N,E,S,W f1", "e2-e3", "Add Blockade", "Blockade d6", "h6-h5",
			"Add Piece", "NW,N,NE c2", "a2-a3"})
			dw.applyAction(m);
		// Four blockades stand, and no piece of Black's can reach another to merge.
		moves = RulesTesting.moves(d);
		assertFalse(moves.contains("Add Blockade"));
		assertFalse(moves.contains("Declare Merge"));
		dw.applyAction("a5-a4");
		dw.applyAction("h5-h4");
		// White's supply is empty.
		assertFalse(RulesTesting.moves(d).contains("Add Piece"));
		// a3 may take Black's a4, but not merge with it.
		assertTrue(RulesTesting.moves(d).contains("a3xa4"));
		dw.applyAction("Declare Merge");
		assertFalse(RulesTesting.moves(d).contains("a3+a4"));
	}

	/**
	 * A merge goes only onto another own piece (not the own treasure), with no turning; the
	 * compound has the arrows of both and turns as a whole.
	 */
	@Test
	public void aMergeJoinsTwoOwnPiecesArrows() throws Exception
	{
		DomainWrapper dw = afterSetup("a7-a6", "h7-h6");
		Domain d = dw.domain();
		assertFalse(RulesTesting.moves(d).contains("c1xd2"));
		dw.applyAction("Declare Merge");
		assertEquals(Set.of("a1+b1", "c1+d2", "g1+h2"), RulesTesting.moves(d));
		for (String m : new String[] {"c1+d2", "e1-e2", "a6-a5", "h6-h5"})
			dw.applyAction(m);
		// c1's NW and NE with d2's N.
		Set<String> moves = RulesTesting.moves(d);
		assertTrue(moves.containsAll(Set.of("d2-c3", "d2-d3", "d2-e3")));
		for (String m : new String[] {"d2 R", "a1-a2", "a5-a4", "h5-h4"})
			dw.applyAction(m);
		// Now NE, E and SE: e2 is White's.
		moves = RulesTesting.moves(d);
		assertTrue(moves.containsAll(Set.of("d2-e3", "d2-e1")));
		assertFalse(moves.contains("d2-d3"));
	}

	/**
	 * R turns a piece's arrows a quarter clockwise, L anticlockwise, and F mirrors them.
	 */
	@Test
	public void turningChangesTheArrows() throws Exception
	{
		// d2's N becomes E, and h2's N and E become W and N.
		DomainWrapper dw = afterSetup("a7-a6", "h7-h6", "d2 R", "h2 L", "a6-a5", "h6-h5");
		Domain d = dw.domain();
		Set<String> moves = RulesTesting.moves(d);
		assertTrue(moves.containsAll(Set.of("d2-e2", "h2-g2")));
		// f2's N and NE become N and NW.
		for (String m : new String[] {"f2 F", "a1-a2", "a5-a4", "h5-h4"})
			dw.applyAction(m);
		assertTrue(RulesTesting.moves(d).contains("f2-e3"));
	}

	/**
	 * After the second player's last start piece, it moves first unless it placed more arrows.
	 */
	@Test
	public void secondPlayerMovesFirstUnlessAheadOnArrows() throws Exception
	{
		for (int extra : new int[] {0, 1})
		{
			AcnosGame g = load();
			g.turnType = AcnosTurnType.START_ADD;
			g.mover = 2;
			g.actions.clear();
			// Player 2 has one start piece left to place; slot 0 is a one-arrow piece.
			int left = AcnosConstants.PIECE_TYPES.length - AcnosConstants.START_PIECES + 1;
			g.pieceQueueCounts[2] = left;
			for (int i = 0; i < left; i++)
				g.pieceQueues[2][i] = i;
			g.arrowsPlayed[1] = 10;
			g.arrowsPlayed[2] = 9 + extra;

			play(g, "S h8");
			assertEquals(AcnosTurnType.SPECIAL_TURN, g.turnType);
			assertEquals(extra == 0 ? 2 : 1, g.mover);
		}
	}
}
