package game.VincentEveraert.exxit;

import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Mixed stacks of Exxit pieces seen from the side. A stack is its height and its bits (bit i is
 * the piece at level i from the bottom: 0 for a Red piece, 1 for a Black one). There are too many
 * stacks to draw in advance, so the game asks for each one with render() before naming it; the
 * image is made once and kept by the drawer under key(height, bits), with a faded key+"x" variant
 * for stacks that cannot move.
 */
public class StackSkin extends BasePieceSkin
{
  /** Piece colours by bit: Red, Black. */
  private static final Color[] PIECES = { new Color(200, 40, 40), new Color(30, 30, 30) };
  private static final Color[] RIMS = { new Color(110, 10, 10), new Color(160, 160, 160) };
  /** Stacks up to this height fill the cell; taller ones get closer discs. */
  private static final int FULL_HEIGHT = 6;

  public StackSkin()
  {
  }

  public static String key(int height, int bits)
  {
    return StackSkin.class.getSimpleName() + "#" + height + "/" + bits;
  }

  /**
   * Stacks are drawn on demand by render(), so nothing is made in advance.
   */
  @Override
  public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
  {
    return Math.min(width, height);
  }

  /**
   * Adds the images of the stack of the given height and bits to the drawer unless it has them.
   */
  public static void render(Drawer drawer, int height, int bits)
  {
    String key = key(height, bits);
    if (drawer.containsKey(key))
      return;
    BufferedImage img = draw(drawer.cellSize(), height, bits);
    drawer.add(key, new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, ImageSet.PIECE_LAYER, img));
    BufferedImage dim = faded(img, 90);
    drawer.add(key + "x", new ImageSet(-dim.getWidth() / 2, -dim.getHeight() / 2, ImageSet.PIECE_LAYER, dim));
  }

  private static BufferedImage draw(int size, int height, int bits)
  {
    size = Math.max(8, size);
    BufferedImage img = newImage(size, size);
    Graphics2D g = graphics(img);
    int d = size * 4 / 5;
    int o = (size - d) / 2;
    int discH = Math.max(3, d * 2 / 5);
    int step = Math.max(1, (d - discH) / Math.max(FULL_HEIGHT, height));
    // The stack is centred on the cell whatever its height.
    int base = size / 2 + (height - 1) * step / 2;
    g.setStroke(new BasicStroke(Math.max(1f, size / 40f)));
    for (int k = 0; k < height; k++)
    {
      int who = (bits >> k) & 1;
      int y = base - k * step - discH / 2;
      g.setColor(PIECES[who]);
      g.fillOval(o, y, d, discH);
      g.setColor(RIMS[who]);
      g.drawOval(o, y, d, discH);
    }
    g.dispose();
    return img;
  }
}
