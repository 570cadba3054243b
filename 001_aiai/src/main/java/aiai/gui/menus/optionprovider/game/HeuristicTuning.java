package aiai.gui.menus.optionprovider.game;

import aiai.analysis.genetic.Genome;
import aiai.analysis.genetic.Utils;
import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.Search;

/**
 * Settings and helpers shared by the heuristic weight tuning options.
 */
final class HeuristicTuning
{
    static final String SEARCH_DEPTH = "searchDepth";
    static final String SEARCH_TIME = "searchTime";
    static final String NUM_GAMES = "numGames";
    static final String RANDOM_OPENING = "randomOpening";
    static final String THRESHOLD = "acceptScore";

    private HeuristicTuning()
    {
    }

    /**
     * @return Default match settings: depth-4 alpha-beta, 40 games per comparison, a candidate
     *         accepted when it scores over 0.55
     */
    static Map<String, Object> params()
    {
        Map<String, Object> params = new HashMap<>();
        params.put(SEARCH_DEPTH, 4);
        params.put(SEARCH_TIME, -1.0);
        params.put(NUM_GAMES, 40);
        params.put(RANDOM_OPENING, 2);
        params.put(THRESHOLD, 0.55);
        return params;
    }

    /**
     * @return The alpha-beta search both sides use, limited by depth or time as set
     */
    static Search search(Map<String, Object> params)
    {
        AlphaBeta s = new AlphaBeta();
        s.initForAnalysis(JSONUtilities.findInt(params, SEARCH_DEPTH, 4), JSONUtilities.findDouble(params, SEARCH_TIME, -1.0));
        return s;
    }

    /**
     * @return A copy of the genome with one gene set to a new value
     */
    static Genome with(List<String> order, Genome g, String gene, String value)
    {
        Map<String, String> genes = new HashMap<>();
        for (String name : order)
            genes.put(name, g.value(name));
        genes.put(gene, value);
        return new Genome(order, genes);
    }

    /**
     * @return The values tried in place of a weight: double and half (1 in place of 0)
     */
    static String[] candidates(String value)
    {
        if (value.contains(".") || value.contains("E"))
        {
            double v = Double.parseDouble(value);
            return v == 0 ? new String[]{ "1.0" } : new String[]{ String.valueOf(v * 2), String.valueOf(v / 2) };
        }
        long v = Long.parseLong(value);
        return v == 0 ? new String[]{ "1" } : v == 1 || v == -1 ? new String[]{ String.valueOf(v * 2), "0" } 
                : new String[]{ String.valueOf(v * 2), String.valueOf(v / 2) };
    }

    /**
     * Tunes the weights one at a time. For each weight in turn each candidate value is played
     * against the current weights (or, with vsReference, against the game's original weights) and
     * kept when it scores more than the acceptance threshold (or, with vsReference, more than the
     * best score against the original so far, and at least the threshold).
     *
     * @return HTML table of every change kept, with the final weights
     */
    static String tune(DomainWrapper dw, Map<String, Object> params, int passes, boolean vsReference, WorkerListener listener) throws Exception
    {
        List<String> order = Utils.getGenome(dw);
        if (order.isEmpty())
            return "This game has no heuristics to tune.";
        Search s = search(params);
        int numGames = JSONUtilities.findInt(params, NUM_GAMES, 40);
        int randomOpening = JSONUtilities.findInt(params, RANDOM_OPENING, 2);
        double threshold = JSONUtilities.findDouble(params, THRESHOLD, 0.55);
        Genome reference = new Genome(order, Utils.getGenes(dw));
        Genome current = reference;
        double bestVsReference = threshold;

        StringBuilder sb = new StringBuilder();
        sb.append("<h1>").append(vsReference ? "Heuristic tuning against the original weights: " : "Heuristic tuning: ")
            .append(dw.domain().name()).append("</h1>");
        sb.append("<p>Start: ").append(describe(order, reference)).append("</p>");
        sb.append("<table><tr><th>Pass</th><th>Weight</th><th>Value</th><th>Score</th></tr>");
        listener.startWork(passes * order.size());
        int step = 0;
        for (int pass = 1; pass <= passes; pass++)
            for (String gene : order)
            {
                listener.reportProgress(step++);
                for (String value : candidates(current.value(gene)))
                {
                    if (listener.isStopRequested())
                        break;
                    listener.reportProgress(gene + "=" + value);
                    Genome candidate = with(order, current, gene, value);
                    double w = match(dw, order, s, numGames, randomOpening, vsReference ? reference : current, candidate, listener);
                    boolean keep = vsReference ? w > bestVsReference : w > threshold;
                    if (keep)
                    {
                        current = candidate;
                        if (vsReference) bestVsReference = w;
                        sb.append("<tr><td>").append(pass).append("</td><td>").append(gene).append("</td><td>").append(value)
                            .append("</td><td>").append(Definitions.twodp.format(w)).append("</td></tr>");
                        break;
                    }
                }
            }
        listener.endWork("");
        sb.append("</table>");
        sb.append("<p>Result: ").append(describe(order, current)).append("</p>");
        return sb.toString();
    }

    private static double match(DomainWrapper dw, List<String> order, Search s, int numGames, int randomOpening, Genome reference,
            Genome challenger, WorkerListener listener) throws Exception
    {
        return Genome.match(dw, order, s, numGames, randomOpening, reference, challenger, listener);
    }

    /**
     * @return The gene values as "name=value" pairs
     */
    static String describe(List<String> order, Genome g)
    {
        StringBuilder sb = new StringBuilder();
        for (String name : order)
        {
            if (sb.length() > 0) sb.append(", ");
            sb.append(name).append('=').append(g.value(name));
        }
        return sb.toString();
    }
}
