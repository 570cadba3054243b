/*
 * Draws numbered counters for owners 0 to max(2, numPlayers) and for heights 0 to maxHeight
 * inclusive, one image each, registered under key(h, owner). With the defaults and 2 players that
 * is 3 × 65 = 195 images. key takes the height first but writes the owner first. One bold
 * sans-serif font, sized from the cell, is shared by every image.
 */
package world.piece.skin;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * Round counters showing a number (the height of a stack), one per owner and height, keys
 * "RoundCounterSkin#owner@height" for heights 0 to maxHeight.
 */
public class RoundCounterSkin extends BasePieceSkin
{
	/** Highest height drawn. */
	public int maxHeight = 64;

	public RoundCounterSkin()
	{
	}

	public static String key(int height, int owner)
	{
		return RoundCounterSkin.class.getSimpleName() + "#" + owner + "@" + height;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		// The font size is 2/5 of the cell and at least 6 points. For size 50 this gives 20.
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, size * 2 / 5));
		for (int owner = 0; owner <= Math.max(2, numPlayers); owner++)
		{
			for (int h = 0; h <= maxHeight; h++)
			{
				BufferedImage img = newImage(size, size);
				Graphics2D g = graphics(img);
				int d = size * 4 / 5;
				int o = (size - d) / 2;
				g.setColor(ownerColour(owner));
				g.fillOval(o, o, d, d);
				g.setStroke(new BasicStroke(Math.max(1f, size / 30f)));
				g.setColor(contrastColour(owner));
				g.drawOval(o, o, d, d);
				String s = Integer.toString(h);
				g.setFont(font);
				FontMetrics fm = g.getFontMetrics();
				// The text is centred across using its advance width. Its baseline is placed so
				// that the ascent minus the descent is split evenly about the middle, which
				// centres it vertically.
				g.drawString(s, (size - fm.stringWidth(s)) / 2, (size + fm.getAscent() - fm.getDescent()) / 2);
				g.dispose();
				put(imageSets, key(h, owner), img);
			}
		}
		return size;
	}
}
