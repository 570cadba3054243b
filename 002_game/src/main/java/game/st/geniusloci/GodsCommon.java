/*
 * Builds and caches the images for a god piece. Each subclass supplies up to three image files
 * through filenames(). Every file is registered under the class name plus a suffix, together with
 * a reduced copy keyed with an extra "x".
 */
package game.st.geniusloci;

import aiai.core.graphics.FileImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public abstract class GodsCommon extends BasePieceSkin
{
    /**
     * Suffix i labels the image loaded from filenames()[i], so subclasses must return at most
     * three files.
     */
    protected String[] suffixes = new String[]{ "", "/x", "/a"};

    @Override
    public int createGraphics(Topology t,int width,int height,
                              Map<String,ImageSet> imageSets,
                              int numPlayers,
                              EnumSet<DisplayFlag> flags)
    {
        // Keying on the subclass's simple name means each god type is loaded once into the shared
        // map, and later calls reuse it.
        String key = this.getClass().getSimpleName();

        if(!imageSets.containsKey(key)) {
            String[] filenames = filenames();
            if (filenames != null) {
                for (int i=0; i<filenames.length; i++) {
                    BufferedImage img = FileImage.loadScaledImage(width,height,filenames[i]);

                    imageSets.put(key + suffixes[i], new ImageSet(-width/2,-height/2,ImageSet.PIECE_LAYER,img));

                    // The extra "x" key holds the result of ImageProcessing.shrimpify with
                    // argument 50, applied to the same scaled image.
                    imageSets.put(key+suffixes[i]+"x", new ImageSet(-width/2,-height/2, ImageSet.PIECE_LAYER,
                            ImageProcessing.shrimpify(img,50)));
                }
                return width;
            }

        }

        return width;
    }

    protected abstract String[] filenames();
}
