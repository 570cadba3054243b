package aiai.analysis.genetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import search.AlphaBeta;

/**
 * The genome is the game's "heuristics" weights; matches between genomes are played on instances
 * carrying each genome's weights.
 */
public class GenomeTest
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

	@Test
	public void matchPlaysInstancesWithEachGenomesWeights() throws Exception
	{
		DomainWrapper dw = DomainWrapper.defaultForTesting("app/mgl/External/Breakthrough.mgl");
		List<String> order = Utils.getGenome(dw);
		assertEquals(Arrays.asList("pieceWt", "rankWt", "safeWt", "unblockedWt"), order);

		Map<String, String> genes = Utils.getGenes(dw);
		genes.put("pieceWt", "25");
		Genome challenger = new Genome(order, genes);
		assertEquals(25, JSONUtilities.findInt(challenger.getInstance(dw, 1L, order).config(), "pieceWt", -1));

		Genome reference = new Genome(order, Utils.getGenes(dw));
		AlphaBeta s = new AlphaBeta();
		s.initForAnalysis(1, -1.0);
		double w = Genome.match(dw, order, s, 2, 0, reference, challenger, null);
		// Both genomes record the same two finished games (non-zero length).
		String[] csv = challenger.toCSV(order).split(",");
		assertEquals("2", csv[5]);
		assertTrue(Double.parseDouble(csv[8]) > 0);
		assertEquals(w, Double.parseDouble(csv[4]), 1e-9);
		assertEquals(1.0 - w, Double.parseDouble(reference.toCSV(order).split(",")[4]), 1e-9);
	}
}
