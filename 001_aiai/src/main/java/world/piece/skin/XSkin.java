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
 * A cross filling most of the cell, one per owner (0 neutral, e.g. a blocked cell), keys
 * "XSkin#owner".
 */
public class XSkin extends BasePieceSkin
{
	public XSkin()
	{
	}

	/**
	 * @return the share of the cell the cross spans
	 */
	protected double scale()
	{
		return 0.7;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		for (int owner = 0; owner <= Math.max(2, numPlayers); owner++)
		{
			BufferedImage img = newImage(size, size);
			Graphics2D g = graphics(img);
			int d = (int) (size * scale());
			int o = (size - d) / 2;
			g.setStroke(new BasicStroke(Math.max(2f, d / 6f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.setColor(owner == 0 ? new java.awt.Color(120, 30, 20) : ownerColour(owner));
			g.drawLine(o, o, o + d, o + d);
			g.drawLine(o, o + d, o + d, o);
			g.dispose();
			// Subclasses drawing other sizes register under their own name.
			put(imageSets, getClass().getSimpleName() + "#" + owner, img);
		}
		return size;
	}
}
