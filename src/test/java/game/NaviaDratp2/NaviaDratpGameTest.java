package game.NaviaDratp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import aiai.analysis.game.naviadratp.NaviaDratpHelper;
import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;

import game.NaviaDratp2.actions.KomaBounceAction;
import game.NaviaDratp2.actions.NaviaLineOverAction;
import game.NaviaDratp2.actions.OlipSwap;
import game.NaviaDratp2.actions.OriondoberAction;

import java.util.List;

import org.junit.Test;

/**
 * Navia Dratp: an invoked power costs by the half of the board it is used in; a dratp power
 * bounces a piece to its keep and kills its user; an Oriondober's charge shields it for one enemy
 * turn.
 */
public class NaviaDratpGameTest
{
	private static final String[] ARMY = {"Olip", "Koma", "BlackGulled", "Odd", "Oriondober"};

	private static NaviaDratpGame newGame() throws Exception
	{
		return (NaviaDratpGame)new DomainWrapper(NaviaDratpHelper.getGameConf("KingNavia", "KnightNavia", ARMY, ARMY)).domain();
	}

	/** Brings maseitai i of its owner's army onto col, row, and returns its index. */
	private static int place(NaviaDratpGame g, int player, int i, int col, int row)
	{
		int pidx = Constants.I_MASEITAI[player][i];
		g.movePiece(g.pieceDetails[pidx].cell, NaviaDratpGame.cellAt(col, row));
		return pidx;
	}

	private static int indexOf(NaviaDratpGame g, Class<?> type, String notation)
	{
		List<ActionInstance> actions = g.generateActions();
		for (int i = 0; i < actions.size(); i++)
			if (type.isInstance(actions.get(i)) && (notation == null || actions.get(i).notation(g).equals(notation)))
				return i;
		return -1;
	}

	@Test
	public void olipSwapCostsByHalfAndNeedsTheGyullas() throws Exception
	{
		NaviaDratpGame g = newGame();
		// Player 1 moves: its own half is rows 1-3, the centre row 4, the enemy half rows 5-7
		assertEquals(3, g.calcInvokeCost(NaviaDratpGame.cellAt(3, 2), 2));
		assertEquals(2, g.calcInvokeCost(NaviaDratpGame.cellAt(3, 4), 2));
		assertEquals(1, g.calcInvokeCost(NaviaDratpGame.cellAt(3, 6), 2));
		assertEquals(0, g.calcInvokeCost(NaviaDratpGame.cellAt(3, 6), 0));

		int olip = place(g, 1, 0, 2, 4);
		int koma = place(g, 1, 1, 1, 4);
		int enemy = place(g, 2, 2, 3, 4);
		// Entering cost Olip 2 + Koma 1 from player 1's 3 gyullas
		assertEquals(0, g.gyullas(1));
		g.actions.clear();
		assertEquals(-1, indexOf(g, OlipSwap.class, null));

		g.updateGyullasPool(1, 4);
		g.actions.clear();
		int swap = indexOf(g, OlipSwap.class, "Ol c5 swaps Ko b5 with BG d5");
		assertNotEquals(-1, swap);
		g.applyNthAction(swap);
		assertEquals(3, g.gyullas(1));
		assertEquals(PieceState.DRATPED, g.pieceDetails[olip].state);
		assertEquals(NaviaDratpGame.cellAt(3, 4), g.pieceDetails[koma].cell);
		assertEquals(NaviaDratpGame.cellAt(1, 4), g.pieceDetails[enemy].cell);
		assertEquals(2, g.getOwner());
	}

	@Test
	public void komaBounceSendsThePieceToItsKeepAndDies() throws Exception
	{
		NaviaDratpGame g = newGame();
		int koma = place(g, 1, 1, 3, 4);
		int odd = place(g, 2, 3, 3, 5);
		int before = g.gyullas(1);
		int bounce = indexOf(g, KomaBounceAction.class, "Ko d5 moves Od d6-KEEP");
		KomaBounceAction ai = (KomaBounceAction)g.generateActions().get(bounce);
		int keepCell = ai.toCell(g);
		assertEquals(Constants.KEEP_CELLS[2][4], keepCell);

		g.applyNthAction(bounce);
		// The Odd's base cost 2, one less in player 1's enemy half
		assertEquals(before - 1, g.gyullas(1));
		assertTrue(g.pieceDetails[koma].isDead());
		assertTrue(g.pieceDetails[odd].isOff());
		assertEquals(keepCell, g.pieceDetails[odd].cell);
	}

	@Test
	public void oriondoberChargeShieldsItForOneEnemyTurn() throws Exception
	{
		NaviaDratpGame g = newGame();
		int orion = place(g, 1, 4, 3, 3);
		place(g, 2, 1, 2, 6);
		g.updateGyullasPool(1, 5);
		g.applyNthAction(indexOf(g, OriondoberAction.class, "Or d4 >> d6"));
		assertEquals(PieceState.DRATPED, g.pieceDetails[orion].state);
		// The enemy Koma next to it may not take it now ...
		assertEquals(-1, indexOf(g, ActionInstance.class, "Ko c7-d6"));
		g.applyNthAction(indexOf(g, ActionInstance.class, "Pass"));
		g.applyNthAction(indexOf(g, ActionInstance.class, "KN d2-d3"));
		// ... but once its owner has moved again the shield is gone
		assertNotEquals(-1, indexOf(g, ActionInstance.class, "Ko c7-d6"));
	}

	@Test
	public void naviaOnTheEnemyHomeRowWinsByLineOver() throws Exception
	{
		NaviaDratpGame g = newGame();
		assertEquals(-1, indexOf(g, NaviaLineOverAction.class, null));
		int navia = Constants.I_NAVIA[1];
		g.movePiece(g.pieceDetails[navia].cell, NaviaDratpGame.cellAt(0, Constants.HOME_ROW[2]));
		g.actions.clear();
		g.applyNthAction(indexOf(g, NaviaLineOverAction.class, "KN a8 Line Over"));
		assertTrue(g.isTerminal());
		assertEquals(1, g.mcScore(1));
		assertEquals("White won by line over", g.stateDescription());
	}
}
