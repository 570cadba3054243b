/*
 * Builds the Tixel piece images for two players: one scaled, transparent image per player, then
 * eight rotated variants stored in the result map under keys from key(). createGraphics returns
 * the cell spacing, which is the smaller play-area side, and each image is nine tenths of it. A
 * piece value that TixPiece reports as active is first drawn on a larger canvas before rotating.
 * Otherwise the image is rotated as it is.
 */
package game.TixFamily;

import aiai.core.graphics.FileImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class TixelImageSkin extends BasePieceSkin
{
  /**
   * Indexed by player number; createGraphics only reads indices 1 and 2, so slot 0 is never
   * loaded.
   */
  static final String [] IMAGES =
  {
      "", "tix/Tixel_white.png", "tix/Tixel_black.png"
  };

  @Override
  public int createGraphics(final Topology graph, final int playAreaWidth, final int playAreaHeight, final Map<String, ImageSet> result, final int numPlayers,
                            final EnumSet<DisplayFlag> flags)
  {
    final int spacing = Math.min(playAreaWidth, playAreaHeight);
    for(int who = 1; who <= 2; ++who)
      loadRotations(result, (spacing * 9) / 10, who, IMAGES[who]);

    return spacing;
  }

  private static void loadRotations(final Map<String, ImageSet> result, final int size, final int who, final String fileName)
  {
    final BufferedImage img = FileImage.loadScaledImage(size, size, fileName);
    ImageProcessing.makeTransparent(img);
    int piece = TixPiece.TIXEL_PIECE;

    for(int rot = 0; rot < 8; ++rot)
    {
      // The angle steps by a quarter of pi, which is 45 degrees: rot 0 gives minus 90 degrees, rot
      // 2 gives 0 and rot 7 gives 225 degrees.
      final double angle = (Math.PI * rot) / 4.0 - Math.PI * 0.5;
      if (!TixPiece.isActive(piece))
      {
        final BufferedImage out = ImageProcessing.rotate(img, angle);
        final ImageSet imgSet = new ImageSet(-size / 2, -size / 2, ImageSet.PIECE_LAYER, out);
        result.put(key(who, piece), imgSet);
      }
      else
      {
        //Necessary to increase size here to perform proper rotation of what will be a rotated, unique and active piece
        final BufferedImage rotation = new BufferedImage((size * 3) / 2, (size * 3) / 2, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = rotation.createGraphics();
        // The canvas is half as large again as the image, so an offset of a quarter of the size
        // centres it: for size 40 the canvas is 60 and the offset is 10.
        g2d.drawImage(img, size / 4, size / 4, null);
        g2d.dispose();

        final BufferedImage out = ImageProcessing.rotate(rotation, angle);
        // The anchor is taken from the rotated output's own width and height, so the larger canvas
        // stays centred on the cell.
        final ImageSet imgSet = new ImageSet(-out.getWidth() / 2, -out.getHeight() / 2, ImageSet.PIECE_LAYER, out);
        result.put(key(who, piece), imgSet);
      }

      // The next iteration's active test and map key use this rotated value.
      piece = TixPiece.rotateRight(piece);
    }
  }

  public static String key(final int who, final int value)
  {
    // Negative values map to the same key as their absolute value.
    final int piece = Math.abs(value);

    final String [] names = {"Tix", "Tixel", "Regatta"};
    // The key is prefixed with TixSkin's simple name, not this class's, followed by player,
    // piece-type name and unique suffix.
    return TixSkin.class.getSimpleName() + "#" + who + "/" + names[TixPiece.pieceType(piece)] + TixPiece.describeUnique(piece);
  }
}
