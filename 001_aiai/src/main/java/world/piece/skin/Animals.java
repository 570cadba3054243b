/*
 * Draws two heads, a cat with pointed ears for owner 1 and a dog with hanging ears for owner 2,
 * and registers each through put under key(owner). No image is made for owner 0 or for owners
 * above 2, whatever numPlayers is. Each image is a square with the side of the smaller cell
 * dimension, and that side is returned.
 */
package world.piece.skin;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * Animal heads: player 1 a cat (pointed ears), player 2 a dog (hanging ears), keys "Animals#1"
 * and "Animals#2".
 */
public class Animals extends BasePieceSkin
{
	public Animals()
	{
	}

	public static String key(int owner)
	{
		return Animals.class.getSimpleName() + "#" + owner;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		// Indexed by owner. Slot 0 is null and is never read, because the loop covers owners 1 and
		// 2 only.
		Color[] fur = {null, new Color(240, 160, 60), new Color(130, 90, 50)};
		for (int owner = 1; owner <= 2; owner++)
		{
			BufferedImage img = newImage(size, size);
			Graphics2D g = graphics(img);
			double s = size;
			// For size 100, d = 62 and o = 19, so the face is centred across. top = 25 places the
			// face at y 25 to 87, which leaves room above it for the ears.
			int d = (int) (s * 0.62);
			int o = (size - d) / 2;
			int top = (int) (s * 0.25);
			g.setStroke(new BasicStroke(Math.max(1f, size / 40f)));
			GeneralPath ears = new GeneralPath();
			if (owner == 1)
			{
				ears.moveTo(o, top + d * 0.4);
				// The cat's ear tips rise s*0.12 above the face top, to y 13 for size 100. Each
				// ear's base lies inside the face circle.
				ears.lineTo(o + d * 0.1, top - s * 0.12);
				ears.lineTo(o + d * 0.45, top + d * 0.1);
				ears.closePath();
				ears.moveTo(o + d, top + d * 0.4);
				ears.lineTo(o + d * 0.9, top - s * 0.12);
				ears.lineTo(o + d * 0.55, top + d * 0.1);
				ears.closePath();
			}
			else
			{
				ears.append(new Ellipse2D.Double(o - d * 0.15, top, d * 0.3, d * 0.7), false);
				ears.append(new Ellipse2D.Double(o + d * 0.85, top, d * 0.3, d * 0.7), false);
			}
			// The ears are filled and outlined before the face, so the face covers their bases.
			g.setColor(fur[owner].darker());
			g.fill(ears);
			g.setColor(Color.BLACK);
			g.draw(ears);
			g.setColor(fur[owner]);
			g.fillOval(o, top, d, d);
			g.setColor(Color.BLACK);
			g.drawOval(o, top, d, d);
			// For d = 62, eye = 6. The eyes sit at 3/10 and 7/10 of the face width, 2/5 of the way
			// down. The nose is 4/3 as wide and sits 3/5 down.
			int eye = Math.max(2, d / 9);
			g.fillOval(o + d * 3 / 10 - eye / 2, top + d * 2 / 5, eye, eye);
			g.fillOval(o + d * 7 / 10 - eye / 2, top + d * 2 / 5, eye, eye);
			g.fillOval(o + d / 2 - eye * 2 / 3, top + d * 3 / 5, eye * 4 / 3, eye);
			g.dispose();
			put(imageSets, key(owner), img);
		}
		return size;
	}
}
