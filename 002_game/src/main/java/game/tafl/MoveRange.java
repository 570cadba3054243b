/*
 * Parses a move-range setting, ignoring case and accepting "1" for ONE; null or unknown text gives
 * ANY.
 */
package game.tafl;

public enum MoveRange {
	ANY, ONE, RANDOM;
	
	public static MoveRange toMoveRange(String s) {
		if("ANY".equalsIgnoreCase(s))
			return ANY;
		if("ONE".equalsIgnoreCase(s) || "1".equalsIgnoreCase(s))
			return ONE;
		if("RANDOM".equalsIgnoreCase(s))
			return RANDOM;
		return ANY;
	}

}
