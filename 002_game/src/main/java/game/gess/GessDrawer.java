/*
 * GessDrawer draws Gess-specific overlays on top of the generic game drawer. It builds a drag
 * image for a picked-up piece, marks legal destinations with circles and arrows, and marks the
 * last move with squares. Cell ids are read as row*20+column, and positions come from the
 * inherited posns list. Each method that queries the domain catches and prints any exception
 * rather than passing it on.
 */
package game.gess;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.DisplayFlag;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.List;

/**
 * Graphics create for game of Gess.
 */
public class GessDrawer extends AbstractGameDrawer
{
	public GessDrawer(Game game, int cellSize, int margin, EnumSet<DisplayFlag> displayFlags)
	{
		super(game, cellSize, margin, displayFlags);
	}

	@Override
    public ImageSet getDraggableImage(Domain domain, Controller controller, int cell, int clickX, int clickY)
	{
		// The drag image covers the 3×3 cells around the picked cell and starts with a translucent
		// fill.
		BufferedImage img = new BufferedImage(3 * cellSize, 3 * cellSize, BufferedImage.TYPE_INT_ARGB);
		int r = cell / 20;
		int c = cell % 20;
		Graphics2D g = img.createGraphics();
		g.setColor(Colours.TRANSLUCENT_50.getColour());
		g.fillRect(0, 0, 3 * cellSize, 3 * cellSize);
		try
		{
			if (domain.isTerminal())
			{
				// Returns null when the game is over or when no legal action starts at this cell,
				// so nothing can be dragged.
				return null;
			}
			for (ActionInstance ai : domain.generateActions())
			{
				int from = ai.fromCell(domain);
				if (from == cell)
				{
					List<DrawableItem> items = ((Game)domain).drawables(this);
					for (int i = items.size() - 1; i >= 0; --i)
					{
						DrawableItem d = items.get(i);
						if (d._cellId >= 0)
						{
							int r1 = d._cellId / 20;
							int c1 = d._cellId % 20;
							// Only drawables within one row and one column of the picked cell are
							// copied.
							if (Math.abs(r1 - r) <= 1 && Math.abs(c1 - c) <= 1)
							{
								int newX = (c1 + 1 - c) * cellSize;
								// Rows are flipped: for cell 45 (r2,c5), a drawable at 66 (r3,c6)
								// lands at x=2·cellSize, y=0, which is the top-right of the image.
								int newY = (r + 1 - r1) * cellSize;
								g.drawImage(this.imageSets.get(d._key).getImages(), newX, newY, null);
							}
						}
					}
					return new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, ImageSet.PIECE_LAYER, img);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on every exit, including the early returns, so the graphics context is always
			// released.
			g.dispose();
		}
		return null;
	}
	
	private void highlightMove(Graphics2D g2d, int from, int to)
	{
		// Returns without drawing if either cell is negative or has no position.
		if (from < 0) return;
		XYZ p1 = this.posns.get(from);
		if (p1 == null) return;
		
		if (to < 0) return;
		XYZ p2 = this.posns.get(to);
		if (p2 == null) return;
		
        Stroke stroke = new BasicStroke(5.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        dx *= (cellSize / 2) / Math.sqrt(dx * dx + dy * dy);
        dy *= (cellSize / 2) / Math.sqrt(dx * dx + dy * dy);
        g2d.setColor(Colours.ORANGE.getColour(150));
        // The arrow is filled first with a semi-transparent orange at alpha 150, then outlined in
        // solid orange.
        g2d.fill(Shapes.createArrowShape(p1.x, p1.y, p2.x, p2.y));
        g2d.setColor(Colours.ORANGE.getColour());
        g2d.draw(Shapes.createArrowShape(p1.x, p1.y, p2.x, p2.y));
	}
	
	
	private static Rectangle2D rect(XYZ posn, int size)
	{
		// The square is three times size wide and centred on posn, which covers a 3×3 block of
		// cells when size is the cell size.
		return new Rectangle2D.Double(posn.x - 3 * size / 2, posn.y - 3 * size / 2, 3 * size, 3 * size);
	}
	
	private static Ellipse2D circle(XYZ posn, int size)
	{
		return new Ellipse2D.Double(posn.x - size / 2, posn.y - size / 2, size, size);
	}
	
	@Override
	public void highlightDestinations(Domain dom, Graphics2D g2d, int from)
	{	
		try
		{
			if (dom.isTerminal())
			{
				return;
			}
			for (ActionInstance ai : dom.generateActions())
			{
				if (ai.fromCell(dom) == from)
				{
					int to = ai.toCell(dom);
					if (to >= 0)
					{
						XYZ posn = this.posns.get(to);
						int thickness = cellSize / 20;
						// For example, a cellSize of 40 gives a thickness of 2 and a circle 38 px
						// across.
						int size = cellSize - thickness;
						Shape s = circle(posn, size);
					    // The wide black glow (thickness+4) is drawn before the thinner white one,
					    // so the white ring sits on top of it.
					    ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(), s, 1, thickness +  4, 2);
						g2d.setColor(Colours.TRANSLUCENT_25.getColour());
					    g2d.fill(s);
					    ImageProcessing.drawWithGlowingOutline(g2d, Colours.WHITE.getColour(), s, 1, thickness, 2);
					    highlightMove(g2d, from, to);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	

	@Override
    public void renderActionsForPiece(Graphics2D g2d, int w, int h, Domain dom, EnumSet<DisplayFlag> flags, int from)
	{
		highlightDestinations(dom, g2d, from);
	}
	
	@Override
	public void highlightLastMove(Domain dom, Graphics2D g2d, EnumSet<DisplayFlag> flags, int moveId)
	{
		final Colours[][] HIGHLIGHTS = new Colours[][] {new Colours[]{Colours.GRAPHITE, Colours.BLUE}, new Colours[]{Colours.GRAPHITE, Colours.GREEN}, new Colours[]{Colours.GRAPHITE, Colours.RED}};

		// The colour row is owner modulo 3, so owner 1 uses GRAPHITE for the source square and
		// GREEN for the target square.
		int pIdx = dom.getOwner() % HIGHLIGHTS.length;
		try
		{
			// moveId is used as an index into the current list of legal actions.
			ActionInstance last = dom.generateActions().get(moveId);
			int from = last.fromCell(dom);
			int to = last.toCell(dom);
			// Both cells are range-checked against posns, so a negative or out-of-range cell is
			// skipped rather than drawn.
			if (from >= 0 && from < this.posns.size())
			{
				XYZ posn = this.posns.get(from);
			    Shape s = rect(posn, cellSize);
			    ImageProcessing.drawWithGlowingOutline(g2d, HIGHLIGHTS[pIdx][0].getColour(), s, 1, 3 * cellSize / 20, 2);
			}
			if (to >= 0 && to < this.posns.size())
			{
				XYZ posn = this.posns.get(to);
			    Shape s = rect(posn, cellSize);
			    g2d.setColor(Colours.TRANSLUCENT_25.getColour());
			    g2d.fill(s);
			    ImageProcessing.drawWithGlowingOutline(g2d, HIGHLIGHTS[pIdx][1].getColour(), s, 1, 3 * cellSize / 20, 2);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
