package aiai.analysis.genetic;

import aiai.analysis.Play;
import aiai.core.MglCompliant;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FactoryException;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;

/**
 * One set of heuristic weights (gene name to value) with the record of the games played with it.
 */
public class Genome
{
  private final List<String> genome;
  private final Map<String, String> genes;

  private int wins, draws, losses;
  private long sumLengths;
  private double sumDepths;

  /**
   * @param genome Gene names, in a fixed order
   * @param genes Value (as text) of each gene
   */
  public Genome(final List<String> genome, final Map<String, String> genes)
  {
    this.genome = genome;
    this.genes = new HashMap<>(genes);
  }

  /**
   * Makes a variant for annealing: one gene chosen at random has its value moved by a random
   * amount of up to half its size (at least 1), never below 0. The variant starts with no games.
   *
   * @return The new genome
   */
  public Genome mutateForAnnealing()
  {
    final Genome mutant = new Genome(genome, genes);
    if (genome.isEmpty())
      return mutant;
    final ThreadLocalRandom rnd = ThreadLocalRandom.current();
    final String gene = genome.get(rnd.nextInt(genome.size()));
    final String value = genes.get(gene);
    if (value == null)
      return mutant;
    if (value.contains(".") || value.contains("E"))
    {
      final double v = Double.parseDouble(value);
      final double range = Math.max(1.0, Math.abs(v) / 2);
      mutant.genes.put(gene, String.valueOf(Math.max(0.0, v + rnd.nextDouble(-range, range))));
    }
    else
    {
      final long v = Long.parseLong(value);
      final long range = Math.max(1, Math.abs(v) / 2);
      long nv = v;
      while (nv == v)
        nv = Math.max(0, v + rnd.nextLong(-range, range + 1));
      mutant.genes.put(gene, String.valueOf(nv));
    }
    return mutant;
  }

  /**
   * @param order Gene names in the column order
   * @return The gene values, then total (score per game, a draw counting half), numTests,
   *         rawTotal (score), meanDepths and gameLengths (means per game), comma separated
   */
  public String toCSV(final List<String> order)
  {
    final StringBuilder sb = new StringBuilder();
    for (final String gene : order)
      sb.append(genes.get(gene)).append(',');
    final int games = wins + draws + losses;
    final double raw = wins + draws * 0.5;
    sb.append(games == 0 ? 0.0 : raw / games).append(',');
    sb.append(games).append(',');
    sb.append(raw).append(',');
    sb.append(games == 0 ? 0.0 : sumDepths / games).append(',');
    sb.append(games == 0 ? 0.0 : (double) sumLengths / games);
    return sb.toString();
  }

  /**
   * Creates the game with this genome's weights in place of the definition's.
   *
   * @param dw Game definition
   * @param seed Random seed for the instance
   * @param order Gene names to set
   * @return New game in its initial state
   */
  public Domain getInstance(final DomainWrapper dw, final long seed, final List<String> order) throws FactoryException
  {
    final Map<String, Object> config = JSONUtilities.deepCopy(dw.domConfig());
    for (final String gene : order)
    {
      final String value = genes.get(gene);
      if (value != null)
        JSONUtilities.setParameter(config, gene, value.contains(".") || value.contains("E")
            ? (Object) Double.valueOf(value) : (Object) Integer.valueOf(value));
    }
    if (!JSONUtilities.setParameter(config, "randomSeed", seed))
      config.put("randomSeed", seed);
    try
    {
      final Domain dom = dw.initialState().getClass().newInstance();
      ((MglCompliant) dom).init(dw, config);
      return dom;
    }
    catch (final InstantiationException | IllegalAccessException e)
    {
      throw new FactoryException("Can't create " + dw.initialState().getClass().getName(), e);
    }
  }

  /**
   * Plays games between two genomes with the same search, the challenger moving first in even
   * games and second in odd ones; both games of a pair use the same random seed. Each player
   * searches its own genome's instance of the game. Results are recorded in both genomes.
   *
   * @param dw Game definition
   * @param order Gene names
   * @param s Search used by both sides
   * @param numGames Games to play
   * @param randomMovesAtStart Random moves played first
   * @param reference The genome to beat
   * @param challenger The genome being measured
   * @param listener Progress channel (may be null); a stop request ends the match early
   * @return The challenger's score per game: 1 wins everything, 0.5 per draw, 0 loses everything
   */
  public static double match(final DomainWrapper dw, final List<String> order, final Search s, final int numGames,
      final int randomMovesAtStart, final Genome reference, final Genome challenger, final WorkerListener listener)
    throws FactoryException
  {
    int total = 0;
    int played = 0;
    long seed = 0;
    for (int i = 0; i < numGames; i++)
    {
      if (listener != null && listener.isStopRequested())
        break;
      if ((i & 1) == 0)
        seed = ThreadLocalRandom.current().nextLong();
      final boolean challengerFirst = (i & 1) == 0;
      final Domain domRef = reference.getInstance(dw, seed, order);
      final Domain domChallenger = challenger.getInstance(dw, seed, order);
      final long start = System.currentTimeMillis();
      final Play.PlayStats stats = Play.play(randomMovesAtStart,
          challengerFirst ? new Domain[]{ domChallenger, domRef } : new Domain[]{ domRef, domChallenger },
          new Search[]{ s });
      final long millis = System.currentTimeMillis() - start;
      final int length = domChallenger.historyCount();
      final int depth = stats.getMedianDepth(0);
      // 1 if the challenger won, 0 if drawn, -1 if lost
      final int score = Integer.signum(domChallenger.mcScore(challengerFirst ? 1 : 2));
      total += score + 1;
      played++;
      switch (score)
      {
        case 1:
          challenger.win(length, millis, depth);
          reference.loss(length, millis, depth);
          break;
        case 0:
          challenger.draw(length, millis, depth);
          reference.draw(length, millis, depth);
          break;
        default:
          challenger.loss(length, millis, depth);
          reference.win(length, millis, depth);
          break;
      }
    }
    return played == 0 ? 0.5 : total * 0.5 / played;
  }

  /**
   * @param gene Gene name
   * @return The gene's value as text, null if the genome lacks it
   */
  public String value(final String gene)
  {
    return genes.get(gene);
  }

  /** Records a won game. */
  public synchronized void win(final int gameLength, final long millis, final double medianDepth)
  {
    wins++;
    record(gameLength, medianDepth);
  }

  /** Records a drawn game. */
  public synchronized void draw(final int gameLength, final long millis, final double medianDepth)
  {
    draws++;
    record(gameLength, medianDepth);
  }

  /** Records a lost game. */
  public synchronized void loss(final int gameLength, final long millis, final double medianDepth)
  {
    losses++;
    record(gameLength, medianDepth);
  }

  private void record(final int gameLength, final double medianDepth)
  {
    sumLengths += gameLength;
    sumDepths += medianDepth;
  }
}
