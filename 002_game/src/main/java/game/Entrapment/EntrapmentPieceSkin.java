/*
 * Draws one roamer image for each of the two players and stores it under key(owner). Owners 3 and
 * up get no image, whatever numPlayers says.
 */
package game.Entrapment;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * The roamers: a disc in the owner's colour (1 White, 2 Black) with a ring, small enough to leave
 * room for the barriers on the cell's edges.
 */
public class EntrapmentPieceSkin extends BasePieceSkin
{
    public EntrapmentPieceSkin()
    {
    }

    public static String key(int owner)
    {
        return EntrapmentPieceSkin.class.getSimpleName() + "#" + owner;
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        int size = Math.min(width, height);
        for (int owner = 1; owner <= 2; owner++)
        {
            BufferedImage img = newImage(size, size);
            Graphics2D g = graphics(img);
            // The disc spans 3/5 of the cell and is centred: size 50 gives a disc of 30 at offset
            // 10, leaving a 10 pixel margin for the barriers.
            int d = size * 3 / 5, o = (size - d) / 2;
            g.setColor(ownerColour(owner));
            g.fillOval(o, o, d, d);
            g.setStroke(new BasicStroke(Math.max(1f, size / 25f)));
            g.setColor(contrastColour(owner));
            g.drawOval(o, o, d, d);
            // The inner ring is a third of the disc across and is centred: size 50 gives 10 pixels
            // at offset 20.
            int r = d / 3;
            g.drawOval((size - r) / 2, (size - r) / 2, r, r);
            g.dispose();
            put(imageSets, key(owner), img);
        }
        return size;
    }
}
