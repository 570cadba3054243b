/*
 * Plays a game forward by scoring every legal move and a null move at each turn with a search
 * engine, then applying the top-scoring move, and turns the scores into report data.
 * doCalculations drives the loop, searchVal supplies each score from the view of the player to
 * move, and the per-turn arrays feed two PNG charts written beside the report file. Results go
 * into the shared config map under fixed keys; htmlTableOfContents, paragraph and results read
 * them back, so they show nothing until doCalculations has stored them. params supplies the
 * default search time, setParams copies it into config and doCalculations reads it from there.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.node.Node;
import search.node.SolvingNode;

/**
 * Uses a search engine (AlphaBeta for heuristic games, otherwise GUCT) to produce a detailed breakdown
 * of the search value and temperature of each move of a game,
 *
 * as well as boolean values telling us whether the first player had positional advantage
 * and whether it continued to either consolidate or deteriorate its advantage (in terms of best move value).
 */

public final class TemperatureInfo extends BaseGameStat
{
    /**
     * Config key for the search time handed to the engine as maxSearchSecs on every searchVal
     * call; params gives 0.1 as its default.
     */
    private static final String T_SEARCH_TIME = "temperatureSearchTime";
    /**
     * Config key holding the path of the heatmap PNG; its presence in config is what makes the
     * heatmap section and its contents entry appear.
     */
    private static final String RANGE_HISTOGRAM = "rangeHistogram";
    /**
     * Config key holding the hot-turn percentage as a formatted string, shown in the report and
     * returned by results.
     */
    private static final String HOTNESS         = "hotness";

    /**
     * Config key holding the trajectory PNG path, which gates the trajectory section the same way.
     */
    private static final String TRAJECTORY_HISTOGRAM = "trajectoryHistogram";
    private static final String TRAJECTORY_CLASSIFICATION = "trajectoryClassification";

    public TemperatureInfo(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    @Override
    protected void doCalculations(WorkerListener l)
    {
        // Index 0 holds the TURDLY colour and indexes 1 to numAgents one colour per player,
        // because trajectoryHistogram indexes this array directly with the recorded owner of each
        // turn.
        Color[]  playerColours = new Color[dw.domain().numAgents()+1];
        playerColours[0] = Colours.TURDLY.getColour();
        for (int who = 1; who <= dw.domain().numAgents(); who++)
            playerColours[who] = Colours.inferPlayerColour(who,dw.domain().getPlayerName(who)).getColour();

        // Every per-turn array is sized to this bound, and the loop stops when history reaches it,
        // so writing at index historyCount stays in range; only the first historyCount entries are
        // later used, through Arrays.copyOf.
        int MAX_GAME_LEN = DomainUtils.maxGameLength(dw.domain(),1000);
        double[] nullScores = new double[MAX_GAME_LEN];
        double[] bestScores = new double[MAX_GAME_LEN];
        double[] worstScores = new double[MAX_GAME_LEN];
        double[] p1Scores = new double[MAX_GAME_LEN];
        double[][] allScores = new double[MAX_GAME_LEN][];
        int[] owner = new int[MAX_GAME_LEN];

        double[] turnMean = new double[MAX_GAME_LEN];
        double[] turnSD = new double[MAX_GAME_LEN];

        Game dom = (Game)dw.newInstance();
        // One engine instance serves every searchVal call for the whole game: AlphaBeta for
        // heuristic games, GUCT for the rest.
        Search search = dom.isHeuristic() ? new AlphaBeta() : new GUCT();
        Map<String, Object> searchParams = search.defaults();
        // The time comes from config, so setParams must have stored it before this runs.
        searchParams.put("maxSearchSecs", config.get(T_SEARCH_TIME));
        searchParams.put("quietMode", Boolean.TRUE);
        searchParams.put("shortcutMode", Boolean.FALSE);

        search.init(searchParams);

        // Each turn increments exactly one of these two, ties included in coldness, so their sum
        // equals the number of turns played.
        int hotness = 0;
        int coldness = 0;
        // These flags start true and are ANDed each turn, so a flag stays true only if its
        // condition held on every turn checked.
        boolean allPositive = true;
        boolean allNegative = true;
        boolean increasing = true;
        boolean decreasing = true;
        int leadChanges = 0;
        double sumSq = 0.0;
        double sum = 0.0;
        int criticalMoves = 0; // turns where exactly one choice is good

        l.startWork(200);
        l.reportProgress("TemperatureInfo");

        // For the entire game, get the search scores of all moves.
        try
        {
            // Each pass writes its results at index historyCount and then applies one move.
            while (!dom.isTerminal() && dom.historyCount() < MAX_GAME_LEN)
            {
                int hCount = dom.historyCount();
                int numActions = dom.numActions();

                // The owner is read before any move is applied, so it is the player choosing on
                // this turn.
                owner[hCount] = dom.getOwner();

                // first calculate the search value of making the "null" move.
                nullScores[hCount] = searchVal(search, dom, -1);

                // The starting values sit outside the -1 to +1 range the charts assume, so the
                // first scored move replaces both.
                bestScores[hCount] = -2;
                worstScores[hCount] = 2;
                allScores[hCount] = new double[numActions];
                int best = -1;
                double turnSum = 0;
                double turnSumSq = 0;
                int goodMoves = 0;

                for (int n = 0; n < numActions; n++)
                {
                    double score = searchVal(search, dom, n);
                    // The strict comparison keeps the first of equal scores; for scores 0.3, 0.5,
                    // 0.5 the chosen index is 1.
                    if (score > bestScores[hCount]) { bestScores[hCount] = score; best = n; }
                    if (score < worstScores[hCount]) worstScores[hCount] = score;
                    allScores[hCount][n] = score;

                    // stats:
                    turnSum += score;
                    turnSumSq += score*score;
                    // Only strictly positive scores count as good moves.
                    if (score > 0) goodMoves++;
                }

                turnMean[hCount] = turnSum / numActions;
                // Population standard deviation as E[x²] minus mean²; scores 0.5 and -0.5 give
                // mean 0 and SD sqrt(0.25 - 0) = 0.5.
                turnSD[hCount] = Math.sqrt(turnSumSq/numActions - turnMean[hCount]*turnMean[hCount]);

                // A turn with a single legal move never counts as critical, even if that move
                // scores above zero.
                if (goodMoves == 1 && numActions > 1)
                    criticalMoves++;

                // Converts the mover's best score to player 1's view by negating it for any other
                // owner; owner 2 with best 0.4 gives -0.4.
                p1Scores[hCount] = (dom.getOwner() == 1) ? bestScores[hCount] : -bestScores[hCount];

                // Both tests are strict, so one turn scoring exactly 0 clears both flags.
                allPositive &= p1Scores[hCount] > 0.0;
                allNegative &= p1Scores[hCount] < 0.0;
                sum += p1Scores[hCount];
                sumSq += p1Scores[hCount]*p1Scores[hCount];

                if (hCount > 0)
                {
                    // Both tests allow equality, so a flat stretch keeps both flags true, and a
                    // one-turn game leaves both true.
                    increasing &= (p1Scores[hCount] >= p1Scores[hCount-1]);
                    decreasing &= (p1Scores[hCount] <= p1Scores[hCount-1]);
                    // A lead change needs strictly opposite signs on consecutive turns: 0.2 then
                    // -0.1 gives a product of -0.02 and counts, while any zero score never counts.
                    if (p1Scores[hCount]*p1Scores[hCount-1] < 0.0)
                        leadChanges++;
                }

                // A turn is hot when the best move beats doing nothing; best 0.3 against null 0.1
                // gives delta 0.2 and counts as hot.
                double delta = bestScores[hCount] - nullScores[hCount];
                if (delta > 0)
                    hotness++;
                else
                    coldness++;

                // State update: play best move and move on to next turn.
                dom.applyNthAction(best);
                l.reportProgress(hCount);
            }

            // Several sentences can apply together; a one-turn game triggers both the improving
            // and the deteriorating sentence.
            StringBuilder sb = new StringBuilder();
            if (allPositive) sb.append("The first player held the advantage throughout the game. ");
            if (allNegative) sb.append("The first player never had the advantage. ");
            if (increasing) sb.append("First player's position continued to improve throughout the game. ");
            if (decreasing) sb.append("First player's position continued to deteriorate throughout the game. ");
            // Integer arithmetic truncates the percentage: 3 changes over 8 turns gives 300 / 8 =
            // 37. If historyCount is 0 the division throws, and the catch below ends the method
            // before any key is stored.
            sb.append("The lead changed on ").append(100*leadChanges / dom.historyCount()).append("% of the game turns. ");
            sb.append("Ai Ai found ").append(criticalMoves).append(" critical turn").append(criticalMoves == 1 ? "" : "s").append(" (turns with only one good option).");

            // Truncating to the turns played makes each turn exactly one chart column;
            // allMovesHistogram sorts the inner score arrays in place.
            File rangeHistogram = saveRangeHistogram(Arrays.copyOf(allScores, dom.historyCount()),
                                                     Arrays.copyOf(nullScores, dom.historyCount()));

            config.put(RANGE_HISTOGRAM, rangeHistogram.toString());

            File trajectoryHistogram = saveTrajectoryHistogram(playerColours,
                                                               owner,
                                                               Arrays.copyOf(bestScores, dom.historyCount()),
                                                               Arrays.copyOf(nullScores, dom.historyCount()));

            config.put(TRAJECTORY_HISTOGRAM, trajectoryHistogram.toString());

            config.put(TRAJECTORY_CLASSIFICATION, sb.toString());
            // For 6 hot turns out of 8 this formats 100 * 6 / 8 = 75.0 with Definitions.twodp.
            config.put(HOTNESS, Definitions.twodp.format(100.0 * hotness / (hotness+coldness)));

        }
        catch (Exception e) {
            // Any failure, including an image write error, is printed and dropped; keys not yet
            // put stay absent, so paragraph and htmlTableOfContents skip the matching section.
            e.printStackTrace();
        }
    }

    /**
     * Scores one option for the player to move in dom, working on a deep copy so dom itself is
     * unchanged. A negative move plays the null move instead of an action. Terminal positions
     * return mcScore for that player directly; otherwise the engine searches the copy, and the
     * root child of the action it returns supplies the value.
     */
    private static final double searchVal(Search search, Game dom, int move) throws Exception
    {
        Game copy = dom.deepCopy(); // Same domain
        if (move < 0) copy.nullMove();
            else copy.applyNthAction(move);

        if (copy.isTerminal())
            return copy.mcScore(dom.getOwner());

        String best = search.search(null, copy, null);
        // The action string from search is mapped to its index among the copy's actions, which
        // selects the matching child of the engine's root node.
        int action = DomainUtils.actionIndex(copy, best);
        Node bestNode = search.rawRootNode().nthChild(action);

        double value = 0;
        // A solved node gives an exact score through knownScore, taken for the original mover.
        if (bestNode instanceof SolvingNode && ((SolvingNode) bestNode).isKnown())
        {
            value = ((SolvingNode)bestNode).knownScore(dom.getOwner());
        }
        else
        {
            // A node's mean value is stored for its scoreOwner, so it is negated when that owner
            // differs from the mover.
            value = (bestNode.scoreOwner() == dom.getOwner()) ?
                    bestNode.meanValue() : -bestNode.meanValue();
        }

        return value;
    }

    /**
     * Draws a graph with player-coloured columns indicating the best move value each turn,
     * and a line showing the null-move score each turn.
     *
     * @param w           width of histogram in pixels
     * @param h           height of histogram in pixels
     * @param playerColours array of colours for each player; 0 is always turd color
     * @param owners      array of owners for each column
     * @param best        array of best move values each column
     * @param nullValues  array of null move values for each column
     * @return the rendered chart
     */
    private static BufferedImage trajectoryHistogram(int w, int h, Color[] playerColours, int[] owners, double[] best, double[] nullValues)
    {
        // Axes are scores
        // margin on either side
        int m = w / 100;

        int length = best.length;
        // With w = 1200 the margin m is 12; for 40 turns colWidth = (1200 - 24) / 40 = 29, so the
        // plot is 1160 pixels wide and the image 1184 pixels.
        int colWidth = (w-m-m)/length;
        int width = colWidth * length;
        int height = h-m-m;

        BufferedImage bi = new BufferedImage(width+m+m, h, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = bi.createGraphics();
        g2d.setColor(Colours.SILVER.getColour());
        g2d.fillRect(0,0, bi.getWidth(), bi.getHeight());

        // The -1 and +1 labels are trimmed text images centred on the bottom and top of the plot
        // area.
        BufferedImage bottom = ImageProcessing.trim(FontUtilities.createTextImage("-1", 0.7, Color.BLACK, m*2, m*2));
        BufferedImage top = ImageProcessing.trim(FontUtilities.createTextImage("+1", 0.7, Color.BLACK, m*2, m*2));

        g2d.drawImage(bottom, 0, h-m-bottom.getHeight()/2, null);
        g2d.drawImage(top, 0, m-top.getHeight()/2, null);

        // Horizontal axis
        g2d.setStroke(new BasicStroke(4f));
        g2d.setColor(Colours.GRAPHITE.getColour());
        // The horizontal axis sits halfway up the plot area, at score 0.
        g2d.drawLine(m, h-m-height/2, m+ colWidth * best.length, h-m-height/2);


        for (int midx = 0; midx < best.length; midx++)
        {
            int x1 = m + colWidth * midx;
            int x2 = m + colWidth * (midx+1)-1;
            // Maps -1..+1 to 0..1, and columns grow from the bottom edge rather than from the
            // axis; best 0.5 gives 0.75, which is 207 of the 276 plot pixels when h is 300.
            double normalised = (best[midx]+1)/2;
            int columnHt = (int)(height*normalised);
            int y1 = h-m;
            g2d.setColor(playerColours[owners[midx]]);
            // The width x2 - x1 is colWidth - 1, leaving a one-pixel gap between columns.
            g2d.fillRect(x1, y1-columnHt, x2-x1, columnHt);
        }

        Path2D p = new Path2D.Double();
        // The path starts at the left edge at the first null value, passes through each column
        // centre and ends at the right edge at the last value, so the line spans the whole plot.
        p.moveTo(m, h-m-height*(nullValues[0]+1)/2);
        for (int midx = 0; midx < length; midx++)
        {
            int x = m + colWidth * midx + colWidth/2;
            double normalised = (nullValues[midx]+1)/2;
            double y2 = h-m-height*normalised;
            p.lineTo(x, y2);
        }
        p.lineTo(m+colWidth*best.length, h-m-height*(nullValues[nullValues.length-1]+1)/2);

        g2d.setColor(Colours.ORANGE.getColour());
        g2d.draw(p);
        g2d.dispose();

        return bi;
    }

    /**
     * Draws one column per turn and one cell per move, stacked bottom to top from worst to best
     * score, with each cell coloured by that move's score minus the turn's null-move score.
     */
    private static BufferedImage allMovesHistogram(int w, int h, double[][] allScores, double[] nullScores)
    {
        // Axes are scores
        // margin on either side
        int m = w / 100;

        int length = nullScores.length;
        int colWidth = (w-m-m)/length;
        int width = colWidth * length;

        // Starting at 1 stops maxMoves from reaching 0 when every turn has no moves, which would
        // make the row-height division fail.
        int maxMoves = 1;
        for (double[] moveScores : allScores)
            maxMoves = Math.max(maxMoves, moveScores.length);

        // One row per move, so turns with fewer moves give shorter columns; the image height
        // becomes a multiple of the row height, which is at least one pixel.
        int colHeight = Math.max(1, (h-m-m) / maxMoves);
        int height = colHeight * maxMoves;

        // The image height is a multiple of the row height plus both margins, so it can be shorter
        // than h.
        BufferedImage bi = new BufferedImage(width+m+m, height+m+m, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = bi.createGraphics();
        g2d.setColor(Colours.SILVER.getColour());
        g2d.fillRect(0,0, bi.getWidth(), bi.getHeight());

        for (int midx = 0; midx < nullScores.length; midx++)
        {
            // Sort this turn's scores so the column runs from worst (bottom) to best (top)
            Arrays.sort(allScores[midx]);

            int x1 = m + colWidth * midx;
            for (int aidx = 0; aidx < allScores[midx].length; aidx++)
            {
                // Must draw this column in individual colours based on the score.
                int y1 = bi.getHeight() - m - colHeight*(aidx+1);
                double delta = allScores[midx][aidx] - nullScores[midx];

                // Fast hot heat-colour identifier
                float normalised = (float) ((delta+2)/4);
                // Maps deltas from -2..+2 onto 0..1; a delta of 0 gives 0.5, which heatColour
                // renders at hue 1/12 (30 degrees, orange).
                g2d.setColor(heatColour(normalised));

                g2d.fillRect(x1, y1, colWidth, colHeight);
            }
        }

        g2d.dispose();
        return bi;
    }

    /**
     * Three bands: below 0.25 brightness rises from 0 to 1 at red hue; from 0.25 to 0.75 the hue
     * moves from 0 to 1/6 (yellow); from 0.75 saturation falls from 1 toward 0, giving white at
     * 1.0.
     */
    private static Color heatColour(float normalised)
    {
        if (normalised < 0.25)
        {
            // From Black to Red
            return new Color(Color.HSBtoRGB(0, 1, normalised*4));
        }
        else if (normalised < 0.75)
        {
            // From Red to Yellow, stepping via orange
            return new Color(Color.HSBtoRGB((normalised-0.25f)/3, 1, 1));
        }
        else
        {
            // From yellow (60deg to white)
            return new Color(Color.HSBtoRGB(1f/6, 1-4*(normalised-0.75f), 1));
        }
    }


    /**
     * Create a histogram showing all possible moves each turn, heat-coloured from black (worst)
     * through red, orange and yellow to white (best) relative to the null move.
     */
    private File saveRangeHistogram(double[][] allMoves, double[] nullValues) throws IOException
    {
        // Saved in the report file's folder, created when missing, under a name built from the
        // sanitised domain name, so a later run for the same domain replaces the file.
        BufferedImage bi = allMovesHistogram(1200, 300, allMoves, nullValues);

        //  Get the output File
        File folder = this.reportFile.getParentFile();
        if (!folder.exists()) folder.mkdirs();
        File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + "_temperature_ranges.png");

        // Output the image.
        ImageIO.write(bi, "png", imgFile);
        return imgFile;
    }

    private File saveTrajectoryHistogram(Color[] playerColours, int[] owners, double best[], double[] nullValues) throws IOException
    {
        // Uses the same 1200 by 300 size and the same folder rule as the heatmap, with the
        // _trajectory.png suffix.
        BufferedImage bi = trajectoryHistogram(1200, 300, playerColours, owners, best, nullValues);

        //  Get the output File
        File folder = this.reportFile.getParentFile();
        if (!folder.exists()) folder.mkdirs();
        File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + "_trajectory.png");

        // Output the image.
        ImageIO.write(bi, "png", imgFile);
        return imgFile;
    }

    @Override
    public Map<String, Object> params()
    {
        HashMap<String, Object> params = new HashMap<>();
        // Default search time handed to the engine for each scored option.
        params.put(T_SEARCH_TIME, 0.1);
        return params;
    }

    @Override
    public void setParams(Map<String, Object> params)
    {
        config.put(T_SEARCH_TIME, params.get(T_SEARCH_TIME));
    }

    /**
     * Write the table of contents entries for this component
     */
    @Override
    public void htmlTableOfContents(StringBuilder sb)
    {
        // The anchors match the ids paragraph writes: the simple class name plus _trajectory or
        // _range.
        if (config.containsKey(TRAJECTORY_HISTOGRAM))
        {
            sb.append("<li><a href=\"#")
                    .append(getClass().getSimpleName())
                    .append("_trajectory\">Trajectory</a></li>");
        }
        if (config.containsKey(RANGE_HISTOGRAM))
        {
            sb.append("<li><a href=\"#")
                    .append(getClass().getSimpleName())
                    .append("_range\">Position Heatmap</a></li>");
        }
    }

    /**
     * Write the HTML report for this component
     */
    @Override
    public void paragraph(StringBuilder report)
    {
        if (config.containsKey(TRAJECTORY_HISTOGRAM))
        {
            report.append("<div class=\"section\">");
            // Histograms
            Path pathBase = Paths.get(parent.reportFile.getParent());
            Path pathAbsolute = Paths.get(config.get(TRAJECTORY_HISTOGRAM).toString());
            Path pathRelative = pathBase.relativize(pathAbsolute);

            report.append("<h2 id=\"").append(getClass().getSimpleName()).append("_trajectory\">Trajectory</h2>");
            report.append("<img src=\"").append(pathRelative.toString()).append("\">");
            report.append("<p>This chart shows the best move value with respect to the active player; the orange line represents the value of doing nothing (null move).</p>");
            // The classification text and the hotness line below are stored in the same try block
            // that stores the trajectory path.
            report.append("<p>").append(config.get(TRAJECTORY_CLASSIFICATION)).append("</p>");
            report.append("<p>Overall, this playout was ").append(config.get(HOTNESS)).append("% hot.</p>");

            report.append("</div>");
        }

        if (config.containsKey(RANGE_HISTOGRAM))
        {
            report.append("<div class=\"section\">");
            // Histograms
            Path pathBase = Paths.get(parent.reportFile.getParent());
            Path pathAbsolute = Paths.get(config.get(RANGE_HISTOGRAM).toString());
            Path pathRelative = pathBase.relativize(pathAbsolute);

            report.append("<h2 id=\"").append(getClass().getSimpleName()).append("_range\">Position Heatmap</h2>");
            report.append("<img src=\"").append(pathRelative.toString()).append("\">");
            report.append("<p>This chart shows the relative temperature of all moves each turn. Colour range: black (worst), red, orange(even), yellow, white(best).</p>");
            report.append("</div>");
        }
    }

    @Override
    protected boolean updateRequired()
    {
        return true;
    }

    @Override
    protected List<String> results()
    {
        List<String> results = new ArrayList<>();
        // One value, matching the single header; String.valueOf gives the text "null" if HOTNESS
        // was never stored.
        results.add(String.valueOf(config.get(HOTNESS)));
        return results;
    }

    @Override
    protected List<String> headers()
    {
        List<String> headers = new ArrayList<>();
        // Must stay in step with results, which returns a single value in the same position.
        headers.add("Hot position %");
        return headers;
    }

    @Override
    public boolean isGameConsumer()
    {
        return false;
    }
}
