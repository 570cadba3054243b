package aiai.gui.menus.optionprovider.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;

import org.junit.Test;

public class GlobalPerformanceTestOptionTest
{
	@Test
	public void playoutsStopAtTheMoveLimit() throws Exception
	{
		DomainWrapper ttt = DomainWrapper.defaultForTesting("app/mgl/External/Noughts and Crosses.mgl");

		double[] limited = GlobalPerformanceTestOption.playoutSpeed(ttt.initialState(), 0.05, 3);
		assertTrue(limited[0] > 0);
		assertEquals(3.0, limited[1], 1e-9);

		// Without a limit a game of noughts and crosses lasts 5 to 9 moves.
		double[] free = GlobalPerformanceTestOption.playoutSpeed(ttt.initialState(), 0.05, -1);
		assertTrue(free[1] >= 5.0 && free[1] <= 9.0);
	}
}
