/*
 * Builds the plane piece images. Each player's plane picture is loaded, scaled to a square cell,
 * rotated into six directions, and overlaid with a rotated height numeral from 0 to MAX_HEIGHT.
 * createGraphics has to run its steps in order: the rotations feed both the plane and numeral
 * images, and those feed the final composites. Each composite goes into the shared imageSets map
 * under key(who, h, d), the key Plane.imageKey produces. A shrimpified variant of each composite
 * is stored under that key plus "x".
 */
package game.st.crosshairs;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

/** We build the graphic images for planes here */
public class PlaneSkin extends BasePieceSkin 
{
    /**
     * Picture resources indexed by player number; index 0 is empty because owners start at 1, so
     * players 1 to 6 each have a picture.
     */
    final static String IMAGES[] = new String[] {"","graphics/sopwith.png","graphics/fokker.png",
                                                  "graphics/ansaldo.png",
                                                  "graphics/spad.png",
                                                  "graphics/nieuport.png",
                                                  "graphics/gotha.png"};
    /**
     * Serves both as the highest height numeral drawn and as the count of directions (six) in the
     * rotation loops.
     */
    final static int MAX_HEIGHT = 6;
    
    @Override
    public int createGraphics(Topology t,
            int width,
            int height,
            Map<String, ImageSet> imageSets,
            int numPlayers,
            EnumSet<DisplayFlag> flags) 
    {
        // Images are square, sized to the smaller cell dimension, and this size is what
        // createGraphics returns.
        int spacing = Math.min(width, height);
        AffineTransform[] ats = new AffineTransform[MAX_HEIGHT];
        for(int i=0; i<ats.length; ++i)
        {
            // The translate-rotate-translate turns direction i about the image centre by -30° plus
            // 60° per step: i=0 gives -30°, i=3 gives 150°.
            double radians = -Math.PI/6 + i*Math.PI/3;
            ats[i] = new AffineTransform();
            ats[i].translate(spacing/2,spacing/2);
            ats[i].rotate(radians);
            ats[i].translate(-spacing/2, -spacing/2);           
        }
        
        BufferedImage[][] planes = new BufferedImage[IMAGES.length][ats.length];

        for(int who=1; who<=numPlayers; ++who)
        {
            // load, create and store each plane image.
            BufferedImage planeImg;
            try {
                    // Made transparent and padded to spacing by spacing; on IOException the trace
                    // is printed and that player's slots in planes stay null.
                    planeImg = loadImage(IMAGES[who],spacing,spacing);

                    for(int d=0; d<MAX_HEIGHT; ++d)
                    {
                         planes[who][d] = new BufferedImage(spacing,spacing,BufferedImage.TYPE_INT_ARGB);
                         Graphics2D g2d = planes[who][d].createGraphics();    
                         g2d.drawImage(planeImg,ats[d],null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        
        // Shrimpified copies of each rotated plane are used for the key+"x" variants.
        BufferedImage[][] shrimps = new BufferedImage[IMAGES.length][ats.length];
        for(int who=1; who<=numPlayers; ++who)
        {
        for(int d=0; d<MAX_HEIGHT; ++d)
            shrimps[who][d] =  ImageProcessing.shrimpify(planes[who][d],50);
        }

        Color dodgyColour = new Color(0x1f,0x29,0x3b,0x1a);

        // Numbers for stacks
        BufferedImage[][] numbers = new BufferedImage[MAX_HEIGHT+1][ats.length];
        // One numeral per height 0..MAX_HEIGHT inclusive (seven), each rotated into the same six
        // directions as the planes so the digit turns with the plane.
        for(int h=0; h<=MAX_HEIGHT; ++h)
        {
            BufferedImage himg = 
                    FontUtilities.createPieceImage(
                       '0'+h,(char)( '0'+h),0.7,
                        dodgyColour, 
                        Color.BLACK,
                        spacing,spacing);

            for(int d=0; d<MAX_HEIGHT; ++d)
            {
                numbers[h][d] = new BufferedImage(spacing,spacing,BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = numbers[h][d].createGraphics();    
                g2d.drawImage(himg,ats[d],null);
            }
        }
        
        for(int who=1; who<=numPlayers; ++who)
        {
        	for(int h=0; h<=MAX_HEIGHT; ++h)
        	{
        		for(int d=0; d<MAX_HEIGHT; ++d)
        		{
        			String key = key(who, h, d);
                    // Copied so that drawing the numeral onto it leaves the shared rotated plane
                    // unchanged for the other heights.
                    BufferedImage img = ImageProcessing.deepCopy(planes[who][d]);
                    Graphics2D g2d = img.createGraphics();
                    g2d.drawImage(numbers[h][d],0,0,null);
                    // An offset of minus half the size centres the image on the cell point.
                    ImageSet imgSetA = new ImageSet(-spacing/2,-spacing/2,ImageSet.PIECE_LAYER,img);
                    imageSets.put(key,imgSetA);
                    
                    img = ImageProcessing.deepCopy(shrimps[who][d]);
                    g2d = img.createGraphics();
                    g2d.drawImage(numbers[h][d],0,0,null);
                    ImageSet imgSetC = new ImageSet(-spacing/2,-spacing/2,ImageSet.PIECE_LAYER,img);
                    // Variant key, for example "PlaneSkin#2/3@4x".
                    imageSets.put(key+"x",imgSetC);
                    }
        		}
        }
        return spacing;
    }


    /** @return an image that has been loaded and which is transparent */
    private final BufferedImage loadImage(String image,int width,int height) throws IOException
    {
        // Resolved relative to this class's package by Class.getResource, made transparent, then
        // scaled to fit with transparent padding.
        URL url = getClass().getResource(image);
        BufferedImage imgBitmap = ImageIO.read(url);
        ImageProcessing.makeTransparent(imgBitmap);
        return ImageProcessing.scaledImage(imgBitmap,width,height, ImageProcessing.Fit.TRANSPARENT_PAD);
    }

    public static String key(int who,int h,int dirn) 
    {
        // Example: key(2, 3, 4) gives "PlaneSkin#2/3@4".
        return PlaneSkin.class.getSimpleName()+"#"+who+"/"+h+"@"+dirn; 
    }


}
