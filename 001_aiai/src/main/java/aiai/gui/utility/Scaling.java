/*
 * Reads the "useLargeFonts" setting from Context as a ScaleFactor and turns it into Swing font
 * defaults, a checkbox menu icon, pixel scaling and CSS font sizes. Every helper calls
 * isScalingRequired afresh, so a changed setting shows up on the next call, while fixFont only
 * affects UIManager defaults read after it runs.
 */
package aiai.gui.utility;

import aiai.Context;
import aiai.core.Definitions;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ScaleFactor;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class Scaling {

	/**
	 * Overwrites each UIManager default whose current value is a FontUIResource with f; other
	 * entries are left alone.
	 */
	private static void setUIFont(FontUIResource f) {
		final Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			final Object value = UIManager.get(key);
			if (value != null && value instanceof FontUIResource) {
				UIManager.put(key, f);
			}
		}
	}

	/**
	 * Any failure, such as a non-String value or a name that is not a ScaleFactor constant, yields
	 * NORMAL, as does a null or empty setting.
	 */
	public static ScaleFactor isScalingRequired() {
		try {
			String scale = (String) Context.get("useLargeFonts");
			if (scale == null || scale.isEmpty()) {
				scale = ScaleFactor.NORMAL.toString();
			}
			return ScaleFactor.valueOf(scale);
		} catch (final Exception e) {
			return ScaleFactor.NORMAL;
		}
	}

	/**
	 * Fonts are set first; setCheck then installs the icon only for a non-NORMAL factor, sized to
	 * the same font size.
	 */
	public static void fixFont() {
		setUIFont(new FontUIResource("Serif", Font.PLAIN, fontSize()));
		setCheck();
	}

	private static void setCheck() {
		if (isScalingRequired() == ScaleFactor.NORMAL) {
			return;
		}
		UIManager.put("CheckBoxMenuItem.checkIcon", new CheckIcon(fontSize()));
	}

	/**
	 * The icon size is the larger of the two images in each direction, so either state fits the
	 * same slot.
	 */
	public static class CheckIcon implements Icon {

		final BufferedImage unselected;
		final BufferedImage selected;

		public CheckIcon(final int fontSize) {
			unselected = FontUtilities.glyphToImage(0x2610, fontSize);
			selected = FontUtilities.glyphToImage(0x2611, fontSize);
		}

		@Override
		public int getIconHeight() {
			return Math.max(selected.getHeight(), unselected.getHeight());
		}

		@Override
		public int getIconWidth() {
			return Math.max(selected.getWidth(), unselected.getWidth());
		}

		@Override
		public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
			// Only an AbstractButton can show the selected image; any other component is painted
			// with the unselected one.
			final boolean isSelected = (c instanceof AbstractButton) && ((AbstractButton) c).isSelected();
			g.drawImage(isSelected ? selected : unselected, x, y, null);
		}

	}

	public static int fontSize() {
		switch (isScalingRequired()) {
		case LARGE:
			return 32;
		case HUGE:
			return 64;
		default:
			return 12;
		}
	}

	public static double scaleFactor() {
		switch (isScalingRequired()) {
		case LARGE:
			return 2;
		case HUGE:
			return 3;
		default:
			return 1;
		}
	}

	/**
	 * The product is truncated toward zero: with LARGE, 7 becomes 14; with HUGE, 7 becomes 21.
	 */
	public static int scale(final int x) {
		if (isScalingRequired() == ScaleFactor.NORMAL) {
			return x;
		}
		return (int) (x * scaleFactor());
	}

	/**
	 * Base sizes of 16, 32, 28 and 24 pt are multiplied by scaleFactor and formatted through
	 * Definitions.twodp, so HUGE gives body text 48 pt and h1 96 pt.
	 */
	public static String fontSizeCssInnards() {
		final StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder("body, p, table, div.content { font-size: ").append(Definitions.twodp.format(16.0 * scaleFactor()))
				.append("pt; }").toString());
		sb.append(new StringBuilder("h1 { font-size: ").append(Definitions.twodp.format(32.0 * scaleFactor())).append("pt; }").toString());
		sb.append(new StringBuilder("h2 { font-size: ").append(Definitions.twodp.format(28.0 * scaleFactor())).append("pt; }").toString());
		sb.append(new StringBuilder("h3 { font-size: ").append(Definitions.twodp.format(24.0 * scaleFactor())).append("pt; }").toString());
		return sb.toString();
	}

	/**
	 * Wraps the same rules in a style element so they can be embedded in HTML.
	 */
	public static String fontSizeCss() {
		final StringBuilder sb = new StringBuilder();
		sb.append("<style>");
		sb.append(fontSizeCssInnards());
		sb.append("</style>");
		return sb.toString();
	}

}
