/*
 * Draws the unowned Blue Nile stone once as a shaded blue disc in a square image and stores it in
 * the image sets under key(), which drawables must name to show it.
 */
package game.dtroyka.bluenile;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * The one unowned stone of Blue Nile: a blue disc, key "BlueSkin".
 */
public class BlueSkin extends BasePieceSkin
{
	private static final Color BLUE = new Color(30, 90, 200);

	public BlueSkin()
	{
	}

	public static String key()
	{
		return BlueSkin.class.getSimpleName();
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		BufferedImage img = newImage(size, size);
		Graphics2D g = graphics(img);
		// The disc spans 80% of the square, at least 2 pixels: a size of 50 gives d 40 and offset
		// o 5.
		int d = Math.max(2, size * 8 / 10);
		int o = (size - d) / 2;
		// The gradient centre sits 35% into the disc toward the upper left, giving a highlight
		// that darkens to the rim.
		g.setPaint(new RadialGradientPaint(o + d * 0.35f, o + d * 0.35f, d * 0.75f, new float[] {0f, 1f},
				new Color[] {BLUE.brighter().brighter(), BLUE.darker()}));
		g.fillOval(o, o, d, d);
		g.dispose();
		put(imageSets, key(), img);
		return size;
	}
}
