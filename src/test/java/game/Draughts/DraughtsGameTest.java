package game.Draughts;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.XYZ;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;
import aiai.core.utility.json.JSONUtilities;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Draughts rules: captures are compulsory, a capturing man may go on jumping, a man reaching the
 * far row is crowned and then moves backwards, and a side without men loses.
 */
public class DraughtsGameTest
{
	/**
	 * @return the shipped Draughts, each side's start set on its definition as Game Parameters sets
	 *         a value, rebuilt as Board Size does
	 */
	private static DomainWrapper draughts(List<String> p1, List<String> p2) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Classic/Draughts.mgl", -1, 1L, null, false);
		JSONUtilities.setOjectByPath(dw.domConfig(), "start.0.where", p1);
		JSONUtilities.setOjectByPath(dw.domConfig(), "start.1.where", p2);
		dw.setBoardSize(dw.boardSize());
		return dw;
	}

	@Test
	public void captureIsCompulsoryAndMayContinue() throws Exception
	{
		DomainWrapper dw = draughts(List.of("c3", "a1"), List.of("d4", "f6", "a7"));
		Domain d = dw.domain();
		// a1 could step and c3 could step to b4, but only the jump is offered.
		assertEquals(Set.of("c3-e5"), moves(d));
		dw.applyAction("c3-e5");
		// The same man may jump on over f6, or stop.
		assertEquals(1, d.getOwner());
		assertEquals(2, d.generateActions().size());
		assertTrue(moves(d).contains("e5-g7"));
		dw.applyAction("e5-g7");
		assertEquals(2, d.getOwner());
		assertEquals(1, d.getOwnedPieceCounts()[2]);
	}

	@Test
	public void manReachingTheFarRowIsCrownedAndMovesBack() throws Exception
	{
		DomainWrapper dw = draughts(List.of("g7"), List.of("a7"));
		Domain d = dw.domain();
		dw.applyAction("g7-h8");
		dw.applyAction("a7-b6");
		assertTrue(moves(d).contains("h8-g7"));
		DraughtsGameBitboard g = (DraughtsGameBitboard) d;
		assertTrue(g.board[0] != 0);
	}

	@Test
	public void sideWithoutMenLoses() throws Exception
	{
		DomainWrapper dw = draughts(List.of("c3"), List.of("d4"));
		assertFalse(dw.isTerminal());
		dw.applyAction("c3-e5");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}

	@Test
	public void clickOnPieceThenOnTargetGivesTheMove() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Classic/Draughts.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		d.getDrawer(480, 480, DisplayFlag.uncluttered()).render(new BufferedImage(480, 480, BufferedImage.TYPE_INT_ARGB).createGraphics(), d, DisplayFlag.uncluttered());
		List<XYZ> posns = null;
		for (Skin s : ((DraughtsGameBitboard) d).skins())
			if (s instanceof BoardSkin)
				posns = ((BoardSkin) s).getPositions();
		Controller c = d.getController(480, 480);
		XYZ from = posns.get(((DraughtsGameBitboard) d).topology().descriptionToCell("c3").cellId);
		XYZ to = posns.get(((DraughtsGameBitboard) d).topology().descriptionToCell("d4").cellId);
		// The first click matches nothing; the view then passes it as the previous release point.
		assertEquals(0, c.clickActions(d, from.x, from.y, from.x, from.y, -1, -1).length);
		assertEquals(Set.of("c3-d4"), Set.of(c.clickActions(d, to.x, to.y, to.x, to.y, from.x, from.y)));
	}
}
