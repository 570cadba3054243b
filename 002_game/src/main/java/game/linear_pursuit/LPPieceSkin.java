/*
 * Builds piece images for each player: a disc in the player's colour labelled 1, 2 or the king
 * symbol. Each image is stored under key(who, type), which is the same key that LPGame.drawables
 * builds from a cell's owner and low three bits.
 */
package game.linear_pursuit;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class LPPieceSkin extends BasePieceSkin
{

	/**
	 * Indexed by player number, so each player from 1 to numPlayers needs an entry.
	 */
	private static final AgentColour[] agents = AgentColour.values();
	
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		for (int who=1; who<=numPlayers; ++who)
		{
			BufferedImage img = new DiscImage(width, who);
			BufferedImage label = FontUtilities.createPieceImage(
					'1', '1',
					0.7, agents[who].pieceColour, agents[who].fgColour(), width, height);
			img.createGraphics().drawImage(label, 0, 0, null);
			// The negative offsets centre each image on its cell position.
			imageSets.put(key(who, 1), new ImageSet( -width/2, -height/2, ImageSet.PIECE_LAYER, img));

			img = new DiscImage(width, who);
			label = FontUtilities.createPieceImage(
					'2', '2',
					0.7, agents[who].pieceColour, agents[who].fgColour(), width, height);
			img.createGraphics().drawImage(label, 0, 0, null);
			imageSets.put(key(who, 2), new ImageSet( -width/2, -height/2, ImageSet.PIECE_LAYER, img));

			img = new DiscImage(width, who);
			label = FontUtilities.createPieceImage(
					'\u2654', 'K',
					0.7, agents[who].pieceColour, agents[who].fgColour(), width, height);
			img.createGraphics().drawImage(label, 0, 0, null);
			imageSets.put(key(who, 3), new ImageSet( -width/2, -height/2, ImageSet.PIECE_LAYER, img));
		}
		return width;
	}

	/**
	 * Player 2's king gets "LPPieceSkin#2/3".
	 */
	public static String key(int who, int val) { return LPPieceSkin.class.getSimpleName()+"#"+who+"/"+val; }

}
