package aiai.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	private static final String GAME = "app/mgl/External/Noughts and Crosses.mgl";

	@Test
	public void everyPairPlaysBothSeatsAndTheStrongerAiRanksFirst() throws Exception
	{
		DomainWrapper dw = DomainWrapper.defaultForTesting(GAME);
		List<AiRankings.Standing> table = AiRankings.tournament(dw,
				Arrays.asList(Random.class.getName(), GUCT.class.getName()), -1.0, 3000, 2, 0, null);

		AiRankings.Standing first = table.get(0), second = table.get(1);
		assertEquals(GUCT.class.getName(), first.name);
		// 2 rounds, each AI moving first once per round against the other.
		for (AiRankings.Standing s : table)
			assertEquals(4, s.wins + s.draws + s.losses);
		assertEquals(first.wins, second.losses);
		assertEquals(first.draws, second.draws);
		assertEquals(4.0, first.points() + second.points(), 0.0);
		assertEquals(0, first.losses);
	}

	@Test
	public void needsTwoAis() throws Exception
	{
		Map<String, Object> choices = new HashMap<>();
		choices.put(GUCT.class.getName(), Boolean.TRUE);
		choices.put(Random.class.getName(), Boolean.FALSE);
		String report = AiRankings.allPlayAllAis(DomainWrapper.defaultForTesting(GAME), null, choices);
		assertTrue(report, report.startsWith("Choose at least two AIs"));
	}
}
