/*
 * Builds and queries an opening book from recorded games, held in three hash tables: per-position
 * result entries keyed by position hash, full game records keyed by final position hash, and
 * reference lists keyed by the hash of each game's last booked position. The constructor loads the
 * domain's openings file, addPossiblyIncompleteGame adds games, prune trims the position table,
 * and exportEntries writes all three tables in a form importEntries reads back. Move choosers find
 * each child by XORing the current hash with the action's relative hash, then pick by weighted
 * chance, by threshold, by lower bound or by a UCT-style score.
 */
package search.book.openings;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FastMaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.ProgressMonitor;

import search.book.Book;
import search.hash.GameEntry;
import search.hash.GameReference;
import search.hash.HashEntry;
import search.hash.HashTable;
import search.hash.OpeningEntry;
import search.node.DisplayNode;
import search.node.OpeningDisplayNode;

public class OpeningTable implements Book {
    /**
     * Size argument shared by all three tables, including the fresh table built by prune.
     */
    private static final int TABLE_SIZE = 20;
    /**
     * openingDepth value that makes addPossiblyIncompleteGame ignore the game entirely.
     */
    private static final int OPENING_DISABLED = 0;
    /**
     * openingDepth value meaning every move of the game may be booked; also passed to getOrCreate
     * when game records are created.
     */
    private static final int FULL_GAME = -1;
    /**
     * Both keys are written as metadata lines on export and recognised as line prefixes on import.
     */
    private static final String VERSION = "version";
    private static final String COUNT = "count";
    private HashTable positionTable = new HashTable(OpeningEntry.class, TABLE_SIZE);
    private HashTable gameListTable = new HashTable(GameEntry.class, TABLE_SIZE);
    private HashTable gameRefTable = new HashTable(GameReference.class, TABLE_SIZE);
    private final String domainName;
    private final String initialStateDescription;
    /**
     * Number of games added, or the value read from the file's count line; written back as
     * metadata on export.
     */
    public int gameCount;

    public OpeningTable(ProgressMonitor monitor, DomainWrapper wrapper) {
        domainName = wrapper.domain().name();
        initialStateDescription = wrapper.domain().getInitialStateDescription();
        gameCount = 0;
        // A missing file only logs a message, and any exception from the import is printed, so
        // construction still succeeds with whatever entries were read.
        try {
            File openingsFile = wrapper.getOpeningsFile();
            if (openingsFile.exists()) {
                importEntries(monitor, wrapper.getOpeningsFile());
            } else {
                System.out.println("No opening file exists - can't find " + openingsFile.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPossiblyIncompleteGame(Domain initialState, int[] moveList, int[] playerMctsScores, int openingDepth) {
        if (openingDepth == OPENING_DISABLED)
            return;
        gameCount++;
        // Example: openingDepth 10 with 40 moves gives depth 10; openingDepth -1 gives 40.
        final int depth = (openingDepth == FULL_GAME ? moveList.length : Math.min(moveList.length, openingDepth));
        // Validate
        try {
            // Replaying the whole record first rejects illegal move lists before any table is
            // touched, though the game has already been counted in gameCount.
            DomainUtils.newFromHistory(initialState, moveList);
        } catch (Exception e) {
            System.out.println("Invalid game record - skipped: " + Arrays.toString(moveList));
            return;
        }

        int count;
        // Stays -1 when no position is booked, as with an empty move list or a terminal start, and
        // the game reference is then keyed by -1.
        long lastHash = -1;
        Domain dom = initialState.deepCopy();
        // Because of count <= depth, the positions before moves 0..depth are booked, one more than
        // depth: with depth 2 and five moves, three positions are recorded and moves 0 to 2
        // applied. Each entry is updated with its ply index and the players' scores before its
        // move is played.
        for (count = 0; count < moveList.length && count <= depth && !dom.isTerminal(); count++) {
            lastHash = dom.hash();
            OpeningEntry entry = viewEntry(lastHash);
            if (entry == null) {
                entry = new OpeningEntry(dom);
                entry.setHash(dom.hash());
                positionTable.setEntry(entry);
            }
            entry.update(count, playerMctsScores);
            int mv = moveList[count];
            dom.applyNthAction(mv);
        }
        // Keep count but don't add to book (cutting the history)
        for (; count < moveList.length && !dom.isTerminal(); count++) {
            int mv = moveList[count];
            dom.applyNthAction(mv);
        }
        // The reference for the last booked position lists final-position hashes; the game record
        // is only created or updated when update reports true for this final hash.
        GameReference gr = (GameReference) gameRefTable.getOrCreate(lastHash);
        if (gr.update(dom.hash())) {
            GameEntry ge = (GameEntry) gameListTable.getOrCreate(dom.hash(), FULL_GAME);
            ge.update(moveList, playerMctsScores);
        }
    }

    /**
     * Null-safe equality of both the domain name and the initial state description with the values
     * captured at construction.
     */
    public boolean isMatch(Domain domain) {
        if (domain == null)
            return false;
        boolean nameMatch = (domainName == null ? domain.name() == null : domainName.equals(domain.name()));
        boolean stateMatch = (initialStateDescription == null ? domain.getInitialStateDescription() == null : initialStateDescription.equals(domain.getInitialStateDescription()));
        return (nameMatch && stateMatch);
    }

    /**
     * Rebuild the position table, keeping only entries reachable within the given depth
     * through moves whose lower bound is within delta of the best sibling.
     */
    public void prune(Domain initialState, int depth, double delta) {
        HashTable newTable = new HashTable(OpeningEntry.class, TABLE_SIZE);
        // Only entries reachable from initialState through kept moves, and no deeper than depth,
        // survive; all others are dropped when the table is replaced.
        recurseAddNodes(newTable, initialState, depth, delta, 0);
        positionTable = newTable;
    }

    /**
     * Copies the current entry into newTable, then recurses only into children whose lower bound
     * for the mover is within delta of the best sibling's. Example: child bounds 0.6, 0.5 and 0.3
     * with delta 0.15 give a cut-off of 0.45, so the first two are followed. A position reached by
     * several paths is visited once per path.
     */
    private void recurseAddNodes(HashTable newTable, Domain dom, int maxDepth, double delta, int currentDepth) {
        long hash = dom.hash();
        OpeningEntry entry = viewEntry(hash);
        newTable.setEntry(entry);
        if (currentDepth >= maxDepth)
            return;

        // Starts at 0, so when every child has a negative bound the cut-off is -delta rather than
        // the best child's bound minus delta.
        double bestScore = 0;
        for (int n = 0; n < dom.numActions(); n++) {
            // Children are found here by applying the move to a copy, not by the XOR shortcut used
            // elsewhere.
            Domain child = dom.deepCopy();
            child.applyNthAction(n);
            OpeningEntry childEntry = viewEntry(child.hash());
            if (childEntry != null) {
                double score = childEntry.lowerBound(dom.getOwner());
                bestScore = Math.max(score, bestScore);
            }
        }
        for (int n = 0; n < dom.numActions(); n++) {
            Domain child = dom.deepCopy();
            child.applyNthAction(n);
            OpeningEntry childEntry = viewEntry(child.hash());
            if (childEntry != null) {
                double score = childEntry.lowerBound(dom.getOwner());
                if (score >= bestScore - delta)
                    recurseAddNodes(newTable, child, maxDepth, delta, currentDepth + 1);
            }
        }
    }

    /**
     * Writes a metadata block with version and game count, then one line per non-null slot of the
     * position, game and reference tables, each under its own header.
     */
    public void exportEntries(String filename) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(filename);
             OutputStreamWriter osw = new OutputStreamWriter(fos);
             BufferedWriter bw = new BufferedWriter(osw)) {
            // Metadata
            bw.write("##### METADATA #####");
            bw.newLine();
            bw.write(VERSION);
            bw.write(",");
            bw.write("1.0");
            bw.newLine();
            bw.write(COUNT);
            bw.write(",");
            bw.write(Integer.toString(gameCount));
            bw.newLine();
            bw.write("##### METADATA #####");
            bw.newLine();
            // Entries
            bw.write("##### POSITIONS #####");
            bw.newLine();
            for (HashEntry entry : positionTable.table) {
                if (entry != null) {
                    bw.write(((OpeningEntry) entry).toFileEntry());
                    bw.newLine();
                }
            }
            bw.write("##### GAMES #####");
            bw.newLine();
            for (HashEntry entry : gameListTable.table) {
                if (entry != null) {
                    bw.write(((GameEntry) entry).toFileEntry());
                    bw.newLine();
                }
            }
            bw.write("##### REFERENCES #####");
            bw.newLine();
            for (HashEntry entry : gameRefTable.table) {
                if (entry != null) {
                    bw.write(((GameReference) entry).toFileEntry());
                    bw.newLine();
                }
            }
        }
    }

    /**
     * Lines are routed by prefix alone, so section headers play no part: lines starting with '#'
     * or version are skipped, count sets gameCount, game and grefs lines become game records and
     * references, and any other line is parsed as a position entry.
     */
    public void importEntries(ProgressMonitor monitor, File file) throws FileNotFoundException, IOException {
        long size = file.length();
        long bytesRead = 0;
        int count = 0;
        long start = System.currentTimeMillis();
        long lastUpdate = System.currentTimeMillis();
        try (FileReader fr = new FileReader(file);
             BufferedReader br = new BufferedReader(fr);) {
            String line;
            while ((line = br.readLine()) != null) {
                System.out.println("Parsing #"+count+":"+line);
                try {
                    if (!line.startsWith("#") && !line.startsWith(VERSION)) {
                        if (line.startsWith(COUNT)) {
                            String[] values = line.split(",");
                            gameCount = Integer.parseInt(values[1]);
                        } else if (line.startsWith("game")) {
                            GameEntry entry = new GameEntry(line);
                            gameListTable.setEntry(entry);
                        } else if (line.startsWith("grefs")) {
                            GameReference ref = new GameReference(line);
                            gameRefTable.setEntry(ref);
                        } else {
                            OpeningEntry entry = new OpeningEntry(line);
                            positionTable.setEntry(entry);
                        }
                    }
                } catch (Exception e) {
                    // A line that fails to parse is printed and skipped; reading continues with
                    // the next line.
                    e.printStackTrace();
                }
                // Bytes read are estimated as the line length plus a two-character line ending, so
                // the progress shown is approximate.
                bytesRead += line.length() + 2;
                count++;
                // Updates at most every 100 ms. Remaining time scales elapsed time by unread over
                // read bytes: 2000 ms elapsed with 250 of 1000 bytes read gives 6000 ms. bytesRead
                // is at least 2 here, and an empty file never enters the loop, so there is no
                // division by zero.
                if (monitor != null && System.currentTimeMillis() - lastUpdate > 100) {
                    lastUpdate = System.currentTimeMillis();
                    monitor.setProgress((int) (100 * bytesRead / size));
                    monitor.setNote(count + " moves. " + Definitions.formatMs((System.currentTimeMillis() - start) * (size - bytesRead) / bytesRead) + " remaining");
                }
            }
        }
        if (monitor != null)
            monitor.close();
    }

    /**
     * Roulette-wheel choice among moves whose child entry has a lower bound for the mover of at
     * least minValue, each weighted by its normalised bound. Example: bounds 0.6 and -0.2 weigh
     * 0.8 and 0.4, total 1.2; a draw of 0.9 leaves 0.1 after the first, then falls below zero on
     * the second, which is returned. Returns -1 when nothing qualifies or the total weight is
     * zero.
     */
    @Override
    public int getBestMoveFromPosition(Domain domain, double minValue) {
        try {
            double cumTotal = 0;
            int owner = domain.getOwner();
            for (int n = 0; n < domain.numActions(); n++) {
                long newHash = domain.hash() ^ domain.relativeActionHash(n);
                OpeningEntry entry = (OpeningEntry) positionTable.getNoCreate(newHash);
                if (entry != null && entry.lowerBound(owner) >= minValue)
                    cumTotal += normalise(entry.lowerBound(owner));
            }
            if (cumTotal <= 0)
                return -1;
            double reqValue = ThreadLocalRandom.current().nextDouble() * cumTotal;
            int last = -1;
            for (int n = 0; n < domain.numActions(); n++) {
                long newHash = domain.hash() ^ domain.relativeActionHash(n);
                OpeningEntry entry = (OpeningEntry) positionTable.getNoCreate(newHash);
                if (entry != null && entry.lowerBound(owner) >= minValue) {
                    reqValue -= normalise(entry.lowerBound(owner));
                    if (reqValue <= 0) {
                        return n;
                    }
                    last = n;
                }
            }
            // Fallback for rounding that leaves reqValue slightly above zero after the last
            // eligible move.
            return last;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Maps -1 to 0, 0 to 0.5 and 1 to 1, so bounds of at least -1 give non-negative weights.
     */
    private static final double normalise(double value) {
        return (1 + value) / 2;
    }

    /**
     * Looks up without creating, so null means the position is not in the book.
     */
    public OpeningEntry viewEntry(long hash) {
        return (OpeningEntry) positionTable.getNoCreate(hash);
    }

    /**
     * Returns placeholder search figures plus a per-action node array, with null where the child
     * has no book entry.
     */
    @Override
    public Map<String, Object> stats(Domain dom, int oIdx) {
        Map<String, Object> s = new HashMap<>();
        s.put("Iterations", 1);
        s.put("Seconds", 0.0);
        s.put("Its/sec", 0);
        try {
            int numActions = dom.numActions();
            DisplayNode[] nodes = new DisplayNode[numActions];
            for (int n = 0; n < numActions; n++) {
                long hash = dom.hash() ^ dom.relativeActionHash(n);
                OpeningEntry entry = (OpeningEntry) positionTable.getNoCreate(hash);
                if (entry != null) {
                    nodes[n] = new OpeningDisplayNode(entry, dom, n);
                }
            }
            // Swap the 'book' move to the head of the list
            DisplayNode temp = nodes[0];
            nodes[0] = nodes[oIdx];
            nodes[oIdx] = temp;
            s.put("SortedNodeList", nodes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Counts recorded results for the position, not search visits.
     */
    @Override
    public int getVisits(long hash) {
        OpeningEntry entry = viewEntry(hash);
        return (entry == null ? 0 : entry.resultCount());
    }

    /**
     * Net wins minus losses; player must be a valid index into the entry's arrays.
     */
    @Override
    public int getScore(long hash, int player) {
        OpeningEntry entry = viewEntry(hash);
        return entry == null ? 0 : entry.wins[player] - entry.losses[player];
    }

    /**
     * Returns null when the position has no reference list; a slot is null when a referenced game
     * is absent from the game table.
     */
    public GameEntry[] games(long hash) {
        GameReference refs = (GameReference) gameRefTable.getNoCreate(hash);
        if (refs == null)
            return null;
        GameEntry[] entries = new GameEntry[refs.gameHashes.length];
        for (int i = 0; i < refs.gameHashes.length; i++) {
            entries[i] = (GameEntry) gameListTable.getNoCreate(refs.gameHashes[i]);
        }
        return entries;
    }


    /**
     * Return a randomly chosen move whose entry has a winning mean for the owner, or -1 if none.
     */
    public int findGoodMoveFrom(Domain dom) {
        // The random permutation makes the choice random among qualifying moves: the first in
        // scrambled order whose mean for the mover is above 0.5.
        int[] scramble = FastMaths.randomPermutation(ThreadLocalRandom.current(), dom.numActions());
        for (int mv : scramble) {
            long hash = dom.hash() ^ dom.relativeActionHash(mv);
            OpeningEntry entry = (OpeningEntry) positionTable.getNoCreate(hash);
            if (entry != null && entry.mean(dom.getOwner()) > 0.5)
                return mv;
        }
        return -1;
    }

    /**
     * Exploit: Visit highest score entry - don't prioritise exploration or unvisited moves.
     */
    public int findBestMoveFrom(Domain dom) {
        // Among moves with mean above 0.5, keeps the highest lower bound; the best == -1 test
        // admits the first qualifier even with a negative bound, and the strict comparison leaves
        // ties to the random order.
        int[] scramble = FastMaths.randomPermutation(ThreadLocalRandom.current(), dom.numActions());
        int best = -1;
        double bestScore = 0;
        for (int mv : scramble) {
            long hash = dom.hash() ^ dom.relativeActionHash(mv);
            OpeningEntry entry = (OpeningEntry) positionTable.getNoCreate(hash);
            if (entry != null) {
                double mean = entry.mean(dom.getOwner());
                double score = entry.lowerBound(dom.getOwner());
                if (mean > 0.5 && (best == -1 || (bestScore < score))) {
                    best = mv;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    /**
     * Selection with exploitation, exploration and a priority for unvisited moves - analogous to UCT
     */
    public int ucbChoiceFrom(Domain dom, double c) {
        // A single legal move is returned without any lookup.
        int childCount = dom.numActions();
        if (childCount == 1)
            return 0;

        OpeningEntry parentEntry = (OpeningEntry) positionTable.getNoCreate(dom.hash());
        // Without a parent entry there is no result count to scale exploration, so the choice
        // falls back to findGoodMoveFrom, which may return -1.
        if (parentEntry == null) { // Not in 'book'
            if (dom.historyCount() == 0)
                System.out.println("No parent - returning 'good' move at #" + dom.historyCount());
            return findGoodMoveFrom(dom);
        }

        // Shared exploration factor: FastMaths.intRootLog of the parent's result count, scaled by
        // c.
        float exploreMultiplier = (float) (FastMaths.intRootLog(parentEntry.resultCount()) * c);

        int bestMove = -1;
        float bestValue = Float.NEGATIVE_INFINITY;
        // Moves are tried in the domain's recommended order; ties keep the earliest because the
        // comparison below is strict.
        int scramble[] = dom.recommendedMoveOrder(dom.getOwner(), -1, dom.historyCount(), parentEntry.resultCount());
        for (int mv : scramble) {
            float value = 0f;
            long hash = dom.hash() ^ dom.relativeActionHash(mv);
            OpeningEntry entry = (OpeningEntry) positionTable.getNoCreate(hash);

            if (entry != null) {
                // Exploit maps a mean in 0..1 onto -1..1 through toMC; explore is intRootRecip of
                // the child's result count times the shared factor.
                float exploit = toMC(entry.mean(dom.getOwner()));
                float explore = FastMaths.intRootRecip(entry.resultCount()) * exploreMultiplier;
                value = exploit + explore;

                // Diagnostics are printed only at the root position, where the history count is
                // zero.
                if (dom.historyCount() == 0)
                    System.out.println("#" + dom.historyCount() + "(" + dom.actionDescription(mv) + ")" + ", visits=" + entry.resultCount() + ", mean=" + Definitions.twodp.format(entry.mean(dom.getOwner())) + ", exploit=" + Definitions.twodp.format(exploit) + ", explore=" + Definitions.twodp.format(explore));
            } else {
                // An unbooked move scores as a child with one result and a mean of 0.5 would:
                // exploit 0 plus one result's exploration term.
                value += FastMaths.intRootRecip(1) * exploreMultiplier;

                if (dom.historyCount() == 0)
                    System.out.println("#" + dom.historyCount() + "(" + dom.actionDescription(mv) + ")" + ", visits=n/a" + ", mean=n/a" + ", exploit=" + Definitions.twodp.format(0) + ", explore=" + Definitions.twodp.format(value));
            }
            // bestValue starts at negative infinity, so -1 is returned only when the move order is
            // empty.
            if (value > bestValue) {
                bestValue = value;
                bestMove = mv;
            }
        }
        return bestMove;
    }

    /**
     * Example: mean 0.75 gives 0.5, mean 0.5 gives 0 and mean 0 gives -1.
     */
    private static final float toMC(double nVal) {
        return (float) (2 * nVal - 1);
    }

}
