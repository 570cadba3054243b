package aiai.core.graphics;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Random;

/**
 * <p>
 * Opaque background textures for game tables: a fine, mottled cloth between a low and a high colour.
 * The textures are made from a fixed seed, so the same size and colours always give the same image
 * (frames of an animation stay alike).
 * </p>
 */
public final class FeltTexture
{
  /** The colours of the default green baize. */
  private static final Color FELT_LO = new Color(20, 90, 40);
  private static final Color FELT_HI = new Color(40, 125, 60);

  private static final long SEED = 0x5eedfe17L;

  private FeltTexture()
  {
  }

  /**
   * @return green baize of the given size
   */
  public static BufferedImage createFeltBackground(int width, int height)
  {
    return createArbitraryBackground(FELT_LO, FELT_HI, width, height);
  }

  /**
   * @return an off-white, faintly mottled background of the given size
   */
  public static BufferedImage createWhiteBackground(int width, int height)
  {
    return createArbitraryBackground(new Color(240, 240, 236), Color.WHITE, width, height);
  }

  /**
   * @return cloth of the given size mottled between the two colours
   */
  public static BufferedImage createArbitraryBackground(Color lo, Color hi, int width, int height)
  {
    int w = Math.max(1, width), h = Math.max(1, height);
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    float[] coarse = valueNoise(w, h, 24, SEED);
    float[] fine = valueNoise(w, h, 4, SEED + 1);
    Random grain = new Random(SEED + 2);
    int[] px = new int[w * h];
    for (int i = 0; i < px.length; i++)
    {
      float f = 0.55f * coarse[i] + 0.3f * fine[i] + 0.15f * grain.nextFloat();
      px[i] = blend(lo, hi, f);
    }
    img.setRGB(0, 0, w, h, px, 0, w);
    return img;
  }

  /**
   * @return the opaque ARGB colour the fraction f (0-1) of the way from lo to hi
   */
  static int blend(Color lo, Color hi, float f)
  {
    f = Math.max(0f, Math.min(1f, f));
    int r = Math.round(lo.getRed() + (hi.getRed() - lo.getRed()) * f);
    int g = Math.round(lo.getGreen() + (hi.getGreen() - lo.getGreen()) * f);
    int b = Math.round(lo.getBlue() + (hi.getBlue() - lo.getBlue()) * f);
    return 0xff000000 | (r << 16) | (g << 8) | b;
  }

  /**
   * Smooth random values in 0-1 for each pixel of a width by height area (row by row): random
   * values on a lattice of the given cell size, eased between the lattice points.
   */
  static float[] valueNoise(int width, int height, int cell, long seed)
  {
    return valueNoise(width, height, cell, cell, seed);
  }

  /**
   * As {@link #valueNoise(int, int, int, long)}, with lattice cells cellX wide and cellY high.
   */
  static float[] valueNoise(int width, int height, int cellX, int cellY, long seed)
  {
    cellX = Math.max(1, cellX);
    cellY = Math.max(1, cellY);
    int gw = width / cellX + 2, gh = height / cellY + 2;
    Random rnd = new Random(seed);
    float[] lattice = new float[gw * gh];
    for (int i = 0; i < lattice.length; i++)
      lattice[i] = rnd.nextFloat();
    float[] out = new float[width * height];
    for (int y = 0; y < height; y++)
    {
      int gy = y / cellY;
      float ty = ease((y % cellY) / (float) cellY);
      for (int x = 0; x < width; x++)
      {
        int gx = x / cellX;
        float tx = ease((x % cellX) / (float) cellX);
        float a = lattice[gy * gw + gx], b = lattice[gy * gw + gx + 1];
        float c = lattice[(gy + 1) * gw + gx], d = lattice[(gy + 1) * gw + gx + 1];
        float top = a + (b - a) * tx, bottom = c + (d - c) * tx;
        out[y * width + x] = top + (bottom - top) * ty;
      }
    }
    return out;
  }

  private static float ease(float t)
  {
    return t * t * (3 - 2 * t);
  }
}
