/*
 * Draws an upright triangle for each owner and for each size from 0 to maxSize, and registers it
 * under key(s, owner). key takes the size before the owner but writes the owner first in the
 * string. Height grows in even steps with size, width is 0.6 of the height, and every base sits
 * 95% of the way down the cell.
 */
package world.piece.skin;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * Obelisks (pyramids seen from the side) in sizes 0 (smallest) to maxSize, one per owner, keys
 * "ObeliskSkin#owner/size".
 */
public class ObeliskSkin extends BasePieceSkin
{
	/** Largest size drawn. */
	public int maxSize = 3;

	public ObeliskSkin()
	{
	}

	public static String key(int size, int owner)
	{
		return ObeliskSkin.class.getSimpleName() + "#" + owner + "/" + size;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int cell = Math.min(width, height);
		for (int owner = 0; owner <= Math.max(2, numPlayers); owner++)
		{
			for (int s = 0; s <= maxSize; s++)
			{
				BufferedImage img = newImage(cell, cell);
				Graphics2D g = graphics(img);
				// For cell 100 and maxSize 3, sizes 0 to 3 give heights 22.5, 45, 67.5 and 90. The
				// largest puts its apex at y 5.
				double h = cell * 0.9 * (s + 1) / (maxSize + 1);
				double w = h * 0.6;
				double bottom = cell * 0.95;
				GeneralPath p = new GeneralPath();
				// The base corners are centred across the cell, and the apex lies straight above
				// their midpoint.
				p.moveTo(cell / 2.0 - w / 2, bottom);
				p.lineTo(cell / 2.0 + w / 2, bottom);
				p.lineTo(cell / 2.0, bottom - h);
				p.closePath();
				g.setColor(ownerColour(owner));
				g.fill(p);
				g.setStroke(new BasicStroke(Math.max(1f, cell / 40f)));
				g.setColor(contrastColour(owner));
				g.draw(p);
				g.dispose();
				put(imageSets, key(s, owner), img);
			}
		}
		return cell;
	}
}
