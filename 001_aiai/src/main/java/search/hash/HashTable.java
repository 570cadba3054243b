package search.hash;

/**
 * A hash table which can grow indefinitely, using linked lists as collision sites
 * Interface is to return an entry from a hash, and then these can be manipulated
 */
public class HashTable { // TODO synchronize this

    final Class<? extends HashEntry> entryType;
    public final HashEntry[] table;
    public long misses;
    public long requests;
    public long records;

    /** Must provide a type of hash entry and the table size as a power of two */
    public HashTable(Class<? extends HashEntry> entryType, int size) {
        // we will map the combination of state and mctsAgentBeliefs to a hash which we will mask to the number of slots
        table = new HashEntry[1 << size];
        this.entryType = entryType;
    }

    /** Convert the hash to an index in the table */
    private int hashToIndex(long hash) {
        // Minus binds tighter than the bitwise and, so this is hash & (length - 1): the low bits
        // of the hash. For example, 16 slots and hash 0x1F3 give index 3.
        return (int) (hash & table.length - 1);
    }


    /**
     * Get the entry for a host type entity associated with a given hash.
     * This will create a hostType and insert it into the table if not present
     * @param hash of the entity to store in the table
     * @return the HashEntry stuff we need to update
     */
    public HashEntry getOrCreate(long hash) {
        // Every lookup counts as a request, whether or not it creates an entry.
        ++requests;
        int index = hashToIndex(hash);
        HashEntry head = table[index];
        if (head == null) {
            head = newEntry(hash);
            table[index] = head;
        } else if (head.getHash() == hash) {
            return head;
        } else {
            HashEntry test = head.peekMatching(hash);
            if (test != null) {
                return test;
            } else {
                // A miss means the slot was occupied but no entry in its chain had this hash.
                ++misses;
                HashEntry newEntry = newEntry(hash);
                newEntry.addToHead(head);
                table[index] = newEntry;
                return newEntry;
            }
        }
        // Reached only when the slot was empty and the new entry became its head.
        return head;
    }

    /**
     * Get the entry for a host type entity associated with a given hash.
     * This will not create an entry if none is present
     * @param hash of the entity to look up in the table
     * @return the HashEntry stuff we need to update, or null if absent
     */
    public HashEntry getNoCreate(long hash) {
        ++requests;
        int index = hashToIndex(hash);
        HashEntry head = table[index];
        if (head == null) {
            return null;
        } else if (head.getHash() == hash) {
            return head;
        } else {
            return head.peekMatching(hash);
        }
    }

    /**
     * Get the entry for a host type entity associated with a given hash.
     * This will create a hostType and insert it into the table if not present
     * @param hash of the entity to store in the table
     * @param depthFromRoot extra discriminator to match
     * @return the HashEntry stuff we need to update
     */
    public HashEntry getOrCreate(long hash, int depthFromRoot) {
        ++requests;
        int index = hashToIndex(hash);
        HashEntry head = table[index];
        if (head == null) {
            head = newEntry(hash);
            table[index] = head;
        } else if (head.getHash() == hash && head.depthFromRoot() == depthFromRoot) {
            return head;
        } else {
            HashEntry test = head.peekMatching(hash, depthFromRoot);
            if (test != null) {
                return test;
            } else {
                ++misses;
                HashEntry newEntry = newEntry(hash);
                newEntry.addToHead(head);
                table[index] = newEntry;
                return newEntry;
            }
        }
        return head;
    }

    /**
     * Get the entry for a host type entity associated with a given hash.
     * This will not create an entry if none is present
     * @param hash of the entity to look up in the table
     * @param depthFromRoot extra discriminator to match
     * @return the HashEntry stuff we need to update, or null if absent
     */
    public HashEntry getNoCreate(long hash, int depthFromRoot) {
        ++requests;
        int index = hashToIndex(hash);
        HashEntry head = table[index];
        if (head == null) {
            return null;
        } else if (head.getHash() == hash && head.depthFromRoot() == depthFromRoot) {
            return head;
        } else {
            return head.peekMatching(hash, depthFromRoot);
        }
    }

    /**
     * entryType needs an accessible no-argument constructor. If it has none, the stack trace is
     * printed and null is returned to the caller.
     */
    private HashEntry newEntry(long hash) {
        HashEntry found;
        try {
            found = entryType.newInstance();
            found.setHash(hash);
            ++records;
            return found;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String report() {
        StringBuilder sb = new StringBuilder();
        sb.append("HashTable misses: ");
        sb.append(misses);
        sb.append(", requests: ");
        sb.append(requests);
        sb.append(", records: ");
        sb.append(records);
        return sb.toString();
    }

    public void setEntry(HashEntry entry) {
        ++requests;
        int index = hashToIndex(entry.getHash());
        HashEntry head = table[index];
        if (head == null) {
            ++records;
            table[index] = entry;
        } else {
            // The chain is searched from the head. If an entry with this hash already exists, it
            // is kept and the given one is dropped without counting a record.
            HashEntry test = head.peekMatching(entry.getHash());
            if (test != null) {
                return;
            } else {
                ++records;
                entry.addToHead(head);
                table[index] = entry;
            }
        }
    }
}
