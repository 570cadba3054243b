package world.piece.skin;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * Pieces drawn from a font glyph (a Unicode code point, with a plain character as fallback when
 * no font has it), one per player, keys "SimpleName#who".
 */
public abstract class GlyphPieceSkin extends BasePieceSkin
{
	public GlyphPieceSkin()
	{
	}

	/**
	 * @return the code point drawn for player who
	 */
	protected abstract int glyph(int who);

	/**
	 * @return the character drawn for player who when no font has the glyph
	 */
	protected abstract char glyphFallback(int who);

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		for (int who = 1; who <= Math.max(2, numPlayers); who++)
		{
			BufferedImage img = FontUtilities.createPieceImage(glyph(who), glyphFallback(who), 0.8,
					ownerColour(who), contrastColour(who), size, size);
			put(imageSets, getClass().getSimpleName() + "#" + who, img);
		}
		return size;
	}
}
