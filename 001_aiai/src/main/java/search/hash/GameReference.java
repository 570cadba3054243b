/*
 * Holds, for one hash, a list of game hashes, and converts it to and from a text line of the form
 * "grefs|hash|count|h1|h2|...", with every hash written in hex. Each entry is also a node in a
 * singly linked collision chain owned by HashTable. peekMatching walks from this node along the
 * next links. update grows the list one distinct hash at a time.
 */
package search.hash;

import java.util.Arrays;

public class GameReference implements HashEntry {
    public static final String IDENTIFIER = "grefs";
    private static final String SEPARATOR = "|";
    private long hash;
    public long[] gameHashes = new long[0];

    private HashEntry next;

    public GameReference() {

    }

    /** Construct from a string */
    public GameReference(String fileentry) {
        // split takes a regex, so the pipe must be escaped. The empty field after the final
        // separator is dropped by split.
        String[] fields = fileentry.split("\\"+SEPARATOR);
        System.out.println("Fields: "+ Arrays.toString(fields));
        int idx = 0;
        ++idx; // skip identifier
        // Long.toHexString writes negative hashes as 16 hex digits, and parseUnsignedLong reads
        // them back, so "ffffffffffffffff" returns -1.
        hash = Long.parseUnsignedLong(fields[idx++], 16);
        int numGames = Integer.parseInt(fields[idx++]);
        gameHashes = new long[numGames];
        for (int g = 0; g < numGames; ++g) {
            gameHashes[g] = Long.parseUnsignedLong(fields[idx++], 16);
        }
    }

    public String toFileEntry() {
        StringBuilder sb = new StringBuilder(120);
        sb.append(IDENTIFIER).append(SEPARATOR);
        sb.append(Long.toHexString(hash)).append(SEPARATOR);
        int numGames = gameHashes.length;
        sb.append(numGames).append(SEPARATOR);
        for (long h : gameHashes) {
            sb.append(Long.toHexString(h)).append(SEPARATOR);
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
     * Returns false and leaves the array unchanged if the hash is already listed. Otherwise it
     * copies into an array one longer, so each call costs time linear in the list size.
     */
    public boolean update(long gameHash) {
        for (long h : gameHashes) {
            if (h == gameHash) {
                return false;
            }
        }
        gameHashes = Arrays.copyOf(gameHashes, gameHashes.length + 1);
        gameHashes[gameHashes.length-1] = gameHash;
        return true;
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
     * Depth is ignored, so a depth lookup that reaches this chain matches on hash alone.
     */
    @Override
    public HashEntry peekMatching(long thash, int depthFromRoot) {
        return peekMatching(thash);
    }

    @Override
    public int depthFromRoot() {
        return -1;
    }
}
