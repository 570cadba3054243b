package world.board.skin.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Board label drawing shared by board skins.
 */
public final class Labels
{
	/** Alignment flags of createLabels: the side of its box a label is pushed against. */
	public static final int ALIGN_LEFT = 1, ALIGN_RIGHT = 2, ALIGN_TOP = 4, ALIGN_BOTTOM = 8;

	private Labels()
	{
	}

	/**
	 * Labels a square grid: column letters ("a", "b", ...) under it, centred on each column, with
	 * their baseline at y1, and row numbers (1 at the bottom) to its left, centred on each row.
	 *
	 * @param g2d where to draw
	 * @param spacingX column width
	 * @param spacingY row height
	 * @param cols number of columns
	 * @param rows number of rows
	 * @param alpha opacity of the labels (0-255)
	 * @param x0 left edge of the first column
	 * @param y0 top edge of the top row
	 * @param x1 right edge of the last column
	 * @param y1 baseline of the column letters
	 */
	public static void labelSquareGrid(Graphics2D g2d, int spacingX, int spacingY, int cols, int rows, int alpha,
			int x0, int y0, int x1, int y1)
	{
		Graphics2D g = (Graphics2D) g2d.create();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int size = Math.max(8, Math.min(spacingX, spacingY) * 2 / 5);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
		FontMetrics fm = g.getFontMetrics();
		Color shadow = new Color(0, 0, 0, alpha);
		Color text = new Color(255, 250, 200, alpha);
		for (int i = 0; i < cols; i++)
		{
			String s = columnLabel(i);
			int x = x0 + i * spacingX + (spacingX - fm.stringWidth(s)) / 2;
			drawShadowed(g, s, x, y1, shadow, text);
		}
		for (int j = 0; j < rows; j++)
		{
			String s = Integer.toString(j + 1);
			int cy = y0 + (rows - 1 - j) * spacingY + spacingY / 2;
			int x = x0 - spacingX / 8 - fm.stringWidth(s);
			drawShadowed(g, s, x, cy + (fm.getAscent() - fm.getDescent()) / 2, shadow, text);
		}
		g.dispose();
	}

	/**
	 * Draws labels[i] for every i, in a w x h box whose top-left corner is (x + i*dx, y + i*dy).
	 *
	 * @param align ALIGN_* flags (left, right, top, bottom); an axis without a flag is centred
	 */
	public static void createLabels(Graphics2D g2d, Color colour, Font font, int w, int h, int x, int y,
			int dx, int dy, int align, String[] labels)
	{
		createLabels(g2d, colour, font, w, h, x, y, dx, dy, align, 0, labels.length, labels);
	}

	/**
	 * Draws labels[i] for i from start up to (not including) count, the first in the w x h box
	 * whose top-left corner is (x, y) and each next one moved by (dx, dy).
	 *
	 * @param align ALIGN_* flags (left, right, top, bottom); an axis without a flag is centred
	 */
	public static void createLabels(Graphics2D g2d, Color colour, Font font, int w, int h, int x, int y,
			int dx, int dy, int align, int start, int count, String[] labels)
	{
		Graphics2D g = (Graphics2D) g2d.create();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (font != null)
			g.setFont(font);
		g.setColor(colour);
		FontMetrics fm = g.getFontMetrics();
		int end = Math.min(count, labels.length);
		for (int i = Math.max(0, start); i < end; i++)
		{
			String s = labels[i];
			if (s == null)
				continue;
			int bx = x + (i - start) * dx;
			int by = y + (i - start) * dy;
			int tw = fm.stringWidth(s);
			int tx;
			if ((align & ALIGN_LEFT) != 0)
				tx = bx;
			else if ((align & ALIGN_RIGHT) != 0)
				tx = bx + w - tw;
			else
				tx = bx + (w - tw) / 2;
			int ty;
			if ((align & ALIGN_TOP) != 0)
				ty = by + fm.getAscent();
			else if ((align & ALIGN_BOTTOM) != 0)
				ty = by + h - fm.getDescent();
			else
				ty = by + (h + fm.getAscent() - fm.getDescent()) / 2;
			g.drawString(s, tx, ty);
		}
		g.dispose();
	}

	private static void drawShadowed(Graphics2D g, String s, int x, int y, Color shadow, Color text)
	{
		g.setColor(shadow);
		g.drawString(s, x + 1, y + 1);
		g.setColor(text);
		g.drawString(s, x, y);
	}

	/**
	 * @return "a".."z", then "aa", "ab", ... as topologies name columns
	 */
	private static String columnLabel(int col)
	{
		StringBuilder sb = new StringBuilder();
		int c = col;
		do
		{
			sb.insert(0, (char) ('a' + c % 26));
			c = c / 26 - 1;
		}
		while (c >= 0);
		return sb.toString();
	}
}
