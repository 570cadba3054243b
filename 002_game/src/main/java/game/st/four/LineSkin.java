/*
 * Creates the images for the four line pieces. For each colour it draws a horizontal image two
 * units wide and a vertical one two units tall. drawOnePiece stores each image under the key from
 * key(), plus a translucent copy under the same key with "x" appended, which is the key that key()
 * returns for a disabled piece.
 */
package game.st.four;

import aiai.core.graphics.ImageProcessing;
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

public class LineSkin extends BasePieceSkin
{
    static final FourPieces[] pieces = new FourPieces[]{
            FourPieces.BLUE_LINE,
            FourPieces.GREEN_LINE,
            FourPieces.RED_LINE,
            FourPieces.YELLOW_LINE
    };


    /**
     * Builds the image key for a piece colour and orientation
     */
    public static final String key(int colourId, String orientation, boolean isDisabled)
    {
        // Produces "LineSkin#", the colour id, "#" and the orientation, with "x" appended when
        // disabled.
        return LineSkin.class.getSimpleName() + "#" + colourId + "#" + orientation + (isDisabled ? "x" : "");
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        for (FourPieces pieceDetails : pieces)
        {
            Color baseColour = pieceDetails.colourPalette;
            // The horizontal image is offset half a width left and spans two widths. The vertical
            // one is offset one and a half heights up and spans two heights. Both are raised two
            // more pixels.
            drawOnePiece(-width, -height, -width / 2, -2 - height / 2, width * 2, height,
                    baseColour, imageSets, key(pieceDetails.pieceColour, FourPieceOrientation.H.toString(), false));
            drawOnePiece(-width, -height, -width / 2, -2 - 3 * height / 2, width, height * 2,
                    baseColour, imageSets, key(pieceDetails.pieceColour, FourPieceOrientation.V.toString(), false));
        }
        return width;
    }

    private static void drawOnePiece(int shadX, int shadY, int offX, int offY, int width, int height, Color colour, Map<String, ImageSet> imageSets, String key)
    {
        BufferedImage masterImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D masterGraphics = (Graphics2D) masterImage.getGraphics();
        masterGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        masterGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        masterGraphics.setPaint(colour);
        // Filling from (1, 1) leaves a one-pixel transparent strip along the top and left edges.
        masterGraphics.fillRect(1, 1, width, height);
        ImageSet imgSetA = new ImageSet(offX, offY, ImageSet.PIECE_LAYER, masterImage);
        imageSets.put(key, imgSetA);
        ImageSet imgSetB = new ImageSet(offX, offY, ImageSet.PIECE_LAYER, ImageProcessing.shrimpify(masterImage, Constants.TRANSLUCENCY));
        imageSets.put(key + "x", imgSetB);
    }

}
