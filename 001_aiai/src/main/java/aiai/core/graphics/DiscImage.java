package aiai.core.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * <p>
 * A square transparent image holding a round, shaded piece of one colour with a thin dark rim, as
 * large as the image.
 * </p>
 */
public class DiscImage extends BufferedImage
{
  /**
   * A disc of the given colour on a size by size image.
   */
  public DiscImage(int size, Color colour)
  {
    super(Math.max(1, size), Math.max(1, size), BufferedImage.TYPE_INT_ARGB);
    draw(colour);
  }

  /**
   * A disc in the piece colour of the agent with the given index (see {@link AgentColour}).
   */
  public DiscImage(int size, int who)
  {
    this(size, AgentColour.forIndex(who).pieceColour);
  }

  private void draw(Color colour)
  {
    int size = getWidth();
    Graphics2D g = createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    float rim = Math.max(1f, size / 32f);
    float d = size - 2 * rim;
    if (d > 0)
    {
      // Lit from the top left: a lighter spot fading to a slightly darker edge.
      Color light = blend(colour, Color.WHITE, 0.35);
      Color dark = blend(colour, Color.BLACK, 0.2);
      g.setPaint(new RadialGradientPaint(rim + d * 0.35f, rim + d * 0.35f, d * 0.75f, new float[] { 0f, 1f },
          new Color[] { light, dark }));
      g.fill(new java.awt.geom.Ellipse2D.Float(rim, rim, d, d));
      g.setColor(blend(colour, Color.BLACK, 0.6));
      g.setStroke(new BasicStroke(rim));
      g.draw(new java.awt.geom.Ellipse2D.Float(rim, rim, d, d));
    }
    g.dispose();
  }

  /**
   * @return a moved the fraction f of the way to b (alpha of a kept)
   */
  private static Color blend(Color a, Color b, double f)
  {
    return new Color((int) (a.getRed() + (b.getRed() - a.getRed()) * f),
        (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * f),
        (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * f), a.getAlpha());
  }
}
