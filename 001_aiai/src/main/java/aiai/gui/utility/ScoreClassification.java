/*
 * Maps a search score to a display class with an icon, a chess-style notation and a description.
 * classify truncates the float to an int, so only scores whose integer part is -3, -1 or 1 hit the
 * exact cases, and every other score falls through to the thresholds.
 */
package aiai.gui.utility;

import aiai.core.graphics.GlyphImages;

public enum ScoreClassification {
	LOST(GlyphImages.LOST, "0-1", "loss"), 
	VERY_BAD(GlyphImages.V_SAD, "-+", "losing"), 
	NOT_GOOD(GlyphImages.SAD, "-/=", "disadvantage"), 
	EVEN(GlyphImages.NEUTRAL, "=", "even"), 
	DRAW(GlyphImages.DRAWN, "½-½", "drawn"), 
	GOOD(GlyphImages.HAPPY, "+/=", "advantage"), 
	VERY_GOOD(GlyphImages.V_HAPPY, "+-", "winning"), 
	WON(GlyphImages.WON, "1-0", "win"), 
	UNKNOWN(GlyphImages.UNKNOWN_OR_ILLEGAL, "", "unclassifiable/illegal");
	
	public final GlyphImages icon;
	public final String notation;
	public final String description;

	private ScoreClassification(final GlyphImages icon, final String notation, final String description) {
		this.icon = icon;
		this.notation = notation;
		this.description = description;
	}

	public static ScoreClassification classify(final float score) {
		switch ((int) score) {
		case -3:
			return UNKNOWN;
		case -1:
			return LOST;
		case 1:
			return WON;
		default:
			// Example: -0.4 truncates to 0, is not below -0.6 but is below -0.1, so it gives
			// NOT_GOOD; 0.05 passes every test and gives EVEN.
			if (score < -0.6) {
				return VERY_BAD;
			}
			if (score < -0.1) {
				return NOT_GOOD;
			}
			if (score > 0.6) {
				return VERY_GOOD;
			}
			if (score > 0.1) {
				return GOOD;
			}
			return EVEN;
		}

	}

}
