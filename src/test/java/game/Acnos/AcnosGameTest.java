package game.Acnos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import game.Acnos.piece.AcnosPiece;
import game.Acnos.piece.AcnosTreasure;

/**
 * Acnos rules as its actions define them, on the game loaded from its mgl.
 */
public class AcnosGameTest
{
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
