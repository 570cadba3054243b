package search.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import org.junit.Test;

/**
 * The mirror players answer the opening step of Breakthrough (plug-in game, from its .mgl file).
 */
public class ReflectTest
{
	@Test
	public void reflectionsOfTheOpponentsStep() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/External/Breakthrough.mgl", -1, 42L, null, false);
		dw.applyAction("b2-a3");
		// Black starts on rows 7 and 8: the top-bottom mirror of b2-a3 is b7-a6, the half turn
		// g7-h6. The left-right mirror (g2-h3) and the copy are no Black moves, so a random one
		// is played.
		assertEquals("b7-a6", new ReflectY().search(dw));
		assertEquals("g7-h6", new Mirror().search(dw));
		assertTrue(DomainUtils.actionIndex(dw.domain(), new ReflectX().search(dw)) >= 0);
		assertTrue(DomainUtils.actionIndex(dw.domain(), new Copy().search(dw)) >= 0);
	}
}
