/*
 * Parses a king-capture rule name, ignoring case; null or unrecognised text falls back to TRAP.
 */
package game.tafl;

public enum KingCapture {
	TRAP, CUSTODY, NESTOR;
	
	public static KingCapture toKingCapture(String s) {
		if("TRAP".equalsIgnoreCase(s))
			return TRAP;
		if("CUSTODY".equalsIgnoreCase(s))
			return CUSTODY;
		if("NESTOR".equalsIgnoreCase(s))
			return NESTOR;
		return TRAP;
	}
}
