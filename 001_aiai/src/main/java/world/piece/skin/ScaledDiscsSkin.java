package world.piece.skin;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * Nested discs: level n shows n+1 concentric discs of one owner (level 0 is the smallest),
 * levels 0 to maxLevel, keys "ScaledDiscsSkin#owner/level".
 */
public class ScaledDiscsSkin extends BasePieceSkin
{
	/** Highest level drawn. */
	public int maxLevel = 3;

	public ScaledDiscsSkin()
	{
	}

	public static String key(int level, int owner)
	{
		return ScaledDiscsSkin.class.getSimpleName() + "#" + owner + "/" + level;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		for (int owner = 0; owner <= Math.max(2, numPlayers); owner++)
		{
			for (int level = 0; level <= maxLevel; level++)
			{
				BufferedImage img = newImage(size, size);
				Graphics2D g = graphics(img);
				g.setStroke(new BasicStroke(Math.max(1f, size / 40f)));
				// The outermost disc grows with the level; inner ones are drawn on top.
				for (int k = level; k >= 0; k--)
				{
					int d = size * (k + 1) * 9 / (10 * (maxLevel + 1));
					int o = (size - d) / 2;
					g.setColor(ownerColour(owner));
					g.fillOval(o, o, d, d);
					g.setColor(contrastColour(owner));
					g.drawOval(o, o, d, d);
				}
				g.dispose();
				put(imageSets, key(level, owner), img);
			}
		}
		return size;
	}
}
