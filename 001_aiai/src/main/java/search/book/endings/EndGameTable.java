/*
 * Move book backed by one hash table of end-game entries keyed by position hash. An entry's best
 * field holds the hash of the position reached by its best move, so move choice compares each
 * action's resulting hash against it. Visits and scores only reflect whether an entry exists and
 * its known value.
 */
package search.book.endings;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.HashMap;
import java.util.Map;

import search.book.Book;
import search.hash.EndGameEntry;
import search.hash.HashTable;

public class EndGameTable implements Book {
    public final HashTable table = new HashTable(EndGameEntry.class, 24);
    public final String domainName;

    public EndGameTable(DomainWrapper wrapper) {
        domainName = wrapper.domain().name();
    }

    @Override
    public int getBestMoveFromPosition(Domain domain, double minValue) {
        try {
            long stateHash = domain.hash();
            EndGameEntry entry = (EndGameEntry) table.getNoCreate(stateHash);
            if (entry == null)
                return -1;

            for (int n = 0; n < domain.numActions(); n++) {
                // The resulting hash comes from XORing the current hash with the action's relative
                // hash, so no move is applied; the first action whose result matches entry.best is
                // returned, else -1.
                if ((domain.hash() ^ domain.relativeActionHash(n)) == entry.best)
                    return n;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public EndGameEntry viewEntry(long hash) {
        return (EndGameEntry) table.getNoCreate(hash);
    }


    /**
     * Fixed figures only; the position and eIdx are ignored.
     */
    @Override
    public Map<String, Object> stats(Domain dom, int eIdx) {
        Map<String, Object> s = new HashMap<>();
        s.put("Iterations", 1);
        s.put("Seconds", 0.0);
        s.put("Its/sec", 0);
        return s;
    }

    @Override
    public int getVisits(long hash) {
        EndGameEntry entry = viewEntry(hash);
        return (entry == null ? 0 : 1);
    }

    /**
     * The player argument is ignored, so both sides see the same stored value.
     */
    @Override
    public int getScore(long hash, int player) {
        EndGameEntry entry = viewEntry(hash);
        return entry == null ? 0 : entry.knownValue;
    }
}
