/*
 * Benchmarks every valid game file found by FileUtils.findMatchingFiles and writes the results as
 * an HTML page. The user sets the seconds spent on each measurement. Each game is loaded with its
 * testing defaults and timed with random playouts from its start position by playoutSpeed. When
 * withAI is set, the game is also searched once by alpha-beta or GUCT for the same time. One row
 * per game is appended as it is measured, and the page is written and opened only after the loop
 * ends.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.utility.Formatting;
import aiai.analysis.utility.TestUtilities;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.AlphaBeta;
import search.GUCT;
import search.Search;

/**
 * Measures the speed of every game: random playouts per second and their mean length, and, in
 * the AI variant, also the iterations per second of the game's default AI (alpha-beta for games
 * with heuristics, else GUCT) from the start position. The table is written to
 * analysis/reports/PerformanceTest.html (or PerformanceTestAI.html) and opened.
 */
public class GlobalPerformanceTestOption extends BackgroundReportTask
{
    private static final String SECONDS_PER_GAME = "secondsPerGame";

    /**
     * Chooses the menu label, the extra AI columns and the report file name.
     */
    private final boolean withAI;

    /**
     * @param withAI Whether the AI speed is measured too
     */
    public GlobalPerformanceTestOption(boolean withAI)
    {
        this.withAI = withAI;
    }

    @Override
    public String displayName()
    {
        return withAI ? "Performance Test with AI (all games)..." : "Performance Test (all games)...";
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
        Map<String, Object> params = new HashMap<>();
        params.put(SECONDS_PER_GAME, 1.0);
        GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
        settings.setVisible(true);
        if (settings.isCancelled)
            return null;
        double secs = JSONUtilities.findDouble(params, SECONDS_PER_GAME, 1.0);

        List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html lang=\"en\"><html><header><meta charset=\"UTF-8\"><title>Performance Test</title>");
        sb.append(Formatting.styleSheet());
        sb.append("</header><body><h1>").append(displayName().replace("...", "")).append("</h1>");
        sb.append("<table class=\"wide_report\"><tr><th>Game</th><th>Playouts/s</th><th>Mean playout length</th>");
        if (withAI) sb.append("<th>AI</th><th>Iterations/s</th>");
        sb.append("</tr>");
        listener.startWork(files.size());
        int progress = 0;
        for (String file : files)
        {
            // Progress is reported before the stop check and the validity check, so skipped files
            // still advance the bar.
            listener.reportProgress(progress++);
            if (listener.isStopRequested()) break;
            if (!TestUtilities.isValid(file)) continue;
            try
            {
                DomainWrapper dw = DomainWrapper.defaultForTesting(file);
                listener.reportProgress(dw.domain().name());
                // A missing playoutMoveLimit is read as -1, which playoutSpeed treats as no limit.
                double[] playouts = playoutSpeed(dw.initialState(), secs, JSONUtilities.findInt(dw.domConfig(), "playoutMoveLimit", -1));
                sb.append("<tr><th>").append(FileUtils.relativeFilename(file)).append("</th><td>").append(Definitions.twodp.format(playouts[0]))
                    .append("</td><td>").append(Definitions.twodp.format(playouts[1])).append("</td>");
                if (withAI)
                {
                    // Games with heuristics are searched by alpha-beta and the rest by GUCT, each
                    // from its defaults with a time limit of secs and quiet mode on.
                    Search s = dw.domain().isHeuristic() ? new AlphaBeta() : new GUCT();
                    Map<String, Object> p = s.defaults();
                    p.put("maxSearchSecs", secs);
                    p.put("quietMode", Boolean.TRUE);
                    s.init(p);
                    // A deep copy of the start position is searched rather than dw.initialState()
                    // itself.
                    s.search(null, dw.initialState().deepCopy(), null);
                    Object its = s.stats().get("Iterations");
                    Object seconds = s.stats().get("Seconds");
                    // Speed is iterations over seconds: 50000 over 2.0 gives 25000.00. A missing
                    // or non-numeric statistic, or zero seconds, gives "--".
                    String speed = (its instanceof Number && seconds instanceof Number && ((Number) seconds).doubleValue() > 0)
                            ? Definitions.twodp.format(((Number) its).doubleValue() / ((Number) seconds).doubleValue()) : "--";
                    sb.append("<td>").append(s.getClass().getSimpleName()).append("</td><td>").append(speed).append("</td>");
                }
                sb.append("</tr>");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        listener.endWork("");
        sb.append("</table></body></html>");

        File folder = new File(FileUtils.getAppLocation(), "analysis/reports/");
        if (!folder.exists()) folder.mkdirs();
        File reportFile = new File(folder, withAI ? "PerformanceTestAI.html" : "PerformanceTest.html");
        // The whole page is written as a single line, replacing any earlier report with the same
        // name.
        Files.write(reportFile.toPath(), Collections.singletonList(sb.toString()));
        Desktop.getDesktop().browse(reportFile.toURI());
        return "";
    }

    /**
     * Plays random games from the start position for the given time, each stopped at the game's
     * playout move limit (negative for none).
     *
     * @return Playouts per second and mean playout length (moves)
     */
    static double[] playoutSpeed(Domain start, double secs, int moveLimit)
    {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // end is fixed just before begin. elapsed is measured from begin after the last playout,
        // which can finish after end, so the rate uses the time actually spent.
        long end = System.nanoTime() + (long) (secs * 1e9);
        long begin = System.nanoTime();
        int playouts = 0;
        long moves = 0;
        // The do-while runs at least one playout even when secs is zero or negative, so playouts
        // is never zero in the division below.
        do
        {
            Domain d = start.deepCopy();
            int steps = 0;
            // Because of short-circuiting, steps++ runs only when there is a limit, so a limit of
            // 3 allows at most 3 moves. The numActions() > 0 check keeps nextInt from being called
            // with 0, which would throw.
            while (!d.isTerminal() && d.numActions() > 0 && (moveLimit < 0 || steps++ < moveLimit))
            {
                d.applyNthAction(rnd.nextInt(d.numActions()));
                moves++;
            }
            playouts++;
        }
        while (System.nanoTime() < end);
        double elapsed = (System.nanoTime() - begin) / 1e9;
        // Example: 2.0 s holding 10000 playouts with 400000 moves in all gives 5000 playouts per
        // second and a mean length of 40.
        return new double[]{ playouts / elapsed, (double) moves / playouts };
    }
}
