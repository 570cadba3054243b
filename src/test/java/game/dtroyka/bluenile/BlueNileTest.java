package game.dtroyka.bluenile;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;

import org.junit.Test;

/**
 * Blue Nile rules: each stone goes next to the last one on a cell touching no other stone, and the
 * player who cannot extend the river passes and loses.
 */
public class BlueNileTest
{
	@Test
	public void theRiverGrowsFromItsEndWithoutTouchingItself() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Blue Nile.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		assertEquals(61, moves(d).size());
		dw.applyAction("e5");
		assertEquals(Set.of("d5", "d6", "e4", "e6", "f4", "f5"), moves(d));
		dw.applyAction("f5");
		// e6 and f4 touch e5 as well as f5.
		assertEquals(Set.of("f6", "g4", "g5"), moves(d));
	}

	@Test
	public void thePlayerWhoCannotExtendTheRiverLoses() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Blue Nile.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		dw.applyAction("e2");
		dw.applyAction("e1");
		// Both free neighbours of the corner stone touch e2.
		assertEquals(1, d.numActions());
		assertTrue(d.generateActions().get(0).isPass());
		assertFalse(dw.isTerminal());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(2));
		assertEquals("Black won", d.stateDescription());

		// The same corner after three stones: now Black cannot extend it.
		dw = RulesTesting.play("mgl/Modern/Blue Nile.mgl", -1, "e3", "e2", "e1", "Pass");
		assertEquals("White won", dw.domain().stateDescription());
	}
}
