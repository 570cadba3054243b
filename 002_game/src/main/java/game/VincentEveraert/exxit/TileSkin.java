package game.VincentEveraert.exxit;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * The hexagonal tiles of Exxit, one cell in size, drawn under the stacks. Key 1 is a tile laid by
 * Red, key 2 one laid by Black and key 0 a tile still in the supply.
 */
public class TileSkin extends BasePieceSkin
{
  /** Below the pieces, above the board. */
  private static final int TILE_LAYER = 8;
  /** Fill and edge colours by key: supply, Red, Black. */
  private static final Color[] FILLS = { new Color(222, 200, 160), new Color(226, 150, 140), new Color(110, 110, 118) };
  private static final Color[] EDGES = { new Color(150, 120, 80), new Color(150, 40, 30), new Color(40, 40, 44) };

  public TileSkin()
  {
  }

  public static String key(int who)
  {
    return TileSkin.class.getSimpleName() + "#" + who;
  }

  @Override
  public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
  {
    int size = Math.min(width, height);
    // A pointy-topped hexagon whose flat sides touch those of its neighbours.
    double r = size / Math.sqrt(3);
    int side = (int) Math.ceil(2 * r) + 2;
    for (int who = 0; who < FILLS.length; who++)
    {
      BufferedImage img = newImage(side, side);
      Graphics2D g = graphics(img);
      GeneralPath hex = new GeneralPath();
      double c = side / 2.0, inner = r * 0.96;
      for (int k = 0; k < 6; k++)
      {
        double a = Math.PI / 6 + k * Math.PI / 3;
        double x = c + inner * Math.cos(a), y = c + inner * Math.sin(a);
        if (k == 0)
          hex.moveTo(x, y);
        else
          hex.lineTo(x, y);
      }
      hex.closePath();
      g.setColor(FILLS[who]);
      g.fill(hex);
      g.setStroke(new BasicStroke(Math.max(1f, size / 20f)));
      g.setColor(EDGES[who]);
      g.draw(hex);
      g.dispose();
      imageSets.put(key(who), new ImageSet(-side / 2, -side / 2, TILE_LAYER, img));
    }
    return size;
  }
}
