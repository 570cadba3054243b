package aiai.analysis.genetic;

import aiai.analysis.Play;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.FactoryException;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.AlphaBeta;
import search.Search;

/**
 * Evolution via sequential A/B testing.
 */
public class SimulatedAnnealing
{
  /**
   * Each calcW comparison is padded with this many drawn games before its confidence bounds are
   * checked, which pulls early estimates toward 0.5.
   */
  private static final int DUMMY_GAMES = 20;
  private static final String NUM_FIGHTS = "numFights";
  private static final String RANDOM_OPENING = "randomOpening";
  private static final String SEARCH_DEPTH = "searchDepth";
  private static final String COOLING_RATE = "coolingRate";
  private static final String SEARCH_TIME = "searchTime";

  /**
   * Tunes the domain's genes by simulated annealing, playing mutated genomes against the current and best ones.
   * @param listener 
   * @param dw 
   * @param params 
   */
  public static String test(WorkerListener listener,
                            DomainWrapper dw,
                            Map<String, Object> params)
                                throws Exception
  {
    // Parameters
    double coolingRate = JSONUtilities.findDouble(params, COOLING_RATE, 0.001);
    int randomMovesAtStart = JSONUtilities.findInt(params, RANDOM_OPENING, 0);
    int numFights = JSONUtilities.findInt(params, NUM_FIGHTS, 100);
    Search s = getSearch(params);
    StringBuilder sb = new StringBuilder();
    sb.append("<h1>Simulated annealing</h1>");
    sb.append("<table>");

    // Annealing range, reduced by the cooling rate on each pass
    double range = 0.5;    
    // Progress is reported as 1000*(0.5-range), so it climbs from 0 to about 490 by the last pass.
    listener.startWork(1000);
    List<String> genome = Utils.getGenome(dw);
    Map<String, String> geneMap = Utils.getGenes(dw);
    sb.append("<tr><th>");
    sb.append("w,");
    for (int i=0; i<genome.size(); i++)
    {
      if (i != 0)
        sb.append(",");
      sb.append(genome.get(i));
    }
    sb.append(",total");
    sb.append(",numTests");
    sb.append(",rawTotal");
    sb.append(",meanDepths");
    sb.append(",gameLengths");
    sb.append("</th></tr>\n");
    Genome best = new Genome(genome, geneMap);
    // Current and best start as the same object, so the results calcW records go to both until one
    // is replaced.
    Genome current = best;
    System.out.println("Tuning genes: " + genome.toString());
    int pass = 0;
    int successes = 0;
    while (range > 0.01)
    {
      // Mutations start from current, which a reluctant acceptance may have moved away from best.
      // Current is also the opponent the candidate must beat.
      Genome newG = current.mutateForAnnealing();
      double w = calcW(dw, genome, s, numFights, randomMovesAtStart, current, newG);
      if (w > 0.55)
      {
        current = newG;
        System.out.println("Updating current enthusiastically. w=" + w);
        // A candidate that beats current must also beat best by the same 0.55 margin before best
        // is replaced.
        double w2 = calcW(dw, genome, s, numFights, randomMovesAtStart, best, newG);
        if (w2 > 0.55)
        {
          best = newG;
          System.out.println("Updating best. w=" + w2 + ": "  + newG.toCSV(genome));          
          sb.append("<tr><td>" + w2 + "," + newG.toCSV(genome) + "</td></tr>\n");
          successes++;
        }
      }
      else if (w + range > 0.5) // Will sometimes move away from max in a bid to find an even better max
      {
        // Acceptance needs w > 0.5 - range. At range 0.5 any w above 0 passes; near the end w must
        // exceed about 0.49.
        current = newG;
        System.out.println("Updating current reluctantly. w=" + w);
      }
      // For example, with coolingRate 0.001: 0.5 becomes 0.4995 after one pass.
      range *= (1-coolingRate);
      listener.reportProgress((int)(1000 * (0.5 - range)));
      System.out.println("End of pass " + (++pass) + ", range=" + range + " best updated " + successes + " times so far");
    }
   
    listener.endWork("");
    sb.append("</table>");
    return sb.toString();
  }

  /**
   * A value of -1 leaves depth or time unrestricted. validate() expects exactly one of them to be
   * positive.
   */
  private static Search getSearch(Map<String, Object> params)
  {
    double searchTime = JSONUtilities.findDouble(params, SEARCH_TIME, -1.0);
    int searchDepth = JSONUtilities.findInt(params, SEARCH_DEPTH, -1);
    AlphaBeta s = new AlphaBeta();
    s.initForAnalysis(searchDepth, searchTime);
    return s;
  }

  /**
   * Returns nextG's score against current, with a win worth 1, a draw 0.5 and a loss 0. It can
   * stop early once the 95% bounds settle the question either way.
   */
  private static double calcW(DomainWrapper dw, List<String> genome, Search s, int numFights, int randomMovesAtStart, Genome current,
                            Genome nextG) throws FactoryException
  {
    int total = 0;
    for (int i=0; i<numFights; i++)
    {
      // Both instances get the same seed, so neither genome gains from the random setup.
      long randomSeed = ThreadLocalRandom.current().nextLong();
      Domain domCurrent = current.getInstance(dw, randomSeed, genome);
      Domain domNext = nextG.getInstance(dw, randomSeed, genome);
      // Sides alternate: on even games nextG is player 1, on odd games player 2, matching the
      // mcScore agent below.
      boolean isOdd = (i & 1) == 1;
      long start = System.currentTimeMillis();
      // Played on these instances (not copies), so the result and length are read from them below.
      Play.PlayStats s2 = Play.play(randomMovesAtStart, 
              new Domain[]{ isOdd ? domCurrent : domNext, 
                            isOdd ? domNext : domCurrent },
              new Search[]{ s });
      long tgame = System.currentTimeMillis() - start;
      int gameLength = domCurrent.historyCount();
      int score = domNext.mcScore(isOdd ? 2 : 1);  // 1 if win, 0 if draw, -1 if lose
      total += score+1;       // 2 if win, 1 if draw, 0 if loss
      // The one search plays both sides, so its depths are all kept under index 0 and its median
      // is credited to both genomes.
      switch(score)
      {
        case 1: 
          nextG.win(gameLength, tgame, s2.getMedianDepth(0)); 
          current.loss(gameLength, tgame, s2.getMedianDepth(0));
          break;
        case 0: 
          nextG.draw(gameLength, tgame, s2.getMedianDepth(0)); 
          current.draw(gameLength, tgame, s2.getMedianDepth(0));
          break;
        case -1: 
          nextG.loss(gameLength, tgame, s2.getMedianDepth(0)); 
          current.win(gameLength, tgame, s2.getMedianDepth(0));
          break;
      }
      // At least 11 games are played before an early exit.
      if (i >= 10)  // Require a few games before considering an early exit
      {
        // Bias towards 0.5 by adding dummy drawn games
        double w = (total+DUMMY_GAMES)*0.5/(i+1+DUMMY_GAMES);
        BayesianStats bs = new BayesianStats(w, i+1+DUMMY_GAMES);
        if (bs.lowerBound(ConfidenceIntervals.Z95) > 0.5)
        {
          System.out.println("Early exit after " + (i+1) + " games - success! weighted=" + bs.lowerBound(ConfidenceIntervals.Z95) + ", true=" + total*0.5/(i+1));
          // The early-exit result is the unpadded ratio, not the weighted one.
          return total*0.5/(i+1);
         }
        if (bs.upperBound(ConfidenceIntervals.Z95) < 0.5)
        {
          System.out.println("Early exit after " + (i+1) + " games - failure! weighted=" + bs.upperBound(ConfidenceIntervals.Z95) + ", true=" + total*0.5/(i+1));
          return total*0.5/(i+1);
        }
      }
    }
    // If numFights is 0 this is 0/0, which is NaN. Both comparisons in test() are then false, so
    // the candidate is rejected.
    return total*0.5/numFights;    // Draw = 0.5, win = 1.0, loss = 0.0
  }
  
  /**
   * Parameters for a test run
   * @return
   */
  public static Map<String, Object> params()
  {
    // These test-run values differ from test()'s fallbacks, which are coolingRate 0.001 and 100
    // fights.
    Map<String, Object> results = new HashMap<>();
    results.put(COOLING_RATE, 0.01);
    results.put(SEARCH_DEPTH, 4);
    results.put(SEARCH_TIME, -1.0);
    results.put(RANDOM_OPENING, 0);
    results.put(NUM_FIGHTS, 400);
    return results;
  }
  
  /**
   * Checks the params and returns an error message or empty string
   * @param params
   * @return
   */
  public static String validate(Map<String, Object> params)
  {
    double searchTime = JSONUtilities.findDouble(params, SEARCH_TIME, -1.0);
    int searchDepth = JSONUtilities.findInt(params, SEARCH_DEPTH, -1);
    StringBuilder response = new StringBuilder();
    // A positive value means the limit is set. The -1 defaults mean unset.
    if (searchTime > 0 && searchDepth > 0)
      response.append("Best to restrict depth or search time, not both\n");
    if (searchTime <= 0 && searchDepth <= 0)
      response.append("Best to restrict depth or search time, not both\n");
    return response.toString();
  }
}
