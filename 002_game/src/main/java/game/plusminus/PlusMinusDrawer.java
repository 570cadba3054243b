/*
 * Draws a route through a sequence of board cells as a gold, glowing, curved line and stores it as
 * a "path" image set on the piece layer. renderPath looks up each cell index in the inherited
 * position list and shifts it by half a cell to get that cell's centre. It builds a curved shape
 * through those centres and draws it into a new transparent image. That image replaces any earlier
 * stored path.
 */
package game.plusminus;

import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.skin.DisplayFlag;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PlusMinusDrawer extends AbstractGameDrawer {
    static final String PATH = "path";

    public PlusMinusDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
        super(game, w, h, flags);
    }

    public BufferedImage renderPath(int[] tos) {
        // With fewer than two cells there is no segment to draw, so any earlier path image is
        // dropped and null is returned.
        if (tos==null || tos.length<2) {
            imageSets.remove(PATH);
            return null;
        }

        List<Point> pts = new ArrayList<>();

        XYZ fpt = posns.get(tos[0]);
        // Example: a cellSize of 40 gives r = 20, so a cell at (100, 60) contributes the centre
        // (120, 80).
        int r = cellSize/2;
        int minX = fpt.x+r;
        int minY = fpt.y+r;
        int maxX = fpt.x+r;
        int maxY = fpt.y+r;
        pts.add(new Point(fpt.x+r, fpt.y+r));
        for (int i=1;i<tos.length;i++) {
            XYZ tpt = posns.get(tos[i]);
            pts.add(new Point(tpt.x+r, tpt.y+r));
            minX = Math.min(minX, tpt.x+r);
            minY = Math.min(minY, tpt.y+r);
            maxX = Math.max(maxX, tpt.x+r);
            maxY = Math.max(maxY, tpt.y+r);
        }

        Shape p = Shapes.pointsToCurvedPathSquare(pts,r);

        // The extent is widened by r on each side so the outline is not clipped.
        minX -= r;
        minY -= r;
        maxX += r;
        maxY += r;
        BufferedImage bi = new BufferedImage(maxX,maxY, BufferedImage.TYPE_INT_ARGB);


        Graphics2D g2d = bi.createGraphics();

        ImageProcessing.drawWithGlowingOutline(g2d,Colours.GOLD.getColour(),
                p,3,cellSize/12,Math.min(2,cellSize/50));

        g2d.dispose();

        add(PATH,new ImageSet(-fpt.x-r,-fpt.y-r,ImageSet.PIECE_LAYER,bi));

        return bi;

    }

}
