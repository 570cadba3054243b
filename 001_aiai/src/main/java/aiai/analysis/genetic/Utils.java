package aiai.analysis.genetic;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a game's genome: the weights under "heuristics" in its definition, e.g.
 * "heuristics": { "pieceWt": 10, "rankWt": 1 }.
 */
public final class Utils
{
  private static final String HEURISTICS = "heuristics";

  private Utils()
  {
  }

  /**
   * @param dw Game definition
   * @return The heuristic names in alphabetical order; empty if the game has none
   */
  public static List<String> getGenome(final DomainWrapper dw)
  {
    final List<String> genome = new ArrayList<>(heuristics(dw).keySet());
    Collections.sort(genome);
    return genome;
  }

  /**
   * @param dw Game definition
   * @return Each heuristic's name with its current value as text
   */
  public static Map<String, String> getGenes(final DomainWrapper dw)
  {
    final Map<String, String> genes = new HashMap<>();
    for (final Map.Entry<String, Object> entry : heuristics(dw).entrySet())
      genes.put(entry.getKey(), String.valueOf(entry.getValue()));
    return genes;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> heuristics(final DomainWrapper dw)
  {
    final Object o = JSONUtilities.searchValueForKey(dw.domConfig(), HEURISTICS);
    return (o instanceof Map) ? (Map<String, Object>) o : new HashMap<>();
  }
}
