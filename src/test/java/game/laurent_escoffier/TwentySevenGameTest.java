package game.laurent_escoffier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import org.junit.Test;

/**
 * Stacks keep their pieces in order as tops are taken and put on other stacks, a player moves as
 * many columns as the stacks they own, and the variants decide whether whole stacks may move
 * (StackUtils through TwentySevenGame).
 */
public class TwentySevenGameTest
{
	private static final int GREY = 0, RED = 3;

	/**
	 * @return the shipped Twenty-Seven with the variant set on its definition as Game Parameters sets
	 *         a value, rebuilt as Board Size does
	 */
	private static TwentySevenGame game(String type) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Twenty-Seven.mgl", -1, 1L, null, false);
		JSONUtilities.setOjectByPath(dw.domConfig(), "gameType", type);
		dw.setBoardSize(dw.boardSize());
		return (TwentySevenGame) dw.domain();
	}

	@Test
	public void topsMoveInOrder()
	{
		long[] board = new long[2];
		StackUtils.add(board, 0, RED);
		StackUtils.add(board, 0, 1);
		StackUtils.add(board, 0, 2);
		StackUtils.add(board, 1, GREY);
		// A lone grey piece is still a stack.
		assertTrue(board[1] != 0);
		long top = StackUtils.topN(board[0], 2);
		StackUtils.truncate(board, 0, 2);
		StackUtils.add(board, 1, 2, top);
		assertEquals(1, StackUtils.height(board[0]));
		assertEquals(RED, StackUtils.owner(board[0]));
		assertEquals(3, StackUtils.height(board[1]));
		assertEquals(GREY, StackUtils.bottomPiece(board[1]));
		assertEquals(1, StackUtils.pieceAt(board[1], 1));
		assertEquals(2, StackUtils.owner(board[1]));
		StackUtils.truncate(board, 0, 1);
		assertEquals(0, board[0]);
	}

	@Test
	public void distanceAndWholeStackRules() throws Exception
	{
		TwentySevenGame g = game("standard");
		// White owns one stack, ten high on a red piece: it moves 1..9 pieces one column on.
		assertEquals(9, g.generateActions().size());
		assertEquals("a1-b1 x 9", g.generateActions().get(8).notation(g));
		g.applyNthAction(8);
		// Black answers from i1 onto h1; White now owns b1 alone (a1 shows red): ten high on grey,
		// it moves one column, still never whole.
		g.applyNthAction(0);
		assertEquals(9, g.generateActions().size());
		assertEquals("b1-c1 x 1", g.generateActions().get(0).notation(g));

		// In the advanced game a stack may move whole unless a red piece is at its bottom.
		TwentySevenGame adv = game("advanced");
		assertEquals(9, adv.generateActions().size());
		adv.applyNthAction(8);
		adv.applyNthAction(0);
		assertEquals(10, adv.generateActions().size());

		// In the difficult game the red-based stack may move whole too, onto the grey piece at b1.
		TwentySevenGame hard = game("difficult");
		assertEquals(10, hard.generateActions().size());
		hard.applyNthAction(9);
		assertEquals(0, hard.board[0]);
		assertEquals(11, StackUtils.height(hard.board[1]));
		assertEquals(GREY, StackUtils.bottomPiece(hard.board[1]));
		assertEquals(RED, StackUtils.pieceAt(hard.board[1], 1));
		assertEquals(GREY, StackUtils.owner(hard.board[2]));
	}
}
