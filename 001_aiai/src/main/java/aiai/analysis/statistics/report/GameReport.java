/*
 * Builds the analysis report for one game domain from a fixed, ordered array of GameStat sections.
 * Each section gets this object as its parent, so all of them share its lazily loaded game log.
 * calculate first runs the sections that need no games. If the log is short, it asks the user,
 * plays the missing games in parallel and reloads the log, then runs the log-consuming sections.
 * report and reportSingle write HTML to one file per domain, and the row and header methods join
 * every section's output.
 */
package aiai.analysis.statistics.report;

import aiai.analysis.Play;
import aiai.analysis.utility.Formatting;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.logging.GameLogger;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

import search.AlphaBeta;
import search.GUCT;
import search.Search;

/**
 * A game report. Requires a certain threshold of played games.
 * If the minimum is not met, self play generates the missing games.
 */
@SuppressWarnings("WeakerAccess")
public class GameReport
{
    private static final String NUM_THREADS = "numThreads";
    private static final String RANDOM_START = "randomMovesAtStart";
    private static final String MIN_SEARCH_TIME = "minSearchTime";
    private static final String MAX_SEARCH_TIME = "maxSearchTime";
    private static final String MIN_ACCEPTABLE_GAMES = "minAcceptableGames";
    /**
     * Array order fixes the order of the contents list, the report sections, the table and CSV
     * columns, and the calculation order within each group in calculate.
     */
    private final GameStat[] orderedStats;
    final DomainWrapper dw;
    final File reportFile;
    /**
     * Null until first requested; after that it stays the same list object, which createNewGames
     * refills in place.
     */
    private List<Map<Fields, Object>> loglines = null;
    /**
     * Zero or less means games run on the common parallel-stream pool instead of a dedicated pool.
     */
    int numThreads;
    int randomMovesAtStart;
    private double minSearchTime;
    private double maxSearchTime;

    /**
     * Synchronized so that concurrent first calls read the log only once. A read failure is
     * printed and replaced by an empty list, which counts as zero games and can prompt game
     * creation.
     */
    public synchronized List<Map<Fields, Object>> getLoglines()
    {
        if (this.loglines == null)
        {
            try
            {
                this.loglines = GameLogger.readDefaultLog(dw);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.loglines = new ArrayList<>();
            }
        }
        return loglines;
    }

    /**
     * Field initialisers run before the constructor body, so this default holds until setParams
     * changes it.
     */
    private int minAcceptableGames = 1000;

    public GameReport(DomainWrapper dw) throws Exception
    {
        this.dw = dw;
        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);
        File folder = new File(base, "analysis/reports/");
        // The boolean from mkdirs is ignored; if the folder cannot be made, the later write in
        // report fails with an IOException.
        if (!folder.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        // One file per domain name, shared by report and reportSingle, so each call overwrites the
        // last one.
        this.reportFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + ".html");

        // Passing this lets every section reach getLoglines and the domain through its parent.
        orderedStats = new GameStat[]{
                new InferredInfo(dw, this),
                new GeekInfo(dw, this),
                new LevelsOfPlay(dw, this),
                new KolmogorovComplexityInfo(dw, this),
                new PlayoutComplexityInfo(dw, this),
                new BiasInfo(dw, this),
                new MirrorInfo(dw, this),
                new HistoricGamesAnalysis(dw, this),
                new OwnerCountInfo(dw, this),
                new TemperatureInfo(dw, this),
                new ActionsPerTurnInfo(dw, this),
                new ActionInstanceAnalysis(dw, this),
                new ShortestGameInfo(dw, this),
                new OpeningsInfo(dw, this),
                new PuzzleInfo(dw, this),
        };
    }

    public File report() throws IOException
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html lang=\"en\">");
        sb.append("<html>");
        sb.append("<header>");
        sb.append("<meta charset=\"UTF-8\">");
        sb.append("<title>").append("Full Report for ").append(dw.domain().name()).append(" by ").append(author()).append("</title>");
        sb.append(Formatting.styleSheet());
        sb.append("</header>");
        sb.append("<body>");
        sb.append("<h1>").append("Full Report for ").append(dw.domain().name()).append(" by ").append(author()).append("</h1>");
        sb.append("<p class=\"description\">").append(description()).append("</p>");
        sb.append("<nav role=\"doc-toc\" id=\"toc\" class=\"section\">");
        sb.append("<h2>Table of Contents</h2>");
        sb.append("<ul>");
        // Contents entries are appended before any section so the links sit at the top; each
        // section writes its own anchor target.
        for (GameStat stat : orderedStats)
        {
            stat.htmlTableOfContents(sb);
        }
        sb.append("</ul>");
        sb.append("</nav>");

        for (GameStat stat : orderedStats)
        {
            stat.paragraph(sb);
        }

        sb.append("</body>");
        sb.append("</html>");

        String result = sb.toString();

        List<String> list = new ArrayList<>();
        list.add(result);
        // Files.write with a one-element list writes the page plus a line separator, creating or
        // truncating the file.
        Files.write(this.reportFile.toPath(), list);

        return this.reportFile;
    }

    private String author()
    {
        // Returns an empty string when the domain config has no author entry.
        String author = JSONUtilities.findString(dw.domConfig(), "author", "");
        return author;
    }

    private String description()
    {
        String description = JSONUtilities.findString(dw.domConfig(), "description", "");
        return description;
    }

    public String tableRow()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("<tr>");
        sb.append("<th>").append(dw.domain().name()).append("</th>");

        // Each section appends its own cells; the columns line up with tableHeaders only if every
        // section writes as many cells here as it writes headers there.
        for (GameStat stat : orderedStats)
        {
            stat.tableCells(sb);
        }
        sb.append("</tr>");

        return sb.toString();
    }

    public String tableHeaders()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("<tr>");
        sb.append("<th>").append("Game").append("</th>");

        for (GameStat stat : orderedStats)
        {
            stat.tableHeaders(sb);
        }
        sb.append("</tr>");

        return sb.toString();
    }

    public String csvRow()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(dw.domain().name());
        // Nothing is inserted between the name and the cells, so any separators must come from
        // each section's csvCells output.
        for (GameStat stat : orderedStats)
        {
            stat.csvCells(sb);
        }
        return sb.toString();
    }

    public String csvHeaders()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("Game");
        for (GameStat stat : orderedStats)
        {
            stat.csvHeaders(sb);
        }
        return sb.toString();
    }

    public void calculate(WorkerListener listener, boolean forceUpdate) throws FileNotFoundException
    {
        // Sections that do not consume games run first, so accepting or declining game creation
        // below does not affect them.
        for (GameStat stat : orderedStats)
        {
            // stats that do not consume logged games run first.
            if (!stat.isGameConsumer())
            {
                stat.calculate(listener, forceUpdate);
            }
        }

        // If the user declines game creation, the consuming sections below still run, on the
        // smaller log.
        if (getLoglines().size() < minAcceptableGames)
        {
            createNewGames(listener);
        }

        for (GameStat stat : orderedStats)
        {
            // now we finish off with stats that can use the log created
            if (stat.isGameConsumer())
            {
                stat.calculate(listener, forceUpdate);
            }
        }
    }

    /**
     * Empty work token: the list of Jobs only gives the parallel stream one element per game to
     * play.
     */
    class Job
    {
    }

    private void createNewGames(WorkerListener listener)
    {
        final int quantity = this.minAcceptableGames - getLoglines().size();
        if (quantity <= 0)
        {
            return;
        }
        // The estimate is games times 50 times the mean search time, divided by the thread count.
        // Example: 1000 games with times 0.1 and 1.0 on 3 threads give 1000 * 50 * 0.55 / 3 = 9166
        // s, then 152 m, then 2 h by integer division.
        int duration = (int)(quantity * 50 * (this.minSearchTime + this.maxSearchTime) / 2 / (numThreads > 0 ? numThreads : Runtime.getRuntime().availableProcessors()));
        String units = "s";
        if (duration > 60)
        {
            duration /= 60;
            units = "m";
        }
        // There are only two passes, so any estimate over 60 hours is still shown in hours.
        if (duration > 60)
        {
            duration /= 60;
            units = "h";
        }

        int choice = JOptionPane.showConfirmDialog(null,
                quantity + " games required to meet minimum requirements.\n" +
                "Finger in the air estimated of time to generate is " + duration + units,
                "Confirm?", JOptionPane.YES_NO_OPTION);
        // Closing the dialog or answering no returns without playing, which leaves the log short.
        if (choice != JOptionPane.YES_OPTION)
        {
            return;
        }

        System.out.println("Playing " + quantity + " games");
        listener.startWork(quantity);
        listener.reportProgress("Playing " + quantity + " games");
        List<Job> pool = new ArrayList<>();
        for (int i = 0; i < quantity; ++i) pool.add(new Job());

        AtomicInteger tick = new AtomicInteger();
        Consumer<Job> action =
                new Consumer<Job>()
                {
                    @Override
                    public void accept(Job job)
                    {
                        // Each job builds its own search, AlphaBeta for heuristic domains and GUCT
                        // otherwise, so no search object is shared between threads.
                        Search s = dw.domain().isHeuristic() ? new AlphaBeta() : new GUCT();
                        final Map<String, Object> params = s.defaults();
                        // Each game draws its own search time from the configured range, so one
                        // batch mixes time limits.
                        double randomSearchTime = calcSearchTime();
                        params.put("maxSearchSecs", randomSearchTime);
                        params.put("quietMode", Boolean.TRUE);
                        s.init(params);

                        // Plays from a deep copy of the initial state so parallel games do not
                        // share state; progress ticks once per finished game.
                        Play.play(s, randomMovesAtStart, dw.initialState().deepCopy());
                        listener.reportProgress(tick.incrementAndGet());
                    }
                };

        if (numThreads > 0)
        {
            ForkJoinPool myPool = new ForkJoinPool(numThreads);
            try
            {
                // Running the parallel stream from inside this pool's task makes its work run on
                // this pool, which bounds parallelism to numThreads.
                myPool.submit(() -> {
                    pool.parallelStream().forEach(action);
                }).get();
            }
            catch (InterruptedException | ExecutionException e)
            {
                if (e instanceof InterruptedException)
                {
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                }
                e.printStackTrace();
            }
            finally
            {
                myPool.shutdown();
            }
        }
        else
        {
            // With no thread count set, the stream runs on the common fork-join pool.
            pool.parallelStream().forEach(action);
        }

        try
        {
            // Clears and refills the same list that sections may already hold, rereading the
            // default log from disk. If that read fails, the error is printed and the list is left
            // empty.
            getLoglines().clear();
            getLoglines().addAll(GameLogger.readDefaultLog(dw));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    double calcSearchTime()
    {
        // nextDouble(origin, bound) returns a value in [min, max) and throws if min is not below
        // max, so the minimum search time must be strictly smaller.
        return ThreadLocalRandom.current().nextDouble(minSearchTime, maxSearchTime);
    }

    public Map<String, Object> params()
    {
        Map<String, Object> params = new HashMap<>();
        // Suggests half the processors minus one: 8 processors give 3, while 2 give 0, which falls
        // back to the common pool.
        params.put(NUM_THREADS, Runtime.getRuntime().availableProcessors() / 2 - 1);
        params.put(MIN_ACCEPTABLE_GAMES, 1000);
        params.put(RANDOM_START, 4);
        params.put(MIN_SEARCH_TIME, 0.1);
        params.put(MAX_SEARCH_TIME, 1.0);
        // Sections are merged in array order, so a key repeated by a later section overwrites an
        // earlier one; sections returning empty maps add nothing.
        for (GameStat stat : orderedStats)
        {
            final Map<String, Object> statParams = stat.params();
            if ((statParams != null) && (statParams.size() > 0))
            {
                params.putAll(statParams);
            }
        }

        return params;
    }

    public void setParams(Map<String, Object> params)
    {
        // An absent thread count defaults to 0 here, not to the value params suggests, so the
        // common pool is used.
        this.numThreads = JSONUtilities.findInt(params, NUM_THREADS, 0);
        this.randomMovesAtStart = JSONUtilities.findInt(params, RANDOM_START, 4);
        this.minAcceptableGames = JSONUtilities.findInt(params, MIN_ACCEPTABLE_GAMES, 1000);
        this.minSearchTime = JSONUtilities.findDouble(params, MIN_SEARCH_TIME, 0.1);
        this.maxSearchTime = JSONUtilities.findDouble(params, MAX_SEARCH_TIME, 1.0);
        // Every section receives the whole map and picks out its own keys.
        for (GameStat stat : orderedStats)
        {
            stat.setParams(params);
        }
    }

    public void calculateSingle(WorkerListener listener, String className) throws FileNotFoundException
    {
        boolean gameConsumer = false;
        // Matches by simple class name; an unknown name makes both loops do nothing.
        for (GameStat stat : orderedStats)
        {
            final String simpleName = stat.getClass().getSimpleName();
            if (simpleName.equals(className))
            {
                gameConsumer = stat.isGameConsumer();
            }
        }

        if (gameConsumer)
        {
            if (getLoglines().size() < minAcceptableGames)
            {
                createNewGames(listener);
            }
        }

        for (GameStat stat : orderedStats)
        {
            final String simpleName = stat.getClass().getSimpleName();
            if (simpleName.equals(className))
            {
                // Passes forceUpdate as true for the chosen section, whereas calculate passes on
                // the caller's flag.
                stat.calculate(listener, true);
            }

        }
    }

    public Map<String, Object> paramsSingle(String className)
    {
        Map<String, Object> params = new HashMap<>();
        boolean gameConsumer = false;
        for (GameStat stat : orderedStats)
        {
            final String simpleName = stat.getClass().getSimpleName();
            if (simpleName.equals(className))
            {
                final Map<String, Object> statParams = stat.params();
                if (statParams != null && statParams.size() > 0)
                {
                    params.putAll(statParams);
                }
                gameConsumer = stat.isGameConsumer();
            }
        }

        // Game-generation settings are added only for log-consuming sections, repeating the
        // literal defaults used in params.
        if (gameConsumer)
        {
            params.put(NUM_THREADS, Runtime.getRuntime().availableProcessors() / 2 - 1);
            params.put(MIN_ACCEPTABLE_GAMES, 1000);
            params.put(RANDOM_START, 4);
            params.put(MIN_SEARCH_TIME, 0.1);
            params.put(MAX_SEARCH_TIME, 1.0);
        }
        return params;
    }

    /**
     * Builds the same page as report but without a contents list and with only the matching
     * section, written to the same file.
     */
    public File reportSingle(String className) throws IOException
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html lang=\"en\">");
        sb.append("<html>");
        sb.append("<header>");
        sb.append("<meta charset=\"UTF-8\">");
        sb.append("<title>").append(className).append(" Report for ").append(dw.domain().name()).append(" by ").append(author()).append("</title>");
        sb.append(Formatting.styleSheet());
        sb.append("</header>");
        sb.append("<body>");
        sb.append("<h1>").append(className).append(" Report for ").append(dw.domain().name()).append(" by ").append(author()).append("</h1>");
        sb.append("<p class=\"description\">").append(description()).append("</p>");

        for (GameStat stat : orderedStats)
        {
            final String simpleName = stat.getClass().getSimpleName();
            if (simpleName.equals(className))
            {
                stat.paragraph(sb);
            }
        }

        sb.append("</body>");
        sb.append("</html>");

        String result = sb.toString();

        List<String> list = new ArrayList<>();
        list.add(result);
        Files.write(this.reportFile.toPath(), list);

        return this.reportFile;
    }
}
