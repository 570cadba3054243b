package game.tafl;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Piece skin for tafl: two plain discs and two discs with a black glyph drawn on top, all in one
 * catalog.
 */
public class TaflManSkin extends BasePieceSkin {

  private static final Color DEF_COLOUR = Colours.WHEAT.getColour();
  private static final Color ATT_COLOUR = Colours.MAROON.getColour();

  /**
   * Fills catalog entries key(1) to key(4) and returns cellSize as the image size; every entry is
   * a disc of diameter cellSize offset by half the cell.
   */
  @Override
  public int createGraphics(Topology topology, int cellSize, int hexsize, Map<String,
                            ImageSet> catalog, int numPlayers, EnumSet<DisplayFlag> flags) {
    //make generic img of uniform size and colour (based on the provided centre coords)
    BufferedImage genimg = new DiscImage(cellSize, ATT_COLOUR);
    //make imagesets of the images
    ImageSet attacker = new ImageSet(-cellSize / 2, -hexsize / 2, ImageSet.PIECE_LAYER, genimg);
    //save in catalog
    catalog.put(key(4), attacker);

    //make generic img of uniform size and colour (based on the provided centre coords)
    BufferedImage defimg = new DiscImage(cellSize, DEF_COLOUR);
    //make imagesets of the images
    ImageSet defender = new ImageSet(-cellSize / 2, -hexsize / 2, ImageSet.PIECE_LAYER, defimg);
    //save in catalog
    catalog.put(key(3), defender);

    // Type 1: a wheat disc with a glyph image drawn over it from the top-left corner.
    BufferedImage img = new DiscImage(cellSize, DEF_COLOUR);
    char wking = 75;
    BufferedImage wobj = FontUtilities.createPieceImage(9812, wking, 0.7, DEF_COLOUR,
            Colours.BLACK.getColour(), cellSize, hexsize);
    // Hints only affect later drawing, so they must be set before drawImage to smooth the overlay.
    Graphics2D wgraph = img.createGraphics();
    wgraph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    wgraph.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    wgraph.drawImage(wobj, 0, 0, null);
    wgraph.dispose();
    //make an imageset of the combined images
    ImageSet kingSet = new ImageSet(-cellSize / 2, -hexsize / 2, ImageSet.PIECE_LAYER, img);
    catalog.put(key(1), kingSet);

    // Type 2: the same wheat disc, but with a different glyph.
    BufferedImage img2 = new DiscImage(cellSize, DEF_COLOUR);
    char  icorn = 88;
    BufferedImage iobj = FontUtilities.createPieceImage(5869, icorn, 0.7, DEF_COLOUR,
            Colours.BLACK.getColour(), cellSize, hexsize);
    Graphics2D igraph = img2.createGraphics();
    igraph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    igraph.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    igraph.drawImage(iobj, 0, 0, null);
    igraph.dispose();
    //make an imageset of the combined images
    ImageSet striSet = new ImageSet(-cellSize / 2, -hexsize / 2, ImageSet.PIECE_LAYER, img2);
    catalog.put(key(2), striSet);

    return cellSize;
  }

  /**
   * Catalog key, e.g. key(4) gives "TaflManSkin#4"; anything looking up these images must build
   * the key the same way.
   */
  public static String key(int type) {
    return TaflManSkin.class.getSimpleName() + "#" + type;
  }

}
