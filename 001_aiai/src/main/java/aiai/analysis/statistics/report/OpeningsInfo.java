/*
 * Builds an opening table from logged games of two-agent domains and reports the longest,
 * best-scoring lines of play found in it. doCalculations feeds the logged games from the table's
 * gameCount onward into the table. startRecursion then walks the table from the initial state, and
 * recurse extends each line with follow-up moves that have more than one recorded result, keeping
 * every node reached as a separate Opening. The openings are sorted by length and then score, and
 * the first openingCount become a move list plus an animated GIF via openingReport. That list is
 * stored in config under the openings key for htmlTableOfContents and paragraph to render.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.book.openings.OpeningTable;
import search.hash.OpeningEntry;

/**
 * <p>Uses an opening book built from the played games to display the longest openings</p>
 */
public class OpeningsInfo extends BaseGameStat
{
    /**
     * Config key for how many openings to report; params supplies a default of 12 as a Long.
     */
    private static final String OPENING_COUNT                = "openingCount";
    private static final String OPENINGS                     = "openings";
    private static final String ANIMATION                    = "animation";
    private static final String MOVE_LIST                    = "moveList";

    /**
     * Created lazily by openingTable() and kept on the instance, so later doCalculations calls
     * reuse the games already added.
     */
    private OpeningTable openingTable;
    
    /**
     * <p>A single move in a proposed opening</p>
     */
    public static class Move
    {
        /**
         * <p>The mean score of this move</p>
         */
        final double meanScore;
        
        /**
         * <p>The lower bound for this score</p>
         */
        final double lowerBound;
        
        /**
         * <p>The textual description of this move</p>
         */
        final String notation;
        
        /**
         * <p>The index of this move within the moves of the state it is played from</p>
         */
        final int moveIdx;
        
        /**
         * <p>The owner of the player making this move</p>
         */
        final int owner;
        
        /**
         * @param meanScore
         * @param lowerBound
         * @param notation
         * @param moveIdx
         * @param owner Owner of the player
         */
        
        public Move(final double meanScore, final double lowerBound, final String notation, final int moveIdx, final int owner)
        {
            this.meanScore  = meanScore;
            this.lowerBound = lowerBound;
            this.notation   = notation;
            this.moveIdx    = moveIdx;
            this.owner      = owner;
        }
    }
    
    /**
     * A line of play from the initial state with one score; each recursion node gets its own
     * Opening, so shorter lines appear alongside their extensions.
     */
    public static class Opening
    {
        /**
         * Not final because recurse overwrites a copied opening's score with the child entry's
         * mean.
         */
        double score;
        
        /**
         * Mover at the initial state; every score stored in the opening is taken from this owner's
         * point of view, so openings stay comparable when sorted.
         */
        final int owner;
        
        public Opening(final double score, final int owner)
        {
            this.score = score;
            this.owner = owner;
        }
        
        /**
         * <p>The moves for this opening</p>
         */
        final List<Move> moves = new ArrayList<>();
        
        /**
         * <p>Produce a copy of this opening</p>
         * 
         * @return A copy of this opening
         */
        public Opening deepCopy()
        {
            // Copies the list so a child can append moves without changing the parent; the Move
            // objects are shared, which is harmless because all their fields are final.
            final Opening o = new Opening(score, owner);
            o.moves.addAll(moves);
            return o;
        }
        
        /**
         * 
         * @return The score
         */
        public double fixedScore()
        {
            return score;
        }
    }

    public OpeningsInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    /**
     * <p>Create the opening table on first use</p>
     * 
     * @return The opening table
     */
    private OpeningTable openingTable()
    {
        if (null == openingTable)
        {
            openingTable = new OpeningTable(null, dw);
        }
        
        return openingTable;
    }
    
    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        // Non-two-agent domains return early without writing the openings key, so the report
        // sections stay hidden while that key is absent.
        if (dw.domain().numAgents() != 2)
        {
            return;
        }
        
        // The cast requires the config value to be a Long, as params supplies; any other Number
        // type throws ClassCastException.
        final int openingCount = ((Long)config.get(OPENING_COUNT)).intValue();
        
        // With a random setup each game must be rebuilt from its logged seed; otherwise a copy of
        // the initial state reproduces the start position.
        final boolean hasRandomSetup = DomainUtils.hasRandomSetup(dw);
        
        final OpeningTable table = openingTable();
        
        for (int idx = table.gameCount; idx < parent.getLoglines().size(); ++idx)
        {
            final Map<Fields, Object> gameInfo = parent.getLoglines().get(idx);
            
            final long seed = ((Long)gameInfo.get(Fields.Seed)).longValue();
            
            final Domain newDom = hasRandomSetup ?
                                    dw.newInstance(seed) : 
                                    dw.initialState().deepCopy();
            
            final int moves[] = (int[]) gameInfo.get(Fields.Moves);
            final int result[] = (int[]) gameInfo.get(Fields.Result);
            
            // Adds the game's move indices and result to the table; the method name indicates
            // games that did not reach a terminal state are accepted.
            table.addPossiblyIncompleteGame(newDom, moves, result, 10);
        }
        
        final List<Opening> openings = new ArrayList<>();
        
        startRecursion(table, openings, dw.initialState());
        
        System.out.println("Openings table entries:" + openings.size());
        
        // Longer openings come first; openings of equal length go in descending score. For a=0.4
        // and b=0.7, signum(0.3)=1 places b first; signum turns the double difference into an int
        // without truncating small gaps to 0.
        openings.sort((a, b) -> {
            if (a.moves.size() != b.moves.size())
                return b.moves.size() - a.moves.size();
            else
                return (int) Math.signum(b.fixedScore() - a.fixedScore());
        });
        
        final List<Map<String, Object>> report = new ArrayList<>();
        
        // Reports at most openingCount entries, or fewer when the table yields fewer openings.
        for (int i = 0; i < openingCount && i < openings.size(); ++i)
            report.add(openingReport(i, openings.get(i), dw.initialState()));
        
        listener.endWork("work complete");
        
        config.put(OPENINGS,  report);
    }
    
    /**
     * @param imgCount - The index into the overall collection of openings
     * @param opening - The opening
     * @param initialState
     * @return The move list and animation file for this opening
     */
    private Map<String, Object> openingReport(final int imgCount, final Opening opening, final Domain initialState)
    {
        final Map<String, Object> map = new HashMap<>();
        
        final int history[] = new int[opening.moves.size()];
        final int movers[] = new int[history.length];
        final String moveLabels[] = new String[history.length];
        final double mvScoresUCT[] = new double[history.length];
        
        final File folder = reportFile.getParentFile();
        if (! folder.exists())
            folder.mkdirs();
        
        //  So, we first reconstruct the game, and collect the moves in a variety of formats
        for (int i = 0; i < movers.length; ++i)
        {
            final Move m = opening.moves.get(i);
            
            movers[i]    = m.owner;
            moveLabels[i] = m.notation;
            // Maps a mean in [0,1] onto [-1,1]: a mean of 0.75 becomes 0.5.
            mvScoresUCT[i] = 2.0 * m.meanScore - 1.0;
            history[i] = m.moveIdx;
        }

        // The comma-joined move descriptions become the moves column of the HTML table.
        final String moves = String.join(",", moveLabels);
        map.put(MOVE_LIST, moves);
            
        //  So, now we save an animated gif with the moves
        
        try
        {
            // The list index goes into the filename, so each reported opening gets its own GIF; a
            // later run writes to the same names.
            final File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name() + "_ani_" + imgCount + ".gif"));
            DomainUtils.animateMoves(imgFile, initialState, moveLabels, 400, 300);
            
            map.put(ANIMATION, imgFile.toString());
        }
        catch (Exception e)
        {
            // A failed animation leaves the animation key unset, and paragraph then renders an
            // empty cell for that opening.
            e.printStackTrace();
        }
            
        return map;
    }
    
    /**
     * <p>Start off the recursion by trying all possible moves, and pre-loading the {@link Opening} list with the 1st move values.</p>
     * 
     * @param table
     * @param openings
     * @param initialState
     */
    private void startRecursion(final OpeningTable table, final List<Opening> openings, final Domain initialState)
    {
        for (int i = 0; i < initialState.numActions(); ++i)
        {
            // A table key is the state hash XORed with the action's relative hash; recurse builds
            // keys the same way, so lookups line up. Actions with no entry are skipped.
            final long moveHash = initialState.hash() ^ initialState.relativeActionHash(i);
    
            final OpeningEntry oe = table.viewEntry(moveHash);
            
            if (oe != null)
            {
                // First moves need no minimum result count, unlike deeper moves in recurse; their
                // score is the mean for the initial mover.
                final double mean = oe.mean(initialState.getOwner());
                final Opening o = new Opening(mean, initialState.getOwner());
                
                openings.add(o);
                
                recurse(openings, table, o, oe, initialState, i);
            }
        }
    }
    
    /**
     * <p>Add the n-th move to the opening, then extend a copy of it with every follow-up move that the table holds more than one result for</p>
     */
    private void recurse(final List<Opening> openings, final OpeningTable table, final Opening o, final OpeningEntry oe, final Domain parentDom, final int n)
    {
        // The Move records mean and lower bound for whoever plays it, while opening scores stay
        // with the opening's owner.
        final int owner = parentDom.getOwner();
        
        final String description = parentDom.actionDescription(n);
        
        final Move move = new Move(oe.mean(owner), oe.lowerBound(owner), description , n, owner);
        
        o.moves.add(move);
        
        // Works on a copy so that every sibling move in the loop below starts from the same parent
        // position.
        final Domain dom = parentDom.deepCopy();
        dom.applyNthAction(n);
        
        for (int mv = 0; mv < dom.numActions(); ++mv)
        {
            final long moveHash = dom.hash() ^ dom.relativeActionHash(mv);

            final OpeningEntry childEntry = table.viewEntry(moveHash);
            
            // Follow-ups with a single recorded result end the branch, so lines seen in only one
            // game do not spawn openings.
            if (childEntry != null && childEntry.resultCount() > 1)
            {
                final Opening childOpening = o.deepCopy();
                
                openings.add(childOpening);
                
                // The copy inherits the parent's score, so it is replaced with the child entry's
                // mean, read for the opening's owner.
                childOpening.score = childEntry.mean(o.owner);
                
                recurse(openings, table, childOpening, childEntry, dom, mv);
            }
        }
    }

    @Override
    public Map<String, Object> params()
    {
        final Map<String, Object> params = new HashMap<>();
        
        params.put(OPENING_COUNT, 12L);
        
        return params;
    }

    @Override
    public void setParams(final Map<String, Object> params)
    {
        config.putAll(params);
    }

    @Override
    protected boolean updateRequired()
    {
        return true;
    }

    @Override
    protected List<String> results()
    {
        final List<String> results = new ArrayList<>();
                
        return results;    
    }

    @Override
    protected List<String> headers()
    {
        final List<String> headers = new ArrayList<>();
        
        return headers;
    }
    
    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        final List<Map<String, Object>> openings = (List<Map<String, Object>>) config.get(OPENINGS);
        
        // With fewer than two openings neither the contents link nor the section is written;
        // paragraph applies the same test, so link and section agree.
        if (openings == null || openings.size() < 2)
            return;
        
        sb.append("<li><a href=\"#" + this.getClass().getSimpleName() + "\">"+ "Openings"+ "</a></li>");
    }

    @Override
    public void paragraph(final StringBuilder report)
    {
        final List<Map<String, Object>> openings = (List<Map<String, Object>>) config.get(OPENINGS);
        
        if (openings == null || openings.size() < 2)
            return;
        
        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"" + this.getClass().getSimpleName() + "\">" + "Openings" + "</h2>\n");

        report.append("<table class=\"compact_report\">");
        report.append("<tr><th>Moves</th><th>Animation</th></tr>");
        
        for (final Map<String, Object> o : openings)
        {
            // Each opening map becomes one row: the move list, then an img tag only when an
            // animation path was stored.
            report.append("<tr><td>")
                  .append(o.get(MOVE_LIST))
                  .append("</td>")
                  .append("<td>")
                  .append(o.get(ANIMATION) == null ? "" :
                          "<img src=\"" + relativeFilename(o.get(ANIMATION).toString()) + "\">")
                  .append("</td>")
                  .append("</tr>");
        }
        
        report.append("</table>");
        
        report.append("<p class=\"footnote\"></p>");
        
        report.append("</div>");
    }
    
    /**
     * Turns an absolute image path into one relative to the folder of the parent report, so the
     * img src resolves from the HTML file.
     */
    private String relativeFilename(final String filename)
    {
        Path pathBase = Paths.get(parent.reportFile.getParent());
        Path pathAbsolute = Paths.get(filename);
        Path pathRelative = pathBase.relativize(pathAbsolute);        
        return pathRelative.toString();
    }

    @Override
    public boolean isGameConsumer()
    {
        return true;
    }
}
