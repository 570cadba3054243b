package world.piece.skin;

import aiai.core.graphics.FileImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * Pieces drawn from image files under /res/drawable/, one per player, keys "SimpleName#who".
 * Subclasses name the file of each player (null for none).
 */
public abstract class FilePieceSkin extends BasePieceSkin
{
	/**
	 * @return the image file of player who, relative to /res/drawable/, or null
	 */
	protected abstract String filename(int who);

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int size = Math.min(width, height);
		for (int who = 0; who <= Math.max(2, numPlayers); who++)
		{
			String name = filename(who);
			if (name == null)
				continue;
			BufferedImage img = FileImage.loadScaledImage(size, size, name);
			if (img != null)
				put(imageSets, getClass().getSimpleName() + "#" + who, img);
		}
		return size;
	}
}
