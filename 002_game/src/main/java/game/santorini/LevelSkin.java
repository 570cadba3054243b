package game.santorini;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Building levels seen from the side, stacked up from the bottom of the cell in fifths of its
 * height: key "LevelSkin#n" is a stack of n levels (the top one a dome if domed), key
 * "LevelSkin#w" + owner + "/" + n is a worker standing on n levels.
 */
public class LevelSkin extends BasePieceSkin
{
	/** Highest stack (blocks and dome). */
	public static final int MAX_LEVEL = 4;
	private static final Color BLOCK = new Color(235, 235, 225);
	private static final Color DOME = new Color(40, 70, 200);

	public static String key(int levels, boolean domed)
	{
		return LevelSkin.class.getSimpleName() + "#" + levels + (domed ? "d" : "");
	}

	public static String workerKey(int owner, int levels)
	{
		return LevelSkin.class.getSimpleName() + "#w" + owner + "/" + levels;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		int slot = Math.max(1, size / 5);
		for (int n = 1; n <= MAX_LEVEL; n++)
		{
			for (boolean domed : new boolean[] { false, true })
			{
				BufferedImage img = newImage(size, size);
				Graphics2D g = graphics(img);
				g.setStroke(new BasicStroke(Math.max(1f, size / 50f)));
				for (int k = 0; k < n; k++)
				{
					int w = size * (9 - k) / 10;
					int x = (size - w) / 2, y = size - (k + 1) * slot;
					if (domed && k == n - 1)
					{
						g.setColor(DOME);
						g.fillArc(x, y, w, 2 * slot, 0, 180);
						g.setColor(Color.DARK_GRAY);
						g.drawArc(x, y, w, 2 * slot, 0, 180);
					}
					else
					{
						g.setColor(BLOCK);
						g.fillRect(x, y, w, slot);
						g.setColor(Color.DARK_GRAY);
						g.drawRect(x, y, w, slot);
					}
				}
				g.dispose();
				put(imageSets, key(n, domed), img);
			}
		}
		for (int owner = 1; owner <= Math.max(2, numPlayers); owner++)
		{
			for (int n = 0; n < MAX_LEVEL; n++)
			{
				BufferedImage img = newImage(size, size);
				Graphics2D g = graphics(img);
				int d = Math.min(2 * slot, size / 2);
				int y = Math.max(0, size - n * slot - d);
				// in the colour the player is named after
				g.setColor(AgentColour.forIndex(owner).pieceColour);
				g.fillOval((size - d) / 2, y, d, d);
				g.setStroke(new BasicStroke(Math.max(1f, size / 30f)));
				g.setColor(owner == 2 ? Color.LIGHT_GRAY : Color.DARK_GRAY);
				g.drawOval((size - d) / 2, y, d, d);
				g.dispose();
				put(imageSets, workerKey(owner, n), img);
			}
		}
		return size;
	}
}
