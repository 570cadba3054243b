package game.cf.storisende;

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
 * Stacks of men seen from the side, one image per owner and height 1 to MAX_HEIGHT (taller stacks
 * use the top image and get their height written by the game), keys "ManSkin#owner/height".
 */
public class ManSkin extends BasePieceSkin
{
    static final int MAX_HEIGHT = 7;

    public ManSkin()
    {
    }

    public static String key(int owner, int height)
    {
        return ManSkin.class.getSimpleName() + "#" + owner + "/" + height;
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        int size = Math.min(width, height);
        for (int owner = 1; owner <= Math.max(2, numPlayers); owner++)
        {
            for (int h = 1; h <= MAX_HEIGHT; h++)
            {
                BufferedImage img = newImage(size, size);
                Graphics2D g = graphics(img);
                int d = size * 7 / 10;
                int o = (size - d) / 2;
                int manH = Math.max(3, d * 2 / 5);
                int step = Math.max(2, manH / 3);
                // The stack is centred on the cell whatever its height.
                int base = size / 2 + (h - 1) * step / 2 - manH / 2;
                g.setStroke(new BasicStroke(Math.max(1f, size / 40f)));
                for (int k = 0; k < h; k++)
                {
                    int y = base - k * step;
                    g.setColor(ownerColour(owner));
                    g.fillOval(o, y, d, manH);
                    g.setColor(contrastColour(owner));
                    g.drawOval(o, y, d, manH);
                }
                g.dispose();
                put(imageSets, key(owner, h), img);
            }
        }
        return size;
    }
}
