/*
 * Places a triangular board centred near three quarters of the panel width, plus a 12-by-12 grid
 * of extra positions on the left half. getPositions calls prepare first, so spacing, dX, dY and
 * origin match the current size before pixel is used. It lists one slot per board cell, then the
 * 144 extra positions. drawGrid indexes past cellCount into that extra block to frame a rectangle.
 */
package game.nestor.Counterplays;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.TriangleBoard;

public class CounterplaysBoard extends TriangleBoard
	{
	@Override
	protected void prepare(int width, int height)
		{
		// width / 2 is integer division, done before widening to double.
		double W = width / 2;
		double H = height * 23 / 25;

		// A row spans cols/2 + rows/2 cells across, and each row rises sqrt(3)/2 of a cell; the
		// smaller fit sets spacing.
		W /= (cols / 2 + rows / 2);
		H /= rows * Math.sqrt(3) / 2;

		spacing = (int) Math.min(W, H);

		Point mid = new Point();
		mid.setLocation(width / 4, height / 2);

		dX = new Point(spacing, 0);
		// dY moves half a cell across and one triangle height down, giving the skewed lattice
		// axis.
		dY = new Point((int) (0.5 * spacing), (int) (spacing * Math.sqrt(3) / 2));

		// mid.x is a quarter of the width, and the y term is subtracted from height.
		origin = new Point(width / 2 + spacing * 3 / 4 + mid.x - (cols * dX.x + rows * dY.x) / 2,
		    height - (spacing / 2 + mid.y - (cols * dX.y + rows * dY.y) / 2));
		}

	@Override
	public int cellSize(Topology topology, int width, int height)
		{
		double W = width / 2;
		double H = height * 23 / 25 ;

		W /= (cols / 2 + rows / 2);
		H /= rows * Math.sqrt(3) / 2;

		// Same fit as prepare, halved, without setting any fields.
		return (int)Math.min(W, H)/2;
		}

	@Override
	protected void drawShape(Graphics2D g2dBoard, Stroke stroke, GeneralPath path, Color colour)
		{
		// The colour argument is ignored; outlines are always black.
		g2dBoard.setStroke(stroke);
		g2dBoard.setColor(Color.BLACK);
		g2dBoard.draw(path);
		}

	@Override
	public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
		{
		super.drawGrid(g2dBoard, t, width, height, lo, hi);

		List<XYZ> pos = getPositions(t, width, height);

		// These indices point into the 12x12 block that follows the board cells, offset from the
		// first and last OPPT_CELLS entries by MAX_ORIENTATIONS steps.
		XYZ tl = pos.get(t.cellCount() + Counterplays.OPPT_CELLS[0] - 1 - 2 * Counterplays.MAX_ORIENTATIONS);
		XYZ br = pos.get(t.cellCount() + Counterplays.OPPT_CELLS[Shapes.values().length - 1] + 1
		    + Counterplays.MAX_ORIENTATIONS);
		g2dBoard.drawRect(tl.x + spacing / 2, tl.y + spacing / 2, br.x - tl.x - spacing, br.y
		    - tl.y - spacing);
		}

	@Override
	public List<XYZ> getPositions(Topology t, int width, int height)
		{
		prepare(width, height);

		List<XYZ> positions = new ArrayList<XYZ>();
		for (int cell = 0; cell < t.cellCount(); cell++)
			{
			// Dead cells keep a null slot so list index still equals cell id.
			if (!t.deadCells()[cell])
				{
				Point pixel = pixel(t, cell);
				positions.add(new XYZ(pixel.x, pixel.y));
				} else
					positions.add(null);
			}

		// For 800x600 the gaps are 33 and 50, so the first centre is (16, 25).
		int gapX = width / 2 / 12;
		int gapY = height / 12;
		for (int y = 0; y < 12; y++)
			for (int x = 0; x < 12; x++)
				positions.add(new XYZ(gapX / 2 + gapX * x, gapY / 2 + gapY * y));

		return positions;
		}
	}
