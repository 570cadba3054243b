package search.hash;

/**
 * An entry of a HashTable. Entries whose hashes share a table slot form a singly linked chain.
 * HashTable creates entries with their no-argument constructor.
 */
public interface HashEntry {
    long getHash();

    void setHash(long hash);

    /** @return the next entry of the chain, or null */
    HashEntry next();

    /** Sets the next entry of the chain and returns it */
    HashEntry setNext(HashEntry toAdd);

    /** @return the first entry of the chain from this one on with this hash, or null */
    HashEntry peekMatching(long hash);

    /** @return as peekMatching(hash), for entries that also tell apart the depth from the root */
    HashEntry peekMatching(long hash, int depthFromRoot);

    /** Links this entry in front of the chain starting at toAdd and returns this, the new head */
    HashEntry addToHead(HashEntry toAdd);

    /** @return depth from the root this entry was stored for, or -1 if not tracked */
    int depthFromRoot();
}
