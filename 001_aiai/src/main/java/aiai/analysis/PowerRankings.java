package aiai.analysis;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FastRandom;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.Search;

/**
 * Ranks the powers (god cards, features, ...) of a game in which each player picks one, by
 * playing the same AI on both sides with different powers. The game is read from its .mgl file;
 * its per-player power choices are the "parameters" entries whose key starts with "power"
 * ("power1", "power2", ...) in player order, and the first of them lists the powers as its
 * "options". A game is set up by writing the chosen power names at those keys.
 */
public final class PowerRankings
{
    private static final String POWER_KEY = "power";

    private PowerRankings()
    {
    }

    /**
     * Loads a game definition from the app's mgl folder.
     *
     * @param relativeFile e.g. "mgl/Santorini/Santorini.mgl"
     * @return The game, or null if the file isn't there
     */
    public static DomainWrapper load(final String relativeFile) throws Exception
    {
        final File file = new File(FileUtils.getAppLocation(), relativeFile);
        if (!file.exists())
            return null;
        return DomainWrapper.defaultForTesting(file.getPath());
    }

    /**
     * @return The keys of the game's power parameters, in player order
     */
    @SuppressWarnings("unchecked")
    public static List<String> powerKeys(final DomainWrapper dw)
    {
        final List<String> keys = new ArrayList<>();
        final Object parameters = JSONUtilities.searchValueForKey(dw.domConfig(), "parameters");
        if (parameters instanceof List)
            for (final Object p : (List<Object>) parameters)
            {
                final String key = JSONUtilities.findString(p, "key", "");
                if (key.startsWith(POWER_KEY))
                    keys.add(key);
            }
        keys.sort(null);
        return keys;
    }

    /**
     * @return The power names the game offers
     */
    @SuppressWarnings("unchecked")
    public static List<String> powers(final DomainWrapper dw)
    {
        final List<String> keys = powerKeys(dw);
        final Object parameters = JSONUtilities.searchValueForKey(dw.domConfig(), "parameters");
        if (!keys.isEmpty() && parameters instanceof List)
            for (final Object p : (List<Object>) parameters)
                if (keys.get(0).equals(JSONUtilities.findString(p, "key", "")))
                {
                    final List<Object> options = JSONUtilities.findList(p, "options", null);
                    final List<String> names = new ArrayList<>();
                    if (options != null)
                        for (final Object o : options)
                            names.add(String.valueOf(o));
                    return names;
                }
        return new ArrayList<>();
    }

    /**
     * Creates the game with the given power for each player.
     */
    public static Domain instance(final DomainWrapper dw, final List<String> keys, final String[] powers) throws Exception
    {
        final Map<String, Object> config = JSONUtilities.deepCopy(dw.domConfig());
        config.remove("parameters");
        for (int p = 0; p < keys.size() && p < powers.length; p++)
            JSONUtilities.setOjectByPath(config, keys.get(p), powers[p]);
        config.put("randomSeed", FastRandom.seed());
        return new DomainWrapper(config).initialState();
    }

    /**
     * Plays power a (player 1) against power b (player 2) and the reverse, numGames times each,
     * with fresh searches from the factory for every game.
     *
     * @return Points of a from all those games (win 1, draw 0.5) and the number of games
     */
    public static double[] duel(final DomainWrapper dw, final List<String> keys, final String a, final String b, final int numGames,
            final SearchFactory factory, final WorkerListener listener) throws Exception
    {
        double points = 0;
        int played = 0;
        for (int g = 0; g < 2 * numGames && !listener.isStopRequested(); g++)
        {
            final boolean aFirst = (g & 1) == 0;
            final String[] powers = new String[keys.size()];
            for (int p = 0; p < powers.length; p++)
                powers[p] = (p == 0) == aFirst ? a : b;
            final Domain dom = instance(dw, keys, powers);
            Play.play(0, dom, factory.create(), factory.create());
            points += (Integer.signum(dom.mcScore(aFirst ? 1 : 2)) + 1) * 0.5;
            played++;
        }
        return new double[]{ points, played };
    }

    /**
     * Creates the searches that play.
     */
    public interface SearchFactory
    {
        Search create() throws Exception;
    }

    /**
     * Plays every listed power against every other (both seats) and ranks them by score.
     *
     * @return HTML ranking table
     */
    public static String allPlayAll(final DomainWrapper dw, final List<String> powers, final int numGames, final SearchFactory factory,
            final String aiName, final WorkerListener listener) throws Exception
    {
        final List<String> keys = powerKeys(dw);
        final Map<String, double[]> totals = new HashMap<>();
        for (final String p : powers)
            totals.put(p, new double[2]);
        listener.startWork(powers.size() * (powers.size() - 1) / 2);
        int done = 0;
        for (int i = 0; i < powers.size(); i++)
            for (int j = i + 1; j < powers.size(); j++)
            {
                listener.reportProgress(powers.get(i) + " vs " + powers.get(j));
                final double[] r = duel(dw, keys, powers.get(i), powers.get(j), numGames, factory, listener);
                totals.get(powers.get(i))[0] += r[0];
                totals.get(powers.get(i))[1] += r[1];
                totals.get(powers.get(j))[0] += r[1] - r[0];
                totals.get(powers.get(j))[1] += r[1];
                listener.reportProgress(++done);
            }
        listener.endWork("");
        record(dw.domain().name(), totals);
        final List<String> ranked = new ArrayList<>(powers);
        ranked.sort((x, y) -> Double.compare(score(totals.get(y)), score(totals.get(x))));
        final StringBuilder sb = new StringBuilder();
        sb.append("<h1>Power rankings: ").append(dw.domain().name()).append("</h1>");
        sb.append("<p>").append(aiName).append(" on both sides, ").append(2 * numGames).append(" games per pairing.</p>");
        sb.append("<table><tr><th>Rank</th><th>Power</th><th>Score</th><th>Games</th></tr>");
        int rank = 1;
        for (final String p : ranked)
            sb.append("<tr><td>").append(rank++).append("</td><td>").append(p).append("</td><td>")
                .append(Definitions.twodp.format(score(totals.get(p)))).append("</td><td>").append((int) totals.get(p)[1]).append("</td></tr>");
        sb.append("</table>");
        return sb.toString();
    }

    /**
     * Plays one power against every other (both seats).
     *
     * @return HTML table of its score against each
     */
    public static String oneVsMany(final DomainWrapper dw, final String power, final List<String> others, final int numGames,
            final SearchFactory factory, final String aiName, final WorkerListener listener) throws Exception
    {
        final List<String> keys = powerKeys(dw);
        final StringBuilder sb = new StringBuilder();
        sb.append("<h1>").append(power).append(" against every power: ").append(dw.domain().name()).append("</h1>");
        sb.append("<p>").append(aiName).append(" on both sides, ").append(2 * numGames).append(" games per pairing.</p>");
        sb.append("<table><tr><th>Opponent</th><th>Score of ").append(power).append("</th></tr>");
        listener.startWork((int) others.stream().filter(o -> !o.equals(power)).count());
        double points = 0, games = 0;
        int done = 0;
        for (final String other : others)
        {
            if (other.equals(power))
                continue;
            listener.reportProgress(power + " vs " + other);
            final double[] r = duel(dw, keys, power, other, numGames, factory, listener);
            points += r[0];
            games += r[1];
            sb.append("<tr><td>").append(other).append("</td><td>").append(Definitions.twodp.format(score(r))).append("</td></tr>");
            listener.reportProgress(++done);
        }
        listener.endWork("");
        sb.append("<tr><th>Overall</th><th>").append(Definitions.twodp.format(score(new double[]{ points, games }))).append("</th></tr>");
        sb.append("</table>");
        return sb.toString();
    }

    /**
     * Adds the points and games of each power to the recorded results of the game,
     * analysis/rankings/&lt;game name&gt;.json under the app folder: power -&gt; {"points", "games"}.
     */
    @SuppressWarnings("unchecked")
    private static void record(final String gameName, final Map<String, double[]> totals)
    {
        final File file = new File(FileUtils.getAppLocation(), "analysis/rankings/" + gameName + ".json");
        try
        {
            final Map<String, Object> recorded = file.exists()
                    ? JSONUtilities.stringToMap(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    : new HashMap<>();
            for (final Map.Entry<String, double[]> e : totals.entrySet())
            {
                final Object old = recorded.get(e.getKey());
                final Map<String, Object> entry = old instanceof Map ? (Map<String, Object>) old : new HashMap<>();
                entry.put("points", JSONUtilities.findDouble(entry, "points", 0) + e.getValue()[0]);
                entry.put("games", JSONUtilities.findDouble(entry, "games", 0) + e.getValue()[1]);
                recorded.put(e.getKey(), entry);
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), JSONUtilities.objectToString(recorded).getBytes(StandardCharsets.UTF_8));
        }
        catch (final Exception e)
        {
            System.out.println("Cannot record the rankings in " + file + ": " + e.getMessage());
        }
    }

    private static double score(final double[] pointsAndGames)
    {
        return pointsAndGames[1] == 0 ? 0.5 : pointsAndGames[0] / pointsAndGames[1];
    }
}
