package game.cf.storisende;

import aiai.core.utility.json.JSONUtilities;

import java.util.List;

/**
 * What Storisende states share and never change: the heuristic weights, one per game phase
 * (opening, midgame, endgame), and the extra hash tables Storisende.initHashes fills. A weight key
 * in the configuration holds either one number for all phases or a list of three.
 */
final class Immutables
{
	final int[] pieceWt;
	final int[] pointsWt;
	final int[] heightWt;
	final int[] onWallWt;
	final int[] breederWt;
	final int[] groupWt;
	final int[] coverageWt;
	final int[] defenseWt;
	final int[] attackWt;

	long[] tileCountHash;
	long[] turnTypeHash;
	long[] repHash;
	long[] clockHash;

	Immutables(Object json)
	{
		pieceWt = weights(json, "pieceWt", 100, 100, 100);
		pointsWt = weights(json, "pointsWt", 5, 10, 20);
		heightWt = weights(json, "heightWt", 10, 10, 5);
		onWallWt = weights(json, "onWallWt", 5, 5, 0);
		breederWt = weights(json, "breederWt", 20, 10, 0);
		groupWt = weights(json, "groupWt", 10, 10, 5);
		coverageWt = weights(json, "coverageWt", 2, 2, 1);
		defenseWt = weights(json, "defenseWt", 1, 1, 1);
		attackWt = weights(json, "attackWt", 5, 5, 5);
	}

	/**
	 * @return the three phase weights of key: a list of three numbers, one number for all phases,
	 *         or the defaults
	 */
	private static int[] weights(Object json, String key, int... defaults)
	{
		List<?> list = JSONUtilities.findList(json, key, null);
		if (list != null)
		{
			if (list.size() != defaults.length)
				throw new IllegalArgumentException(key + " needs " + defaults.length + " weights (opening, midgame, endgame): " + list);
			int[] result = new int[defaults.length];
			for (int i = 0; i < result.length; i++)
				result[i] = ((Number) list.get(i)).intValue();
			return result;
		}
		int[] result = defaults.clone();
		if (JSONUtilities.findInt(json, key, Integer.MIN_VALUE) != Integer.MIN_VALUE)
			java.util.Arrays.fill(result, JSONUtilities.findInt(json, key, 0));
		return result;
	}
}
