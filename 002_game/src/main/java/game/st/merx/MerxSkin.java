package game.st.merx;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A Merx token in one of its eight orientations, keys "MerxSkin#orientation": a disc cut into
 * eight sectors, one per side (directions as in SquareAll, clockwise from NW), each in the colour
 * of its allegiance (1 white, 2 black) and marked with its strength.
 */
public class MerxSkin extends BasePieceSkin {
    /**
     * Allegiance and strength of the sides of a token in orientation 0, as the first rows of
     * MerxGame's tables; orientation k is this turned k steps (side d reads entry (d + k) % 8).
     */
    private static final int[] ALLEGIANCE_0 = {1, 1, 1, 2, 2, 2, 2, 1};
    private static final int[] STRENGTH_0 = {2, 3, 4, 1, 2, 3, 4, 1};

    public MerxSkin() {
    }

    public static String key(int orientation) {
        return MerxSkin.class.getSimpleName() + "#" + orientation;
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        int size = Math.min(width, height);
        int d = Math.max(4, size * 9 / 10);
        int o = (size - d) / 2;
        for (int orientation = 0; orientation < 8; orientation++) {
            BufferedImage img = newImage(size, size);
            Graphics2D g = graphics(img);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, size / 6)));
            FontMetrics fm = g.getFontMetrics();
            g.setStroke(new BasicStroke(Math.max(1f, size / 50f)));
            for (int side = 0; side < 8; side++) {
                int owner = ALLEGIANCE_0[(side + orientation) % 8];
                // Side 0 (NW) points up-left; each further side turns 45 degrees clockwise.
                double angle = 135 - 45 * side;
                g.setColor(ownerColour(owner));
                g.fill(new Arc2D.Double(o, o, d, d, angle - 22.5, 45, Arc2D.PIE));
                g.setColor(Color.GRAY);
                g.draw(new Arc2D.Double(o, o, d, d, angle - 22.5, 45, Arc2D.PIE));
                String label = Integer.toString(STRENGTH_0[(side + orientation) % 8]);
                double r = d * 0.34, rad = Math.toRadians(angle);
                int x = (int) (size / 2.0 + r * Math.cos(rad)) - fm.stringWidth(label) / 2;
                int y = (int) (size / 2.0 - r * Math.sin(rad)) + fm.getAscent() / 2 - 1;
                g.setColor(contrastColour(owner));
                g.drawString(label, x, y);
            }
            g.dispose();
            put(imageSets, key(orientation), img);
        }
        return size;
    }
}
