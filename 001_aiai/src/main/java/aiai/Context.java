package aiai;

import aiai.core.domain.DomainWrapper;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.ToggleOption;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import search.book.endings.EndGameTable;
import search.book.openings.OpeningTable;

/**
 * Program-wide settings and shared objects, kept under String keys. Read from the Swing thread,
 * worker threads and the shutdown hook, so the store is a concurrent map; putting null removes a
 * key.
 * <p>
 * The settings come from the default config (default.mgc in the app folder), overlaid by the
 * config the user saved at exit (&lt;user name&gt;.mgc); both are read when the class is first used.
 */
public final class Context
{
	/** The config every start reads; it names the game the program opens first ("extends"). */
	public static final String DEFAULT_CONFIG = "default.mgc";

	/** Key under which a config names its game (a .mgc is loadable as a game through it). */
	private static final String KEY_GAME = "extends";

	/** Keys that only hold the state of this run, never saved to a config. */
	private static final Set<String> TRANSIENT = new HashSet<>(Arrays.asList(KEY_GAME, "stopEngaged"));

	private static final Map<String, Object> values = new ConcurrentHashMap<>();

	/** Set when start-up cannot go on (null = no error); Main shows it in place of a stack trace. */
	public static StartupErrors startupErrors = null;

	/** The game named by the default config. */
	private static String startGame = null;

	/** The game (by name) the books below belong to. */
	private static String booksFor = null;
	private static OpeningTable openings = null;
	private static EndGameTable endings = null;

	static
	{
		// The toggles' own defaults first, so readers that give another default agree with the menu.
		for (ToggleOption t : ToggleOption.values())
			values.put(t.keyName(), t.defaultValue());

		try
		{
			Object game = loadConfig(DEFAULT_CONFIG).get(KEY_GAME);
			startGame = game instanceof String ? (String) game : null;
		}
		catch (Exception e)
		{
			System.out.println("Cannot load " + DEFAULT_CONFIG + ": " + e.getMessage());
			startupErrors = StartupErrors.NO_CONFIG;
		}

		File userConfig = new File(FileUtils.getAppLocation() + userName() + ".mgc");
		if (startupErrors == null && userConfig.isFile())
		{
			try
			{
				loadConfig(userConfig.getAbsolutePath());
			}
			catch (Exception e)
			{
				// A damaged user config leaves the defaults in place.
				System.out.println("Cannot load " + userConfig + ": " + e.getMessage());
			}
		}
	}

	private Context()
	{
		throw new UnsupportedOperationException("This class contains static methods only. Do not instantiate");
	}

	private static String userName()
	{
		return System.getProperty("user.name");
	}

	/**
	 * @return the value stored under key, or null when there is none
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key)
	{
		return (T) values.get(key);
	}

	/**
	 * @return the value stored under key, as the class of defaultValue (a number or text read from a
	 * config is converted); defaultValue when there is none or it cannot be converted
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T defaultValue)
	{
		Object value = values.get(key);
		if (value == null)
			return defaultValue;
		if (defaultValue == null || defaultValue.getClass().isInstance(value))
			return (T) value;
		Object converted = convert(value, defaultValue.getClass());
		return converted == null ? defaultValue : (T) converted;
	}

	/**
	 * @return the values stored under the keys (absent keys are left out)
	 */
	public static Map<String, Object> get(String[] keys)
	{
		Map<String, Object> result = new HashMap<>();
		for (String key : keys)
		{
			Object value = values.get(key);
			if (value != null)
				result.put(key, value);
		}
		return result;
	}

	/** Stores value under key; a null value removes the key. */
	public static void put(String key, Object value)
	{
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	/** A number or text as the wanted class, or null if it is not one. */
	private static Object convert(Object value, Class<?> type)
	{
		try
		{
			if (value instanceof Number)
			{
				Number n = (Number) value;
				if (type == Integer.class)
					return n.intValue();
				if (type == Long.class)
					return n.longValue();
				if (type == Double.class)
					return n.doubleValue();
				if (type == Float.class)
					return n.floatValue();
			}
			if (value instanceof String)
			{
				String s = ((String) value).trim();
				if (type == Boolean.class && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")))
					return Boolean.valueOf(s);
				if (type == Integer.class)
					return Integer.valueOf(s);
				if (type == Long.class)
					return Long.valueOf(s);
				if (type == Double.class)
					return Double.valueOf(s);
			}
			if (type == String.class && (value instanceof Number || value instanceof Boolean))
				return value.toString();
		}
		catch (NumberFormatException e)
		{
			// falls through: not convertible
		}
		return null;
	}

	/**
	 * Reads a config (JSON, relative to the app folder or absolute) and puts its entries.
	 *
	 * @return the entries read
	 */
	public static Map<String, Object> loadConfig(String file) throws Exception
	{
		Map<String, Object> config = JSONUtilities.stringToMap(FileUtils.loadResFile(file));
		for (Map.Entry<String, Object> e : config.entrySet())
			if (!TRANSIENT.contains(e.getKey()))
				put(e.getKey(), e.getValue());
		return config;
	}

	/**
	 * Writes the settings (texts, numbers, booleans, lists and maps) as a JSON config, leaving out
	 * the objects of this run and the toggles that are not to persist. The current game is named
	 * under "extends", so the file can be loaded as a game and config again.
	 */
	public static void saveConfig(String file) throws IOException
	{
		Set<String> notPersisted = new HashSet<>();
		for (ToggleOption t : ToggleOption.values())
			if (!t.isPersist())
				notPersisted.add(t.keyName());

		Map<String, Object> config = new TreeMap<>();
		for (Map.Entry<String, Object> e : values.entrySet())
		{
			String key = e.getKey();
			Object value = e.getValue();
			if (TRANSIENT.contains(key) || notPersisted.contains(key))
				continue;
			if (value instanceof String || value instanceof Number || value instanceof Boolean
					|| value instanceof Map || value instanceof List)
				config.put(key, value);
		}

		DomainWrapper dw = getDomainWrapper();
		String game = (dw != null && dw.hasFileName()) ? FileUtils.relativeFilename(dw.getFileName()) : startGame;
		if (game != null && !game.isEmpty() && !game.toLowerCase().endsWith(".mgc"))
			config.put(KEY_GAME, game);

		File dest = new File(file);
		if (dest.getParentFile() != null)
			dest.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(dest, "UTF-8"))
		{
			out.print(JSONUtilities.objectToString(config));
		}
	}

	/**
	 * Copies the game's own settings of the toggles and display flags into the store.
	 */
	public static void setTogglesFromMgl(Map<String, Object> domConfig)
	{
		if (domConfig == null)
			return;
		Set<String> keys = new HashSet<>(Arrays.asList(DisplayFlag.mglKeys()));
		for (ToggleOption t : ToggleOption.values())
			keys.add(t.keyName());
		for (String key : keys)
		{
			Object value = domConfig.get(key);
			if (value instanceof Boolean)
				put(key, value);
		}
	}

	/**
	 * Makes the start-up game current (with its actors): the game the user left at exit
	 * (&lt;user name&gt;.mgs) if there is one, else the game the default config names.
	 */
	public static void setDomain() throws Exception
	{
		if (startupErrors != null)
			throw new IllegalStateException("Cannot start without " + DEFAULT_CONFIG);

		File saved = new File(FileUtils.getAppLocation() + userName() + DomainWrapper.SAVE_GAME_FILE_SUFFIX);
		if (saved.isFile())
		{
			try
			{
				DisplayController.setDomainWrapperFromPos(saved.getAbsolutePath());
				return;
			}
			catch (Exception e)
			{
				// A damaged save falls back to the configured game.
				System.out.println("Cannot load " + saved + ": " + e.getMessage());
			}
		}

		if (startGame == null || startGame.isEmpty())
			throw new IllegalStateException(DEFAULT_CONFIG + " names no game (\"" + KEY_GAME + "\")");
		DisplayController.setDomainWrapper(startGame, -1);
	}

	public static DomainWrapper getDomainWrapper()
	{
		return (DomainWrapper) values.get("domainWrapper");
	}

	/** The opening book of the current game, read again only when another game is loaded. */
	public static synchronized OpeningTable getOpenings()
	{
		refreshBooks();
		if (openings == null)
			openings = new OpeningTable(null, getDomainWrapper());
		return openings;
	}

	/** The endgame table of the current game, made once per game. */
	public static synchronized EndGameTable getEndings()
	{
		refreshBooks();
		if (endings == null)
			endings = new EndGameTable(getDomainWrapper());
		return endings;
	}

	private static void refreshBooks()
	{
		String game = getDomainWrapper().domain().name();
		if (!game.equals(booksFor))
		{
			booksFor = game;
			openings = null;
			endings = null;
		}
	}
}
