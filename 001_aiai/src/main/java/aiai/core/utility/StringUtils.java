package aiai.core.utility;

/**
 * String helpers.
 */
public final class StringUtils
{
	private StringUtils()
	{
	}

	/**
	 * @return how many times sub occurs in s, without overlaps; 0 for an empty sub.
	 */
	public static int count(String s, String sub)
	{
		if (s == null || sub == null || sub.isEmpty())
			return 0;
		int count = 0;
		for (int at = s.indexOf(sub); at >= 0; at = s.indexOf(sub, at + sub.length()))
			count++;
		return count;
	}
}
