/*
 * Hill-climbs the game's heuristic weights one mutant at a time and reports only the accepted
 * steps. Each mutant is made from the current champion and plays it with Genome.match. When the
 * mutant's score is above the acceptance threshold, it replaces the champion. The new champion
 * then plays the game's starting weights, so each row shows both its margin over the previous
 * champion and its standing against where the search began.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.genetic.Genome;
import aiai.analysis.genetic.Utils;
import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.List;
import java.util.Map;

import search.Search;

/**
 * Evolves the game's heuristic weights one mutation at a time, and tracks the progress: each time
 * a mutant beats the champion it becomes champion and is measured against the original weights.
 */
public class EvolveTrackerOption extends BackgroundReportTask
{
    private static final String MUTATIONS = "mutations";

    @Override
    public String displayName()
    {
        return "Evolve Heuristics (tracked)...";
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
        params.put(MUTATIONS, 20);
        GenericMglEditorDialog settings = new GenericMglEditorDialog("Evolution Parameters", params);
        settings.setVisible(true);
        if (settings.isCancelled)
            return null;

        int mutations = JSONUtilities.findInt(params, MUTATIONS, 20);
        int numGames = JSONUtilities.findInt(params, HeuristicTuning.NUM_GAMES, 40);
        int randomOpening = JSONUtilities.findInt(params, HeuristicTuning.RANDOM_OPENING, 2);
        double threshold = JSONUtilities.findDouble(params, HeuristicTuning.THRESHOLD, 0.55);
        Search s = HeuristicTuning.search(params);

        Genome original = new Genome(order, Utils.getGenes(dw));
        Genome champion = original;

        StringBuilder sb = new StringBuilder();
        sb.append("<h1>Tracked evolution: ").append(dw.domain().name()).append("</h1>");
        sb.append("<p>Start: ").append(HeuristicTuning.describe(order, original)).append("</p>");
        sb.append("<table><tr><th>Mutation</th><th>vs champion</th><th>vs original</th><th>Weights</th></tr>");
        listener.startWork(mutations);
        // Stopping is checked before each mutation, and the champion found so far is still
        // reported.
        for (int m = 1; m <= mutations && !listener.isStopRequested(); m++)
        {
            // Mutating the champion rather than the original lets accepted changes build on each
            // other.
            Genome mutant = champion.mutateForAnnealing();
            double w = Genome.match(dw, order, s, numGames, randomOpening, champion, mutant, listener);
            // The comparison is strictly greater: with a threshold of 0.55, a score of 0.6 is
            // accepted and exactly 0.55 is not. A rejected mutant adds no row, so the table can be
            // shorter than the number of mutations.
            if (w > threshold)
            {
                champion = mutant;
                // Only accepted steps pay for this second match, so each one costs 2 × numGames
                // games in all. The original weights are rebuilt from the game here, with the
                // champion passed as the second genome.
                double vsOriginal = Genome.match(dw, order, s, numGames, randomOpening, new Genome(order, Utils.getGenes(dw)), champion, listener);
                sb.append("<tr><td>").append(m).append("</td><td>").append(Definitions.twodp.format(w)).append("</td><td>")
                    .append(Definitions.twodp.format(vsOriginal)).append("</td><td>").append(HeuristicTuning.describe(order, champion))
                    .append("</td></tr>");
            }
            listener.reportProgress(m);
        }
        listener.endWork("");
        sb.append("</table>");
        sb.append("<p>Champion: ").append(HeuristicTuning.describe(order, champion)).append("</p>");
        return sb.toString();
    }
}
