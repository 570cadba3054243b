/*
 * Loads the Web of Flies piece images into the shared imageSets map under key(power, who), the
 * same key WOFPieceCommon.drawables asks for. Rock and Fly get one image each, shared by every
 * owner; spiders get thirty-two, one per power 1 to 8 and player 1 to 4.
 */
package lorderix.world.piece.webofflies;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FileImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class WOFDrawables extends BasePieceSkin
{
  @Override
  public int createGraphics(Topology t, int width, int height,
      Map<String, ImageSet> imageSets, int numPlayers,
      EnumSet<DisplayFlag> flags)
  {
    // load Rock drawable
    addScaledImage(width, height, imageSets, 9, 0, "Rock.png");
    
    // load Fly drawable
    addScaledImage(width, height, imageSets, 0, 0, "Fly.png");
    
    // now load spiders
    for (int power = 1; power <= 8; power++)
    {
      for (int who = 1; who <= 4; who++)
      {
        AgentColour ac = AgentColour.forIndex(who);
        addScaledImage(width, height, imageSets, power, who,
            ac.displayName + power + ".png");
      }
    }
    
    return width;
  }
  
  private static void addScaledImage(int width, int height,
      Map<String, ImageSet> imageSets, int power, int who, String filename)
  {
    String key = key(power, who);
    // Keys already present are skipped, so repeat calls keep the first image and load nothing new.
    if (imageSets.containsKey(key)) return;
    
    BufferedImage imgPiece = FileImage.loadScaledImage(width, height,
        "WebOfFlies/" + filename);
    
    // The negative half-size offsets shift the image up and left by half its width and height.
    ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, ImageSet.PIECE_LAYER, imgPiece);
    imageSets.put(key, imgSetA);
  }
  
  public static String key(int power, int who)
  {
    if (power == 0) return "Fly";
    if (power == 9) return "Rock";
    // For example key(3, 2) gives "Spider#2/3".
    return "Spider#" + who + "/" + power;
  }
}
