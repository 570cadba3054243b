package game.misc;

import java.awt.Point;

import world.board.skin.TriangleBoard;

/**
 * Board skin for a HexRhombus: the triangular lattice of TriangleBoard, sized and centred for a
 * rhombus, whose rows run half a cell further right at each step up.
 */
public class HexRhombusBoard extends TriangleBoard
{
	@Override
	protected void prepare(int width, int height)
	{
		int maxFit = Math.min(width, height);
		int avail = maxFit - 2 * (maxFit / 25);
		double across = Math.max(1, cols - 1 + (rows - 1) / 2.0 + 1);
		double up = Math.max(1, (rows - 1) * Math.sqrt(3) / 2 + 1);
		spacing = (int) Math.min(avail / across, avail / up);
		dX = new Point(spacing, 0);
		dY = new Point(spacing / 2, (int) (spacing * Math.sqrt(3) / 2));
		// The rhombus spans (cols-1) columns plus half a column per row above the first.
		origin = new Point(width / 2 - ((cols - 1) * dX.x + (rows - 1) * dY.x) / 2, height / 2 + ((rows - 1) * dY.y) / 2);
	}
}
