/*
 * Loads a cloud bitmap, makes it transparent, scales it to the requested size and caches two image
 * sets in the shared map. The full image goes under the class's simple name, and a copy passed
 * through shrimpify with 50 goes under that name plus "x". Later calls find the key and skip
 * loading.
 */
package game.st.crosshairs;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class CloudSkin extends BasePieceSkin
{
    @Override
    public int createGraphics(final Topology t, final int width, final int height,
            final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags)
    {
        // The key comes from the runtime class, so a subclass gets its own cache entries.
        String key = getClass().getSimpleName();
        if (!imageSets.containsKey(key))
        {
            URL url = getClass().getResource("graphics/cloud2.png");
            try
            {
                BufferedImage imgBitmap = ImageIO.read(url);
                ImageProcessing.makeTransparent(imgBitmap);
                BufferedImage img =
                        ImageProcessing.scaledImage(imgBitmap, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
                // Offsets of half the size, for example -20,-20 for a 40 by 40 image, place the
                // image's middle on the anchor point.
                imageSets.put(key, new ImageSet(-width / 2, -height / 2, ImageSet.PIECE_LAYER, img));
                imageSets.put(key + "x",
                        new ImageSet(-width / 2, -height / 2, ImageSet.PIECE_LAYER, ImageProcessing.shrimpify(img, 50)));
            }
            catch (IOException e)
            {
                // On a read failure nothing is stored, so the key stays absent and the next call
                // tries to load again.
                e.printStackTrace();
            }
        }
        // Returns width whether or not loading succeeded.
        return width;
    }
}
