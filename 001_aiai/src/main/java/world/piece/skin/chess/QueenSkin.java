/*
 * Draws a queen for each owner from 0 to max(2, numPlayers) and registers it under key(owner). The
 * shape is one closed path inside a box 0.8 of the cell, inset by 0.1 on each side. Owner 0 is
 * filled red with a black outline, and other owners use their owner and contrast colours.
 */
package world.piece.skin.chess;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A chess queen (crown of five points on a base), one per owner (0 neutral), keys
 * "QueenSkin#owner".
 */
public class QueenSkin extends BasePieceSkin
{
	public QueenSkin()
	{
	}

	public static String key(int owner)
	{
		return QueenSkin.class.getSimpleName() + "#" + owner;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		for (int owner = 0; owner <= Math.max(2, numPlayers); owner++)
		{
			BufferedImage img = newImage(size, size);
			Graphics2D g = graphics(img);
			// For size 100, s = 80 and o = 10, so the base runs along y 86 from x 22 to x 78.
			double s = size * 0.8, o = size * 0.1;
			GeneralPath p = new GeneralPath();
			// Base, then the crown's five points from left to right.
			p.moveTo(o + s * 0.15, o + s * 0.95);
			p.lineTo(o + s * 0.85, o + s * 0.95);
			// From the right end of the base the path rises to the outer right point. It then
			// moves leftward, alternating dips (0.55 and 0.5 down) with points (0.12 down).
			// closePath joins the left outer point back to the start of the base.
			p.lineTo(o + s * 0.95, o + s * 0.25);
			p.lineTo(o + s * 0.72, o + s * 0.55);
			p.lineTo(o + s * 0.62, o + s * 0.12);
			p.lineTo(o + s * 0.5, o + s * 0.5);
			p.lineTo(o + s * 0.38, o + s * 0.12);
			p.lineTo(o + s * 0.28, o + s * 0.55);
			p.lineTo(o + s * 0.05, o + s * 0.25);
			p.closePath();
			Color fill = owner == 0 ? new Color(200, 60, 50) : ownerColour(owner);
			g.setColor(fill);
			g.fill(p);
			// Round caps and joins stop the sharp crown points from sticking out as long mitred
			// corners.
			g.setStroke(new BasicStroke(Math.max(1f, size / 30f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.setColor(owner == 0 ? Color.BLACK : contrastColour(owner));
			g.draw(p);
			g.dispose();
			put(imageSets, key(owner), img);
		}
		return size;
	}
}
