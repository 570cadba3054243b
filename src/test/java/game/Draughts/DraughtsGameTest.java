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

import game.RulesTesting;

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

	/**
	 * Games from the start: kings step and jump backwards and stay kings, a jump goes on only while
	 * the jumping piece can capture again, and a side left without pieces, or without a move, loses.
	 */
	@Test
	public void gamesFromTheStartEndWithoutPiecesOrMoves() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Classic/Draughts.mgl", -1, "e3-d4", "d6-e5", "d2-e3", "b6-a5", "c3-b4",
				"a5-c3", "g3-f4", "e5-g3", "h2-f4", "e7-d6", "e1-d2", "c3-e1", "c1-d2", "e1-c3", "c3-e5", "e5-g3", "g3-e1",
				"g1-h2", "e1-d2", "h2-g3", "d2-f4", "Pass", "g3-e5", "d6-f4", "b2-c3");
		// Black's man on f4 is no king (a king taken before leaves none behind): it moves forward only.
		assertEquals(Set.of("f4-e3", "f4-g3"), RulesTesting.movesFrom(dw.domain(), "f4"));
		for (String m : new String[] {"f6-g5", "c3-b4", "a7-b6", "b4-c5", "b6-d4", "a3-b4", "d4-c3", "a1-b2", "c3-a1", "b4-c5",
				"f4-g3", "c5-d6"})
			dw.applyAction(m);
		assertFalse(dw.isTerminal());
		dw.applyAction("c7-e5");
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().getOwnedPieceCounts()[1]);
		assertEquals(1, dw.domain().mcScore(2));

		// White's last two men cannot move.
		dw = RulesTesting.play("mgl/Classic/Draughts.mgl", -1, "g3-h4", "b6-c5", "a3-b4", "c5-a3", "e3-f4", "f6-e5", "f2-g3",
				"a7-b6", "g1-f2", "b8-a7", "h4-g5", "g7-f6", "d2-e3", "f6-h4", "c1-d2", "a3-c1", "e3-d4", "c1-e3", "e3-c5",
				"c3-b4", "c5-a3", "f4-g5", "h6-f4", "a1-b2", "a3-c1", "e1-d2", "c1-e3");
		assertFalse(dw.isTerminal());
		dw.applyAction("e3-g1");
		assertTrue(dw.isTerminal());
		assertEquals(2, dw.domain().getOwnedPieceCounts()[1]);
		assertEquals(1, dw.domain().mcScore(2));
	}
}
