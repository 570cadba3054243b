/*
 * Builds, for each player, counter images numbered 0 to 24 and one energy image, and stores them
 * in the shared image map under keys from key. Each counter is a copy of the player's disc with
 * rim ticks in the opponent's colour and a gold number drawn on top.
 */
package game.st.t6;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FileImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class T6CounterSkin extends BasePieceSkin
{ private static final int MAX_COUNT = 25;
  /**
   * Indexed by player number 1 or 2; slot 0 is unused, and who^3 maps 1 to 2 and 2 to 1 to pick
   * the opponent's colour.
   */
  private static final Color[] COLOURS = new Color[] {null, Colours.ANTIQUE_WHITE.getColour(), Colours.GRAPHITE.getColour()};
	
  public T6CounterSkin()
  {
  }
  /**
   * create the numbered counter images and the energy image for each player.
   */
  @Override
  public int createGraphics(Topology t,int width,int height,Map<String,ImageSet> imageSets,int numPlayers,EnumSet<DisplayFlag> flags)
  {
	for(int who=1;who<=numPlayers;who++)
	{		
		BufferedImage bi = new DiscImage(width,COLOURS[who]);
		for(int count = 0;count<MAX_COUNT;count++)
		{ BufferedImage imgSquare = ImageProcessing.deepCopy(bi);
		  Graphics2D g2d = (Graphics2D)imgSquare.getGraphics();
		  g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		  g2d.setRenderingHint(RenderingHints.KEY_RENDERING,  RenderingHints.VALUE_RENDER_QUALITY);
		  decorate(g2d,width,who);
		  
		  BufferedImage number = FontUtilities.createTextImage(""+count,0.9,Colours.GOLD.getColour(),width,height);
		  g2d.drawImage(number,0,0, null);
		  ImageSet imgSetA = new ImageSet(-width/2,-height/2,ImageSet.PIECE_LAYER,imgSquare);
		  imageSets.put(key(count,who),imgSetA);
		}
		BufferedImage small = FileImage.loadScaledImage(width/2,height/2,"energy200.png");
		ImageSet imgSetA = new ImageSet(-width/2,-height/2,ImageSet.PIECE_LAYER,small);
		// Count -1 is reserved in the key space for the half-size energy image.
		imageSets.put(key(-1,who),imgSetA);
	}
    return width;
  }

	// draw 12 tick marks around the rim in the other player's colour, longer ones every 90 degrees
	private static void decorate(Graphics2D g2d,int width,int who)
	{
		for(int a=0;a<12;a++)
		{
			double angle = Math.PI/6*a;
			g2d.setColor(COLOURS[who^3]);
			// Ticks at multiples of 90 degrees (a = 0, 3, 6, 9) start 3/8 of the width from the
			// centre and the rest start at 7/16, so every tick ends at the rim.
			if((a%3)==0)
			{	Line2D line = new Line2D.Double(width/2+Math.cos(angle)*width*3/8,width/2+Math.sin(angle)*width*3/8,width/2+Math.cos(angle)*width/2,width/2+Math.sin(angle)*width/2);
				ImageProcessing.drawWithGlowingOutline(g2d, COLOURS[who^3], line, 1, width/24, 2);
			}
			else
			{	Line2D line = new Line2D.Double(width/2+Math.cos(angle)*width*7/16,width/2+Math.sin(angle)*width*7/16,width/2+Math.cos(angle)*width/2,width/2+Math.sin(angle)*width/2);
				ImageProcessing.drawWithGlowingOutline(g2d, COLOURS[who^3], line, 1, width/24, 2);
			}
		}
	}
  
  public static String key(int countValue,int who) 
  {
	  // For example, key(5,1) gives T6CounterSkin#1@5.
	  return (T6CounterSkin.class.getSimpleName()+"#"+who)+"@"+countValue;
  }

}
