/*
 * Counts wins, draws and losses per player for one position hash, along with the depth at which
 * its first result arrived. From these counts it derives a mean score and a 95% Wilson score
 * interval, in which a draw counts as half a win. An entry is built empty from a domain's agent
 * count, or parsed from the "hash|depth|players|w|d|l|..." line that toFileEntry writes. Like the
 * other entries, it is a node in HashTable's collision chain, but its depth-aware methods throw.
 */
package search.hash;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

import java.util.Arrays;

/*
  state record responsibilities
   In a map of that identifies a counter per agent
   tells the number of wins, draws and losses for the first agent (number 1)
   and computes an upper and lower bound for the confidence interval for reports
   e.g. | 80% wlb| 78% wl| 5-10 w-l
   from a human point of view
   https://en.wikipedia.org/wiki/Binomial_proportion_confidence_interval
   we recognise section 3.3 on Wilson Score Interval as the right way at https://www.ncbi.nlm.nih.gov/pmc/articles/PMC3576885/
 */
public class OpeningEntry implements HashEntry {
    private static final String SEPARATOR = "|";
    /**
     * The z value for a two-sided 95% interval.
     */
    private static final double C95 = 1.96;
    private long hash;
    public int depth;
    /**
     * Indexed by player number from 1, with slot 0 unused. The arrays are final, so the player
     * count is fixed at construction.
     */
    public final int[] wins;
    public final int[] draws;
    public final int[] losses;

    private HashEntry next;

    /** Construct from a string */
    public OpeningEntry(String fileentry) {
        String[] fields = fileentry.split("\\"+SEPARATOR);
        int idx = 0;
        hash = fromHash(fields[idx++]);
        depth = Integer.parseInt(fields[idx++]);
        int numPlayers = Integer.parseInt(fields[idx++]);
        wins = new int[numPlayers+1];
        draws = new int[numPlayers+1];
        losses = new int[numPlayers+1];
        for (int who = 1; who <= numPlayers; ++who) {
            wins[who] = Integer.parseInt(fields[idx++]);
            draws[who] = Integer.parseInt(fields[idx++]);
            losses[who] = Integer.parseInt(fields[idx++]);
        }
    }

    /**
     * Tries hex first and falls back to signed decimal only if hex parsing throws. A string of
     * plain decimal digits therefore parses as hex, so "123" gives 291, while "-5" reaches the
     * fallback and gives -5.
     */
    private static final long fromHash(String val) {
        long tryHex = 0;
        try {
            tryHex = Long.parseUnsignedLong(val, 16);
        } catch (Exception e) {
            tryHex = Long.parseLong(val);
        }
        return tryHex;
    }

    /**
     * The hash and depth stay 0 until setHash and update set them.
     */
    public OpeningEntry(Domain domain) {
        // space for all players
        int numPlayers = domain.numAgents();
        wins = new int[numPlayers + 1];
        draws = new int[numPlayers + 1];
        losses = new int[numPlayers + 1];
    }

    @Override
    public long getHash() {
        return hash;
    }

    @Override
    public void setHash(long hash) {
        this.hash = hash;
    }

    /**
     * Each results[who] is expected to be -1, 0 or 1; any other value is skipped for that player.
     * results needs at least wins.length entries. Depth is recorded only with the first result, so
     * later updates never overwrite it.
     */
    public void update(int depth, int[] results) {
        if (resultCount() ==0 ) {
            this.depth = depth;
        }
        for (int who = 1; who < wins.length; ++who) {
            switch (results[who]) {
                case -1:
                    ++losses[who];
                    break;
                case 0:
                    ++draws[who];
                    break;
                case 1:
                    ++wins[who];
                    break;
            }
        }
    }

    public boolean isInteresting() {
        if (resultCount() > 0)
            return true;
        return false;
    }

    /**
     * Wilson lower bound. Example with 8 wins, 2 draws and 0 losses: n is 10, phat is 0.9 and z2
     * is 3.8416. The numerator is 0.9 + 0.192 - 1.96 * sqrt(0.018604), which is about 0.8247.
     * Dividing by 1.3842 gives about 0.596.
     */
    public double lowerBound(int who) {
        int numResults = resultCount();
        if (numResults == 0) {
            return 0;
        }
        double phat = ((double) wins[who]) + 0.5 * draws[who];
        phat = phat / numResults;
        double z2 = C95 * C95;
        double pphat = phat*(1.0-phat);
        return (phat + z2/(2*numResults) - C95*Math.sqrt((pphat + z2/(4*numResults))/numResults)) / (1+z2/numResults);
    }

    /**
     * The same formula with the square-root term added. For the example above this gives about
     * 1.3594 / 1.3842, or roughly 0.982.
     */
    public double upperBound(int who) {
        int numResults = resultCount();
        if (numResults == 0) {
            return 0;
        }
        double phat = ((double) wins[who]) + 0.5 * draws[who];
        phat = phat / numResults;
        double z2 = C95 * C95;
        double pphat = phat*(1.0-phat);
        return (phat + z2/(2*numResults) + C95*Math.sqrt((pphat + z2/(4*numResults))/numResults)) / (1+z2/numResults);
    }

    public double mean(int who) {
        int numResults = resultCount();
        if (numResults == 0) {
            return 0;
        }
        double phat = ((double) wins[who]) + 0.5 * draws[who];
        return phat / numResults;
    }

    public String description(int who) {
        int numResults = resultCount();
        if (numResults == 0) {
            return "";
        }
        return "wlb=" + Definitions.twodp.format(lowerBound(who))
                + ", w/d/l=" + Definitions.twodp.format(100 * wins[who] / (double) numResults)
                + "%/" + Definitions.twodp.format(100 * draws[who] / (double) numResults)
                + "%/" + Definitions.twodp.format(100 * losses[who] / (double) numResults) + "%";
    }

    /**
     * Uses player 1's totals as the game count for every player. This holds because each update
     * increments every player once when all results are -1, 0 or 1.
     */
    public int resultCount() {
        return wins[1] + draws[1] + losses[1];
    }

    /**
     * Half-width of the Wilson interval, which is not symmetric about the mean. For the 8/2/0
     * example this shows a mean of 0.9 with a half-width of about 0.19.
     */
    public String conciseDescription(int who) {
        if (resultCount() == 0) {
            return "";
        }
        double range = (upperBound(who) - lowerBound(who)) / 2;
        return "" + Definitions.twodp.format(mean(who)) + "+/-" + Definitions.twodp.format(range);
    }

    /**
     * Writes the hash in hex with no identifier prefix, matching what the string constructor and
     * fromHash read back.
     */
    public String toFileEntry() {
        StringBuilder sb = new StringBuilder(120);
        sb.append(Long.toHexString(hash)).append(SEPARATOR);
        sb.append(depth).append(SEPARATOR);
        int numPlayers = wins.length - 1;
        sb.append(numPlayers).append(SEPARATOR);
        for (int i = 1; i <= numPlayers; ++i) {
            sb.append(wins[i]).append(SEPARATOR);
            sb.append(draws[i]).append(SEPARATOR);
            sb.append(losses[i]).append(SEPARATOR);
        }
        System.out.println("wins="+Arrays.toString(wins));
        System.out.println("writing:"+sb.toString());
        return sb.toString();
    }

    @Override
    public HashEntry next() {
        return next;
    }

    @Override
    public HashEntry setNext(HashEntry toAdd) {
        next = toAdd;
        return toAdd;
    }

    @Override
    public HashEntry peekMatching(long thash) {
        HashEntry test = this;
        while (test != null && test.getHash() != thash) {
            test = test.next();
        }
        return test;
    }

    @Override
    public HashEntry addToHead(HashEntry toAdd) {
        // HashTable makes this entry the new slot head, so it must link to the old chain.
        setNext(toAdd);
        return this;
    }

    /**
     * Depth lookups throw here, so only HashTable's hash-only methods work with this type.
     */
    @Override
    public HashEntry peekMatching(long thash, int depthFromRoot) {
        throw new UnsupportedOperationException("Depth not supported here.  Yet.");
    }

    @Override
    public int depthFromRoot() {
        throw new UnsupportedOperationException("Depth not supported here.  Yet.");
    }
}
