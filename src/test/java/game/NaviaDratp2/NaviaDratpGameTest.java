package game.NaviaDratp2;

import static game.RulesTesting.moves;
import static game.RulesTesting.movesFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import aiai.analysis.game.naviadratp.NaviaDratpHelper;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import game.NaviaDratp2.actions.KomaBounceAction;
import game.NaviaDratp2.actions.NaviaLineOverAction;
import game.NaviaDratp2.actions.OlipSwap;
import game.NaviaDratp2.actions.OriondoberAction;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Navia Dratp: maseitai enter on their home row for their cost, paid in gyullas a Navia gathers
 * as it moves; pieces move by their kind, never onto their own side, and taking the Navia wins; an
 * invoked power costs by the half of the board it is used in; a dratp power bounces a piece to its
 * keep and kills its user; an Odd brings dead Black Gulleds back, an Olip swaps once; an
 * Oriondober's charge shields it for one enemy turn; two passes in a row draw.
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

	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Modern/Navia Dratp.mgl", -1, moves);
	}

	private static boolean offersAny(Domain d, String part)
	{
		return moves(d).stream().anyMatch(m -> m.contains(part));
	}

	@Test
	public void maseitaiEnterOnTheHomeRowForTheirCostAndANaviaMoveGathersAGyulla() throws Exception
	{
		// White's Koma enters on an empty cell of row 2; White's Navia holds d2.
		assertEquals(Set.of("Ko b1-a2", "Ko b1-b2", "Ko b1-c2", "Ko b1-e2", "Ko b1-f2", "Ko b1-g2"),
				movesFrom(play().domain(), "Ko b1"));
		// The Oriondober takes all three gyullas: nothing more enters.
		DomainWrapper dw = play("Or f1-f2", "Ol e9-g8");
		Domain d = dw.domain();
		assertFalse(moves(d).contains("Ko b1-a2"));
		// The Navia's move gathers one: a Koma or Black Gulled (1) may enter, an Odd (2) not.
		dw.applyAction("KN d2-d3");
		dw.applyAction("Pass");
		assertTrue(moves(d).containsAll(List.of("Ko b1-a2", "BG c1-a2")));
		assertFalse(moves(d).contains("Od d1-a2"));
	}

	@Test
	public void piecesMoveByTheirKindAndTakingTheNaviaWins() throws Exception
	{
		// White's Olip on c2 stands in its Navia's way.
		assertFalse(moves(play("Ol e1-c2", "KN d8-d7").domain()).contains("KN d2-c2"));

		DomainWrapper dw = play("Or f1-f2", "Ol e9-e8");
		Domain d = dw.domain();
		// The Oriondober steps forward or sideways, and charges two cells or more.
		assertEquals(Set.of("Or f2-f3", "Or f2-e2", "Or f2-g2"), movesFrom(d, "Or f2"));
		assertEquals(Set.of("Or f2 >> f4", "Or f2 >> f5", "Or f2 >> f6", "Or f2 >> f7", "Or f2 >> f8"),
				moves(d).stream().filter(m -> m.startsWith("Or f2 >>")).collect(Collectors.toSet()));
		dw.applyAction("Or f2 >> f4");
		dw.applyAction("Ol e8-f7");
		// Dratped, it slides orthogonally up to the first piece in its way, and charges no more.
		assertEquals(Set.of("Or* f4-f5", "Or* f4-f6", "Or* f4-f7", "Or* f4-f3", "Or* f4-f2", "Or* f4-g4", "Or* f4-e4",
				"Or* f4-d4", "Or* f4-c4", "Or* f4-b4", "Or* f4-a4"), movesFrom(d, "Or* f4"));
		assertFalse(offersAny(d, ">>"));
		dw.applyAction("Or* f4-f7");
		// The Olip taken is dead, and does not come back.
		assertFalse(offersAny(d, "Ol dead"));

		dw = play("Or f1-c2", "KN d8-c7", "Or c2 >> c7");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}

	@Test
	public void aKomaStepsForwardAndSendsBackOnlyAMaseitaiItsPlayerCanPayFor() throws Exception
	{
		// A Koma steps forward or diagonally forward, and does not send a Navia back.
		Domain d = play("Ko b1-c2", "Ol e9-e8").domain();
		assertEquals(Set.of("Ko c2-b3", "Ko c2-c3", "Ko c2-d3"), movesFrom(d, "Ko c2"));
		assertFalse(moves(d).contains("Ko c2 moves KN d2-KEEP"));
		// No gyulla is left for the Odd beside it (2, and one more in White's own half).
		d = play("Od d1-e2", "Od d9-c8", "Ko b1-f2", "BG c9-e8").domain();
		assertFalse(moves(d).contains("Ko f2 moves Od e2-KEEP"));
	}

	@Test
	public void anOddBringsADeadBlackGulledBackOntoAnEmptyCellForItsGyullas() throws Exception
	{
		// Black's Oriondober takes White's Black Gulled on f2, beside White's Odd on e2, and White
		// has no gyulla left for the Odd's power (2, and one more in White's own half).
		DomainWrapper dw = play("Od d1-e2", "Or f9-f8", "BG c1-f2", "Or f8 >> f2");
		Domain d = dw.domain();
		assertFalse(offersAny(d, "restores"));
		// Three Navia moves gather three: the Black Gulled comes back beside e2, but not on f2.
		for (String m : new String[] {"KN d2-c3", "KN d8-e8", "KN c3-b3", "KN e8-d7", "KN b3-a3", "Od d9-a8"})
			dw.applyAction(m);
		assertEquals(Set.of("Od e2 restores d2", "Od e2 restores d3", "Od e2 restores e3", "Od e2 restores f3"),
				moves(d).stream().filter(m -> m.contains("restores")).collect(Collectors.toSet()));
		// A dead Koma is no Black Gulled.
		assertFalse(offersAny(play("Od d1-g2", "Ko b9-a8", "KN d2-c3", "BG b9-b8", "KN c3-b4", "Ko a8 moves BG b8-KEEP")
				.domain(), "restores"));
	}

	@Test
	public void anOlipSwapsTwoMaseitaiOnce() throws Exception
	{
		// White's Olip on d3 steps diagonally; beside it are only White's Navia and Black's
		// Oriondober, which it does not swap.
		Domain olip = play("KN d2-c3", "Or f9-e8", "Ol e1-c2", "Or e8 >> e3", "Ol c2-d3", "Or* e3-e4").domain();
		assertEquals(Set.of("Ol d3-c4", "Ol d3-e4", "Ol d3-c2", "Ol d3-e2"), movesFrom(olip, "Ol d3"));
		assertFalse(offersAny(olip, "swaps"));
		DomainWrapper dw = play("KN d2-c3", "Or f9-e8", "Ol e1-c2", "Or e8 >> e3", "KN c3-b4", "Or* e3-g3", "Od d1-e2",
				"Or* g3-b3", "KN b4-c4", "KN d8-c8", "Od e2-d2", "Ko b9-d8");
		Domain d = dw.domain();
		for (String m : new String[] {"Ol c2 swaps Or* b3 with Od d2", "Pass", "KN c4-c5", "Pass", "KN c5-c6", "Pass"})
			dw.applyAction(m);
		// The dratped Olip has the gyullas again, and Black's Oriondober and White's Odd beside it.
		assertFalse(offersAny(d, "swaps"));
		// Dratped, it steps any way; the Odd swapped onto b3 steps orthogonally.
		assertEquals(Set.of("Ol* c2-c3", "Ol* c2-d3", "Ol* c2-d2", "Ol* c2-b2"), movesFrom(d, "Ol* c2"));
		assertEquals(Set.of("Od b3-b4", "Od b3-c3", "Od b3-b2", "Od b3-a3"), movesFrom(d, "Od b3"));
	}

	@Test
	public void twoPassesInARowDraw() throws Exception
	{
		DomainWrapper dw = play("Pass", "KN d8-d7", "Pass");
		assertFalse(dw.isTerminal());
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().mcScore(1));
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
