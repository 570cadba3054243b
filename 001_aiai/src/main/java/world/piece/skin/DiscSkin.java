/*
 * Draws one outlined disc for each colour index and registers it through put. A 60% faded copy of
 * the same disc goes under the same key with "x" appended. The number of indices is the larger of
 * the AgentColour count and numPlayers + 1, so that every player index is covered.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * Flat discs with an outline, one per colour index (0 neutral, then the players and further
 * colours), keys "DiscSkin#index", each with a smaller, faded "x" variant.
 */
public class DiscSkin extends BasePieceSkin
{
	public DiscSkin()
	{
	}

	public static String key(int index)
	{
		return DiscSkin.class.getSimpleName() + "#" + index;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		for (int index = 0; index < Math.max(AgentColour.values().length, numPlayers + 1); index++)
		{
			BufferedImage img = newImage(size, size);
			Graphics2D g = graphics(img);
			// The disc is four fifths of the cell and never smaller than 2 pixels. For size 50, d
			// = 40 and o = 5.
			int d = Math.max(2, size * 4 / 5);
			int o = (size - d) / 2;
			g.setColor(ownerColour(index));
			g.fillOval(o, o, d, d);
			g.setStroke(new BasicStroke(Math.max(1f, size / 30f)));
			g.setColor(contrastColour(index));
			g.drawOval(o, o, d, d);
			g.dispose();
			put(imageSets, key(index), img);
			// faded draws from the finished image into a new one, so both keys share the same look
			// at different scales.
			put(imageSets, key(index) + "x", faded(img, 60));
		}
		return size;
	}
}
