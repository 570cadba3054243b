/*
 * Draws stack pieces as a tower of stacked discs with an optional man image on top, and stores
 * each one under key. createGraphics calls makePiece for five tower shapes per man value 0 to 2.
 * That makes fifteen images in all, each a square whose side is the smaller of width and height.
 */
package game.stac;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class StacPiece extends BasePieceSkin
{
	
	/**
	 * create some stack images and other images as needed.
	 */
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{ int spacing = Math.min(width,height);
	  for(int who=0;who<=2;who++)
	  {
		// Owners 1 and 2 only get height-3 towers; heights 0 to 2 use owner 0, the grey tower.
		makePiece(imageSets,spacing,1,3,who);
		makePiece(imageSets,spacing,2,3,who);		
		makePiece(imageSets,spacing,0,2,who);
		makePiece(imageSets,spacing,0,1,who);
		makePiece(imageSets,spacing,0,0,who);
	  }
	  return spacing;
	}
	/**
	 * draw a piece given the tower colour (0,1,2), the height (0-3) and the man on top (0 for none)
	 * 
	 * @param imageSets
	 * @param size
	 * @param towner
	 * @param theight
	 * @param who
	 */
	private static void makePiece(Map<String, ImageSet> imageSets, int size,int towner,int theight,int who)
	{	Color[] TOWER_FILL = {Color.GRAY.brighter(), Color.WHITE,Color.BLACK.brighter()};
		Color[] TOWER_SHADE = {Color.GRAY.darker(), Color.WHITE.darker(),Color.BLACK};
		Color[] TOWER_BORDER = {Color.BLACK, Color.BLACK,Color.WHITE};
	  	BufferedImage img_master = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2d_master = (Graphics2D)img_master.getGraphics();
	    g2d_master.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    g2d_master.setRenderingHint(RenderingHints.KEY_RENDERING,  RenderingHints.VALUE_RENDER_QUALITY);
	   
	    // Each layer is an eighth of the size tall; e.g. size 64 gives dh 8, so a height-3 tower
	    // puts its layer ovals at y 54, 46 and 38 and the shaded top cap at 30.
	    int dh = (size>>3);
	    if(theight>0)
	    {
	        for(int i=0;i<theight;i++)
	        {
	        	g2d_master.setColor(TOWER_FILL[towner]);
	        	g2d_master.fillOval(0, size-i*dh-dh-2, size, dh);
	        	g2d_master.setColor(TOWER_BORDER[towner]);
	        	g2d_master.drawOval(0, size-i*dh-dh-2, size, dh);
	        	g2d_master.setColor(TOWER_FILL[towner]);
	        	// The rectangle runs from half a layer above this oval down to its middle,
	        	// covering the upper half of its outline so only the lower arc shows.
	        	g2d_master.fillRect(0, size-i*dh-dh-dh/2-2,size, dh);
	        }
	        g2d_master.setColor(TOWER_SHADE[towner]);
	    	g2d_master.fillOval(0, size-theight*dh-dh-2, size, dh);
	    	g2d_master.setColor(TOWER_BORDER[towner]);
	    	g2d_master.drawOval(0, size-theight*dh-dh-2, size, dh);
	    }
	    
	    if(who>0)
	    {	// draw the man
	    	// The man's base sits half a layer above the tower top, and its box is the size less
	    	// three and a half layers.
	    	int manHeight = dh/2+dh*theight;
	    	int manSize = size-dh/2-dh*3;
	    	URL url = ResourceUtilities.locateResource("/res/drawable/GeniusLoci/","man_"+(who==1?"w":"b")+".png");
	    	BufferedImage imgPiece;
			try 
			{
				imgPiece = ImageIO.read(url);
			} catch (IOException e) 
			{
				e.printStackTrace();
				// If the image cannot be read, the method returns before storing anything, so no
				// entry is made for this key.
				return;
			}
	    	double scaleX = ((double)manSize)/imgPiece.getWidth(null);
	    	double scaleY = ((double)manSize)/imgPiece.getHeight(null);
	    	
	    	System.out.println("Width: "+imgPiece.getWidth(null)+", height: "+imgPiece.getHeight(null));
	    	// Fixing only the tighter dimension and passing -1 for the other keeps the image's
	    	// aspect ratio inside a manSize square.
	    	int w = scaleX<scaleY ? manSize: -1;
	    	int h = scaleX<scaleY ? -1: manSize;
	    	Image scaled = imgPiece.getScaledInstance(w, h, Image.SCALE_SMOOTH);

	    	int wBorder = (size-scaled.getWidth(null))/2;
	    	g2d_master.drawImage(scaled,wBorder,size-scaled.getHeight(null)-manHeight,null);
	    }
	    ImageSet imgSetA = new ImageSet(-size/2,-size/2,ImageSet.PIECE_LAYER,img_master);
	    imageSets.put(key(towner,theight,who), imgSetA);	
	}  
	public static String key(int towerOwner,int towerHeight,int man) 
	{ 
		  String[] LABELS = {"n","w","b"};
		  // For example, key(1,3,0) gives StacPiece#n/w3 and key(0,0,2) gives StacPiece#b/n0.
		  return (StacPiece.class.getSimpleName()+"#"+LABELS[man])+"/"+LABELS[towerOwner] + towerHeight;}
}
