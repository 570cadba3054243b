/*
 * Builds the sprite images for the Regatta piece of both players. Each base image is scaled, made
 * transparent, optionally mirrored, and rotated through eight steps. Each result is stored in the
 * shared resource map under a key built from the player and the piece value. createGraphics drives
 * loadRotations, which names each entry through key.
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

public class RegattaImageSkin extends BasePieceSkin
{
  static final String[] IMAGES = { "", "tix/Regatta_white.png", "tix/Regatta_black.png" };
  
  @Override
  public int createGraphics(Topology graph, int width, int height,
			     Map<String, ImageSet> resources, int count, EnumSet<DisplayFlag> flags)
  {
    // Pieces are sized to 90% of the shorter side: 600x400 gives spacing 400 and images 360 pixels
    // square, and the spacing itself is returned.
    final int spacing = Math.min(width, height);
    for (int who=1; who <= 2; ++who)
      {
        loadRotations(resources, (9*spacing/10), who, IMAGES[who], true);
        loadRotations(resources, (9*spacing/10), who, IMAGES[who], false);
      }
    return spacing;
  }
  
  private static void loadRotations(Map<String, ImageSet> res, int size, int who, String fileName, boolean isFlip)
  {
    BufferedImage img = FileImage.loadScaledImage(size, size, fileName);
    ImageProcessing.makeTransparent(img);
    if (isFlip)
      img = ImageProcessing.mirrorH(img);
    int piece = isFlip ? TixPiece.REGATTA_PIECE_L : TixPiece.REGATTA_PIECE_R;
    for (int rot=0; rot<8; ++rot)
      {
        // Each step is a quarter of PI, shifted back by PI/2, so rot 0 gives -PI/2 and rot 2 gives
        // 0. The piece value advances in step, so each angle lands under its own key.
        final double angle = (8*rot)*(Math.PI/32) - (Math.PI/2);
        if (!TixPiece.isActive(piece))
          {
            BufferedImage out =  ImageProcessing.rotate(img, angle);
            ImageSet imgSet = new ImageSet(-size/2, -size/2, ImageSet.PIECE_LAYER, out);
            res.put(key(who, piece), imgSet);            
          }
        else
          {
            // Active pieces are first drawn onto a canvas half again as large, with the image
            // inset a quarter size. Size 90 gives a 135 canvas with the image at 22, and the
            // anchor comes from the rotated output's own size.
            BufferedImage rotation = new BufferedImage(size * 3/2, size * 3/2, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = rotation.createGraphics();
            g2d.drawImage(img, size/4, size/4, null);
            g2d.dispose();
            BufferedImage out =  ImageProcessing.rotate(rotation, angle);
            ImageSet imgSet = new ImageSet(-out.getWidth()/2, -out.getHeight()/2, ImageSet.PIECE_LAYER, out);
            res.put(key(who, piece), imgSet);
          }
        piece = TixPiece.rotateRight(piece);
      }  
  }
  
  static public String key(int who, int value)
  {
    // The sign of value is dropped, and the key prefix is TixSkin's class name, not this class's.
    final int piece = Math.abs(value);
    final String[] names = { "Tix", "Tixel", "Regatta"};
    return TixSkin.class.getSimpleName() +"#" +who+ "/" +names[TixPiece.pieceType(piece)] +TixPiece.describeUnique(piece);
  }
}
