/*
 * Draws one shaded disc image per player on a square whose side is the smaller of width and
 * height, stores it and its faded form in imageSets, and returns that side.
 */
package game.yonmoque;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Yonmoque pieces: blue for player 1 (PBLUE), white for player 2 (PWHITE), keys
 * "YonmoqueSkin#owner", and a smaller, faded "YonmoqueSkin#owner" + "x" for pieces outside the
 * winning line at the end.
 */
public class YonmoqueSkin extends BasePieceSkin {
    /**
     * Indexed by owner number; the loop reads only the entries from PBLUE to PWHITE.
     */
    private static final Color[] COLOURS = {Color.GRAY, new Color(30, 70, 190), new Color(245, 245, 245)};

    public YonmoqueSkin() {
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        int size = Math.min(width, height);
        for (int owner = YonmoqueGame.PBLUE; owner <= YonmoqueGame.PWHITE; owner++) {
            BufferedImage img = newImage(size, size);
            Graphics2D g = graphics(img);
            // The disc takes four fifths of the square, at least 2 pixels, and o centres it: size
            // 50 gives d = 40 and o = 5.
            int d = Math.max(2, size * 4 / 5);
            int o = (size - d) / 2;
            Color c = COLOURS[owner];
            // The gradient centre sits up and to the left of the disc's middle, so the disc shades
            // from the brighter colour there to the darker one at its rim.
            g.setPaint(new RadialGradientPaint(o + d * 0.35f, o + d * 0.35f, d * 0.8f, new float[] {0f, 1f},
                    new Color[] {c.brighter(), c.darker()}));
            g.fillOval(o, o, d, d);
            // The outline scales with the image, at least 1 pixel: size 60 gives a stroke of 2.
            g.setStroke(new BasicStroke(Math.max(1f, size / 30f)));
            g.setColor(Color.DARK_GRAY);
            g.drawOval(o, o, d, d);
            g.dispose();
            String key = YonmoqueSkin.class.getSimpleName() + "#" + owner;
            put(imageSets, key, img);
            put(imageSets, key + "x", faded(img, 60));
        }
        return size;
    }
}
