package game.lazovic.tankchess;

/**
 * The kinds of unit TankSkin draws; each loads the images abbreviation + "_White.png" and
 * abbreviation + "_Black.png" beside it. The tank chess game itself is not among the sources,
 * so only the unit its package and skin are named after is listed.
 */
public enum Units {
	TANK("Tank");

	public static final Units[] VALUES = values();

	public final String abbreviation;

	Units(String abbreviation) {
		this.abbreviation = abbreviation;
	}
}
