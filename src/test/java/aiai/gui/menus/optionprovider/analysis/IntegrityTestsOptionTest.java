/*
 * Checks that the integrity report skips the invariant-under-copy test while a Noughts and Crosses
 * game is unfinished, and runs and passes it once the game has ended.
 */
package aiai.gui.menus.optionprovider.analysis;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.gui.utility.SwingWorkerListener;

/**
 * Debug: Integrity Tests on the current game, unfinished and finished.
 */
public class IntegrityTestsOptionTest
{
	@Test
	public void invarianceWaitsForTheGameToEndThenPasses() throws Exception
	{
		DomainWrapper dw = DisplayController.setDomainWrapper("mgl/External/Noughts and Crosses.mgl", -1);
		dw.applyAction(dw.domain().actionDescription(0));
		String report = new IntegrityTestsOption().doTheWork(new SwingWorkerListener(null));
		assertTrue(report, report.contains("Invariant under copy</td><td><font color=\"black\">not run: this game has not ended yet"));

		// Plays the first listed action each turn until the game ends, so the second report is
		// built from a finished game.
		while (!dw.isTerminal())
			dw.applyAction(dw.domain().actionDescription(0));
		report = new IntegrityTestsOption().doTheWork(new SwingWorkerListener(null));
		assertTrue(report, report.contains("Invariant under copy</td><td><font color=\"black\">passed"));
	}
}
