package game.tafl;

public enum EscapeCondition {
	EDGE, CORNER, COPENHAGEN;
	
	/**
	 * Case-insensitive; null or unrecognised text falls back to CORNER.
	 */
	public static EscapeCondition toEscapeCondition(String s) {
		if("EDGE".equalsIgnoreCase(s))
			return EDGE;
		if("COPENHAGEN".equalsIgnoreCase(s))
			return COPENHAGEN;
		return CORNER;
	}
}
