package aiai.core.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Static helpers that pick font sizes to fit text into a space, and render text, text lines and
 * single glyphs into transparent images.
 * </p>
 */
public final class FontUtilities
{
  /**
   * Horizontal placement of rendered lines.
   */
  public enum Justification
  {
    LEFT,
    CENTRE_X,
  }

  /** The family used for text images (a logical font, always present). */
  private static final String FAMILY = Font.SANS_SERIF;

  /** Largest font size tried when fitting text. */
  private static final int MAX_SIZE = 1000;

  /** Antialiased metrics with fractional widths, as the images are drawn. */
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  /** For each code point looked up, the family of a font that can show it (null: none). */
  private static final Map<Integer, String> GLYPH_FAMILIES = new HashMap<>();

  private FontUtilities()
  {
  }

  //--------------------------------------------------------------------------------------------
  // Images
  //--------------------------------------------------------------------------------------------

  private static Graphics2D textGraphics(BufferedImage img)
  {
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    return g;
  }

  /**
   * @return the text drawn as large as fits in scale times the width and height, centred on a
   *         transparent width by height image
   */
  public static BufferedImage createTextImage(String text, double scale, Color colour, int width, int height)
  {
    BufferedImage img = ImageProcessing.newImage(width, height);
    drawCentred(img, new Font(FAMILY, Font.BOLD, 12), text, scale, null, 0, colour);
    return img;
  }

  /**
   * @return the text drawn in the font, on a transparent image just big enough for its line (the
   *         font's ascent plus descent high)
   */
  public static BufferedImage createTextImage(String text, Font font, Color colour)
  {
    LineMetrics lm = font.getLineMetrics(text, FRC);
    double w = font.getStringBounds(text, FRC).getWidth();
    BufferedImage img = ImageProcessing.newImage((int) Math.ceil(w), (int) Math.ceil(lm.getAscent() + lm.getDescent()));
    Graphics2D g = textGraphics(img);
    g.setFont(font);
    g.setColor(colour);
    g.drawString(text, 0, lm.getAscent());
    g.dispose();
    return img;
  }

  /**
   * @return like {@link #createTextImage(String, double, Color, int, int)}, with a dark shadow
   *         below and right of the text
   */
  public static BufferedImage createShadowedText(String text, double scale, Color colour, int width, int height)
  {
    BufferedImage img = ImageProcessing.newImage(width, height);
    int offset = Math.max(1, Math.min(width, height) / 30);
    drawCentred(img, new Font(FAMILY, Font.BOLD, 12), text, scale, new Color(0, 0, 0, 160), offset, colour);
    return img;
  }

  /**
   * A piece face: one character drawn as large as fits in scale times the size, centred on a
   * transparent width by height image, over a thin halo of the halo colour that keeps it readable on
   * any piece.
   *
   * @param glyph the Unicode code point to draw
   * @param fallback drawn instead when no installed font can show the glyph
   * @param halo the colour around the glyph's edges
   * @param colour the colour of the glyph
   */
  public static BufferedImage createPieceImage(int glyph, char fallback, double scale, Color halo, Color colour,
      int width, int height)
  {
    String family = familyFor(glyph);
    String text = family != null ? new String(Character.toChars(glyph)) : String.valueOf(fallback);
    if (family == null)
      family = FAMILY;
    BufferedImage img = ImageProcessing.newImage(width, height);
    Font font = fitted(new Font(family, Font.PLAIN, 12), text, scale * width, scale * height);
    int ring = Math.max(1, Math.min(width, height) / 40);
    BufferedImage halos = ImageProcessing.newImage(width, height);
    // The halo: the glyph in the halo colour, moved around a small ring.
    for (int dx = -ring; dx <= ring; dx += ring)
      for (int dy = -ring; dy <= ring; dy += ring)
        if (dx != 0 || dy != 0)
          drawCentred(halos, font, text, null, 0, halo, dx, dy);
    Graphics2D g = img.createGraphics();
    g.drawImage(halos, 0, 0, null);
    g.dispose();
    drawCentred(img, font, text, null, 0, colour, 0, 0);
    return img;
  }

  /**
   * @return the glyph in black at the given font size, on a transparent image as wide as its
   *         advance and as high as the font's line
   */
  public static BufferedImage glyphToImage(int glyph, int size)
  {
    String family = familyFor(glyph);
    Font font = new Font(family != null ? family : Font.DIALOG, Font.PLAIN, size);
    return createTextImage(new String(Character.toChars(glyph)), font, Color.BLACK);
  }

  /**
   * @return the text word-wrapped to the width and drawn in lines from the top, centred across, on a
   *         transparent width by height image (lines that don't fit are cut off)
   */
  public static BufferedImage createWrappedTextImage(String text, Font font, Color colour, int width, int height)
  {
    List<String> lines = wrap(text, font, width);
    return renderLines(lines.toArray(new String[0]), font, colour, width, height, Justification.CENTRE_X);
  }

  /**
   * @return the lines drawn from the top, one font line apart, on a transparent width by height
   *         image
   */
  public static BufferedImage renderLines(String[] lines, Font font, Color colour, int width, int height,
      Justification justification)
  {
    BufferedImage img = ImageProcessing.newImage(width, height);
    Graphics2D g = textGraphics(img);
    g.setFont(font);
    g.setColor(colour);
    // Measured as the fitting methods measure, so text fitted to the image stays inside it.
    float y = font.getLineMetrics("Xg", FRC).getAscent();
    float step = (float) lineHeight(font);
    for (String line : lines)
    {
      float x = 0;
      if (justification == Justification.CENTRE_X)
        x = (float) ((width - font.getStringBounds(line, FRC).getWidth()) / 2);
      g.drawString(line, x, y);
      y += step;
    }
    g.dispose();
    return img;
  }

  //--------------------------------------------------------------------------------------------
  // Font fitting
  //--------------------------------------------------------------------------------------------

  /**
   * @return the largest plain font in which the text, word-wrapped to the width, fits the height
   */
  public static Font bestFontForWrappedText(String text, int width, int height)
  {
    Font base = new Font(FAMILY, Font.PLAIN, 12);
    return largest(base, f ->
    {
      List<String> lines = wrap(text, f, width);
      return widest(lines, f) <= width && lines.size() * lineHeight(f) <= height;
    });
  }

  /**
   * @return the largest plain font in which the text fits on one line of the given size
   */
  public static Font bestFontForLinearText(String text, int width, int height)
  {
    Font base = new Font(FAMILY, Font.PLAIN, 12);
    return largest(base, f -> f.getStringBounds(text, FRC).getWidth() <= width && lineHeight(f) <= height);
  }

  /**
   * @return the largest plain font in which every line fits the width and all the lines together
   *         fit the height
   */
  public static Font bestFontForPrewrappedText(String[] lines, int width, int height)
  {
    Font base = new Font(FAMILY, Font.PLAIN, 12);
    List<String> list = List.of(lines);
    return largest(base, f -> widest(list, f) <= width && lines.length * lineHeight(f) <= height);
  }

  /**
   * @return the largest font of the family and style in which each label (on one line) fits width
   *         by height, measured as the graphics draws
   */
  public static Font findBestFontForLabelList(Graphics2D g2d, String family, int style, int width, int height,
      String... labels)
  {
    FontRenderContext frc = g2d.getFontRenderContext();
    Font base = new Font(family, style, 12);
    return largest(base, f ->
    {
      for (String label : labels)
      {
        Rectangle2D r = f.getStringBounds(label, frc);
        if (r.getWidth() > width || r.getHeight() > height)
          return false;
      }
      return true;
    });
  }

  private interface Fits
  {
    boolean test(Font f);
  }

  /**
   * @return the base font at the largest whole size (at least 1) that fits
   */
  private static Font largest(Font base, Fits fits)
  {
    int lo = 1, hi = MAX_SIZE;
    if (!fits.test(base.deriveFont((float) lo)))
      return base.deriveFont((float) lo);
    // lo fits, hi + 1 is taken not to
    while (lo < hi)
    {
      int mid = (lo + hi + 1) / 2;
      if (fits.test(base.deriveFont((float) mid)))
        lo = mid;
      else
        hi = mid - 1;
    }
    return base.deriveFont((float) lo);
  }

  private static double lineHeight(Font f)
  {
    LineMetrics lm = f.getLineMetrics("Xg", FRC);
    return lm.getAscent() + lm.getDescent() + lm.getLeading();
  }

  private static double widest(List<String> lines, Font f)
  {
    double w = 0;
    for (String line : lines)
      w = Math.max(w, f.getStringBounds(line, FRC).getWidth());
    return w;
  }

  /**
   * Breaks the text into lines no wider than the width, at spaces and at its own line breaks. A
   * word wider than the width gets a line of its own.
   */
  static List<String> wrap(String text, Font font, int width)
  {
    List<String> lines = new ArrayList<>();
    for (String para : text.split("\n", -1))
    {
      StringBuilder line = new StringBuilder();
      for (String word : para.trim().split("\\s+"))
      {
        if (word.isEmpty())
          continue;
        String candidate = line.length() == 0 ? word : line + " " + word;
        if (line.length() > 0 && font.getStringBounds(candidate, FRC).getWidth() > width)
        {
          lines.add(line.toString());
          line = new StringBuilder(word);
        }
        else
          line = new StringBuilder(candidate);
      }
      lines.add(line.toString());
    }
    return lines;
  }

  //--------------------------------------------------------------------------------------------
  // Drawing
  //--------------------------------------------------------------------------------------------

  /**
   * Draws the text as large as its visible outline fits scale times the image size, centred on the
   * image, optionally over a shadow moved down and right by shadowOffset.
   */
  private static void drawCentred(BufferedImage img, Font base, String text, double scale, Color shadow,
      int shadowOffset, Color colour)
  {
    if (text == null || text.isEmpty())
      return;
    Font font = fitted(base, text, scale * img.getWidth(), scale * img.getHeight());
    drawCentred(img, font, text, shadow, shadowOffset, colour, 0, 0);
  }

  /**
   * @return the base font at the largest size at which the text's visible outline fits maxW by maxH
   */
  private static Font fitted(Font base, String text, double maxW, double maxH)
  {
    return largest(base, f ->
    {
      Rectangle2D r = f.createGlyphVector(FRC, text).getVisualBounds();
      return r.getWidth() <= maxW && r.getHeight() <= maxH;
    });
  }

  /**
   * Draws the text in the font with its visible outline centred on the image (moved by dx, dy),
   * optionally over a shadow moved down and right by shadowOffset.
   */
  private static void drawCentred(BufferedImage img, Font font, String text, Color shadow, int shadowOffset,
      Color colour, int dx, int dy)
  {
    GlyphVector gv = font.createGlyphVector(FRC, text);
    Rectangle2D r = gv.getVisualBounds();
    if (r.isEmpty())
      return;
    float x = (float) ((img.getWidth() - r.getWidth()) / 2 - r.getX()) + dx;
    float y = (float) ((img.getHeight() - r.getHeight()) / 2 - r.getY()) + dy;
    Graphics2D g = textGraphics(img);
    if (shadow != null)
    {
      g.setColor(shadow);
      g.drawGlyphVector(gv, x + shadowOffset, y + shadowOffset);
    }
    g.setColor(colour);
    g.drawGlyphVector(gv, x, y);
    g.dispose();
  }

  /**
   * @return the family of a font that can show the code point (preferring the logical fonts), or
   *         null if no installed font can
   */
  private static synchronized String familyFor(int codePoint)
  {
    if (GLYPH_FAMILIES.containsKey(codePoint))
      return GLYPH_FAMILIES.get(codePoint);
    String found = null;
    for (String family : new String[] { FAMILY, Font.DIALOG, Font.SERIF })
    {
      if (new Font(family, Font.PLAIN, 12).canDisplay(codePoint))
      {
        found = family;
        break;
      }
    }
    if (found == null)
    {
      for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
      {
        if (new Font(family, Font.PLAIN, 12).canDisplay(codePoint))
        {
          found = family;
          break;
        }
      }
    }
    GLYPH_FAMILIES.put(codePoint, found);
    return found;
  }
}
