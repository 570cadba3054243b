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
 * Stacks of one owner's discs seen from the side, one per owner and height (1 to maxHeight),
 * keys "MonoStackSkin#owner/height".
 */
public class MonoStackSkin extends BasePieceSkin
{
	/** Highest stack drawn. */
	public int maxHeight = 8;

	public MonoStackSkin()
	{
	}

	public static String key(int owner, int height)
	{
		return MonoStackSkin.class.getSimpleName() + "#" + owner + "/" + height;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		int top = Math.max(1, maxHeight);
		for (int owner = 0; owner <= Math.max(2, numPlayers); owner++)
		{
			for (int h = 1; h <= top; h++)
			{
				BufferedImage img = newImage(size, size);
				Graphics2D g = graphics(img);
				int d = size * 4 / 5;
				int o = (size - d) / 2;
				// Each disc is an ellipse; the stack of all maxHeight discs fills the cell.
				int discH = Math.max(3, d / 2);
				int step = Math.max(1, (d - discH) / top);
				int base = o + d - discH;
				g.setStroke(new BasicStroke(Math.max(1f, size / 40f)));
				for (int k = 0; k < h; k++)
				{
					int y = base - k * step;
					g.setColor(ownerColour(owner));
					g.fillOval(o, y, d, discH);
					g.setColor(contrastColour(owner));
					g.drawOval(o, y, d, discH);
				}
				g.dispose();
				put(imageSets, key(owner, h), img);
			}
		}
		return size;
	}
}
