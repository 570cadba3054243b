package game.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * Reversi from its .mgl file: drawn through its drawer, played to the end by clicks through its
 * controller.
 */
public class ReversiGameTest
{
	private static final int W = 480, H = 480;

	private static List<XYZ> boardPositions(Domain d)
	{
		for (Skin s : ((Game) d).skins())
			if (s instanceof BoardSkin)
				return ((BoardSkin) s).getPositions();
		return null;
	}

	private static int brightness(BufferedImage img, XYZ p)
	{
		int rgb = img.getRGB(p.x, p.y);
		return (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255)) / 3;
	}

	@Test
	public void playedToTheEndByClicks() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Classic/Reversi.mgl", -1, 42L, null, false);
		Domain d = dw.domain();
		assertTrue(d instanceof ReversiGame);

		Drawer drawer = d.getDrawer(W, H, DisplayFlag.uncluttered());
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		drawer.render(img.createGraphics(), d, DisplayFlag.uncluttered());
		List<XYZ> posns = boardPositions(d);
		assertEquals(64, posns.size());
		// Diagonal start: White (player 1, light stones) on d5 and e4, Black on d4 and e5.
		int d4 = ((Game) d).topology().descriptionToCell("d4").cellId;
		int e4 = ((Game) d).topology().descriptionToCell("e4").cellId;
		assertTrue(brightness(img, posns.get(e4)) > 180);
		assertTrue(brightness(img, posns.get(d4)) < 90);

		Controller controller = d.getController(W, H);
		Random r = new Random(3);
		int moves = 0;
		while (!dw.isTerminal())
		{
			List<? extends ActionInstance> actions = d.generateActions();
			int n = r.nextInt(actions.size());
			ActionInstance ai = actions.get(n);
			int to = ai.toCell(d);
			if (to >= 0)
			{
				XYZ p = posns.get(to);
				String[] options = controller.clickActions(d, p.x, p.y, p.x, p.y, -1, -1);
				assertNotNull(options);
				assertEquals(1, options.length);
				assertEquals(ai.notation(d), options[0]);
				dw.applyAction(options[0]);
			}
			else
				dw.applyAction(n);
			assertTrue(++moves < 200);
		}
		assertTrue(moves >= 30);
		int[] counts = d.getOwnedPieceCounts();
		String result = d.stateDescription();
		assertTrue(result, result.endsWith(" won") || result.equals(Game.STATE_DESCRIPTIONS[1]));
		assertTrue(counts[1] + counts[2] <= 64);
		// A click off the board gives nothing.
		assertTrue(controller.closestCell(d, -5, 10, false) == null);
	}
}
