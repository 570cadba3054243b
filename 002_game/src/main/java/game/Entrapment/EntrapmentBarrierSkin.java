package game.Entrapment;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * The barriers, drawn on an edge's display slot (the midpoint between two cells): a bar one cell
 * long across the edge, upright for an edge between east-west neighbours (direction 1) and flat
 * for one between north-south neighbours (direction 0). Owner 1 and 2 are the players' colours,
 * owner 3 a neutral barrier.
 */
public class EntrapmentBarrierSkin extends BasePieceSkin
{
    private static final int N = 0, E = 1, NEUTRAL = 3;

    public EntrapmentBarrierSkin()
    {
    }

    public static String key(int owner, int dirn)
    {
        return EntrapmentBarrierSkin.class.getSimpleName() + "#" + owner + "/" + dirn;
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        int size = Math.min(width, height);
        int len = size * 9 / 10, thick = Math.max(3, size / 8);
        for (int owner = 1; owner <= NEUTRAL; owner++)
        {
            Color fill = owner == NEUTRAL ? new Color(170, 120, 60) : ownerColour(owner);
            Color edge = owner == NEUTRAL ? new Color(90, 60, 20) : contrastColour(owner);
            for (int dirn : new int[] { N, E })
            {
                int w = dirn == E ? thick : len, h = dirn == E ? len : thick;
                BufferedImage img = newImage(w, h);
                Graphics2D g = graphics(img);
                g.setColor(fill);
                g.fillRect(0, 0, w, h);
                g.setStroke(new BasicStroke(Math.max(1f, size / 40f)));
                g.setColor(edge);
                g.drawRect(0, 0, w - 1, h - 1);
                g.dispose();
                // Above the roamers, so a bar is never hidden.
                imageSets.put(key(owner, dirn), new ImageSet(-w / 2, -h / 2, ImageSet.PIECE_LAYER + 1, img));
            }
        }
        return size;
    }
}
