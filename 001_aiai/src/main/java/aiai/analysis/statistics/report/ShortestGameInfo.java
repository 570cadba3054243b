/*
 * Searches by iterative deepening: each pass enumerates every move sequence of exactly depth moves
 * from a new instance, going one depth deeper per pass until the time budget ends. Each pass
 * records how many positions it reached, using unique hashes when the domain is hash safe and raw
 * visits otherwise. The first depth at which games end is fixed as the solution depth, and a
 * sample of those move sequences is animated. The fields solutionCount, skipped, hashes, end,
 * solutionDepth and visitedCount are shared between doCalculations and recurse, and the results
 * are stored in config for paragraph, results and headers.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Calculate and present the statistics related to the shortest game.
 * The search deepens one move at a time until the configured time runs out,
 * counting the positions reachable at each depth.
 * <p>
 * If there are more shortest games than can be shown, solutions found later
 * randomly replace earlier ones.
 *
 */
public class ShortestGameInfo extends BaseGameStat {

    //max number of columns when presenting data as table
    private static final int MAX_CONCISE_COLS = 6;

    /**
     * The search time saved after a run; updateRequired compares it with the current setting.
     */
    private static final String LAST_SEARCH_TIME = "lastSearchTime";
    private static final String SEARCH_TIME = "shortestGameSearchTime";
    private static final String TRANSPOSITIONS_DISCLAIMER = "<p class=\"footnote\">"
                + "Note: most games do not take board rotation and reflection into consideration.<br/>"
                + "Multi-part turns could be treated as the same or different depth depending on the implementation.<br/>"
                + "Counts to depth N include all moves reachable at lower depths.<br/>"
                + "Zobrist hashes are not available for this game, so transpositions are included in the counts.<br/> "
                + "</p>";

    private static final String HASH_SAFE_DISCLAIMER = "<p class=\"footnote\">"
                + "Note: most games do not take board rotation and reflection into consideration.<br/>"
                + "Multi-part turns could be treated as the same or different depth depending on the implementation.<br/>"
                + "Counts to depth N include all moves reachable at lower depths.<br/>"
                + "Inaccuracies may also exist due to hash collisions, but Ai Ai uses 64-bit hashes so "
                +   "these will be a very small fraction of a percentage point."
                + "</p>";

    private static final String MAX_SOLUTIONS = "maximumShortestGames";
    private static final String COUNTS = "uniqueCountsByDepth";
    private static final String ANIMATIONS = "animations";

    private static final String SKIPPED = "skipped";

    //how many solutions were found
    private static final String SOLUTION_COUNT = "solutionCount";
    private static final String SOLUTION_DEPTH = "solutionDepth";
    private static final String SEARCH_DEPTH = "searchDepth"; //how far was the complete search done

    /**
     * Terminal sequences found at the solution depth.
     */
    private long solutionCount = 0L;
    /**
     * Repeated positions whose subtrees were not searched again.
     */
    private long skipped = 0L;
    /** The positions seen in this pass, each with the most moves left when it was searched. */
    private Map<Long, Integer> hashes = new HashMap<>();
    /**
     * Decides whether positions are deduplicated by hash and which disclaimer and summary columns
     * appear.
     */
    private final boolean isHashSafe;
    /**
     * Deadline in epoch milliseconds, checked by recurse.
     */
    private long end = 0L;
    /**
     * Stays -1 until a pass finds a terminal position.
     */
    private int solutionDepth;
    /**
     * Children generated in the current pass, including ones that are then skipped.
     */
    private int visitedCount;


    public ShortestGameInfo(final DomainWrapper dw, final GameReport parent) throws Exception {
        super(dw, parent);
        // Hash safety is tested once, on a copy of the initial state.
        isHashSafe = DomainUtils.isHashSafe(dw.initialState().deepCopy());
    }


    @Override
    public Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put(SEARCH_TIME, 60.0);
        params.put(MAX_SOLUTIONS, 12);
        return params;
    }


    @Override
    public void setParams(final Map<String, Object> params) {
        config.put(SEARCH_TIME, params.get(SEARCH_TIME));
        config.put(MAX_SOLUTIONS, params.get(MAX_SOLUTIONS));
    }


    @Override
    public void htmlTableOfContents(final StringBuilder sb) {
        if (isHashSafe) {
            sb.append(String.format("<li><a href=\"#%s_unique\">%s</a></li>\n",
                        getClass().getSimpleName(), "Unique Moves by Depth"));
        }
        sb.append(String.format("<li><a href=\"#%s_shortest\">%s</a></li>\n",
                    getClass().getSimpleName(), "Shortest Game(s)"));
    }


    @Override
    public void paragraph(final StringBuilder report) {
        List<String> animations = (List<String>) config.get(ANIMATIONS);
        List<Number> counts = (List<Number>) config.get(COUNTS);
        // These keys exist only after doCalculations has stored them.
        long solnCount = ((Number) config.get(SOLUTION_COUNT)).longValue();

        report.append("<div class=\"section\">\n");

        if (isHashSafe) {
            report.append(String.format("<h2 id=\"%s_unique\">%s</h2>\n",
                        getClass().getSimpleName(),
                        "Unique Positions Reachable at Depth"));
        } else {
            report.append(String.format("<h2 id=\"%s_unique\">%s</h2>\n",
                        getClass().getSimpleName(),
                        "Positions Reachable at Depth (Includes Transpositions)"));
        }

        report.append("<table class=\"compact_report\">");
        report.append("<tr>");
        // Column headers are depth indices from 0; the count at depth 0 is the single starting
        // position.
        for (int i = 0; i < counts.size(); i++) {
            report.append("<th>").append(i).append("</th>");
        }
        report.append("</tr>");
        report.append("<tr>");
        for (Number ct : counts) {
            report.append("<td>").append(ct).append("</td>");
        }
        report.append("</tr>");

        report.append("</table>");

        report.append(isHashSafe ? HASH_SAFE_DISCLAIMER : TRANSPOSITIONS_DISCLAIMER);

        report.append("</div>");

        report.append("<div class=\"section\">\n");
        report.append(String.format("<h2 id=\"%s_shortest\">%s</h2>\n",
                    getClass().getSimpleName(), "Shortest Game(s)"));

        if (animations.size() > 0) {
            // Animation paths are stored as absolute paths and made relative to the parent
            // report's folder here.
            Path pathBase = Paths.get(parent.reportFile.getParent());
            report.append("<p>");
            for (String filename : animations) {
                Path pathAbsolute = Paths.get(filename);
                Path pathRelative = pathBase.relativize(pathAbsolute);
                report.append(String.format("<img src=\"%s\">", pathRelative.toString()));
                report.append("&nbsp;");
            }
            report.append("</p>");
        }
        // For example, "12 solutions found at depth 5."; otherwise the text reports the deepest
        // completed depth.
        if(solnCount > 0) {
            report.append("<p>").append(solnCount).append(" solutions found at depth ").append(config.get(SOLUTION_DEPTH)).append(".</p>");
        } else {
            report.append("<p>No solutions found to depth ").append(config.get(SEARCH_DEPTH)).append(".</p>");
        }
        report.append("</div>");
    }


    @Override
    protected List<String> results() {
        List<String> results = new ArrayList<>();
        // A domain that is not hash safe contributes no summary columns.
        if(!isHashSafe) {
            return results;
        }
        List<Number> counts = (List<Number>) config.get(COUNTS);
        // Covers depths 1 to 5, leaving a blank cell where the search did not reach; e.g. a counts
        // list of size 4 fills depths 1 to 3.
        for (int i = 1; i < MAX_CONCISE_COLS; i++) {
            results.add(i < counts.size() ? counts.get(i).toString() : "");
        }
        return results;
    }


    @Override
    protected List<String> headers() {
        List<String> headers = new ArrayList<>();
        if(!isHashSafe) {
            return headers;
        }
        for (int i = 1; i < MAX_CONCISE_COLS; i++) {
            headers.add("Positions@depth=" + i);
        }
        return headers;
    }


    /**
     * Every sequence of moves that ends the game at the shortest depth is a candidate,
     * with no assumption of player or solution quality.
     */
    @Override
    protected void doCalculations(final WorkerListener listener) {

        // The cast requires SEARCH_TIME to be held as a Double.
        double searchTime = (double) config.get(SEARCH_TIME);
        // For example, 60.0 seconds gives a duration of 60,000 ms.
        long duration = (int) (1000 * searchTime);
        long start = System.currentTimeMillis();
        end = start + duration;

        List<String[]> solutions = new ArrayList<>();

        // Depths from 1000 upward are searched but not recorded.
        int[] positionCounts = new int[1000];
        positionCounts[0] = 1;

        listener.startWork((int) searchTime);
        long lastPass = 0L;
        int completedDepth = 0;
        solutionDepth = -1;
        try {
            int depth = 1;
            // A new pass starts only if one more pass of the last pass's length would still finish
            // by end; e.g. a 20 s pass with 15 s left stops the search.
            while (System.currentTimeMillis() + lastPass <= end) {
                System.out.println("Searching to depth " + depth);
                // hashes is cleared each pass because each count covers one depth.
                hashes.clear();
                visitedCount = 0;
                long now = System.currentTimeMillis();
                recurse(solutions, new int[0], new String[0], dw.newInstance(), depth);
                lastPass = System.currentTimeMillis() - now;
                completedDepth = depth;
                // The first depth with solutions is fixed here, and recurse adds no solutions once
                // it is set.
                if ((solutionCount > 0) && (solutionDepth < 0)) {
                    solutionDepth = depth;
                }
                if(depth < positionCounts.length) {
                    positionCounts[depth] = isHashSafe ? hashes.size() : visitedCount;
                }
                listener.reportProgress((int) ((System.currentTimeMillis() - start) / 1000L));
                depth++;
            }
        } catch (Exception ex) {
            // search ran out of time; keep the depths completed so far
            if (solutionDepth < 0) {
                // With no completed depth that has solutions, anything the interrupted pass
                // collected is discarded.
                solutionCount = 0L;
                solutions.clear();
            }
        }

        //done with timing test
        List<Number> uniques = new ArrayList<>();
        // Lists the counts for depths 0 through completedDepth.
        for (int d = 0; d <= completedDepth; d++) {
            uniques.add((long) positionCounts[d]);
        }

        int maxSolutions = ((Number) config.get(MAX_SOLUTIONS)).intValue();
        List<String> animations = new ArrayList<>();
        // Animations are written only when the sample fits within maxSolutions.
        if (solutions.size() <= maxSolutions) {
            for (int i = 0; i < solutions.size(); i++) {
                File solFile = animateGame(i, solutions.get(i));
                animations.add(solFile.getAbsolutePath());
            }
        }

        config.put(COUNTS, uniques);
        config.put(ANIMATIONS, animations);
        // Recorded so that updateRequired reruns when the search time setting changes.
        config.put(LAST_SEARCH_TIME, searchTime);
        config.put(SKIPPED, skipped);

        config.put(SOLUTION_COUNT, solutionCount);
        config.put(SOLUTION_DEPTH, (long) solutionDepth);
        config.put(SEARCH_DEPTH, (long) completedDepth);
    }


    /**
     * Names the image after the domain and the solution index, and replays the move descriptions
     * from the initial state at 400 by 300.
     */
    private File animateGame(int ct, String[] moves) {
        File folder = reportFile.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imgFile = new File(folder,
                FileUtils.sanitiseFileName(dw.domain().name() + "_shortest_" + ct + ".png"));
        DomainUtils.animateMoves(imgFile, dw.initialState(), moves, 400, 300);
        return imgFile;
    }


    /**
     * Enumerates sequences depth-first; at depth 0 it counts a terminal position only while no
     * solution depth has been fixed.
     */
    private void recurse(List<String[]> solutions, int[] moves, String[] notation, Domain dom, int depth)
            throws Exception {

        if (depth == 0) {
            if (solutionDepth < 0) {
                if (dom.isTerminal()) {
                    solutionCount++;
                    int maxSolutions = ((Number) config.get(MAX_SOLUTIONS)).intValue();
                    if(solutionCount <= maxSolutions) {
                        solutions.add(notation);    //can keep them all
                    } else if( ThreadLocalRandom.current().nextDouble() * solutionCount < maxSolutions) {
                        //replacement strategy
                        solutions.set(ThreadLocalRandom.current().nextInt(solutions.size()), notation);
                    }
                }
            }
            return;
        }

        // The deadline is checked at every interior node; throwing unwinds the whole pass to the
        // catch in doCalculations.
        if (end < System.currentTimeMillis()) {
            throw new Exception();   //nice way to unwind the search
        }

        for (int mv = 0; mv < dom.numActions(); mv++) {
            Domain child = dom.deepCopy();

            int[] childMoves = Arrays.copyOf(moves, moves.length+1);
            childMoves[childMoves.length-1] = mv;

            String[] childNotation = Arrays.copyOf(notation, notation.length+1);
            childNotation[childNotation.length-1] = dom.actionDescription(mv);
            child.applyNthAction(mv);
            visitedCount++;
            // A repeated position's subtree is not searched again unless it now has more moves left.
            long hash = isHashSafe ? child.hash() : 0L;
            // For example, a position seen with 3 moves left is skipped when it is reached again
            // with 2 left, but is searched again and updated when reached with 4 left.
            if (isHashSafe && hashes.getOrDefault(hash, -1) >= depth - 1) {
                skipped++;
            } else {
                if (isHashSafe) {
                    hashes.put(hash, depth - 1);
                }
                recurse(solutions, childMoves, childNotation, child, depth - 1);
            }
        }
    }

    @Override
    protected boolean updateRequired() {
        // Reruns when the search has never run, or when the stored time differs exactly from the
        // setting, so 60.0 against 60.0 gives no rerun.
        if (!config.containsKey(LAST_SEARCH_TIME)) {
            return true;
        }
        double lastSearchTime = (double) config.get(LAST_SEARCH_TIME);
        return lastSearchTime != (double) config.get(SEARCH_TIME);
    }

    /**
     * @return <code>true</code> if the GameRecord list is required.
     */
    @Override
    public boolean isGameConsumer() {
        return false;
    }
}
