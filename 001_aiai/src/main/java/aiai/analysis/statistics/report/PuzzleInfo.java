/*
 * Plays sample games for a configured time budget and, at each move, runs a GUCT search to look
 * for a position that is worth a puzzle. A position qualifies when its root is solved with a
 * length inside the configured bounds, every move is known, exactly one move wins and no move
 * loses within one step. From such a position, findBestPuzzle walks the winning lines of the
 * SolvingNode tree, and toMap turns the chosen line into a board image, an animated spoiler and a
 * description. Puzzles build up in the config list, which is sorted by score and trimmed before
 * paragraph and htmlTableOfContents render it. The field best is shared between findBestPuzzle and
 * recurseBestPuzzle, so that pair must not run concurrently.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.GUCT;
import search.Search;
import search.node.SolvingNode;

/**
 * Calculate and present the statistics related to "puzzle" positions.
 * <p>
 * A puzzle is a position where at each stage of the game:
 * <ul>
 * <li>the 'best move' is known against a reference player</li>
 * <li>the 'best move' is unique against a reference player</li>
 * </ul>
 * <p>
 * By sampling, a series of puzzles with the best move at each stage can be shown.
 *
 */
public final class PuzzleInfo extends BaseGameStat {

    private static final int IMG_HEIGHT = 400;
    private static final int IMG_WIDTH = 600;

    private static final String NUM_PUZZLES = "puzzleCount";
    private static final String T_SEARCH_TIME = "puzzleAiTime";
    private static final String T_MAX_SEARCH_TIME = "puzzleSearchMaxTime";
    private static final String MIN_LENGTH = "minimumPuzzleMoves";
    private static final String MAX_LENGTH = "maximumPuzzleMoves";

    private static final String PUZZLE = "puzzlePic";
    private static final String SPOILER = "puzzleSpoiler";
    private static final String DESCRIPTION = "description";
    private static final String PUZZLES = "puzzles";
    private static final String SCORE = "puzzleScore";

    /**
     * One candidate line of play: history holds action indices from the start of the game to the
     * end (fullDepth entries), startingDepth says how many of them come before the puzzle
     * position, and seed recreates a random setup.
     */
    class Puzzle {
        double score;
        int startingDepth;
        int fullDepth;
        int history[];
        long seed;
        String histogram;

        /**
         * Builds the report entry; the picture shows the position reached by replaying the first
         * startingDepth moves, so startingDepth must be set before this is called.
         */
        public Map<String, Object> toMap(boolean hasRandomSetup) throws IOException {
            Map<String, Object> map = new HashMap<>();
            map.put(SCORE, score);

            // Picture
            File folder = PuzzleInfo.this.reportFile.getParentFile();
            String prefix = FileUtils.sanitiseFileName(PuzzleInfo.this.dw.domain().name());
            // File.createTempFile rejects prefixes shorter than three characters, so short names
            // are padded to reach that length.
            File imgFile = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, ".png", folder);
            // initialState is kept untouched because spoilerButton replays the whole history from
            // it; dom is a separate copy that is advanced to the puzzle position.
            Domain initialState = hasRandomSetup ? PuzzleInfo.this.dw.newInstance(seed) : PuzzleInfo.this.dw.initialState().deepCopy();
            Domain dom = initialState.deepCopy();
            for (int mv = 0; mv < startingDepth; mv++) {
                dom.applyNthAction(history[mv]);
            }
            DomainUtils.drawBoard(imgFile, dom, IMG_WIDTH, IMG_HEIGHT);
            map.put(PUZZLE, PuzzleInfo.this.relativeFilename(imgFile.toString()));
            map.put(SPOILER, PuzzleInfo.this.spoilerButton(initialState, history, startingDepth,
                    imgFile.getName().replace(".png", ".gif"), ThreadLocalRandom.current().nextLong()));

            // For example, fullDepth 9 and startingDepth 5 give "to win in 4 moves".
            map.put(DESCRIPTION, "" + dom.getOwnerName() + " to win in " + (fullDepth - startingDepth) + " moves");
            return map;
        }
    }


    public PuzzleInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException {
        super(dw, parent);
    }


    /**
     * Each outer pass plays one fresh game, and the config list keeps puzzles from earlier runs
     * and adds to them.
     */
    @Override
    protected void doCalculations(final WorkerListener listener) {
        System.out.println("=========== In puzzleInfo.doCalculations() ==============");

        File folder = reportFile.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }

        final boolean hasRandomSetup = DomainUtils.hasRandomSetup(dw);

        final int minLength = ((Number) config.get(MIN_LENGTH)).intValue();
        final int maxLength = ((Number) config.get(MAX_LENGTH)).intValue();
        final int numPuzzles = ((Number) config.get(NUM_PUZZLES)).intValue();
        final double maxTimeS = ((Number) config.get(T_MAX_SEARCH_TIME)).doubleValue();
        final Search searcher = new GUCT();
        final Map<String, Object> searchOptions = searcher.defaults();
        // The time per search comes from config, and quietMode and shortcutMode are fixed for
        // every search this stat runs.
        searchOptions.put("maxSearchSecs", config.get(T_SEARCH_TIME));
        searchOptions.put("quietMode", true);
        searchOptions.put("shortcutMode", false);
        searcher.init(searchOptions);

        listener.startWork(100);
        listener.reportProgress("PuzzleInfo");

        List<Map<String, Object>> puzzles = (List<Map<String, Object>>) config.get(PUZZLES);
        if (puzzles == null) {
            puzzles = new ArrayList<>();
        }
        long startTime = System.currentTimeMillis();
        // For example, with the default maxTimeS of 3600.0 the deadline is startTime plus
        // 3,600,000 ms.
        long endTime = (long) (startTime + (maxTimeS * 1000));

        // history is indexed by the domain's history count, and findBestPuzzle writes later moves
        // into the same array.
        int[] history = new int[DomainUtils.maxGameLength(dw.initialState().deepCopy(), 10000)];
        int passCount = 0;
        while ((endTime > System.currentTimeMillis())) {
            try {
                System.out.println("Puzzles: " + (passCount++) + ", hits: " + puzzles.size());
                Domain dom = hasRandomSetup ? dw.newInstance() : dw.initialState().deepCopy();
                while (!dom.isTerminal()) {
                    int hCount = dom.historyCount();
                    int numActions = dom.numActions();
                    // A forced move is recorded as index 0 and played without a search.
                    if (numActions == 1) { //no search needed
                        history[hCount] = 0;
                        dom.applyNthAction(0);
                        continue; //don't count forced move
                    }
                    String action = searcher.search(null, dom,  null);
                    int n = DomainUtils.actionIndex(dom, action);
                    SolvingNode root = (SolvingNode) searcher.rawRootNode();
                    // The searched move is played and the game goes on whenever the root is not
                    // yet solved.
                    if (!root.isKnown()) {
                        //no point
                        history[hCount] = n;
                        dom.applyNthAction(n);
                        continue; //don't count unknown move
                    }
                    // The length check uses the root's depth; a length outside the range ends the
                    // whole game rather than only skipping this position.
                    if (root.depth() < minLength || root.depth() > maxLength) {
                        break;
                    }
                    int knownChildren = countKnown(root);
                    // Every child must be solved; otherwise the position is skipped.
                    if (knownChildren != numActions) {
                        //incomplete solution
                        history[hCount] = n;
                        dom.applyNthAction(n);
                        continue;
                    }
                    int childWins = countWins(root);
                    if (childWins != 1) {
                        //not unique
                        history[hCount] = n;
                        dom.applyNthAction(n);
                        continue;
                    }
                    // The position is rejected if any move loses for the mover within one step.
                    int immediateLosses = countImmediateLosses(root, dom.getOwner());
                    if (immediateLosses > 0) {
                        //not interesting
                        history[hCount] = n;
                        dom.applyNthAction(n);
                        continue;
                    }

                    Puzzle puzzle = findBestPuzzle(root, dom, history);
                    if (puzzle != null) {
                        // startingDepth is the number of moves already played, so toMap can replay
                        // up to this position.
                        puzzle.startingDepth = dom.historyCount();
                        puzzles.add(puzzle.toMap(hasRandomSetup));
                    }

                    long elapsed = System.currentTimeMillis() - startTime;
                    long total = endTime - startTime;
                    // Progress is reported as a percentage of the time budget, e.g. 900,000 ms
                    // elapsed of 3,600,000 ms gives 25.
                    listener.reportProgress((int) ((elapsed * 100) / total));
                    // A game yields at most one puzzle, found at its first qualifying position.
                    break;
                }
            } catch (Exception e) {
                // A failure only loses the current game; the loop starts a new one if time
                // remains.
                e.printStackTrace();
            }
        }

        // Best puzzles to front of list; limit to config list size
        puzzles.sort((a, b) -> {
            // The comparator orders by descending score, and signum turns the difference into -1,
            // 0 or 1.
            double bval = (Double) b.get(SCORE);
            double aval = (Double) a.get(SCORE);
            return (int) Math.signum(bval - aval);
        });
        // Only the first numPuzzles entries are kept, e.g. 12 of 15.
        if (numPuzzles < puzzles.size()) {
            puzzles = new ArrayList<>(puzzles.subList(0, numPuzzles));
        }
        config.put(PUZZLES, puzzles);
    }


    /**
     * Writes an animated image that replays history from the initial state starting at index
     * start, then returns a hidden div holding that image and a button that reveals the div by its
     * id. If anything throws, it returns only the part of the markup built before the exception.
     */
    String spoilerButton(Domain initialState, int[] history, int start, String filename, long uid) {
        StringBuilder report = new StringBuilder();

        try {
            File folder = reportFile.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File imgFile = new File(folder, filename);
            DomainUtils.animateMoves(imgFile, initialState, history, start, IMG_WIDTH, IMG_HEIGHT);

            report.append(String.format("<div id=\"spoiler_%d\" style=\"display:none\">", uid));
            report.append(String.format("<img src=\"%s\"/>", relativeFilename(imgFile.toString())));
            report.append("</div>");
            report.append(String.format(
                    "<button title=\"Click to Show Solution\" type=\"button\" onclick=\"document.getElementById('spoiler_%d').style.display=''\">%s</button>",
                    uid, "Show Solution"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return report.toString();
    }


    /**
     * Turns a path into one relative to the parent report's folder, so the img src resolves from
     * the report HTML. For example, base /r and file /r/x/a.png give x/a.png.
     */
    String relativeFilename(String filename) {
        Path pathBase = Paths.get(parent.reportFile.getParent());
        Path pathAbsolute = Paths.get(filename);
        Path pathRelative = pathBase.relativize(pathAbsolute);
        return pathRelative.toString();
    }

    // best puzzle found by the current findBestPuzzle() call
    private Puzzle best = null;

    /**
     * A copy of dom is explored so that the caller's position stays unchanged, and the score
     * starts at 1.0.
     */
    private Puzzle findBestPuzzle(SolvingNode root, Domain dom, int[] history) {
        best = null;
        recurseBestPuzzle(dom.deepCopy(), root, dom.getOwner(), 1.0, history);
        return best;
    }

    /**
     * Scores each winning line as the product of actions divided by winning actions at every step,
     * and keeps the lowest score reached at a terminal state in best.
     */
    private void recurseBestPuzzle(Domain dom, SolvingNode node, int owner, double score, int[] history) {
        if (dom.isTerminal()) {
            if ((best == null) || (score < best.score)) {
                best = new Puzzle();
                best.fullDepth = dom.historyCount();
                // history is shared and overwritten by sibling branches, so the line is copied at
                // the moment it is kept.
                best.history = Arrays.copyOf(history, best.fullDepth);
                best.score = score;
                best.seed = dom.getSeed();
            }
            return;
        }
        int winCount = 0;
        for (SolvingNode child : node.children()) {
            if ((child != null) && (child.isKnown()) && (child.knownScore(owner) == 1)) {
                winCount++;
            }
        }

        // For example, 4 actions with 1 winning action multiply the score by 4, and 3 actions with
        // 3 winning actions leave it unchanged; Math.max stops a division by zero.
        double newScore = (score * dom.numActions()) / Math.max(1, winCount);

        for (SolvingNode child : node.children()) {
            // Only winning children one step shallower than their parent are followed, so each
            // line explored is a shortest win.
            if ((child != null) && (child.knownScore(owner) == 1) && (child.depth() == node.depth() - 1)) {
                Domain domCopy = dom.deepCopy();
                history[domCopy.historyCount()] = child.n();
                domCopy.applyNthAction(child.n());
                recurseBestPuzzle(domCopy, child, owner, newScore, history);
            }
        }
    }

    /**
     * Counts the solved children, skipping null slots.
     */
    private static int countKnown(final SolvingNode root) {
        int count = 0;
        for (SolvingNode child : root.children()) {
            if (child != null && child.isKnown()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the children for which ownerWins holds, skipping null slots.
     */
    private static int countWins(final SolvingNode root) {
        int count = 0;
        for (SolvingNode child : root.children()) {
            if (child != null && child.ownerWins()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the solved children that lose for owner at depth 0 or 1.
     */
    private static int countImmediateLosses(final SolvingNode root, int owner) {
        int count = 0;
        for (SolvingNode child : root.children()) {
            if (child != null && child.isKnown() && (child.knownScore(owner) == -1) && (child.depth() <= 1)) {
                count++;
            }
        }
        return count;
    }


    @Override
    public Map<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        // Default values; the counts are stored as long and read back through Number.
        params.put(NUM_PUZZLES, (long) 12);
        params.put(T_SEARCH_TIME, 1.0);
        params.put(T_MAX_SEARCH_TIME, 3600.0);
        params.put(MIN_LENGTH, (long) 2);
        params.put(MAX_LENGTH, (long) 99);
        return params;
    }

    @Override
    public void setParams(final Map<String, Object> params) {
        // Merges every supplied key into config, so keys that are not passed in keep their earlier
        // values.
        config.putAll(params);
    }


    @Override
    public void htmlTableOfContents(final StringBuilder sb) {
        // The contents entry is written only when at least one puzzle is stored.
        List<Map<String, Object>> puzzlePics = (List<Map<String, Object>>) config.get(PUZZLES);
        if (puzzlePics.size() > 0) {
            sb.append(String.format("<li><a href=\"#%s\">%s</a></li>", getClass().getSimpleName(), "Puzzles"));
        }
    }

    @Override
    public void paragraph(final StringBuilder report) {
        List<Map<String, Object>> puzzles = (List<Map<String, Object>>) config.get(PUZZLES);
        if (puzzles.size() > 0) {
            report.append("<div class=\"section\">");
            report.append(String.format("<h2 id=\"%s\">%s</h2>", getClass().getSimpleName(), "Puzzles"));
            report.append("<table class=\"compact_report\">");
            report.append("<tr><th>Puzzle</th><th>Solution</th></tr>");
            for (Map<String, Object> puzzle : puzzles) {
                report.append("<tr>");
                // Each row holds the puzzle image with its description, and the spoiler markup
                // beside it.
                report.append("<td>").append("<img src=\"").append(puzzle.get("puzzlePic")).append("\"><br/>").append(puzzle.get(DESCRIPTION)).append("</td>");
                report.append("<td>").append(puzzle.get(SPOILER)).append("</td>");
                report.append("</tr>");
            }
            report.append("</table>");
            report.append("<p class=\"footnote\">Selection criteria: first move must be unique, and not forced to avoid losing. Beyond that, Puzzles will be rated by the product of [total move]/[best moves] at each step, and the best puzzles selected.</p>");
            report.append("</div>");
        }
    }


    @Override
    protected boolean updateRequired() {
        // Recomputes when no list is stored or it holds fewer than the configured count, e.g. 8
        // stored with 12 wanted gives true.
        List<Map<String, Object>> puzzles = (List<Map<String, Object>>) config.get(PUZZLES);
        if (puzzles == null) {
            return true;
        }
        if (puzzles.size() >= ((Number) config.get(NUM_PUZZLES)).intValue()) {
            return false;
        }
        return true;
    }

    @Override
    protected List<String> results() {
        // This stat adds no summary columns, so results and headers both stay empty.
        List<String> results = new ArrayList<>();
        return results;
    }

    @Override
    protected List<String> headers() {
        List<String> headers = new ArrayList<>();
        return headers;
    }

    /**
     * @return <code>true</code> if the GameRecord list is required.
     */
    @Override
    public boolean isGameConsumer() {
        return true;
    }
}
