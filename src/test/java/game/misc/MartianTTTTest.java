package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.List;

import org.junit.Test;

/**
 * Martian Tic-Tac-Toe: each player has three pieces of each size; a piece goes on an empty cell or
 * on any piece one size smaller, or covers one of the mover's own pieces with a smaller one; a
 * covered piece goes back to its owner, and three pieces of one size and colour in a line win.
 */
public class MartianTTTTest
{
	@Test
	public void piecesCoverOneSizeUpOrOwnPiecesDownAndThreeAlikeWin() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Martian Tic-Tac-Toe.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		dw.applyAction("Sa1");
		// Black covers the small on a1 with a medium only; an empty cell takes a small only.
		assertTrue(moves(d).contains("Ma1"));
		assertFalse(moves(d).contains("La1"));
		assertFalse(moves(d).contains("Mb1"));
		dw.applyAction("Ma1");
		dw.applyAction("La1");
		// Nothing covers a large but its owner's smaller pieces.
		assertFalse(moves(d).contains("Sa1"));
		dw.applyAction("Sb1");
		assertTrue(moves(d).containsAll(List.of("Ma1", "Sa1")));
		dw.applyAction("Sa2");
		dw.applyAction("Sb2");
		// Large, small, small in a column is no line.
		dw.applyAction("Sa3");
		assertFalse(dw.isTerminal());
		dw.applyAction("Sc1");
		// White's small came back from under Black's medium: the third small covers the large.
		dw.applyAction("Sa1");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
		assertEquals(1, d.mcScore(1));
	}

	@Test
	public void threePiecesOfASizeAndOwnMediumsTakeASmall() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Martian Tic-Tac-Toe.mgl", -1, "Sa1", "Sa3", "Sb2", "Sc1", "Sc2", "Sb1");
		Domain d = dw.domain();
		// White's three smalls are out: no small goes on an empty cell.
		assertFalse(moves(d).contains("Sc3"));
		dw.applyAction("Mc2");
		dw.applyAction("Mb1");
		// The small back from under White's own medium on c2 may cover it again, or go on c3.
		assertTrue(moves(d).containsAll(List.of("Sc2", "Sc3")));
		assertFalse(dw.isTerminal());
		dw.applyAction("Sc3");
		// a1, b2 and c3: a diagonal.
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}
}
