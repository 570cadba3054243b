/*
 * Builds the number images that ActualSizeMayVary draws on scoring cells. For each player id from
 * 1 and each digit 1 to 9, createGraphics stores a full-size image under key(who, digit) and a
 * reduced copy under the same key with "x" appended. It draws with dark grey and the pen colour at
 * the player's index.
 */
package game.asmv;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class NumberSkin extends BasePieceSkin
{
	/**
	 * Indexed by player id in the same order as getPlayerName; entry 0 is never drawn because
	 * createGraphics starts at 1.
	 */
	private final static Color[] penColour = new Color[] { 
			Color.DARK_GRAY, Color.GREEN, new Color(0x8B008B), Color.ORANGE, Color.WHITE, Color.BLACK, Color.GRAY };

	/**
	 * Images exist only for the digits 1 to 9, so only those numbers have keys.
	 */
	final char[] pieces = "123456789".toCharArray();
	
	@Override
	public final int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{				
		for(int who=1;who<penColour.length;who++)
		{		
			for(char label:pieces)
			{
				BufferedImage number = FontUtilities.createPieceImage(label, label, 0.9, Color.DARK_GRAY, penColour[who], width, height);			
				// The negative half-size offsets centre the image on the cell.
				ImageSet imgSetA = new ImageSet(-width/2, -height/2,ImageSet.PIECE_LAYER,number);				
				imageSets.put(key(who,label), imgSetA);					
				
				// The reduced copy comes from shrimpify with 50 and is stored under the "x" key.
				number = ImageProcessing.shrimpify(number, 50);
				ImageSet imgSetB = new ImageSet(-width/2,-height/2,ImageSet.PIECE_LAYER,number);				
				imageSets.put(key(who,label)+"x",imgSetB);				
				
			}
		}
		return width;
	}

	/**
	 * Keys take the form "NumberSkin#" followed by the player id, a slash and the digit; drawables
	 * must build them the same way to find the images.
	 */
	public static String key(int who, char number) {	return NumberSkin.class.getSimpleName() +"#"+who+"/" + number; }
}
