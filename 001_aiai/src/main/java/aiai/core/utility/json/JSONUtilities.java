package aiai.core.utility.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for the JSON configuration objects (.mgl, .mgs, .mgc files and search settings).
 * A parsed object is made of LinkedHashMaps, ArrayLists, Strings, Booleans and Numbers (Integer,
 * Long or Double).
 * <p>
 * The find methods look a key up in this order: a literal key of the top-level map (which may hold
 * dots, as the save game's "gameResult.player"), then a dotted path from the top ("detail.name"),
 * then a search of the whole tree, so "size" finds the size inside "world.board.topology". When the
 * key is absent or null the default is used: a literal, or the value under the same key in a
 * defaults map.
 */
public final class JSONUtilities
{
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.enable(JsonParser.Feature.ALLOW_COMMENTS)
			.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

	private static final String DEFAULT_INDENT = "\t";

	private JSONUtilities()
	{
	}

	// ------------------------------------------------------------------ parsing and printing

	/**
	 * Parses JSON text whose top level is an object.
	 *
	 * @throws JSONParserException if the text is not JSON or not an object
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> stringToMap(String text) throws JSONParserException
	{
		Object json = stringToJSON(text);
		if (!(json instanceof Map))
			throw new JSONParserException("Expected a JSON object but found " + (json == null ? "nothing" : json.getClass().getSimpleName()));
		return (Map<String, Object>) json;
	}

	/**
	 * Parses any JSON text: an object, an array or a value.
	 *
	 * @throws JSONParserException if the text is not JSON
	 */
	public static Object stringToJSON(String text) throws JSONParserException
	{
		if (text == null)
			throw new JSONParserException("No JSON text");
		try
		{
			return MAPPER.readValue(text, Object.class);
		}
		catch (JsonProcessingException e)
		{
			throw new JSONParserException(e.getOriginalMessage() + locationOf(e), e);
		}
	}

	private static String locationOf(JsonProcessingException e)
	{
		return e.getLocation() == null ? "" : " (line " + e.getLocation().getLineNr() + ", column " + e.getLocation().getColumnNr() + ")";
	}

	/**
	 * @return the object as indented JSON text.
	 */
	public static String objectToString(Object json)
	{
		return objectToString(DEFAULT_INDENT, json);
	}

	/**
	 * @param indent text put before a line once per nesting level
	 * @return the object as indented JSON text.
	 */
	public static String objectToString(String indent, Object json)
	{
		DefaultIndenter indenter = new DefaultIndenter(indent, "\n");
		DefaultPrettyPrinter printer = new DefaultPrettyPrinter()
				.withObjectIndenter(indenter);
		printer.indentArraysWith(indenter);
		try
		{
			return MAPPER.writer(printer).writeValueAsString(json);
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalArgumentException("Cannot write as JSON: " + e.getOriginalMessage(), e);
		}
	}

	/**
	 * Writes a map with its top-level keys in a preferred order: firstKeys (in that order) first,
	 * lastKeys (in that order) last, and the other keys between them in their own order.
	 */
	public static String objectToString(List<String> firstKeys, List<String> lastKeys, String indent, Map<String, Object> json)
	{
		Map<String, Object> ordered = new LinkedHashMap<>();
		for (String key : firstKeys)
			if (json.containsKey(key))
				ordered.put(key, json.get(key));
		for (Map.Entry<String, Object> entry : json.entrySet())
			if (!firstKeys.contains(entry.getKey()) && !lastKeys.contains(entry.getKey()))
				ordered.put(entry.getKey(), entry.getValue());
		for (String key : lastKeys)
			if (json.containsKey(key) && !ordered.containsKey(key))
				ordered.put(key, json.get(key));
		return objectToString(indent, ordered);
	}

	/**
	 * @return the object as JSON text on one line.
	 */
	public static String objectDetail(Object json)
	{
		try
		{
			return MAPPER.writeValueAsString(json);
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalArgumentException("Cannot write as JSON: " + e.getOriginalMessage(), e);
		}
	}

	/**
	 * @return the pair as JSON text, "key": "value".
	 */
	public static String stringKV(String key, String value)
	{
		return objectDetail(key) + ": " + objectDetail(value);
	}

	/**
	 * @param kvs pairs made by stringKV
	 * @return a JSON object holding the pairs.
	 */
	public static String stringObject(String... kvs)
	{
		return "{" + String.join(", ", kvs) + "}";
	}

	// ------------------------------------------------------------------ lookups

	/** Marks a key that was not found (a found key may hold null). */
	private static final Object ABSENT = new Object();

	/**
	 * The find methods' lookup: a literal top-level key, then a dotted path, then a search of the
	 * whole tree. Returns ABSENT if none of these finds the key.
	 */
	private static Object lookup(Object json, String key)
	{
		if (json instanceof Map && ((Map<?, ?>) json).containsKey(key))
			return ((Map<?, ?>) json).get(key);
		if (key.indexOf('.') >= 0)
		{
			Object value = walkPath(json, key);
			if (value != ABSENT)
				return value;
		}
		return search(json, key);
	}

	/** lookup in json, falling back on the same key in the defaults map. */
	private static Object lookup(Object json, String key, Map<String, Object> defaults)
	{
		Object value = lookup(json, key);
		if (value == ABSENT || value == null)
		{
			if (defaults == null)
				return null;
			value = lookup(defaults, key);
			if (value == ABSENT)
				throw new IllegalArgumentException("No value and no default for \"" + key + "\"");
		}
		return value;
	}

	/** Depth first search of maps and lists: a map's own keys are checked before its children. */
	private static Object search(Object json, String key)
	{
		if (json instanceof Map)
		{
			Map<?, ?> map = (Map<?, ?>) json;
			if (map.containsKey(key))
				return map.get(key);
			for (Object child : map.values())
			{
				Object value = search(child, key);
				if (value != ABSENT)
					return value;
			}
		}
		else if (json instanceof List)
		{
			for (Object child : (List<?>) json)
			{
				Object value = search(child, key);
				if (value != ABSENT)
					return value;
			}
		}
		return ABSENT;
	}

	/** Follows a dotted path from the top; a numeric step indexes a list. */
	private static Object walkPath(Object json, String path)
	{
		if (json instanceof Map && ((Map<?, ?>) json).containsKey(path))
			return ((Map<?, ?>) json).get(path);
		Object current = json;
		for (String step : path.split("\\."))
		{
			if (current instanceof Map && ((Map<?, ?>) current).containsKey(step))
				current = ((Map<?, ?>) current).get(step);
			else if (current instanceof List && isIndex(step, ((List<?>) current).size()))
				current = ((List<?>) current).get(Integer.parseInt(step));
			else
				return ABSENT;
		}
		return current;
	}

	private static boolean isIndex(String step, int size)
	{
		if (step.isEmpty() || step.length() > 9)
			return false;
		for (int i = 0; i < step.length(); i++)
			if (!Character.isDigit(step.charAt(i)))
				return false;
		return Integer.parseInt(step) < size;
	}

	/**
	 * @return the value found anywhere in the tree under the key, or null.
	 */
	public static Object searchValueForKey(Object json, String key)
	{
		Object value = search(json, key);
		return value == ABSENT ? null : value;
	}

	/**
	 * @return the value under the key of the top-level map, or null.
	 */
	public static Object valueForKey(Object json, String key)
	{
		return json instanceof Map ? ((Map<?, ?>) json).get(key) : null;
	}

	/**
	 * @return the value at the dotted path from the top (no search), or null.
	 */
	public static Object objectFromPath(Object json, String path)
	{
		Object value = walkPath(json, path);
		return value == ABSENT ? null : value;
	}

	/**
	 * @return the value at the dotted path from the top, or else the value under the whole path in
	 * the defaults map.
	 */
	public static Object objectFromPath(Object json, String path, Map<String, Object> defaults)
	{
		Object value = objectFromPath(json, path);
		if (value == null && defaults != null)
			value = defaults.get(path);
		return value;
	}

	/**
	 * @return true if the find methods would find the key.
	 */
	public static boolean containsKey(Object json, String key)
	{
		return lookup(json, key) != ABSENT;
	}

	public static int findInt(Object json, String key, int def)
	{
		Object value = lookup(json, key);
		return isSet(value) ? toNumber(key, value).intValue() : def;
	}

	public static int findInt(Object json, String key, Map<String, Object> defaults)
	{
		return toNumber(key, lookup(json, key, defaults)).intValue();
	}

	public static long findLong(Object json, String key, long def)
	{
		Object value = lookup(json, key);
		return isSet(value) ? toNumber(key, value).longValue() : def;
	}

	public static long findLong(Object json, String key, Map<String, Object> defaults)
	{
		return toNumber(key, lookup(json, key, defaults)).longValue();
	}

	public static double findDouble(Object json, String key, double def)
	{
		Object value = lookup(json, key);
		return isSet(value) ? toNumber(key, value).doubleValue() : def;
	}

	public static double findDouble(Object json, String key, Map<String, Object> defaults)
	{
		return toNumber(key, lookup(json, key, defaults)).doubleValue();
	}

	public static boolean findBoolean(Object json, String key, boolean def)
	{
		Object value = lookup(json, key);
		return isSet(value) ? toBoolean(key, value) : def;
	}

	public static boolean findBoolean(Object json, String key, Map<String, Object> defaults)
	{
		return toBoolean(key, lookup(json, key, defaults));
	}

	public static String findString(Object json, String key, String def)
	{
		Object value = lookup(json, key);
		return isSet(value) ? value.toString() : def;
	}

	public static String findString(Object json, String key, Map<String, Object> defaults)
	{
		Object value = lookup(json, key, defaults);
		return value == null ? null : value.toString();
	}

	/**
	 * @return the list under the key, else the one under the key in defaults; null if there is none.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> findList(Object json, String key, Map<String, Object> defaults)
	{
		Object value = lookup(json, key);
		if (!isSet(value))
			value = defaults == null ? null : lookup(defaults, key);
		if (value == ABSENT)
			value = null;
		if (value != null && value.getClass().isArray())
		{
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++)
				list.add(Array.get(value, i));
			value = list;
		}
		return (List<T>) value;
	}

	/**
	 * @return the list under the key as Strings; an empty array if the key is absent.
	 */
	public static String[] findStringArray(Object json, String key)
	{
		List<Object> list = findList(json, key, null);
		if (list == null)
			return new String[0];
		String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = list.get(i) == null ? null : list.get(i).toString();
		return result;
	}

	/**
	 * @return the list under the key as ints; an empty array if the key is absent.
	 */
	public static int[] findIntArray(Object json, String key)
	{
		List<Object> list = findList(json, key, null);
		if (list == null)
			return new int[0];
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = toNumber(key, list.get(i)).intValue();
		return result;
	}

	/**
	 * @return the list under the key as doubles; an empty array if the key is absent.
	 */
	public static double[] findDoubleArray(Object json, String key)
	{
		List<Object> list = findList(json, key, null);
		if (list == null)
			return new double[0];
		double[] result = new double[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = toNumber(key, list.get(i)).doubleValue();
		return result;
	}

	private static boolean isSet(Object value)
	{
		return value != ABSENT && value != null;
	}

	private static Number toNumber(String key, Object value)
	{
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof String)
		{
			try
			{
				return Double.valueOf(((String) value).trim());
			}
			catch (NumberFormatException e)
			{
				// reported below
			}
		}
		throw new IllegalArgumentException("\"" + key + "\" is not a number: " + value);
	}

	private static boolean toBoolean(String key, Object value)
	{
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof String)
			return Boolean.parseBoolean(((String) value).trim());
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		throw new IllegalArgumentException("\"" + key + "\" is not a boolean: " + value);
	}

	// ------------------------------------------------------------------ changes

	/**
	 * Replaces the value of a key that is already present, wherever the find methods find it.
	 *
	 * @return false (and no change) if the key is absent.
	 */
	@SuppressWarnings("unchecked")
	public static boolean setParameter(Object json, String key, Object value)
	{
		Map<String, Object> holder = null;
		if (json instanceof Map && ((Map<?, ?>) json).containsKey(key))
			holder = (Map<String, Object>) json;
		else
		{
			int dot = key.lastIndexOf('.');
			if (dot > 0)
			{
				Object parent = objectFromPath(json, key.substring(0, dot));
				if (parent instanceof Map && ((Map<?, ?>) parent).containsKey(key.substring(dot + 1)))
				{
					((Map<String, Object>) parent).put(key.substring(dot + 1), value);
					return true;
				}
			}
			holder = holderOf(json, key);
		}
		if (holder == null)
			return false;
		holder.put(key, value);
		return true;
	}

	/** The map in which search() finds the key, or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> holderOf(Object json, String key)
	{
		if (json instanceof Map)
		{
			if (((Map<?, ?>) json).containsKey(key))
				return (Map<String, Object>) json;
			for (Object child : ((Map<?, ?>) json).values())
			{
				Map<String, Object> holder = holderOf(child, key);
				if (holder != null)
					return holder;
			}
		}
		else if (json instanceof List)
		{
			for (Object child : (List<?>) json)
			{
				Map<String, Object> holder = holderOf(child, key);
				if (holder != null)
					return holder;
			}
		}
		return null;
	}

	/**
	 * Sets the value at a dotted path from the top, making the missing maps on the way. A one-step
	 * path that is not a top-level key but is found deeper in the tree sets that value.
	 *
	 * @return false if the path runs through a value that is not a map (or list index).
	 */
	@SuppressWarnings("unchecked")
	public static boolean setOjectByPath(Object json, String path, Object value)
	{
		if (!(json instanceof Map))
			return false;
		String[] steps = path.split("\\.");
		if (steps.length == 1 && !((Map<?, ?>) json).containsKey(path))
		{
			Map<String, Object> holder = holderOf(json, path);
			if (holder != null)
			{
				holder.put(path, value);
				return true;
			}
		}
		Object current = json;
		for (int i = 0; i < steps.length - 1; i++)
		{
			String step = steps[i];
			if (current instanceof Map)
			{
				Map<String, Object> map = (Map<String, Object>) current;
				Object next = map.get(step);
				if (next == null)
				{
					next = new LinkedHashMap<String, Object>();
					map.put(step, next);
				}
				current = next;
			}
			else if (current instanceof List && isIndex(step, ((List<?>) current).size()))
				current = ((List<?>) current).get(Integer.parseInt(step));
			else
				return false;
		}
		String last = steps[steps.length - 1];
		if (current instanceof Map)
		{
			((Map<String, Object>) current).put(last, value);
			return true;
		}
		if (current instanceof List && isIndex(last, ((List<?>) current).size()))
		{
			((List<Object>) current).set(Integer.parseInt(last), value);
			return true;
		}
		return false;
	}

	/**
	 * Deep merge of two configurations into a new map: the values of override win; where both hold a
	 * map under the same key the two maps are merged the same way. Either may be null.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> override)
	{
		Map<String, Object> result = base == null ? new LinkedHashMap<>() : deepCopy(base);
		if (override == null)
			return result;
		for (Map.Entry<String, Object> entry : override.entrySet())
		{
			Object mine = result.get(entry.getKey());
			Object theirs = entry.getValue();
			if (mine instanceof Map && theirs instanceof Map)
				result.put(entry.getKey(), merge((Map<String, Object>) mine, (Map<String, Object>) theirs));
			else
				result.put(entry.getKey(), copyOf(theirs));
		}
		return result;
	}

	/**
	 * @return a copy of the map in which every nested map and list is copied too.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> deepCopy(Map<String, Object> json)
	{
		return json == null ? null : (Map<String, Object>) copyOf(json);
	}

	@SuppressWarnings("unchecked")
	private static Object copyOf(Object json)
	{
		if (json instanceof Map)
		{
			Map<String, Object> copy = new LinkedHashMap<>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) json).entrySet())
				copy.put(entry.getKey(), copyOf(entry.getValue()));
			return copy;
		}
		if (json instanceof List)
		{
			List<Object> copy = new ArrayList<>();
			for (Object o : (List<Object>) json)
				copy.add(copyOf(o));
			return copy;
		}
		return json;
	}
}
