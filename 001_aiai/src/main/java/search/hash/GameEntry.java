package search.hash;

import java.util.Arrays;

/*
   one line per game
            first line has game identifier "game|"
            next is hash in hex format then | then the number of players, the scores,
            the game length and the moves, each followed by |
            we must be able to reconstruct the position easily

   GameReference entries list the game hashes:
   grefs|hash|num refs|gamehash1|gamehash2|...
*/
public class GameEntry implements HashEntry {
    public static final String IDENTIFIER = "game";
    private static final String SEPARATOR = "|";
    private long hash;
    public int[] moveRecords = new int[0];
    public int[] scores = new int[0];

    private HashEntry next;

    public GameEntry() {

    }

    /** Construct from a string */
    public GameEntry(String fileentry) {
        // split takes a regex, so the bar is escaped to match literally. Trailing empty strings
        // are dropped, so the separator after the last move adds no field.
        String[] fields = fileentry.split("\\"+SEPARATOR);
        System.out.println("Fields: "+ Arrays.toString(fields));
        int idx = 0;
        ++idx; // skip identifier
        // Parsed as unsigned hex to match Long.toHexString in toFileEntry, so hashes with the top
        // bit set still round-trip.
        hash = Long.parseUnsignedLong(fields[idx++], 16);
        int numPlayers = Integer.parseInt(fields[idx++]);
        // Scores are indexed from 1 and slot 0 is unused. For example, "game|ff|2|3|-1|2|10|11|"
        // gives scores [0,3,-1] and moves [10,11].
        scores = new int[numPlayers+1];
        for (int who = 1; who <= numPlayers; ++who) {
            scores[who] = Integer.parseInt(fields[idx++]);
        }
        int gamelength = Integer.parseInt(fields[idx++]);
        moveRecords = new int[gamelength];
        for (int mv=0; mv < gamelength; ++mv) {
            moveRecords[mv] = Integer.parseInt(fields[idx++]);
        }
    }

    public String toFileEntry() {
        StringBuilder sb = new StringBuilder(120);
        sb.append(IDENTIFIER).append(SEPARATOR);
        sb.append(Long.toHexString(hash)).append(SEPARATOR);
        // This relies on the index-from-1 layout, where length minus one is the player count.
        int numPlayers = scores.length - 1;
        sb.append(numPlayers).append(SEPARATOR);
        for (int who=1; who<=numPlayers; ++who) {
            sb.append(scores[who]).append(SEPARATOR);
        }
        int gamelength = moveRecords.length;
        sb.append(gamelength).append(SEPARATOR);
        for (int mv=0; mv < gamelength; ++mv) {
            sb.append(moveRecords[mv]).append(SEPARATOR);
        }
        return sb.toString();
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
     * Both arrays are kept by reference, so later changes by the caller show up here. Scores must
     * follow the index-from-1 layout.
     */
    public void update(int[] history, int[] playerMctsScores) {
            moveRecords = history;
            scores = playerMctsScores;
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
        // The search starts with this entry itself, then follows next until the hash matches or
        // the chain ends.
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

    @Override
    public HashEntry peekMatching(long thash, int depthFromRoot) {
        // The depth is ignored here, so any entry with the hash matches.
        return peekMatching(thash);
    }

    @Override
    public int depthFromRoot() {
        return -1;
    }
}
