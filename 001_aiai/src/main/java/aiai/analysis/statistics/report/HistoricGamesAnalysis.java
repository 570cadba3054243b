/*
 * Replays each logged game from its seed and recorded moves to estimate game length, branching
 * factor, game-tree complexity, reachable state-space size and how often the AI picks each move
 * label, and renders these as two HTML report sections. doCalculations walks the parent's log
 * lines and stores its aggregates in the shared config map under the internal keys; complexityPara
 * and movesPara read them back, so those keys must exist before paragraph runs. updateRequired
 * asks for a rerun when there are more log lines than the stored record count.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports on statistical measures for sampled games.
 */
@SuppressWarnings("unchecked")
public final class HistoricGamesAnalysis extends BaseGameStat
{
  /**
   * Also acts as a sentinel: complexityPara hides the state-space row when the warning equals this
   * text.
   */
  private static final String INSUFFICIENT_SAMPLES = "Insufficient samples for an estimate.";
  private static final String SATURATED = "Saturation reached - accuracy very high.";
  /**
   * Followed by a percentage computed in doCalculations.
   */
  private static final String GOOD_COVERAGE = "Sample quality (100 best): ";

// Internal config keys
  private static final String EXPONENTS = "exponents";
  private static final String BRANCHING = "branching";
  private static final String TURNS       = "turns";
  private static final String RECORD_COUNT = "recordCount";
  private static final String DISTINCT_ACTIONS = "distinctActions";
  private static final String BUTTERFLY_GOOD = "butterflyGood";
  private static final String BUTTERFLY_BAD = "butterflyBad";
  private static final String BUTTERFLY_KILLER = "butterflyKiller";
  private static final String BUTTERFLY_TERRIBLE = "butterflyTerrible";
  private static final String BUTTERFLY_KILLER_LIST = "butterflyKillerList";
  private static final String BUTTERFLY_TERRIBLE_LIST = "butterflyTerribleList";
  /**
   * The HASH_STATE_SPACE keys are written only when the initial state passes
   * DomainUtils.isHashSafe.
   */
  private static final String HASH_STATE_SPACE = "hashStateSpace";
  private static final String HASH_STATE_SPACE_WARNING = "stateSpaceWarning";
  private static final String HASH_STATE_SPACE_LB = "stateSpacelowerBound";

  public HistoricGamesAnalysis(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
  {
    super(dw, parent);
  }

  @Override
  public void htmlTableOfContents(StringBuilder sb)
  {
    // Anchor ids must match the h2 ids written by complexityPara and movesPara.
    sb.append("<li><a href=\"#" + this.getClass().getSimpleName() + "_complexity\">Complexity</a></li>");
    sb.append("<li><a href=\"#" + this.getClass().getSimpleName() + "_actions\">Move Classification</a></li>");
  }

  @Override
  public void paragraph(StringBuilder report)
  {
    complexityPara(report);
    movesPara(report);
  }

  private void movesPara(StringBuilder report)
  {
    report.append("<div class=\"section\">");
    report.append("<h2 id=\"" + this.getClass().getSimpleName() + "_actions\">Move Classification</h2>");
    report.append("<table class = \"compact_report\">");

    report.append("<tr>");
    report.append("<th>Distinct actions</th>");
    report.append("<td>" + config.get(DISTINCT_ACTIONS) + "</td>");
    report.append("<td class=\"footnote\">Number of distinct moves (e.g. \"e4\") regardless of position in game tree</td>");
    report.append("</tr>");

    // Counts are stored as long, so they are read through Number.
    int killers=((Number)config.get(BUTTERFLY_KILLER)).intValue();
    if (killers > 0) {
      report.append("<tr>");
      report.append("<th>Killer moves</th>");
      report.append("<td>" + killers + "</td>");
      report.append("<td class=\"footnote\">A 'killer' move is selected by the AI more than 50% of the time<br>Killers: " + config.get(BUTTERFLY_KILLER_LIST) + "</td>");
      report.append("</tr>");
    }
    report.append("<tr>");
    report.append("<th>Good moves</th>");
    report.append("<td>" + config.get(BUTTERFLY_GOOD) + "</td>");
    report.append("<td class=\"footnote\">A good move is selected by the AI more than the average</td>");
    report.append("</tr>");
    report.append("<tr>");
    report.append("<th>Bad moves</th>");
    report.append("<td>" + config.get(BUTTERFLY_BAD) + "</td>");
    report.append("<td class=\"footnote\">A bad move is selected by the AI less than the average</td>");
    report.append("</tr>");

    int terribles=((Number)config.get(BUTTERFLY_TERRIBLE)).intValue();
    if (terribles > 0) {
      report.append("<tr>");
      report.append("<th>Terrible moves</th>");
      report.append("<td>" + config.get(BUTTERFLY_TERRIBLE) + "</td>");
      report.append("<td class=\"footnote\">A terrible move is never selected by the AI<br>Terrible moves: " + config.get(BUTTERFLY_TERRIBLE_LIST) + "</td>");
      report.append("</tr>");
    }

    // How many games did we play?
    int count = parent.getLoglines().size();
    report.append("<tr><th>Samples</th><td>" + count + "</td><td class=\"footnote\">Quantity of logged games played</td></tr>");
    report.append("</table>");
    report.append("</div>");
  }

  private void complexityPara(StringBuilder report)
  {
    report.append("<div class=\"section\">");
    report.append("<h2 id=\"" + this.getClass().getSimpleName() + "_complexity\">Complexity</h2>");
    report.append("<table class = \"compact_report\">");

    report.append("<tr>");
    report.append("<th>Game length</th>");
    // The unboxing cast works because doCalculations stores these values as Double.
    report.append("<td>" + Definitions.twodp.format((double)config.get(TURNS)) + "</td>");
    report.append("<td class=\"footnote\">&nbsp;</td>");
    report.append("</tr>");

    report.append("<tr>");
    report.append("<th>Branching factor</th>");
    report.append("<td>" + Definitions.twodp.format((double)config.get(BRANCHING)) + "</td>");
    report.append("<td class=\"footnote\">&nbsp</td>");
    report.append("</tr>");

    report.append("<tr>");
    report.append("<th>Complexity</th>");
    report.append("<td>10^" + Definitions.twodp.format((double)config.get(EXPONENTS)) + "</td>");
    report.append("<td class=\"footnote\">Based on game length and branching factor</td>");
    report.append("</tr>");

    // Same check as in doCalculations, which guarantees the HASH_STATE_SPACE keys were written.
    if (DomainUtils.isHashSafe(dw.initialState().deepCopy()))
    {
      String warning = config.get(HASH_STATE_SPACE_WARNING).toString();
      if (!INSUFFICIENT_SAMPLES.equals(warning))
      {
        report.append("<tr>");
        report.append("<th>Computational Complexity</th>");
        // The state count is shown as a power of ten; for example 200 states prints as 10^2.30.
        report.append("<td>10^" + Definitions.twodp.format(Math.log10((double)config.get(HASH_STATE_SPACE))) + "</td>");
        report.append("<td class=\"footnote\">" + warning + "</td>");
        report.append("</tr>");
      }
    }

    // How many games did we play?
    int count = parent.getLoglines().size();
    report.append("<tr><th>Samples</th><td>" + count + "</td><td class=\"footnote\">Quantity of logged games played</td></tr>");
    report.append("</table>");
    report.append("</div>");
  }

  @Override
  protected boolean updateRequired()
  {
    // Decide if we have enough new samples to recalculate
    if (!config.containsKey(RECORD_COUNT)) return true;
    int oldCount = ((Number)config.get(RECORD_COUNT)).intValue();
    // Rerun whenever the log has grown since the stored count.
    if (oldCount < parent.getLoglines().size()) return true;

    return false;
  }

  @Override
  protected List<String> results()
  {
    // Order must match headers(): exponent, branching factor, game length.
    List<String> results = new ArrayList<String>();
    results.add(Definitions.twodp.format((double)config.get(EXPONENTS)));
    results.add(Definitions.twodp.format((double)config.get(BRANCHING)));
    results.add(Definitions.twodp.format((double)config.get(TURNS)));
    return results;
  }

  @Override
  protected List<String> headers()
  {
    List<String> headers = new ArrayList<String>();
    headers.add("State Space");
    headers.add("Branching Factor");
    headers.add("Game Length");
    return headers;
  }

  @Override
  public void setParams(Map<String, Object> params)
  {
  }

  @Override
  public Map<String, Object> params()
  {
    return new HashMap<String, Object>();
  }

  /**
   * Per action label: hits counts the times it was played, misses the times it was offered but not
   * played, so hits + misses is how often it was available.
   */
  class Butterfly
  {
    final String notation;
    int hits = 0;
    int misses = 0;

    public Butterfly(String notation, int hits, int misses)
    {
      this.notation = notation;
      this.hits = hits;
      this.misses = misses;
    }
  }

  @Override
  protected void doCalculations(WorkerListener listener)
  {
    int MAX_RECORD_COUNT=parent.getLoglines().size();
    listener.startWork(MAX_RECORD_COUNT);
    listener.reportProgress("Played history analysis");

    Set<Long> visited= new HashSet<Long>();
    Set<Long> seen= new HashSet<Long>();

    Set<String> distinctActions = new HashSet<String>();
    Map<String, Butterfly> butterflies =  new HashMap<String, Butterfly>();

    double aggExp = 0;
    double aggBF = 0;
    double aggTurns = 0;

    // One slot per log line; slot i receives the number of new successor states first seen while
    // replaying the i-th successfully processed game.
    long[] newGrowth = new long[MAX_RECORD_COUNT];

    int oldSetSize = 0;

    // Process each game in turn
    Domain dom = null;
    int recordCount = 0;
    for(Map<Fields, Object>gameInfo :parent.getLoglines())
    {
      try
      {
        // Recreating the domain from the logged seed reproduces the starting position, so the
        // recorded action indices replay the same game.
        long seed = (long)gameInfo.get(Fields.Seed);
        int[] history=(int[])gameInfo.get(Fields.Moves);

        dom = dw.newInstance(seed);
        double sumBF = 0, exp = 0;

        for(int mv:history)
        {
          // Record this state
          visited.add(dom.hash());

          // Calc difficulty
          int numActions=dom.numActions();
          // Summing log10 gives log10 of the product of branching factors along the game; for
          // branching 2, 3 and 5 exp becomes log10(30), about 1.48.
          exp+=Math.log10(numActions);
          sumBF+=numActions;

          for(int n=0;n < numActions;n++)
          {
            // Record the state reached by this action
            seen.add(dom.hash() ^ dom.relativeActionHash(n));

            // Track distinct actions
            String label = dom.actionDescription(n);
            distinctActions.add(label);

            // Positions with a single legal action are left out of move classification, though
            // their labels still count as distinct actions.
            if(numActions > 1)
            {
              // Track 'butterflies' (good and bad moves)
              Butterfly butterfly = butterflies.get(label);
              if (butterfly == null)
              {
                butterfly = new Butterfly(label, 0,0);
                butterflies.put(label, butterfly);
              }
              // Every offered label counts a miss first; the played one turns that miss into a
              // hit, so each offering adds exactly one to either total.
              butterfly.misses++;

              if(n==mv)
              {
                // Move that was actually played
                butterfly.misses--;
                butterfly.hits++;
              }
            }
          }
          // Apply the recorded move to move on
          dom.applyNthAction(mv);
        }
        visited.add(dom.hash());
        // Growth for this game is how much the set of seen states grew; for example 100 new
        // states, then 50, then 25.
        newGrowth[recordCount++] = seen.size()-oldSetSize;
        oldSetSize = seen.size();

        aggExp+=exp;
        // Per-game average branching factor; these are averaged again across games below.
        aggBF+=sumBF/history.length;
        aggTurns+=history.length;

        listener.reportProgress(recordCount);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    // Store results
    aggExp/=recordCount;
    aggBF/=recordCount;
    aggTurns/=recordCount;

    config.put(RECORD_COUNT, (long) recordCount);
    config.put(EXPONENTS, aggExp);
    config.put(BRANCHING, aggBF);
    config.put(TURNS, aggTurns);

    // Trivial analysis of results
    config.put(DISTINCT_ACTIONS, (long) distinctActions.size());

    if (DomainUtils.isHashSafe(dw.initialState().deepCopy()))
    {
      // a is the first game's growth and arn the last processed game's growth.
      double a=newGrowth[0], arn=newGrowth[Math.max(recordCount-1, 0)];
      double sum = 0;
      // See if it's saturated yet.
      for (long val: newGrowth)
      {
          sum+=val;
      }
      double mean = sum/ recordCount;

      // The lower bound is the total of distinct successor states observed across all games.
      config.put(HASH_STATE_SPACE_LB, sum);
      config.put(HASH_STATE_SPACE, sum);
      config.put(HASH_STATE_SPACE_WARNING, "");

      // Growth is treated as a geometric series: with a=100, arn=25 and recordCount=3, rn=0.25,
      // log_r=ln(0.25)/2, r=0.5, giving an estimate of 100/(1-0.5)=200 states.
      if(arn > 0 && arn < a && arn < mean)
      {
        // We assume that this is modelled as a geometric series.
        double rn = arn/a;
        double n_log_r=Math.log(rn);
        double log_r=n_log_r/(recordCount-1);
        double r=Math.exp(log_r);

        double extrapolated = a/(1-r);
        config.put(HASH_STATE_SPACE, extrapolated);

        // With growth 100, 50, 25 the mean is 58.33, so quality prints as 100*(1-25/58.33) =
        // 57.14.
        config.put(HASH_STATE_SPACE_WARNING, GOOD_COVERAGE + Definitions.twodp.format(100*(1-(arn/mean))));
      }
      else if (arn==0)
      {
        // The last game added no new states, so the observed total is taken as the full state
        // space.
        config.put(HASH_STATE_SPACE_WARNING, SATURATED);
        config.put(HASH_STATE_SPACE, sum);
      }
      else
      {
        // Growth is not shrinking, so no extrapolation is made; the observed sum stays stored, but
        // complexityPara hides the row.
        config.put(HASH_STATE_SPACE_WARNING, INSUFFICIENT_SAMPLES);
      }
    }

    int good=0, bad=0;
    int killers=0;int terrible=0;
    StringBuilder bestList = new StringBuilder();
    StringBuilder worstList = new StringBuilder();

    // Summarise the results of the butterflies
    for (Butterfly butterfly : butterflies.values())
    {
      // Good means the hit rate exceeds 1/branching factor: with aggBF=4, hits=3 and misses=7, 12
      // > 10 counts as good.
      if (aggBF*butterfly.hits > butterfly.hits+butterfly.misses) good++;
      else bad++;

      // A killer is played on more than half the occasions it is offered.
      if (butterfly.hits > butterfly.misses)
      {
        killers++;
        bestList.append(((bestList.length() > 0) ? "," : "") + butterfly.notation);
      }

      // A terrible move was offered at least once and never played.
      if (butterfly.hits ==0 && butterfly.misses > 0)
      {
        terrible++;
        worstList.append(((worstList.length() > 0) ? "," : "") + butterfly.notation);
      }
    }
    // Stored as long so movesPara can read them through Number.
    config.put(BUTTERFLY_GOOD, (long) good);
    config.put(BUTTERFLY_BAD, (long) bad);
    config.put(BUTTERFLY_KILLER, (long) killers);
    config.put(BUTTERFLY_TERRIBLE, (long)terrible);
    config.put(BUTTERFLY_KILLER_LIST, bestList.toString());
    config.put(BUTTERFLY_TERRIBLE_LIST, worstList.toString());
  }

  @Override
  public boolean isGameConsumer()
  {
    return true;
  }
}
