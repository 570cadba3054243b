package search.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Entries whose hashes share a slot are chained, and each stays reachable.
 */
public class HashTableTest
{
	@Test
	public void collidingEntriesAreAllKept()
	{
		for (Class<? extends HashEntry> type : java.util.Arrays.asList(ABPosHashEntry.class, GameEntry.class))
		{
			HashTable t = new HashTable(type, 1);	// two slots: hashes 1, 3 and 5 share slot 1
			HashEntry a = t.getOrCreate(1), b = t.getOrCreate(3), c = t.getOrCreate(5);
			assertSame(type.getSimpleName(), a, t.getNoCreate(1));
			assertSame(b, t.getNoCreate(3));
			assertSame(c, t.getOrCreate(5));
			assertNull(t.getNoCreate(7));
			assertEquals(3, t.records);
			assertEquals(2, t.misses);
		}
	}
}
