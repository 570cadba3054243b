package game.laurent_escoffier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import game.RulesTesting;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Stacks keep their pieces in order as tops are taken and put on other stacks, a player moves as
 * many columns as the stacks they own, and the variants decide whether whole stacks may move
 * (StackUtils through TwentySevenGame).
 */
public class TwentySevenGameTest
{
	private static final int GREY = 0, RED = 3;

	private static final String MGL = "mgl/Modern/Twenty-Seven.mgl";

	/**
	 * @return the shipped Twenty-Seven with the variant set on its definition as Game Parameters sets
	 *         a value, rebuilt as Board Size does, after the moves
	 */
	private static DomainWrapper play(String type, String... moves) throws Exception
	{
		DomainWrapper dw = new DomainWrapper(MGL, -1, 1L, null, false);
		JSONUtilities.setOjectByPath(dw.domConfig(), "gameType", type);
		dw.setBoardSize(dw.boardSize());
		for (String m : moves)
			dw.applyAction(m);
		return dw;
	}

	private static TwentySevenGame game(String type) throws Exception
	{
		return (TwentySevenGame) play(type).domain();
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

	@Test
	public void emptiedColumnsCloseUpAndMovesEndOnAStack() throws Exception
	{
		// Advanced: each player moves a grey-based stack whole, emptying b1 and h1; the red pieces
		// behind close up onto them, leaving the end columns empty.
		TwentySevenGame g = (TwentySevenGame) play("advanced", "a1-b1 x 9", "i1-h1 x 9", "b1-c1 x 10", "h1-g1 x 10").domain();
		assertEquals(0, g.board[0]);
		assertEquals(RED, StackUtils.owner(g.board[1]));
		assertEquals(RED, StackUtils.owner(g.board[7]));
		assertEquals(0, g.board[8]);

		// Difficult: Black owns f1, h1 and i1, but f1's move would end on the empty c1.
		DomainWrapper dw = play("difficult", "a1-b1 x 10", "i1-h1 x 8", "b1-c1 x 11", "h1-f1 x 7", "c1-d1 x 12");
		assertEquals(new TreeSet<>(Arrays.asList("h1-e1 x 1", "h1-e1 x 2", "i1-f1 x 1", "i1-f1 x 2")),
				RulesTesting.moves(dw.domain()));
	}

	@Test
	public void whenNeitherCanMoveTheTallerEndStackWins() throws Exception
	{
		// White, unable to move, passes and Black moves; then White passes again, and Black cannot
		// move either: only its pass, the second in a row, ends the game.
		DomainWrapper dw = RulesTesting.play(MGL, -1, "a1-b1 x 7", "i1-h1 x 2", "a1-c1 x 2", "i1-g1 x 5", "c1-e1 x 2",
				"g1-d1 x 5", "b1-d1 x 6", "i1-g1 x 1", "d1-g1 x 8", "h1-e1 x 2", "g1-i1 x 9", "e1-c1 x 3", "e1-h1 x 1",
				"d1-b1 x 1", "Pass", "d1-a1 x 2", "Pass");
		assertEquals(Collections.singleton("Pass"), RulesTesting.moves(dw.domain()));
		assertFalse(dw.isTerminal());
		dw.applyAction("Pass");
		// White's end stack i1 (11 high) beats Black's a1 (3).
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));

		// Black's end stack a1 (6 high) beats White's i1 (4); the stacks beside them (b1 1 high, h1
		// 6) don't count.
		dw = RulesTesting.play(MGL, -1, "a1-b1 x 8", "i1-h1 x 7", "b1-d1 x 7", "h1-f1 x 6", "d1-g1 x 2", "f1-c1 x 1",
				"d1-h1 x 4", "f1-c1 x 3", "d1-i1 x 1", "c1-a1 x 2", "b1-f1 x 1", "c1-a1 x 2", "Pass", "Pass");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(2));

		// End stacks of equal height (4 and 4) draw.
		dw = RulesTesting.play(MGL, -1, "a1-b1 x 9", "i1-h1 x 1", "b1-c1 x 8", "i1-g1 x 4", "c1-e1 x 8", "g1-d1 x 3",
				"e1-g1 x 4", "d1-a1 x 2", "e1-h1 x 2", "i1-f1 x 3", "b1-f1 x 1", "d1-a1 x 1", "e1-i1 x 2", "Pass", "Pass");
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().mcScore(1));
	}
}
