/*
 * Plays a match between the current game's own heuristic weights and a copy the user edits, then
 * reports the edited set's score with a 95% range. Gene names from Utils.getGenome fix the order
 * of both Genomes. The edited values share one dialog with the HeuristicTuning match settings and
 * are read back by the same names. Genome.match plays the games with the HeuristicTuning search
 * after some random opening moves, and its result w with the game count feeds BayesianStats. An
 * empty genome returns a message at once, and a cancelled dialog returns null.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.genetic.Genome;
import aiai.analysis.genetic.Utils;
import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the game's own heuristic weights against a set of weights the user edits, and reports
 * how the edited set scores.
 */
public class CompareHeuristicsOption extends BackgroundReportTask
{
    @Override
    public String displayName()
    {
        return "Compare Heuristics...";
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
            return "This game has no heuristics to compare.";
        Map<String, String> original = Utils.getGenes(dw);

        // The dialog shows the match settings and, under their own names, the weights to try.
        Map<String, Object> params = HeuristicTuning.params();
        // Each gene starts at the game's own value, so leaving the dialog unchanged pits two
        // identical weight sets against each other.
        for (String gene : order)
            params.put(gene, original.get(gene));
        GenericMglEditorDialog settings = new GenericMglEditorDialog("Weights to compare with the game's own", params);
        settings.setVisible(true);
        if (settings.isCancelled)
            return null;

        Map<String, String> edited = new HashMap<>();
        // String.valueOf turns whatever the dialog left in the map back into text, matching the
        // String values of original.
        for (String gene : order)
            edited.put(gene, String.valueOf(params.get(gene)));
        Genome reference = new Genome(order, original);
        Genome challenger = new Genome(order, edited);

        // 40 is the fallback passed to findInt; the same count goes to the match and to
        // BayesianStats.
        int numGames = JSONUtilities.findInt(params, HeuristicTuning.NUM_GAMES, 40);
        // A single unit of work: the whole match is one progress step, with a message naming the
        // game count.
        listener.startWork(1);
        listener.reportProgress("Playing " + numGames + " games");
        double w = Genome.match(dw, order, HeuristicTuning.search(params), numGames,
                JSONUtilities.findInt(params, HeuristicTuning.RANDOM_OPENING, 2), reference, challenger, listener);
        listener.endWork("");

        // The match result w is reported as the edited set's score, and bs supplies its range at
        // the Z95 level.
        BayesianStats bs = new BayesianStats(w, numGames);
        StringBuilder sb = new StringBuilder();
        sb.append("<h1>Heuristic comparison: ").append(dw.domain().name()).append("</h1>");
        sb.append("<table>");
        sb.append("<tr><th>Game's weights</th><td>").append(HeuristicTuning.describe(order, reference)).append("</td></tr>");
        sb.append("<tr><th>Edited weights</th><td>").append(HeuristicTuning.describe(order, challenger)).append("</td></tr>");
        // The row's CSV is read from challenger after the match has run.
        sb.append("<tr><th>gene values, score, games, points, mean depth, mean length</th><td>").append(challenger.toCSV(order)).append("</td></tr>");
        // The score and its +/- range are both printed to two decimal places with
        // Definitions.twodp.
        sb.append("<tr><th>Edited weights score (95%)</th><td>").append(Definitions.twodp.format(w)).append(" +/- ")
            .append(Definitions.twodp.format(bs.range(ConfidenceIntervals.Z95))).append("</td></tr>");
        sb.append("</table>");
        return sb.toString();
    }
}
