/*
 * Measures a domain with a default GUCT search. It runs Play.play with dom, then asks SearchUtils
 * for a recommended iteration count and a strength figure. The result goes out only as the message
 * of a thrown UnsupportedOperationException, so this test never returns normally.
 */
package aiai.analysis.integrity;

import aiai.analysis.Play;
import aiai.analysis.SearchUtils;
import aiai.core.Definitions;
import aiai.core.domain.Domain;

import search.GUCT;
import search.Search;

/**
 * Runs a metrics test, reporting the results through an exception
 *
 */
public class Metrics extends AbstractIntegrityTest
{

  @Override
  public String description()
  {
    return "Metrics";
  }

  @Override
  public String level()
  {
    return "green";
  }
  
  @Override
  public void runTest(Domain dom, int[] ns, String[] moves) throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // Get a recommendation on # iterations
    Search s = SearchUtils.getInstance(GUCT.class.getName(), -1, 1.0, null);
    Play.play(s, 0, dom);
    int its = SearchUtils.recommendIts(s, dom);
    double strength = SearchUtils.checkStrength(s, dom);
    message = "Strength (GUCT): " + Definitions.twodp.format(strength) + ", recommended minimum its: " +
               its;
    throw new UnsupportedOperationException(message);
  }
}
