package game.Acnos;

import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import world.board.skin.RectangleBoard;

/**
 * The square board with each player's offboard tray beside it (the first player's on the left,
 * filled from the bottom; the second's on the right, filled from the top). A tray holds
 * AcnosGame.offboardSlots() cells, two to a row, numbered after the board's cells in the order of
 * AcnosGame.getCellForOffboard.
 */
public class AcnosBoard extends RectangleBoard
{
	/** Cells across a tray. */
	private static final int TRAY_COLS = 2;
	/** Players with a tray. */
	private static final int TRAYS = 2;

	public AcnosBoard()
	{
	}

	/**
	 * Like the plain board's, but leaving room for a tray and a gap of one cell on each side.
	 */
	@Override
	public int cellSize(final Topology topology, final int width, final int height)
	{
		final int cs = topology.dimensions()[0];
		final int rs = Math.max(topology.dimensions()[1], trayRows());
		int spacingX = (int) ((width - marginX(topology, width, height)) / (cs + 0.5 + 2 * (TRAY_COLS + 1)));
		spacingX = (spacingX / 2) * 2 + 1;
		int spacingY = (int) ((height - marginY(topology, width, height)) / (rs + 0.5));
		spacingY = (spacingY / 2) * 2 + 1;
		return Math.min(spacingX, spacingY);
	}

	private static int trayRows()
	{
		return (AcnosGame.offboardSlots() + TRAY_COLS - 1) / TRAY_COLS;
	}

	/**
	 * @return the left edge of player's tray (1 or 2)
	 */
	private int trayX(final int player)
	{
		return player == 1 ? offsetX - (TRAY_COLS + 1) * spacing : offsetX + sW + spacing - spacing / 2;
	}

	@Override
	protected List<XYZ> getPositions(final Topology t, final int width, final int height)
	{
		final List<XYZ> positions = super.getPositions(t, width, height);
		for (int player = 1; player <= TRAYS; player++)
		{
			for (int i = 0; i < AcnosGame.offboardSlots(); i++)
			{
				final int x = trayX(player) + marginX + (i % TRAY_COLS) * spacing + spacing / 2;
				final int j = i / TRAY_COLS;
				final int y = player == 1
				              ? height - offsetY - marginY - j * spacing - spacing / 2 - 1
				              : offsetY + marginY + j * spacing + spacing / 2;
				positions.add(new XYZ(x, y));
			}
		}
		return positions;
	}

	@Override
	protected void drawBoard(final Graphics2D g2dBoard, final Topology t, final int width, final int height, final Color lo, final Color hi)
	{
		super.drawBoard(g2dBoard, t, width, height, lo, hi);
		final int tw = TRAY_COLS * spacing + spacing / 2;
		final int th = trayRows() * spacing + spacing / 2;
		for (int player = 1; player <= TRAYS; player++)
		{
			final int y = player == 1 ? height - offsetY - th : offsetY;
			g2dBoard.drawImage(new WoodTexture(tw, th, lo.darker(), hi.darker()), trayX(player), y, null);
		}
	}
}
