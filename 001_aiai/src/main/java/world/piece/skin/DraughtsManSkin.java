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
 * Draughts men, and kings (a man with a crowning disc on top), one per player, keys
 * "DraughtsManSkin#player" and "DraughtsManSkin#player/K".
 */
public class DraughtsManSkin extends BasePieceSkin
{
	public DraughtsManSkin()
	{
	}

	public static String key(int player, boolean king)
	{
		return DraughtsManSkin.class.getSimpleName() + "#" + player + (king ? "/K" : "");
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		for (int player = 0; player <= Math.max(2, numPlayers); player++)
		{
			for (int k = 0; k < 2; k++)
			{
				BufferedImage img = newImage(size, size);
				Graphics2D g = graphics(img);
				int d = size * 4 / 5;
				int o = (size - d) / 2;
				int lift = d / 8;
				g.setStroke(new BasicStroke(Math.max(1f, size / 40f)));
				// One disc for a man, a second one raised above it for a king.
				for (int layer = 0; layer <= k; layer++)
				{
					int y = o + lift - layer * lift;
					g.setColor(ownerColour(player));
					g.fillOval(o, y, d, d - lift);
					g.setColor(contrastColour(player));
					g.drawOval(o, y, d, d - lift);
					g.drawOval(o + d / 5, y + d / 5, d * 3 / 5, (d - lift) * 3 / 5);
				}
				g.dispose();
				put(imageSets, key(player, k == 1), img);
			}
		}
		return size;
	}
}
