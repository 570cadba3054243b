package search.hash;

/**
 * The chain handling shared by the search table entries. The depth from the root is not tracked,
 * so entries match on the hash alone.
 */
public abstract class BaseEntry implements HashEntry {
    private long hash;
    private HashEntry next;

    @Override
    public long getHash() {
        return hash;
    }

    @Override
    public void setHash(long hash) {
        this.hash = hash;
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
        while (test != null && test.getHash() != thash)
            test = test.next();
        return test;
    }

    @Override
    public HashEntry peekMatching(long thash, int depthFromRoot) {
        return peekMatching(thash);
    }

    @Override
    public HashEntry addToHead(HashEntry toAdd) {
        // This entry becomes the new head of the chain that starts at toAdd.
        setNext(toAdd);
        return this;
    }

    @Override
    public int depthFromRoot() {
        return -1;
    }
}
