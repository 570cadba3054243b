/*
 * Draws one flag image per owner and profit from 1 to MAX_PROFIT, storing each under key(owner,
 * profit). At least two owners are drawn even when numPlayers is lower. Each image is a square
 * whose side is the smaller of width and height, and that side is returned.
 */
package game.st.merx;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A claimed Merx cell: a flag in the owner's colour, larger the more the claim is worth, with the
 * profit written on it. Keys "FlagSkin#owner/profit" for profits 1 to 4.
 */
public class FlagSkin extends BasePieceSkin {
    /**
     * key(owner, profit) has an image only for profits 1 up to this value.
     */
    static final int MAX_PROFIT = 4;

    public FlagSkin() {
    }

    public static String key(int owner, int profit) {
        return FlagSkin.class.getSimpleName() + "#" + owner + "/" + profit;
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        int size = Math.min(width, height);
        for (int owner = 1; owner <= Math.max(2, numPlayers); owner++) {
            for (int profit = 1; profit <= MAX_PROFIT; profit++) {
                BufferedImage img = newImage(size, size);
                Graphics2D g = graphics(img);
                // The flag spans from half to nine tenths of the cell as the profit grows.
                int span = size * (5 + profit) / 10;
                // Centres the flag's square box in the cell, e.g. size 40: profit 1 gives span 24
                // and x0 = y0 = 8, profit 4 gives span 36 and x0 = y0 = 2.
                int x0 = (size - span) / 2, y0 = (size - span) / 2;
                g.setColor(new Color(90, 60, 30));
                g.setStroke(new BasicStroke(Math.max(2f, size / 25f)));
                // The pole runs down the left edge of the box for its full height.
                g.drawLine(x0, y0, x0, y0 + span);
                // The cloth is four fifths of the span wide and half of it high, hung from the top
                // of the pole and starting one pixel right of it.
                int fw = span * 4 / 5, fh = span / 2;
                g.setColor(ownerColour(owner));
                g.fillRect(x0 + 1, y0, fw, fh);
                g.setStroke(new BasicStroke(Math.max(1f, size / 50f)));
                g.setColor(Color.GRAY);
                g.drawRect(x0 + 1, y0, fw, fh);
                // The font is four fifths of the cloth height, but never below 6 points.
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, fh * 4 / 5)));
                FontMetrics fm = g.getFontMetrics();
                String label = Integer.toString(profit);
                g.setColor(contrastColour(owner));
                // Centres the digit across the cloth, and vertically by its ascent.
                g.drawString(label, x0 + 1 + (fw - fm.stringWidth(label)) / 2, y0 + (fh + fm.getAscent()) / 2 - 1);
                g.dispose();
                put(imageSets, key(owner, profit), img);
            }
        }
        return size;
    }
}
