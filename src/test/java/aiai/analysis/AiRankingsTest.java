/*
 * Checks that an all-play-all ranking answers with a request for a second AI, rather than playing,
 * when only one of the listed AIs is ticked.
 */
package aiai.analysis;

import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import search.GUCT;
import search.test.Random;

public class AiRankingsTest
{
	@Rule
	public TemporaryFolder app = new TemporaryFolder();

	/** Games played are logged in the app folder: a scratch one here (the games load by path). */
	@Before
	public void scratchAppFolder()
	{
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
	}

	@After
	public void restore()
	{
		// Cleared after each test so that later tests do not use the scratch folder, which the
		// rule deletes.
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	private static final String GAME = "app/mgl/External/Noughts and Crosses.mgl";

	@Test
	public void needsTwoAis() throws Exception
	{
		Map<String, Object> choices = new HashMap<>();
		choices.put(GUCT.class.getName(), Boolean.TRUE);
		// Random is listed but set to FALSE, which leaves GUCT as the only chosen AI.
		choices.put(Random.class.getName(), Boolean.FALSE);
		String report = AiRankings.allPlayAllAis(DomainWrapper.defaultForTesting(GAME), null, choices);
		// The report is also the failure message, so a wrong answer is shown in full.
		assertTrue(report, report.startsWith("Choose at least two AIs"));
	}
}
