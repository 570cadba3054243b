/*
 * Checks that comparing a game's initial state with itself finds no difference over five games,
 * while comparing Noughts and Crosses with Breakthrough reports different moves before any move is
 * played.
 */
package aiai.gui.menus.optionprovider.game;

import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.WorkerListener;

import org.junit.Test;

public class CompareImplementationsOptionTest
{
	/**
	 * Ignores every progress report and never asks to stop, so compare runs to the end with no
	 * display attached.
	 */
	private static final WorkerListener QUIET = new WorkerListener()
	{
		public void startWork(int endPoint) {}
		public void reportProgress(int stage) {}
		public void reportProgress(String message) {}
		public void reportProgress(String message, int[] path, int count) {}
		public boolean isStopRequested() { return false; }
		public void endWork(String message) {}
		public void stop() {}
	};

	@Test
	public void sameImplementationAgreesAndAnotherGameDiffers() throws Exception
	{
		DomainWrapper ttt = DomainWrapper.defaultForTesting("app/mgl/External/Noughts and Crosses.mgl");
		DomainWrapper breakthrough = DomainWrapper.defaultForTesting("app/mgl/External/Breakthrough.mgl");

		String same = CompareImplementationsOption.compare(ttt.initialState(), ttt.initialState(), 5, 0, QUIET);
		assertTrue(same, same.startsWith("<p>No difference found in 5 games"));
		// One game is enough, since the difference already shows at the empty move path.
		String different = CompareImplementationsOption.compare(ttt.initialState(), breakthrough.initialState(), 1, 0, QUIET);
		assertTrue(different, different.contains("after []: different moves"));
	}
}
