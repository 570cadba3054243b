/*
 * Runs a small genetic search over the game's heuristic weights and reports it as an HTML table.
 * The user edits the evolution parameters, which start from the shared tuning defaults but with
 * far fewer games per match. The population starts as the game's own weights plus mutants of them.
 * Each generation plays a round robin with Genome.match, keeps the top half by points unchanged
 * and refills the rest with mutants of the survivors, adding one row with the leader's points and
 * weights.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.genetic.Genome;
import aiai.analysis.genetic.Utils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.Search;

/**
 * Evolves the game's heuristic weights with a population: each generation every member plays
 * every other, the better half survives and the rest is replaced by mutations of the survivors.
 */
public class EvolveHeuristicsOption extends BackgroundReportTask
{
    private static final String POPULATION = "populationSize";
    private static final String GENERATIONS = "generations";

    @Override
    public String displayName()
    {
        return "Evolve Heuristics...";
    }

    @Override
    public char mnemonic()
    {
        return 0;
    }

    @Override
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.GAME_DEV;
    }

    @Override
    public String doTheWork(SwingWorkerListener listener) throws Exception
    {
        DomainWrapper dw = Context.getDomainWrapper();
        List<String> order = Utils.getGenome(dw);
        if (order.isEmpty())
            return "This game has no heuristics to evolve.";

        Map<String, Object> params = HeuristicTuning.params();
        params.put(HeuristicTuning.NUM_GAMES, 4);
        params.put(POPULATION, 6);
        params.put(GENERATIONS, 5);
        GenericMglEditorDialog settings = new GenericMglEditorDialog("Evolution Parameters", params);
        settings.setVisible(true);
        if (settings.isCancelled)
            return null;

        // The size is clamped to at least 2 so there is always a pair to play; a size of 1 would
        // leave every score at zero.
        int size = Math.max(2, JSONUtilities.findInt(params, POPULATION, 6));
        int generations = JSONUtilities.findInt(params, GENERATIONS, 5);
        int numGames = JSONUtilities.findInt(params, HeuristicTuning.NUM_GAMES, 4);
        int randomOpening = JSONUtilities.findInt(params, HeuristicTuning.RANDOM_OPENING, 2);
        Search s = HeuristicTuning.search(params);

        // The original weights and mutations of them.
        List<Genome> population = new ArrayList<>();
        population.add(new Genome(order, Utils.getGenes(dw)));
        while (population.size() < size)
            population.add(population.get(0).mutateForAnnealing());

        StringBuilder sb = new StringBuilder();
        sb.append("<h1>Evolved heuristics: ").append(dw.domain().name()).append("</h1>");
        sb.append("<table><tr><th>Generation</th><th>Best points</th><th>Best weights</th></tr>");
        listener.startWork(generations);
        // A stop request ends the loop between generations, so the table holds only the
        // generations that were completed.
        for (int gen = 1; gen <= generations && !listener.isStopRequested(); gen++)
        {
            listener.reportProgress("Generation " + gen);
            double[] points = new double[population.size()];
            for (int a = 0; a < population.size(); a++)
                for (int b = a + 1; b < population.size(); b++)
                {
                    // w is counted as the second genome's share of the numGames games, and 1 - w
                    // as the first's. Example: a size of 6 gives 15 pairs and each member plays 5
                    // matches, so with numGames 4 a member can score at most 20.
                    double w = Genome.match(dw, order, s, numGames, randomOpening, population.get(a), population.get(b), listener);
                    points[b] += w * numGames;
                    points[a] += (1 - w) * numGames;
                }
            // Rank by points, best first.
            List<Integer> ranking = new ArrayList<>();
            for (int i = 0; i < points.length; i++)
                ranking.add(i);
            // Sorts by points, highest first. List.sort is stable, so tied members keep their
            // population order and the earlier ones survive first.
            ranking.sort((x, y) -> Double.compare(points[y], points[x]));
            List<Genome> next = new ArrayList<>();
            // (size + 1) / 2 rounds up: size 6 keeps 3 and size 5 also keeps 3. Survivors are
            // carried over unchanged and are played again next generation.
            for (int i = 0; i < (size + 1) / 2; i++)
                next.add(population.get(ranking.get(i)));
            sb.append("<tr><td>").append(gen).append("</td><td>").append(points[ranking.get(0)]).append("</td><td>")
                .append(HeuristicTuning.describe(order, next.get(0))).append("</td></tr>");
            // Mutants cycle through the survivors: with size 5 and 3 survivors, survivors 0 and 1
            // each gain one mutant.
            for (int i = 0; next.size() < size; i++)
                next.add(next.get(i % ((size + 1) / 2)).mutateForAnnealing());
            population = next;
            listener.reportProgress(gen);
        }
        listener.endWork("");
        sb.append("</table>");
        return sb.toString();
    }
}
