package aiai.core.graphics;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Random;

/**
 * <p>
 * Conway's Game of Life on a width by height grid whose edges wrap round (a torus), started from a
 * random soup. A cell with three live neighbours comes alive; a live cell with two or three stays
 * alive; all others die.
 * </p>
 */
public class FastLife
{
  private final int width, height;
  private boolean[] cells;
  private boolean[] spare;

  /**
   * A random grid, with about one cell in three alive.
   */
  public FastLife(int width, int height)
  {
    this.width = Math.max(1, width);
    this.height = Math.max(1, height);
    cells = new boolean[this.width * this.height];
    spare = new boolean[cells.length];
    Random rnd = new Random();
    for (int i = 0; i < cells.length; i++)
      cells[i] = rnd.nextInt(3) == 0;
  }

  /**
   * Moves the grid on one generation.
   */
  public void advance()
  {
    for (int y = 0; y < height; y++)
    {
      int up = ((y + height - 1) % height) * width, mid = y * width, down = ((y + 1) % height) * width;
      for (int x = 0; x < width; x++)
      {
        int left = (x + width - 1) % width, right = (x + 1) % width;
        int n = count(up + left) + count(up + x) + count(up + right) + count(mid + left) + count(mid + right)
            + count(down + left) + count(down + x) + count(down + right);
        spare[mid + x] = n == 3 || (n == 2 && cells[mid + x]);
      }
    }
    boolean[] t = cells;
    cells = spare;
    spare = t;
  }

  private int count(int i)
  {
    return cells[i] ? 1 : 0;
  }

  /**
   * @return the top-left width by height cells of the grid drawn as an opaque image, each cell a
   *         cellSize square: live cells in the colour, dead ones black
   */
  public BufferedImage render(Color colour, int width, int height, int cellSize)
  {
    int cs = Math.max(1, cellSize);
    int w = Math.max(1, Math.min(width, this.width)), h = Math.max(1, Math.min(height, this.height));
    BufferedImage img = new BufferedImage(w * cs, h * cs, BufferedImage.TYPE_INT_ARGB);
    int live = colour.getRGB() | 0xff000000, dead = 0xff000000;
    int iw = img.getWidth();
    int[] px = new int[iw * img.getHeight()];
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
      {
        int c = cells[y * this.width + x] ? live : dead;
        for (int dy = 0; dy < cs; dy++)
          for (int dx = 0; dx < cs; dx++)
            px[(y * cs + dy) * iw + x * cs + dx] = c;
      }
    img.setRGB(0, 0, iw, img.getHeight(), px, 0, iw);
    return img;
  }
}
