/*
 * Exercises JSONUtilities on a parsed game description that holds nested maps, a seed beyond the
 * int range, a double, a key containing a dot and a list. The find methods search nested maps for
 * a key and convert numbers, while objectFromPath follows a dotted path from the root. Both fall
 * back to a literal default or to a defaults map. After that the tests check setting values,
 * merging an extended file, deep copying and a save round trip.
 */
package aiai.core.utility.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JSONUtilitiesTest
{
	/**
	 * The seed 12345678901 exceeds Integer.MAX_VALUE, so only findLong can read it whole.
	 */
	private static final String GAME = "{ \"detail\": { \"name\": \"Reversi\", \"author\": \"A\" },"
			+ " \"world\": { \"board\": { \"topology\": { \"class\": \"SquareAll\", \"size\": 8 } } },"
			+ " \"heuristics\": { \"pieceWt\": 3 }, \"randomSeed\": 12345678901, \"ratio\": 0.5,"
			+ " \"gameResult\": \"RESIGNED\", \"gameResult.player\": 2, \"actions\": [\"a1\", \"b2\"] }";

	@Test
	public void findsByLiteralKeyPathAndSearchWithDefaults() throws Exception
	{
		Map<String, Object> json = JSONUtilities.stringToMap(GAME);
		// dotted path, nested key found by search, and a literal dotted key as a save game stores it
		assertEquals("Reversi", JSONUtilities.objectFromPath(json, "detail.name"));
		// The size key sits four levels down, under world.board.topology, and is found by search.
		assertEquals(8, JSONUtilities.findInt(json, "size", -1));
		assertEquals(3, JSONUtilities.findInt(json, "pieceWt", 0));
		// The key itself contains a dot, and it is matched as a whole key.
		assertEquals(2, JSONUtilities.findInt(json, "gameResult.player", 0));
		// numbers convert across types
		assertEquals(12345678901L, JSONUtilities.findLong(json, "randomSeed", -1L));
		assertEquals(8.0, JSONUtilities.findDouble(json, "size", 0), 0);
		// 0.5 read as an int truncates to 0.
		assertEquals(0, JSONUtilities.findInt(json, "ratio", -1));
		// objectFromPath does not search: a root "class" is not the topology's
		assertNull(JSONUtilities.objectFromPath(json, "class"));
		assertEquals("SquareAll", JSONUtilities.objectFromPath(json, "world.board.topology.class"));

		// absent keys take the default, literal or from a defaults map keyed the same way
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("numPlayers", 2);
		defaults.put("detail.title", "untitled");
		// numPlayers is absent from the game, so the value 2 comes from the defaults map.
		assertEquals(2, JSONUtilities.findInt(json, "numPlayers", defaults));
		assertEquals("untitled", JSONUtilities.objectFromPath(json, "detail.title", defaults));
		assertTrue(JSONUtilities.findBoolean(json, "useGuctHashing", true));
		assertFalse(JSONUtilities.containsKey(json, "parameters"));
		List<String> actions = JSONUtilities.findList(json, "actions", null);
		assertEquals("b2", actions.get(1));
		assertNull(JSONUtilities.findList(json, "annotations", null));
		try
		{
			// The key is in neither the game nor the defaults map, which raises
			// IllegalArgumentException.
			JSONUtilities.findInt(json, "missing", defaults);
			fail("a key with no value and no default");
		}
		catch (IllegalArgumentException expected)
		{
			// reported
		}
	}

	@Test
	public void setsExistingValuesAndPaths() throws Exception
	{
		Map<String, Object> json = JSONUtilities.stringToMap(GAME);
		// setParameter changes a key found anywhere in the tree and returns true.
		assertTrue(JSONUtilities.setParameter(json, "size", 10));
		assertEquals(10, JSONUtilities.objectFromPath(json, "world.board.topology.size"));
		// An absent key is not added, and the call returns false.
		assertFalse(JSONUtilities.setParameter(json, "searchDepth", 4));
		assertFalse(json.containsKey("searchDepth"));
		// The search map is absent from the game, so it is created along the path.
		assertTrue(JSONUtilities.setOjectByPath(json, "search.gameMoveLimit", 100));
		assertEquals(100, JSONUtilities.findInt(json, "gameMoveLimit", -1));
		// The path fails because detail.name holds a string, not a map.
		assertFalse(JSONUtilities.setOjectByPath(json, "detail.name.first", "x"));
	}

	@Test
	public void mergesExtendedFileAndRoundTripsASave() throws Exception
	{
		// DomainWrapper merges each parent file under the child read before it
		Map<String, Object> child = JSONUtilities.stringToMap("{ \"extends\": \"./Reversi.mgl\", \"detail\": { \"name\": \"Variant\" } }");
		// The child is merged on its own first, then over the parent: the child's values win and
		// the parent's other keys remain.
		Map<String, Object> merged = JSONUtilities.merge(JSONUtilities.stringToMap(GAME), JSONUtilities.merge(child, null));
		assertEquals("Variant", JSONUtilities.objectFromPath(merged, "detail.name"));
		assertEquals("A", JSONUtilities.objectFromPath(merged, "detail.author"));
		assertEquals(8, JSONUtilities.findInt(merged, "size", -1));

		Map<String, Object> copy = JSONUtilities.deepCopy(merged);
		JSONUtilities.setParameter(copy, "size", 6);
		// Changing the copy leaves the original at 8.
		assertEquals(8, JSONUtilities.findInt(merged, "size", -1));

		Map<String, Object> back = JSONUtilities.stringToMap(JSONUtilities.objectToString(merged));
		// Serialising the map and parsing it back gives an equal map.
		assertEquals(merged, back);
		// a Double stays a Double, an int stays an Integer (BaseBoardSkin casts "size" to Integer)
		assertEquals(0.5, back.get("ratio"));
		assertEquals(Integer.valueOf(8), JSONUtilities.searchValueForKey(back, "size"));

		try
		{
			// Truncated input raises JSONParserException.
			JSONUtilities.stringToMap("{ \"a\": ");
			fail("bad JSON");
		}
		catch (JSONParserException expected)
		{
			// reported
		}
	}
}
