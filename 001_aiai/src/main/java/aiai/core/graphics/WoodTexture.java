package aiai.core.graphics;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * <p>
 * An opaque image of wood with its grain running across, coloured between a low (dark grain) and
 * a high (light wood) colour. Made from a fixed seed, so the same size and colours always give the
 * same image.
 * </p>
 */
public class WoodTexture extends BufferedImage
{
  private static final long SEED = 0x00d0a1L;

  public WoodTexture(int width, int height, Color lo, Color hi)
  {
    super(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    int w = getWidth(), h = getHeight();
    // Grain lines run along x; the wobble stretches along the grain.
    float[] wobble = FeltTexture.valueNoise(w, h, 80, 12, SEED);
    float[] fine = FeltTexture.valueNoise(w, h, 30, 2, SEED + 1);
    double lines = Math.max(4, h / 9.0);
    int[] px = new int[w * h];
    for (int y = 0; y < h; y++)
    {
      for (int x = 0; x < w; x++)
      {
        int i = y * w + x;
        double t = (double) y / h * lines + 2.5 * wobble[i];
        // Rings: light wood with a darker band in each period.
        double ring = t - Math.floor(t);
        float f = (float) (0.75 * Math.pow(Math.sin(Math.PI * ring), 0.4) + 0.25 * fine[i]);
        px[i] = FeltTexture.blend(lo, hi, f);
      }
    }
    setRGB(0, 0, w, h, px, 0, w);
  }
}
