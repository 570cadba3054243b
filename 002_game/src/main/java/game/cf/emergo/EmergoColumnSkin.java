package game.cf.emergo;

import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Emergo columns seen from the side: flat discs in the players' colours, bottom piece first. A
 * column is its height and its bits (bit k = the piece at level k, set for player 2). There are
 * too many columns to draw in advance, so the game asks for each one with render() before naming
 * it by key(height, bits).
 */
public class EmergoColumnSkin extends BasePieceSkin
{
  /** Columns up to this height fill the cell; taller ones get closer discs. */
  private static final int FULL_HEIGHT = 6;

  public EmergoColumnSkin()
  {
  }

  public static String key(int height, int bits)
  {
    return EmergoColumnSkin.class.getSimpleName() + "#" + height + "/" + Integer.toHexString(bits);
  }

  /**
   * Columns are drawn on demand by render(), so nothing is made in advance.
   */
  @Override
  public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
  {
    return Math.min(width, height);
  }

  /**
   * Adds the image of the column of the given height and bits to the drawer unless it has it.
   */
  public static void render(Drawer drawer, int height, int bits)
  {
    final String key = key(height, bits);
    if (drawer.containsKey(key)) return;

    final int size = Math.max(8, drawer.cellSize());
    final BufferedImage img = newImage(size, size);
    final Graphics2D g = graphics(img);
    final int d = size * 3 / 4;
    final int o = (size - d) / 2;
    final int discH = Math.max(3, d * 2 / 5);
    final int step = Math.max(1, (d - discH) / Math.max(FULL_HEIGHT, height));
    // The column is centred on the cell whatever its height.
    final int base = size / 2 + (height - 1) * step / 2;
    g.setStroke(new BasicStroke(Math.max(1f, size / 40f)));
    for (int k = 0; k < height; k++)
    {
      final int owner = ((bits >> k) & 1) + 1;
      final int y = base - k * step - discH / 2;
      g.setColor(ownerColour(owner));
      g.fillOval(o, y, d, discH);
      g.setColor(contrastColour(owner));
      g.drawOval(o, y, d, discH);
    }
    g.dispose();
    drawer.add(key, new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, ImageSet.PIECE_LAYER, img));
  }
}
