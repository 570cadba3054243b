package aiai.analysis.game.naviadratp;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import game.NaviaDratp2.Constants;
import game.NaviaDratp2.PieceDefinitions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Builds Navia Dratp game configs: the game's .mgl with the two Naviae and armies set.
 */
public class NaviaDratpHelper
{
	/** The .mgl the configs are built on, relative to the app folder. */
	public static final String MGL_FILE = "mgl/Modern/Navia Dratp.mgl";

	/** Choices of the random game's uniqueness selection, by index. */
	public static final String[] UNIQUENESS_CHOICES = {
		"Any maseitai (repeats allowed)",
		"No maseitai twice in an army",
		"Both players get the same army"
	};
	public static final int ANY = 0;
	public static final int NO_REPEATS = 1;
	public static final int SAME_ARMY = 2;

	/** How many random armies are tried before the limits are judged impossible. */
	private static final int MAX_TRIES = 10000;

	/**
	 * @return the names of the Naviae a player may choose
	 */
	public static String[] naviaNames()
	{
		return names(PieceDefinitions.naviae());
	}

	/**
	 * @return the names of the maseitai an army may hold
	 */
	public static String[] maseitaiNames()
	{
		return names(PieceDefinitions.maseitai());
	}

	private static String[] names(PieceDefinitions[] pieces)
	{
		String[] result = new String[pieces.length];
		for (int i = 0; i < pieces.length; i++)
			result[i] = pieces[i].name();
		return result;
	}

	/**
	 * @return the total entry cost of an army
	 */
	public static int armyCost(String[] army)
	{
		int total = 0;
		for (String s : army)
			total += PieceDefinitions.valueOf(s).cost;
		return total;
	}

	/**
	 * The game config for the given Naviae and armies (each army names Constants.ARMY_SIZE
	 * maseitai, by PieceDefinitions name).
	 */
	public static Map<String,Object> getGameConf(String navia1, String navia2, String[] army1, String[] army2) throws IOException
	{
		check(navia1, true);
		check(navia2, true);
		checkArmy(army1);
		checkArmy(army2);
		Map<String,Object> conf = JSONUtilities.stringToMap(FileUtils.loadResFile(MGL_FILE));
		conf.put("navia1", navia1);
		conf.put("navia2", navia2);
		conf.put("army1", new ArrayList<Object>(Arrays.asList(army1)));
		conf.put("army2", new ArrayList<Object>(Arrays.asList(army2)));
		return conf;
	}

	/**
	 * The game config for random Naviae and armies, each army's total entry cost within ll..ul.
	 *
	 * @param uniquenessSel one of ANY, NO_REPEATS, SAME_ARMY
	 * @throws IllegalArgumentException if no army meets the limits
	 */
	public static Map<String,Object> getRandomGameConf(int uniquenessSel, int ll, int ul) throws IOException
	{
		Random rng = ThreadLocalRandom.current();
		String[] naviae = naviaNames();
		String[] army1 = randomArmy(rng, uniquenessSel == NO_REPEATS, ll, ul);
		String[] army2 = uniquenessSel == SAME_ARMY ? army1.clone() : randomArmy(rng, uniquenessSel == NO_REPEATS, ll, ul);
		return getGameConf(naviae[rng.nextInt(naviae.length)], naviae[rng.nextInt(naviae.length)], army1, army2);
	}

	private static String[] randomArmy(Random rng, boolean noRepeats, int ll, int ul)
	{
		String[] kinds = maseitaiNames();
		for (int attempt = 0; attempt < MAX_TRIES; attempt++)
		{
			String[] army = new String[Constants.ARMY_SIZE];
			List<String> left = new ArrayList<>(Arrays.asList(kinds));
			boolean ok = true;
			for (int i = 0; i < army.length; i++)
			{
				if (noRepeats)
				{
					if (left.isEmpty())
					{
						ok = false;
						break;
					}
					army[i] = left.remove(rng.nextInt(left.size()));
				}
				else
				{
					army[i] = kinds[rng.nextInt(kinds.length)];
				}
			}
			if (!ok)
				break;
			int cost = armyCost(army);
			if (cost >= ll && cost <= ul)
				return army;
		}
		throw new IllegalArgumentException("No army of " + Constants.ARMY_SIZE + " maseitai" + (noRepeats ? " without repeats" : "")
				+ " costs between " + ll + " and " + ul);
	}

	private static void check(String name, boolean navia)
	{
		if (PieceDefinitions.valueOf(name).isNavia != navia)
			throw new IllegalArgumentException(name + (navia ? " is not a Navia" : " is a Navia"));
	}

	private static void checkArmy(String[] army)
	{
		if (army == null || army.length != Constants.ARMY_SIZE)
			throw new IllegalArgumentException("An army has " + Constants.ARMY_SIZE + " maseitai");
		for (String s : army)
			check(s, false);
	}
}
