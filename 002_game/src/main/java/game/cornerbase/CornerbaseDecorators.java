/*
 * Draws, for each of players 1 and 2, a bullseye target image and a diamond landing image in that
 * player's colour. Each image is stored in imageSets under a key built by key, so it can be looked
 * up later.
 */
package game.cornerbase;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class CornerbaseDecorators extends BasePieceSkin {

    /**
     * Indexed by player number; index 0 is unused because the loop starts at 1.
     */
    private static final Colours[] BGS = new Colours[] { null, Colours.RED, Colours.BLACK };

    public static final String TARGET = "target";
    public static final String LANDING = "landing";

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        for (int who = 1; who < BGS.length; who++) {
            BufferedImage img1 = new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = img1.createGraphics();
            g2d.setColor(BGS[who].getColour(100));
            // Each inset is the width minus the scaled width, so for width 100 the three rings
            // have diameters 80, 62 and 44.
            int inset = width - (int)(width*0.9);
            g2d.fillOval(inset, inset, width-2*inset, width-2*inset);
            // White
            g2d.setColor(Colours.WHITE.getColour(100));
            inset = width - (int)(width*(0.9*0.9));
            g2d.fillOval(inset, inset, width-2*inset, width-2*inset);
            // Bullseye
            g2d.setColor(BGS[who].getColour(100));
            inset = width - (int)(width*(0.9*0.9*0.9));
            g2d.fillOval(inset, inset, width-2*inset, width-2*inset);
            g2d.dispose();
            // Add target
            imageSets.put(key(who, TARGET), new ImageSet(-img1.getWidth()/2, -img1.getHeight()/2, ImageSet.PIECE_LAYER, img1));
            // landing
            img1 = new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB);
            g2d = img1.createGraphics();
            g2d.setColor(BGS[who].getColour(100));
            GeneralPath path = new GeneralPath();
            // The diamond reuses the bullseye's inset, so its corners touch the inner circle; for
            // width 100 they sit at 28 and 72.
            path.moveTo(inset, width/2);
            path.lineTo(width/2, inset);
            path.lineTo(width-inset, width/2);
            path.lineTo(width/2, width-inset);
            path.closePath();
            g2d.fill(path);
            g2d.dispose();
            imageSets.put(key(who, LANDING), new ImageSet(-img1.getWidth()/2, -img1.getHeight()/2, ImageSet.PIECE_LAYER, img1));
        }
        return width;
    }

    public static String key(int who, String type) {
        // For example, player 1's target key is CornerbaseDecorators#1/target.
        return CornerbaseDecorators.class.getSimpleName()+"#"+who+"/"+type;
    }
}
