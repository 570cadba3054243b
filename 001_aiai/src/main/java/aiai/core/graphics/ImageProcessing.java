package aiai.core.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.util.function.IntUnaryOperator;

/**
 * <p>
 * Static operations on images: scaling, trimming, rotating, mirroring, colour and transparency changes,
 * frame differences for animations, and glowing outlines.
 * </p>
 * <p>
 * Methods that return an image return a new TYPE_INT_ARGB image and leave the given one alone; the
 * void methods change the given image in place (which only changes transparency if the image has an
 * alpha channel).
 * </p>
 */
public final class ImageProcessing
{
  /**
   * How an image is fitted into a target size of another aspect ratio.
   */
  public enum Fit
  {
    /** Scale to fit inside the target, centred, with transparent bands on the short sides. */
    TRANSPARENT_PAD,
    /** Scale to cover the whole target, centred, cutting off what sticks out. */
    TRUNCATE,
  }

  /**
   * Pixels whose channels are all at least this are taken as white by
   * {@link #makeTransparent(BufferedImage)}.
   */
  private static final int WHITE_THRESHOLD = 245;

  /**
   * Pixels with an alpha below this are made fully transparent by {@link #fixTransparency}.
   */
  private static final int ALPHA_THRESHOLD = 16;

  private ImageProcessing()
  {
  }

  /**
   * @return a new TYPE_INT_ARGB image of the given size
   */
  static BufferedImage newImage(int w, int h)
  {
    return new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
  }

  /**
   * @return a graphics on the image with quality rendering hints set
   */
  private static Graphics2D quality(BufferedImage img)
  {
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    return g;
  }

  /**
   * @return a TYPE_INT_ARGB copy of the image (the image itself if it already is one and copy is
   *         false)
   */
  private static BufferedImage toArgb(BufferedImage img, boolean copy)
  {
    if (!copy && img.getType() == BufferedImage.TYPE_INT_ARGB)
      return img;
    BufferedImage out = newImage(img.getWidth(), img.getHeight());
    Graphics2D g = out.createGraphics();
    g.drawImage(img, 0, 0, null);
    g.dispose();
    return out;
  }

  /**
   * Scales the image to exactly width by height, keeping its aspect ratio as the fit says.
   *
   * @return the scaled image, or null for a null image
   */
  public static BufferedImage scaledImage(BufferedImage img, int width, int height, Fit fit)
  {
    if (img == null)
      return null;
    double sx = (double) width / img.getWidth();
    double sy = (double) height / img.getHeight();
    double s = fit == Fit.TRUNCATE ? Math.max(sx, sy) : Math.min(sx, sy);
    int w = (int) Math.round(img.getWidth() * s);
    int h = (int) Math.round(img.getHeight() * s);

    BufferedImage out = newImage(width, height);
    Graphics2D g = quality(out);
    g.drawImage(img, (width - w) / 2, (height - h) / 2, w, h, null);
    g.dispose();
    return out;
  }

  /**
   * @param opacity how much of the image shows, in percent
   * @return a faded copy (e.g. for a piece that can't move): every pixel's alpha is scaled by
   *         opacity/100, so 100 keeps the image as it is and 0 makes it invisible
   */
  public static BufferedImage shrimpify(BufferedImage img, int opacity)
  {
    BufferedImage out = newImage(img.getWidth(), img.getHeight());
    Graphics2D g = out.createGraphics();
    float a = Math.max(0, Math.min(100, opacity)) / 100f;
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
    g.drawImage(img, 0, 0, null);
    g.dispose();
    return out;
  }

  /**
   * Cuts away the fully transparent rows and columns around the image's content.
   *
   * @return the trimmed image; a null image and an image with no visible pixel are returned as they
   *         are
   */
  public static BufferedImage trim(BufferedImage img)
  {
    if (img == null)
      return null;
    Rectangle r = visibleBounds(img);
    if (r == null)
      return img;
    if (r.x == 0 && r.y == 0 && r.width == img.getWidth() && r.height == img.getHeight())
      return img;
    BufferedImage out = newImage(r.width, r.height);
    Graphics2D g = out.createGraphics();
    g.drawImage(img, -r.x, -r.y, null);
    g.dispose();
    return out;
  }

  /**
   * @return the smallest rectangle holding every pixel with a non-zero alpha, or null if there is
   *         none
   */
  static Rectangle visibleBounds(BufferedImage img)
  {
    int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
    int w = img.getWidth(), h = img.getHeight();
    int[] row = new int[w];
    for (int y = 0; y < h; y++)
    {
      img.getRGB(0, y, w, 1, row, 0, w);
      for (int x = 0; x < w; x++)
      {
        if ((row[x] >>> 24) != 0)
        {
          if (x < minX)
            minX = x;
          if (x > maxX)
            maxX = x;
          if (y < minY)
            minY = y;
          maxY = y;
        }
      }
    }
    if (maxX < 0)
      return null;
    return new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
  }

  /**
   * The difference of two frames of the same size, for an animation whose frames are drawn over the
   * previous ones: b's pixels where they differ from a's, and transparent where they are equal.
   * diff(a, a) is a wholly transparent frame (which leaves the picture as it is).
   */
  public static BufferedImage diff(BufferedImage a, BufferedImage b)
  {
    int w = b.getWidth(), h = b.getHeight();
    BufferedImage out = newImage(w, h);
    int[] ra = new int[w];
    int[] rb = new int[w];
    int[] ro = new int[w];
    for (int y = 0; y < h; y++)
    {
      b.getRGB(0, y, w, 1, rb, 0, w);
      if (y < a.getHeight())
        a.getRGB(0, y, Math.min(w, a.getWidth()), 1, ra, 0, w);
      for (int x = 0; x < w; x++)
      {
        boolean same = y < a.getHeight() && x < a.getWidth() && ra[x] == rb[x];
        ro[x] = same ? 0 : rb[x];
      }
      out.setRGB(0, y, w, 1, ro, 0, w);
    }
    return out;
  }

  /**
   * @return an independent copy of the image, of the same type and colour model
   */
  public static BufferedImage deepCopy(BufferedImage img)
  {
    ColorModel cm = img.getColorModel();
    WritableRaster raster = img.copyData(img.getRaster().createCompatibleWritableRaster());
    return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
  }

  /**
   * @return the image turned clockwise by angle radians about its centre, on a canvas of the same
   *         size (corners that turn outside it are cut off)
   */
  public static BufferedImage rotate(BufferedImage img, double angle)
  {
    int w = img.getWidth(), h = img.getHeight();
    BufferedImage out = newImage(w, h);
    Graphics2D g = quality(out);
    g.rotate(angle, w / 2.0, h / 2.0);
    g.drawImage(img, 0, 0, null);
    g.dispose();
    return out;
  }

  /**
   * @return the image turned upside down
   */
  public static BufferedImage rotate180(BufferedImage img)
  {
    int w = img.getWidth(), h = img.getHeight();
    BufferedImage out = newImage(w, h);
    Graphics2D g = out.createGraphics();
    g.drawImage(img, new AffineTransform(-1, 0, 0, -1, w, h), null);
    g.dispose();
    return out;
  }

  /**
   * @return the image turned a quarter turn anticlockwise (width and height swap)
   */
  public static BufferedImage rotateAnticlockwise90(BufferedImage img)
  {
    int w = img.getWidth(), h = img.getHeight();
    BufferedImage out = newImage(h, w);
    Graphics2D g = out.createGraphics();
    // (x, y) goes to (y, w - 1 - x)
    g.drawImage(img, new AffineTransform(0, -1, 1, 0, 0, w), null);
    g.dispose();
    return out;
  }

  /**
   * @return the image mirrored left to right
   */
  public static BufferedImage mirrorH(BufferedImage img)
  {
    int w = img.getWidth(), h = img.getHeight();
    BufferedImage out = newImage(w, h);
    Graphics2D g = out.createGraphics();
    g.drawImage(img, new AffineTransform(-1, 0, 0, 1, w, 0), null);
    g.dispose();
    return out;
  }

  /**
   * @return a brightened copy (each colour channel moved a third of the way to white), alpha kept
   */
  public static BufferedImage highlight(BufferedImage img)
  {
    BufferedImage out = toArgb(img, true);
    mapPixels(out, out.getWidth(), out.getHeight(), p ->
    {
      int r = (p >> 16) & 0xff, gr = (p >> 8) & 0xff, b = p & 0xff;
      r += (255 - r) / 3;
      gr += (255 - gr) / 3;
      b += (255 - b) / 3;
      return (p & 0xff000000) | (r << 16) | (gr << 8) | b;
    });
    return out;
  }

  /**
   * @return a dimmed copy for a disabled control: greyed and at 40% of its opacity
   */
  public static BufferedImage lowlight(BufferedImage img)
  {
    BufferedImage out = toArgb(img, true);
    mapPixels(out, out.getWidth(), out.getHeight(), p ->
    {
      int a = (p >>> 24) * 2 / 5;
      int grey = (((p >> 16) & 0xff) * 30 + ((p >> 8) & 0xff) * 59 + (p & 0xff) * 11) / 100;
      return (a << 24) | (grey << 16) | (grey << 8) | grey;
    });
    return out;
  }

  /**
   * Returns the image once it is wholly loaded, as a TYPE_INT_ARGB image that the transparency
   * methods can change in place. (A BufferedImage is loaded as soon as it exists.)
   *
   * @return the ready image, or null for a null image (e.g. a format ImageIO can't read)
   */
  public static BufferedImage awaitLoad(BufferedImage img)
  {
    if (img == null)
      return null;
    return toArgb(img, false);
  }

  /**
   * Clears the alpha of nearly invisible pixels (fringes left by image editors), in place. An image
   * without an alpha channel is left alone.
   */
  public static void fixTransparency(BufferedImage img)
  {
    if (img == null || !img.getColorModel().hasAlpha())
      return;
    int w = img.getWidth(), h = img.getHeight();
    int[] px = img.getRGB(0, 0, w, h, null, 0, w);
    boolean changed = false;
    for (int i = 0; i < px.length; i++)
    {
      int a = px[i] >>> 24;
      if (a != 0 && a < ALPHA_THRESHOLD)
      {
        px[i] = 0;
        changed = true;
      }
    }
    if (changed)
      img.setRGB(0, 0, w, h, px, 0, w);
  }

  /**
   * Makes the white background of the image transparent, in place: the white (or near white) pixels
   * joined to its edges, so white inside a shape that has an outline stays. An image without an
   * alpha channel is left alone.
   */
  public static void makeTransparent(BufferedImage img)
  {
    if (!img.getColorModel().hasAlpha())
      return;
    int w = img.getWidth(), h = img.getHeight();
    int[] px = img.getRGB(0, 0, w, h, null, 0, w);
    // Flood fill from every white edge pixel, across white neighbours (4 directions).
    int[] stack = new int[px.length];
    int top = 0;
    for (int x = 0; x < w; x++)
    {
      top = push(px, stack, top, x);
      top = push(px, stack, top, (h - 1) * w + x);
    }
    for (int y = 0; y < h; y++)
    {
      top = push(px, stack, top, y * w);
      top = push(px, stack, top, y * w + w - 1);
    }
    while (top > 0)
    {
      int i = stack[--top];
      int x = i % w, y = i / w;
      if (x > 0)
        top = push(px, stack, top, i - 1);
      if (x < w - 1)
        top = push(px, stack, top, i + 1);
      if (y > 0)
        top = push(px, stack, top, i - w);
      if (y < h - 1)
        top = push(px, stack, top, i + w);
    }
    img.setRGB(0, 0, w, h, px, 0, w);
  }

  /**
   * Clears pixel i if it is visible and white, and stacks it so its neighbours are looked at.
   *
   * @return the new stack height
   */
  private static int push(int[] px, int[] stack, int top, int i)
  {
    int p = px[i];
    if ((p >>> 24) != 0 && ((p >> 16) & 0xff) >= WHITE_THRESHOLD && ((p >> 8) & 0xff) >= WHITE_THRESHOLD
        && (p & 0xff) >= WHITE_THRESHOLD)
    {
      px[i] = 0;
      stack[top++] = i;
    }
    return top;
  }

  /**
   * Makes every pixel of the given colour transparent, in place, within the top-left width by height
   * area of the image. An image without an alpha channel is left alone.
   *
   * @param rgba the colour as {red, green, blue, alpha}, each 0-255 (as Colours.asColourArray gives)
   */
  public static void makeTransparent(BufferedImage img, int width, int height, int[] rgba)
  {
    if (!img.getColorModel().hasAlpha())
      return;
    int w = Math.min(width, img.getWidth()), h = Math.min(height, img.getHeight());
    int key = toArgb(rgba);
    mapPixels(img, w, h, p -> p == key ? 0 : p);
  }

  /**
   * Paints every visible pixel in the top-left width by height area of the image the given colour,
   * keeping its own alpha (so the shape and its smooth edges stay), in place.
   *
   * @param rgba the colour as {red, green, blue, alpha}, each 0-255 (as Colours.asColourArray gives)
   */
  public static void changeOpaquePixels(BufferedImage img, int width, int height, int[] rgba)
  {
    int w = Math.min(width, img.getWidth()), h = Math.min(height, img.getHeight());
    int rgb = toArgb(rgba) & 0xffffff;
    mapPixels(img, w, h, p ->
    {
      int a = p >>> 24;
      return a == 0 ? p : (a * rgba[3] / 255) << 24 | rgb;
    });
  }

  /**
   * Replaces each pixel p of the top-left w by h area of the image by f(p), in place.
   */
  private static void mapPixels(BufferedImage img, int w, int h, IntUnaryOperator f)
  {
    int[] px = img.getRGB(0, 0, w, h, null, 0, w);
    for (int i = 0; i < px.length; i++)
      px[i] = f.applyAsInt(px[i]);
    img.setRGB(0, 0, w, h, px, 0, w);
  }

  private static int toArgb(int[] rgba)
  {
    return (rgba[3] & 0xff) << 24 | (rgba[0] & 0xff) << 16 | (rgba[1] & 0xff) << 8 | (rgba[2] & 0xff);
  }

  /**
   * Draws the outline of the shape as a glowing line: a soft halo glowWidth pixels wide on each side
   * of the line, more opaque towards the line, then the line itself lineWidth pixels wide in the
   * full colour (no line for lineWidth 0). The graphics' stroke, paint and hints are restored
   * afterwards.
   *
   * @param intensity how strong the halo is, 1 (faint) upwards
   */
  public static void drawWithGlowingOutline(Graphics2D g2d, Color colour, Shape shape, int intensity, int glowWidth,
      int lineWidth)
  {
    Stroke oldStroke = g2d.getStroke();
    Paint oldPaint = g2d.getPaint();
    Object oldAntialias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    int steps = Math.max(0, glowWidth);
    if (steps > 0)
    {
      // Layers overlap towards the line, so each adds a little alpha.
      int layerAlpha = Math.min(255, Math.max(8, colour.getAlpha() * Math.max(1, intensity) / (steps + 1)));
      g2d.setColor(new Color(colour.getRed(), colour.getGreen(), colour.getBlue(), layerAlpha));
      for (int i = steps; i >= 1; i--)
      {
        g2d.setStroke(new BasicStroke(lineWidth + 2 * i, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.draw(shape);
      }
    }
    if (lineWidth > 0)
    {
      g2d.setColor(colour);
      g2d.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2d.draw(shape);
    }

    g2d.setStroke(oldStroke);
    g2d.setPaint(oldPaint);
    if (oldAntialias != null)
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialias);
  }
}
