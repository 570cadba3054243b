package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.integrity.AbstractIntegrityTest;
import aiai.analysis.integrity.Invariance;
import aiai.analysis.integrity.Metrics;
import aiai.analysis.integrity.TableEfficiency;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

/**
 * Runs the integrity tests on the current game's recorded line (the moves played so far), each
 * from the initial state, and shows each test's outcome: a failure in the test's colour.
 */
public class IntegrityTestsOption extends BackgroundReportTask
{
	@Override
	public String displayName()
	{
		return "Integrity Tests (game so far)...";
	}

	@Override
	public char mnemonic()
	{
		return 0;
	}

	@Override
	public OptionAccessType accessLevel()
	{
		return OptionAccessType.ANY_DEV;
	}

	@Override
	protected String doTheWork(SwingWorkerListener listener)
	{
		DomainWrapper dw = Context.getDomainWrapper();
		AbstractIntegrityTest[] tests = { new Invariance(), new Metrics(), new TableEfficiency() };
		StringBuilder sb = new StringBuilder("<html><body><h1>Integrity tests: ").append(dw.domain().name()).append(", ")
			.append(dw.historyCount()).append(" moves</h1><table>");
		listener.startWork(tests.length);
		for (int t = 0; t < tests.length; t++)
		{
			String colour = "black", outcome;
			try
			{
				// Invariance replays a finished game: the current one once it has ended.
				if (tests[t] instanceof Invariance && !dw.domain().isTerminal())
					outcome = "not run: this game has not ended yet; play it to its end, then run the tests again";
				else
				{
					tests[t].runTest(dw.initialState().deepCopy(), dw.actionHistory(), dw.movesSoFar());
					outcome = "passed " + tests[t].message();
				}
			}
			catch (Exception e)
			{
				colour = tests[t].level();
				outcome = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			sb.append("<tr><td>").append(tests[t].description()).append("</td><td><font color=\"").append(colour).append("\">")
				.append(outcome).append("</font></td></tr>");
			listener.reportProgress(t + 1);
		}
		listener.endWork("");
		return sb.append("</table></body></html>").toString();
	}
}
