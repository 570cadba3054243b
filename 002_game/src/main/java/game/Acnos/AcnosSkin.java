/*
 * Draws the Acnos piece images once for a board size, and picks which of them show a given piece.
 * createGraphics stores each image under a string key built by the key methods. addDrawables later
 * names images by those same keys, so any key it builds must already have been put by
 * createGraphics for that owner; owners run from 1 to at least 2. A mobile piece is layered from
 * several images: one disc, one pointer per arrow bit and, above level 1, one number.
 */
package game.Acnos;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import game.Acnos.piece.AcnosCompoundPiece;
import game.Acnos.piece.AcnosPiece;
import world.piece.skin.BasePieceSkin;

/**
 * Flat shapes for the pieces: a disc in the owner's colour (ringed for a merged piece) with a
 * pointer for each arrow and its level written on it above 1; a gold diamond edged in the owner's
 * colour for a treasure; a grey square for a blockade.
 */
public class AcnosSkin extends BasePieceSkin
{
	/** Levels drawn; higher levels show the highest. */
	private static final int MAX_LEVEL_SHOWN = 9;

	public AcnosSkin()
	{
	}

	/**
	 * A merged (compound) piece gets a key of its own, so that its disc can carry an inner ring.
	 */
	public static String discKey(final int owner, final boolean compound)
	{
		return "AcnosSkin#disc/" + owner + (compound ? "/c" : "");
	}

	public static String arrowKey(final int owner, final int dirn)
	{
		return "AcnosSkin#arrow/" + owner + "/" + dirn;
	}

	public static String levelKey(final int owner, final int level)
	{
		// Levels above 9 share the image of 9, since createGraphics draws only levels 2 through 9;
		// level 12 gives a key ending "/9".
		return "AcnosSkin#level/" + owner + "/" + Math.min(level, MAX_LEVEL_SHOWN);
	}

	public static String treasureKey(final int owner)
	{
		return "AcnosSkin#treasure/" + owner;
	}

	/**
	 * One grey image serves every blockade, so the key has no owner.
	 */
	public static String blockadeKey()
	{
		return "AcnosSkin#blockade";
	}

	/**
	 * Adds the items that show piece p on cell.
	 */
	public static void addDrawables(final List<DrawableItem> drawables, final int cell, final AcnosPiece p)
	{
		// Treasures are tested first: they are also not mobile, and would otherwise be drawn as a
		// blockade.
		if (p.isTreasure())
		{
			drawables.add(new DrawableItem(cell, treasureKey(p.getOwner())));
			return;
		}
		// Any other piece that cannot move, such as a blockade, shows only the grey square.
		if (!p.isMobile())
		{
			drawables.add(new DrawableItem(cell, blockadeKey()));
			return;
		}
		drawables.add(new DrawableItem(cell, discKey(p.getOwner(), p instanceof AcnosCompoundPiece)));
		// One pointer per set bit: arrows 0b1010 (N and E) add pointers 1 and 3.
		for (int d = 0; d < 8; d++)
			if ((p.getArrows() & (1 << d)) != 0)
				drawables.add(new DrawableItem(cell, arrowKey(p.getOwner(), d)));
		// Level 1 shows no number, and no image exists for it.
		if (p.getLevel() > 1)
			drawables.add(new DrawableItem(cell, levelKey(p.getOwner(), p.getLevel())));
	}

	@Override
	public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags)
	{
		// Images are square, at the smaller side but at least 8 pixels: 100 by 80 gives size 80,
		// centre 40 and stroke 2.
		final int size = Math.max(8, Math.min(width, height));
		final double c = size / 2.0;
		final float stroke = Math.max(1f, size / 40f);

		BufferedImage img = newImage(size, size);
		Graphics2D g = graphics(img);
		// The blockade square covers 70% of the cell and is crossed by both diagonals: at size 80
		// it is 56 pixels wide with a 12 pixel margin.
		final int bs = (int) (size * 0.7);
		g.setColor(new Color(110, 110, 110));
		g.fillRect((size - bs) / 2, (size - bs) / 2, bs, bs);
		g.setColor(new Color(60, 60, 60));
		g.setStroke(new BasicStroke(stroke));
		g.drawRect((size - bs) / 2, (size - bs) / 2, bs, bs);
		g.drawLine((size - bs) / 2, (size - bs) / 2, (size + bs) / 2, (size + bs) / 2);
		g.drawLine((size + bs) / 2, (size - bs) / 2, (size - bs) / 2, (size + bs) / 2);
		g.dispose();
		put(imageSets, blockadeKey(), img);

		// Images are drawn for at least two owners, even when fewer players are given.
		for (int owner = 1; owner <= Math.max(2, numPlayers); owner++)
		{
			final Color fill = ownerColour(owner);
			final Color edge = contrastColour(owner);

			// Treasure: a gold diamond edged in the owner's colour.
			img = newImage(size, size);
			g = graphics(img);
			// The diamond's corners lie 0.36 of the size from the centre, at top, right, bottom
			// and left.
			final double r = size * 0.36;
			final Polygon diamond = new Polygon();
			diamond.addPoint((int) c, (int) (c - r));
			diamond.addPoint((int) (c + r), (int) c);
			diamond.addPoint((int) c, (int) (c + r));
			diamond.addPoint((int) (c - r), (int) c);
			g.setColor(new Color(230, 190, 40));
			g.fill(diamond);
			g.setColor(fill);
			g.setStroke(new BasicStroke(Math.max(2f, size / 14f)));
			g.draw(diamond);
			g.dispose();
			put(imageSets, treasureKey(owner), img);

			// Plain and merged discs share radius 0.30 of the size; the merged one adds an inner
			// ring at 0.7 of that radius.
			for (final boolean compound : new boolean[] {false, true})
			{
				img = newImage(size, size);
				g = graphics(img);
				final double dr = size * 0.30;
				g.setColor(fill);
				g.fill(new Ellipse2D.Double(c - dr, c - dr, 2 * dr, 2 * dr));
				g.setColor(edge);
				g.setStroke(new BasicStroke(stroke));
				g.draw(new Ellipse2D.Double(c - dr, c - dr, 2 * dr, 2 * dr));
				if (compound)
					g.draw(new Ellipse2D.Double(c - dr * 0.7, c - dr * 0.7, 1.4 * dr, 1.4 * dr));
				g.dispose();
				put(imageSets, discKey(owner, compound), img);
			}

			// A pointer at the disc's rim for each direction (NW=0 clockwise, so NW is at 135 degrees).
			for (int d = 0; d < 8; d++)
			{
				img = newImage(size, size);
				g = graphics(img);
				// Screen y grows downward, so the y values subtract the sine. For d=1 (N) the
				// angle is 90 degrees and the tip is at (c, c - 0.47 size); for d=3 (E) it is 0
				// degrees and the tip points right. The two base corners sit 0.30 of the size out,
				// 0.09 either side of the pointer's line.
				final double a = Math.toRadians(135 - 45 * d);
				final double tip = size * 0.47, base = size * 0.30, half = size * 0.09;
				final Polygon tri = new Polygon();
				tri.addPoint((int) Math.round(c + tip * Math.cos(a)), (int) Math.round(c - tip * Math.sin(a)));
				tri.addPoint((int) Math.round(c + base * Math.cos(a) - half * Math.sin(a)), (int) Math.round(c - base * Math.sin(a) - half * Math.cos(a)));
				tri.addPoint((int) Math.round(c + base * Math.cos(a) + half * Math.sin(a)), (int) Math.round(c - base * Math.sin(a) + half * Math.cos(a)));
				g.setColor(fill);
				g.fill(tri);
				g.setColor(edge);
				g.setStroke(new BasicStroke(stroke));
				g.draw(tri);
				g.dispose();
				// The offset of minus half the size centres the pointer on the cell, one layer
				// above PIECE_LAYER.
				imageSets.put(arrowKey(owner, d), new ImageSet(-size / 2, -size / 2, ImageSet.PIECE_LAYER + 1, img));
			}

			for (int level = 2; level <= MAX_LEVEL_SHOWN; level++)
			{
				final BufferedImage text = FontUtilities.createTextImage("" + level, 0.4, edge, size, size);
				// The number is centred by its own image size, one layer above the pointers.
				imageSets.put(levelKey(owner, level), new ImageSet(-text.getWidth() / 2, -text.getHeight() / 2, ImageSet.PIECE_LAYER + 2, text));
			}
		}
		// The size used can exceed the cell when the cell is under 8 pixels.
		return size;
	}
}
