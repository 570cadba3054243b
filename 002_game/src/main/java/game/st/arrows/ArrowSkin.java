package game.st.arrows;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * An arrow in its owner's colour pointing along one direction of the topology, keys
 * "ArrowSkin#owner/dirn". The screen angle comes from the direction's compass name; on a six
 * direction (hex) board the diagonals are 60 degrees off the horizontal, on a square one 45.
 */
public class ArrowSkin extends BasePieceSkin
{
	public ArrowSkin()
	{
	}

	public static String key(int owner, int dirn)
	{
		return ArrowSkin.class.getSimpleName() + "#" + owner + "/" + dirn;
	}

	/**
	 * @return the screen angle (degrees, anticlockwise from east) of a compass direction name
	 */
	static double angle(String name, int numDirections)
	{
		double diag = numDirections == 6 ? 60 : 45;
		switch (name.toUpperCase())
		{
			case "E":  return 0;
			case "NE": return diag;
			case "N":  return 90;
			case "NW": return 180 - diag;
			case "W":  return 180;
			case "SW": return 180 + diag;
			case "S":  return 270;
			case "SE": return 360 - diag;
			default:   return 0;
		}
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		int nd = t.numDirections();
		for (int owner = 1; owner <= Math.max(2, numPlayers); owner++)
		{
			for (int dirn = 0; dirn < nd; dirn++)
			{
				BufferedImage img = newImage(size, size);
				Graphics2D g = graphics(img);
				// Screen y grows downwards, so the angle turns clockwise on screen.
				g.transform(AffineTransform.getRotateInstance(-Math.toRadians(angle(t.directionName(dirn), nd)), size / 2.0, size / 2.0));
				float r = size * 0.42f, c = size / 2f;
				GeneralPath arrow = new GeneralPath();
				arrow.moveTo(c + r, c);
				arrow.lineTo(c + r * 0.1f, c - r * 0.55f);
				arrow.lineTo(c + r * 0.1f, c - r * 0.22f);
				arrow.lineTo(c - r, c - r * 0.22f);
				arrow.lineTo(c - r, c + r * 0.22f);
				arrow.lineTo(c + r * 0.1f, c + r * 0.22f);
				arrow.lineTo(c + r * 0.1f, c + r * 0.55f);
				arrow.closePath();
				g.setColor(ownerColour(owner));
				g.fill(arrow);
				g.setStroke(new BasicStroke(Math.max(1f, size / 40f)));
				g.setColor(contrastColour(owner));
				g.draw(arrow);
				g.dispose();
				put(imageSets, key(owner, dirn), img);
			}
		}
		return size;
	}
}
