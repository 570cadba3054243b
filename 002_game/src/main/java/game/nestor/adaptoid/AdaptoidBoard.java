/*
 * Draws a hexagonal board in the right three quarters of the panel and reserves the left quarter
 * for a table. prepare derives the odd spacing, the even hex steps dX and dY, the origin and six
 * frame corners from the current size. getPositions calls prepare, then appends 16 table positions
 * after the superclass's board positions. drawBoard fills a black hexagon through six named cells
 * and draws an aqua disc on every cell with a position.
 */
package game.nestor.adaptoid;

import aiai.core.graphics.Colours;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.util.List;

import world.board.skin.HexHexBoard;

public class AdaptoidBoard extends HexHexBoard
	{
	@Override
	protected void prepare(int trueW, int height)
		{
		int tableSpace = trueW / 4;
		int width = trueW - tableSpace;
		int maxFit = Math.min(width, height);

		int marginOuter = maxFit / 100;
		sz = maxFit - 2 * marginOuter;

		// This rounds down to even and then adds one, e.g. 66.7 gives 66 and then 67; sz is then
		// recomputed from the new spacing.
		spacing = (int) (sz / (cols + 0.5)) / 2 * 2 + 1; // odd number of pixels
		sz = spacing * cols + spacing / 2;

		// u, dX and dY are rounded down to even values, e.g. 43.5 gives u 42, dX 72 and dY 62, so
		// halving them stays exact.
		int u = (int) (0.75 * (maxFit - 2 * marginOuter) / (rows + 2)) / 2 * 2;
		dX = (int) (u * Math.sqrt(3)) / 2 * 2;
		dY = u * 3 / 2 / 2 * 2;

		Point mid = new Point();
		mid.setLocation(tableSpace + width / 2, height / 2);

		int oX, oY;
		// The origin is stepped back from the centre of the area right of the table.
		oX = mid.x - (cellsPerSide + cellsPerSide / 2 - 1) * dX;
		oY = mid.y + (cellsPerSide - 1) * dY;

		origin = new Point(oX, oY);
		frame = new Point[6];
		// Each corner is one step outside the row or column range.
		frame[0] = pixel(dX, dY, origin, rows, -1);
		frame[1] = pixel(dX, dY, origin, rows, cellsPerSide - 1);
		frame[2] = pixel(dX, dY, origin, cellsPerSide - 1, 2 * cellsPerSide - 1);
		frame[3] = pixel(dX, dY, origin, -1, 2 * cellsPerSide - 1);
		frame[4] = pixel(dX, dY, origin, -1, cellsPerSide - 1);
		frame[5] = pixel(dX, dY, origin, cellsPerSide - 1, -1);
		}

	@Override
	public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
		{
		prepare(width, height);

		List<XYZ> positions = getPositions(t, width, height);

		GeneralPath p = new GeneralPath();

		XYZ pos = positions.get(t.descriptionToCell("a4").cellId);
		p.moveTo(pos.x, pos.y);
		pos = positions.get(t.descriptionToCell("a7").cellId);
		p.lineTo(pos.x, pos.y);
		pos = positions.get(t.descriptionToCell("d7").cellId);
		p.lineTo(pos.x, pos.y);
		pos = positions.get(t.descriptionToCell("g4").cellId);
		p.lineTo(pos.x, pos.y);
		pos = positions.get(t.descriptionToCell("g1").cellId);
		p.lineTo(pos.x, pos.y);
		pos = positions.get(t.descriptionToCell("d1").cellId);
		p.lineTo(pos.x, pos.y);
		p.closePath();
		g2dBoard.setColor(Color.BLACK);
		g2dBoard.fill(p);

		// The disc diameter is slightly larger than spacing; null slots are skipped.
		int r = spacing * 17 / 16;
		g2dBoard.setColor(Colours.AQUA.getColour());
		for (int cell = 0; cell < t.cellCount(); cell++)
			{
			pos = positions.get(cell);
			if (pos != null)
				g2dBoard.fillOval(pos.x - r / 2, pos.y - r / 2, r, r);
			}
		}

	@Override
	public List<XYZ> getPositions(Topology t, int width, int height)
		{
		prepare(width, height);

		List<XYZ> positions = super.getPositions(t, width, height);
		// Two columns by eight rows at half-step offsets; these come after all board cells in the
		// list.
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 2; col++)
				positions.add(new XYZ(dX * col + dX / 2, dY * row + dY / 2));
		return positions;
		}

	}
