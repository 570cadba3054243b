package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;
import aiai.core.graphics.XYZ;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * DHex from its .mgl: a move puts the mover's stone where it drops and the opponent's where it
 * starts, and fills the cells it leaves with no empty neighbour; the Y reduction of
 * YReductionGame on the triangle frame decides who joins their sides of the Hex board, and a game
 * ends with the player who has joined them.
 */
public class DHexTest
{
	private static DHex load(long seed) throws Exception
	{
		return (DHex) new DomainWrapper("mgl/Modern/DHex.mgl", -1, seed, null, false).domain();
	}

	/**
	 * @return whether player's stones on the board join player 1's sides (bottom and top) or
	 *         player 2's (left and right), by a flood fill over the frame
	 */
	private static boolean joins(DHex g, int player)
	{
		int cols = g.topology().dimensions()[0], rows = g.topology().dimensions()[1];
		int axis = player == 1 ? 1 : 0, far = player == 1 ? rows - 1 : cols - 1;
		boolean[] seen = new boolean[g.cells.length];
		Deque<Integer> todo = new ArrayDeque<>();
		for (int c = 0; c < g.cells.length; c++)
			if (g.onboard[c] && g.getCellAt(c) == player && g.frameTopology.getCell(c).gridPos[axis] == 0)
			{
				seen[c] = true;
				todo.add(c);
			}
		while (!todo.isEmpty())
		{
			int c = todo.poll();
			if (g.frameTopology.getCell(c).gridPos[axis] == far)
				return true;
			for (int n : g.frameTopology.neighbours()[c])
				if (!seen[n] && g.onboard[n] && g.getCellAt(n) == player)
				{
					seen[n] = true;
					todo.add(n);
				}
		}
		return false;
	}

	@Test
	public void reductionTellsWhoJoinsTheirSides() throws Exception
	{
		DHex start = load(1);
		Random r = new Random(3);
		for (int trial = 0; trial < 300; trial++)
		{
			// Full boards (one winner exactly) and partly filled ones (empty counts for nobody).
			boolean full = trial % 2 == 0;
			DHex g = start.deepCopy();
			for (int i = 0; i < g.numEmpties; i++)
			{
				int who = full ? 1 + r.nextInt(2) : r.nextInt(3);
				if (who != 0)
					g.setCellAt(g.empties[i], who);
			}
			boolean w = YReductionGame.fastReduction(Arrays.copyOf(g.wbits, g.wbits.length)) == 1;
			boolean b = YReductionGame.fastReduction(Arrays.copyOf(g.bbits, g.bbits.length)) == 1;
			assertEquals(joins(g, 1), w);
			assertEquals(joins(g, 2), b);
			assertFalse(w && b);
			if (full)
				assertTrue(w || b);
		}
	}

	@Test
	public void aMovePlacesTwoStonesAndFillsCellsLeftWithoutAnEmptyNeighbour() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/DHex.mgl", -1);
		Domain d = dw.domain();
		// One move for each ordered pair of neighbouring cells of the 7x7 board.
		assertEquals(240, moves(d).size());
		// White's stone on a2 and Black's on b1 leave a1 no empty neighbour: it is White's.
		dw.applyAction("b1SE");
		assertEquals(List.of(2, 1), List.of(d.getOwnedPieceCounts()[1], d.getOwnedPieceCounts()[2]));
	}

	@Test
	public void whiteWinsByJoiningBottomAndTop() throws Exception
	{
		// White drops on a1, a3 and a5 and Black starts on a2, a4 and a6.
		DomainWrapper dw = RulesTesting.play("mgl/Modern/DHex.mgl", -1, "b1E", "a2W", "b3E", "a4W", "b5E", "a6W");
		assertFalse(dw.isTerminal());
		dw.applyAction("b7E");
		assertTrue(dw.isTerminal());
		assertEquals("White won", dw.domain().stateDescription());
	}

	@Test
	public void gameEndsWithTheWinnerJoined() throws Exception
	{
		for (long seed = 1; seed <= 5; seed++)
		{
			DHex g = load(seed);
			Random r = new Random(seed);
			while (!g.isTerminal())
			{
				int stones = g.numEmpties;
				g.applyNthAction(r.nextInt(g.numActions()));
				// Two stones per move, plus any cells left with no empty neighbour.
				assertTrue(g.numEmpties <= stones - 2);
			}
			assertTrue(g.mcScore(1) != 0);
			int winner = g.mcScore(1) == 1 ? 1 : 2;
			assertTrue(joins(g, winner));
			assertFalse(joins(g, 3 - winner));
		}
	}

	private static int brightness(BufferedImage img, int x, int y)
	{
		int rgb = img.getRGB(x, y);
		return (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255)) / 3;
	}

	/**
	 * The board is drawn as its cells around the positions the stones take: the middle of each
	 * cell is filled, and a cell's side lies halfway to the cell east of it.
	 */
	@Test
	public void cellsAreDrawnAroundTheStonePositions() throws Exception
	{
		DHex g = load(1);
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_ARGB);
		g.getDrawer(640, 480, DisplayFlag.uncluttered()).render(img.createGraphics(), g, DisplayFlag.uncluttered());
		List<XYZ> posns = null;
		for (Skin s : g.skins())
			if (s instanceof BoardSkin)
				posns = ((BoardSkin) s).getPositions();
		int cols = g.topology().dimensions()[0];
		for (int cell : g.topology().liveCells())
		{
			XYZ p = posns.get(cell);
			assertTrue("cell " + cell, brightness(img, p.x, p.y) > 180);
			if (cell % cols == cols - 1)
				continue;
			XYZ e = posns.get(cell + 1);
			int darkest = 255;
			for (int dx = -1; dx <= 1; dx++)
				darkest = Math.min(darkest, brightness(img, (p.x + e.x) / 2 + dx, p.y));
			assertTrue("side east of cell " + cell, darkest < 60);
		}
	}
}
