/*
 * Builds shaded stones for owners 0 through max(2, numPlayers). Each stone is registered under
 * key(owner), and a copy shrunk to 60% and faded is registered under key(owner) + "x". stone
 * paints a translucent shadow first and then a disc with a radial gradient. blend mixes the
 * highlight colour toward white.
 */
package world.piece.skin;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * Shaded round stones, one per owner (0 neutral, then each player), keys "GoStoneSkin#owner",
 * and a smaller, faded "GoStoneSkin#owner" + "x" variant of each.
 */
public class GoStoneSkin extends BasePieceSkin
{
	public GoStoneSkin()
	{
	}

	public static String key(int owner)
	{
		return GoStoneSkin.class.getSimpleName() + "#" + owner;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		for (int owner = 0; owner <= Math.max(2, numPlayers); owner++)
		{
			BufferedImage img = stone(size, ownerColour(owner));
			put(imageSets, key(owner), img);
			put(imageSets, key(owner) + "x", faded(img, 60));
		}
		return size;
	}

	/**
	 * @return a stone of nine tenths of size, lit from the top left
	 */
	protected static BufferedImage stone(int size, Color colour)
	{
		BufferedImage img = newImage(size, size);
		Graphics2D g = graphics(img);
		// For size 40, d = 36 and o = 2. The shadow is shifted d/20 = 1 pixel right and down, so
		// it shows only at the lower right.
		int d = Math.max(2, size * 9 / 10);
		int o = (size - d) / 2;
		// Shadow.
		g.setColor(new Color(0, 0, 0, 70));
		g.fillOval(o + d / 20, o + d / 20, d, d);
		Color light = colour.brighter();
		// If brighter() returns an equal colour, white is used, so the gradient still has a
		// lighter end.
		if (light.equals(colour))
			light = Color.WHITE;
		// The highlight centre is 35% across and 35% down the stone, with radius 0.75 d. The fill
		// shades from near-white at the upper left to colour.darker() at the far rim.
		float cx = o + d * 0.35f, cy = o + d * 0.35f;
		g.setPaint(new RadialGradientPaint(cx, cy, d * 0.75f, new float[] {0f, 1f},
				new Color[] {blend(light, Color.WHITE), colour.darker()}));
		g.fillOval(o, o, d, d);
		g.dispose();
		return img;
	}

	private static Color blend(Color a, Color b)
	{
		// Each channel takes three parts of a to one part of b. For example, blend((200,0,0),
		// white) gives (213, 63, 63).
		return new Color((a.getRed() * 3 + b.getRed()) / 4, (a.getGreen() * 3 + b.getGreen()) / 4, (a.getBlue() * 3 + b.getBlue()) / 4);
	}
}
