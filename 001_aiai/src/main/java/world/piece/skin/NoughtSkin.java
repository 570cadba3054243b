/*
 * Draws a ring for each owner from 0 to max(2, numPlayers) and registers it under key(owner).
 * Owner 0 uses a fixed blue instead of ownerColour.
 */
package world.piece.skin;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * A ring (nought), one per owner (0 neutral), keys "NoughtSkin#owner".
 */
public class NoughtSkin extends BasePieceSkin
{
	public NoughtSkin()
	{
	}

	public static String key(int owner)
	{
		return NoughtSkin.class.getSimpleName() + "#" + owner;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		for (int owner = 0; owner <= Math.max(2, numPlayers); owner++)
		{
			BufferedImage img = newImage(size, size);
			Graphics2D g = graphics(img);
			// The ring is 13/20 of the cell across. For size 60, d = 39, o = 10 and the stroke w =
			// 6.5.
			int d = size * 13 / 20;
			int o = (size - d) / 2;
			float w = Math.max(2f, d / 6f);
			// A dark rim under the coloured ring keeps light colours visible.
			g.setStroke(new BasicStroke(w + 2f));
			g.setColor(new Color(0, 0, 0, 120));
			g.drawOval(o, o, d, d);
			// The rim stroke is drawn first and is 2 pixels wider. The coloured ring on top
			// therefore leaves about 1 pixel of dark rim showing on each side.
			g.setStroke(new BasicStroke(w));
			g.setColor(owner == 0 ? new Color(60, 60, 160) : ownerColour(owner));
			g.drawOval(o, o, d, d);
			g.dispose();
			put(imageSets, key(owner), img);
		}
		return size;
	}
}
