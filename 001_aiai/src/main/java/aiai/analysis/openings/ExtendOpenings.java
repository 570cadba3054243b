/*
 * Grows an opening book by self-play. Each trial plays one game from a new domain instance and
 * adds its moves and final scores to the table, limited by openingDepth. After all trials, the
 * table's entries are written to the domain's openings file.
 */
package aiai.analysis.openings;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.book.openings.OpeningTable;

/**
 * Generates games with a UCB selection of moves at the start
 * and adds them to the opening table.
 *
 */
public class ExtendOpenings
{
  private static final String NUM_TRIALS = "numTrials";

  public static final void extendOpenings(WorkerListener listener,
                                          OpeningTable table,
                                          DomainWrapper dw,
                                          Search s,
                                          Map<String, Object> mgl) throws IOException
  {
    int count = JSONUtilities.findInt(mgl, NUM_TRIALS, 1000);
    int openingDepth = JSONUtilities.findInt(mgl, "openingDepth", 10);
    listener.startWork(count);
    for (int iteration=0; iteration<count; iteration++)
    {
      // Re-initialised from mgl before every trial. An exception in one game is printed and the
      // remaining trials still run.
      s.init(mgl);
      try
      {
        extend(table, dw, s, openingDepth);
      }
        catch (Exception e)
      {
        e.printStackTrace();
      }
      listener.reportProgress(iteration);
    }
    
    table.exportEntries(dw.getOpeningsFile().toString());
    listener.endWork("work complete");
  }
  
  /**
   * Plays a game until a terminal state is reached.
   * Prefers moves from the opening book, then a searched move, then a random one.
   * @param table
   * @param dw 
   * @param s
   * @param openingDepth
   * @throws Exception 
   */
  private static void extend(OpeningTable table, DomainWrapper dw, Search s, int openingDepth) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    // Only the first 100 actions are kept for the book; later moves are still played but not
    // recorded.
    int[] history = new int[100];
    int histCount = 0;
    Domain dom = dw.newInstance();
    Domain initialState = dom.deepCopy();
      
    while (!dom.isTerminal())
    {
      // The book chooses by UCB with exploration constant sqrt(2)/2, about 0.707. A negative id
      // means no book move, so the searched move is mapped to its index instead. If that also
      // fails, a uniformly random action is used.
      int actionId = table.ucbChoiceFrom(dom, Math.sqrt(2)/2);
      if (actionId < 0)
      {
        System.out.println("#" + dom.historyCount() + "; no opening move - searching");          
        String move = s.search(null, dom, null);
        actionId = DomainUtils.actionIndex(dom, move);
      }
      if (actionId < 0)
      {
        System.out.println("#" + dom.historyCount() + "; no opening or search move - random selection");          
        actionId = ThreadLocalRandom.current().nextInt(dom.numActions());
      }
      if (histCount < history.length)
        history[histCount++] = actionId;
      sb.append(dom.actionDescription(actionId)).append(",");
      dom.applyNthAction(actionId);
    }
    // Index 0 is left unused so that scores line up with agent numbers, which start at 1.
    int[] results = new int[dom.numAgents() + 1];
    for (int who=1; who<results.length; who++)
      results[who] = dom.mcScore(who);
    // initialState was copied before any move, so the recorded ids are paired with the starting
    // position rather than the finished one.
    table.addPossiblyIncompleteGame(initialState, Arrays.copyOf(history, histCount), results, openingDepth);
    System.out.println("Generated game: " + sb.toString());
  }
  
  /**
   * Default parameters
   * @return
   */
  public static Map<String, Object> parameters()
  {
    Map<String, Object> values = new HashMap<>();
    values.put(NUM_TRIALS, 1000);
    values.put("openingDepth", 10);

    return values;
  }
    
}
