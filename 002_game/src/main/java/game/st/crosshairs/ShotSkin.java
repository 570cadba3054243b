/*
 * Registers cannon-shot images. For each of four player colours a '+' marker is built once and
 * stored six times, one entry per direction, keyed by key(who, d). Each entry is offset from the
 * cell centre toward its direction instead of being rotated.
 */
package game.st.crosshairs;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/** We build the graphic images for cannon shots here */
public class ShotSkin extends BasePieceSkin 
 
{
    private static final int MAX_PLAYERS = 4;
    
    @Override
    public int createGraphics(Topology t,
            int width,
            int height,
            Map<String, ImageSet> imageSets,
            int numPlayers,
            EnumSet<DisplayFlag> flags) 
    {
        int spacing = Math.min(width, height);

        // Always four players, whatever numPlayers is, so colours[1..4] are all used.
        for(int who=1; who <= MAX_PLAYERS; ++who)
            loadShots(imageSets, spacing, who);
        
        return spacing;
    }
    
    private static void loadShots(Map<String,ImageSet> imageSets,int size,int who)
    {
        // Colours indexed by player number; index 0 is unused
        Color[] colours = new Color[] { null, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE };                                
        double[] angles = new double[] { -Math.PI*2/3, -Math.PI/3, 0.0, Math.PI/3, Math.PI*2/3, Math.PI};
        
        Color dodgyColour = new Color(0x1f,0x29,0x3b,0x1a);
        BufferedImage bullet = FontUtilities.createPieceImage(
                '+','+',0.7,
                 dodgyColour, 
                 colours[who],
                 size,size);
                 
        for(int d=0; d<6; ++d)
        {   // dont need to rotate the image here.
            // Shifts the marker a quarter cell from centre along the direction's angle; with size
            // 40 and d=2 (angle 0), x = -20 + 10 = -10 and y = -20.
            double x = -size/2 + size*Math.cos(angles[d])/4;
            double y = -size/2 + size*Math.sin(angles[d])/4;
            ImageSet imgSetA = new ImageSet((int)x,(int)y,ImageSet.PIECE_LAYER,bullet);
            imageSets.put(key(who,d),imgSetA);
        }
    }
    
    public static String key(int who,int dirn) 
    {
        // Example: key(3, 5) gives "ShotSkin#3/5".
        return ShotSkin.class.getSimpleName()+"#"+who+"/"+dirn; 
    }

}
