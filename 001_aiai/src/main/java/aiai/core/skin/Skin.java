package aiai.core.skin;

import aiai.core.MglCompliant;
import aiai.core.graphics.ImageSet;
import aiai.core.world.topology.Topology;

import java.util.EnumSet;
import java.util.Map;

/**
 * Something that renders images for a game: a board skin (the background) or a piece skin (one
 * image per display key).
 */
public interface Skin extends MglCompliant
{
	/**
	 * Renders this skin's images for the given topology and image size into imageSets, one entry
	 * per display key.
	 *
	 * @param t topology being drawn
	 * @param width image width in pixels
	 * @param height image height in pixels
	 * @param imageSets receives the images, keyed by display key
	 * @param numPlayers number of players (board skins get -1)
	 * @param flags the display flags in force
	 * @return the cell size used
	 */
	int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags);

	/**
	 * @param state the state being drawn (may be null)
	 * @return the keys under which this skin's images are stored
	 */
	String[] displayKeys(Object state);
}
