package aiai.core.graphics;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * <p>
 * An opaque pattern image grown by the elementary cellular automaton rule 150: each row of cells
 * is worked out from the row above, a cell being on when an odd number of the three cells above it
 * (left, centre, right) are on. Growth starts from a single cell in the middle of the top row, giving
 * a symmetric, fractal triangle pattern.
 * </p>
 */
public class R150 extends BufferedImage
{
  /**
   * @param off the colour of cells that are off (the background)
   * @param on the colour of cells that are on
   */
  public R150(Color off, Color on, int width, int height)
  {
    super(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    int w = getWidth(), h = getHeight();
    // Cells of a few pixels, so the pattern shows at tile sizes.
    int cell = Math.max(1, Math.min(w, h) / 24);
    int cols = (w + cell - 1) / cell, rows = (h + cell - 1) / cell;

    boolean[] row = new boolean[cols];
    row[cols / 2] = true;
    int offRgb = off.getRGB() | 0xff000000, onRgb = on.getRGB() | 0xff000000;
    int[] px = new int[w * h];
    for (int r = 0; r < rows; r++)
    {
      for (int y = r * cell; y < Math.min(h, (r + 1) * cell); y++)
        for (int x = 0; x < w; x++)
          px[y * w + x] = row[x / cell] ? onRgb : offRgb;
      row = next(row);
    }
    setRGB(0, 0, w, h, px, 0, w);
  }

  /**
   * @return the row below: rule 150, each cell the exclusive or of its three neighbours above
   *         (cells beyond the edges are off)
   */
  static boolean[] next(boolean[] row)
  {
    boolean[] out = new boolean[row.length];
    for (int i = 0; i < row.length; i++)
    {
      boolean l = i > 0 && row[i - 1];
      boolean r = i + 1 < row.length && row[i + 1];
      out[i] = l ^ row[i] ^ r;
    }
    return out;
  }
}
