package game.VincentEveraert.exxit;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Exxit: a player who can dance must (a stack unrolls a piece a tile over an enemy stack no
 * taller, the rest stranded off the tiles; dances leaving the tiles first); otherwise places a
 * piece on an empty tile or removes a stranded stack touching two tiles, laying a tile of their
 * own there; after two passes, or when the tile supply runs out, the higher score (tiles plus
 * largest group) wins, and a tie draws.
 */
public class ExxitTest
{
	@Test
	public void dancesAreForcedAndAStrandedStackGivesWayToATile() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Exxit.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		assertEquals(Set.of("f7", "f8", "g6", "g7"), moves(d));
		dw.applyAction("g7");
		dw.applyAction("g6");
		// Red's single on g7 must dance onto Black's single on g6, though tiles are free.
		assertEquals(Set.of("g7 dances SW"), moves(d));
		dw.applyAction("g7 dances SW");
		dw.applyAction("g7");
		// Red's stack of two on g6 unrolls Black's bottom piece onto g7 and strands Red's on g8.
		assertEquals(Set.of("g6 dances NE"), moves(d));
		dw.applyAction("g6 dances NE");
		assertEquals("Red: 3\nBlack: 4\nBlack to move", d.stateDescription());
		assertTrue(moves(d).contains("g8"));
		// Black removes g8: Red's piece goes home and the tile is Black's.
		dw.applyAction("g8");
		assertEquals("Red: 3\nBlack: 6\nRed to move", d.stateDescription());
		assertEquals(List.of(2, 4), List.of(d.getOwnedPieceCounts()[1], d.getOwnedPieceCounts()[2]));

		while (!dw.isTerminal())
			dw.applyAction(0);
		// No piece, dance or removal left for either: two passes end it.
		String[] played = dw.movesSoFar();
		assertEquals(List.of("i5 dances E", "Pass", "Pass"), List.of(played).subList(played.length - 3, played.length));
		assertEquals("Red: 13\nBlack: 14\nBlack won", d.stateDescription());
	}

	@Test
	public void aDanceLeavingTheTilesComesFirst() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Exxit.mgl", -1, "g7", "f7", "g7 dances W", "g6", "f7 dances SE", "g7", "f7");
		// Black's g7 could dance W on the tiles, but g6's dance leaves them.
		assertEquals(Set.of("g6 dances NW"), moves(dw.domain()));
	}

	@Test
	public void aTieIsADrawAndTheLastTileOfTheSupplyEnds() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Exxit.mgl", -1, "f8", "g6", "g7", "g6 dances NE", "f7");
		while (!dw.isTerminal())
			dw.applyAction(0);
		assertEquals("Red: 23\nBlack: 23\nDraw", dw.domain().stateDescription());

		dw = RulesTesting.play("mgl/Modern/Exxit.mgl", -1, "g6", "f8");
		while (!dw.isTerminal())
			dw.applyAction(0);
		// A removal laid the last tile of the supply.
		String[] played = dw.movesSoFar();
		assertNotEquals("Pass", played[played.length - 1]);
		assertEquals("Red: 41\nBlack: 24\nRed won", dw.domain().stateDescription());
	}
}
