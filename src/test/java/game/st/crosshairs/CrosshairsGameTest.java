package game.st.crosshairs;

import static org.junit.Assert.assertEquals;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * A plane may turn one direction left or right or fly straight on, and the turn wraps round the
 * six headings (Rotations through CrosshairsGame); take-offs are named whatever the number of
 * planes.
 */
public class CrosshairsGameTest
{
	@Test
	public void planeTurnsOneStepEitherWay() throws Exception
	{
		// The shipped game with no clouds and two planes a side, set on its definition as Game
		// Parameters sets a value, on a board of size 4 as Board Size sets it.
		DomainWrapper dw = new DomainWrapper("mgl/ST/Crosshairs.mgl", -1, 1L, null, false);
		JSONUtilities.setOjectByPath(dw.domConfig(), "numClouds", 0);
		JSONUtilities.setOjectByPath(dw.domConfig(), "pieceCount", 2);
		dw.setBoardSize(4);
		CrosshairsGame g = (CrosshairsGame) dw.domain();
		dw.applyAction("Take-off e1/NE");
		// Green moves one plane, then Red two, then Green two, and so on.
		dw.applyAction("Take-off d7/SW");
		dw.applyAction("Take-off a7/E");
		// Facing NE, the plane may climb to e2 heading NW (left, wrapping past 0), NE or E.
		Set<String> climbs = new TreeSet<>();
		for (ActionInstance ai : g.generateActions())
			if (ai.notation(g).startsWith("Climb e1-"))
				climbs.add(ai.notation(g));
		assertEquals(new TreeSet<>(Set.of("Climb e1-e2/NW", "Climb e1-e2/NE", "Climb e1-e2/E")), climbs);
		dw.applyAction("Climb e1-e2/NW");
		assertEquals(5, g.pieces[0].direction);
		assertEquals(1, g.pieces[0].height);
	}
}
