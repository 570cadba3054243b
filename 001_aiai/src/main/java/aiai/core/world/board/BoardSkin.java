package aiai.core.world.board;

import aiai.core.graphics.XYZ;
import aiai.core.skin.Skin;

import java.util.List;

/**
 * A skin that draws the board (the "background" image) and knows where each cell sits on it.
 */
public interface BoardSkin extends Skin
{
	/**
	 * @return the cell size computed by the last createGraphics
	 */
	int getCellSize();

	/**
	 * @return pixel position of each cell, indexed by cell id (null for cells not drawn)
	 */
	List<XYZ> getPositions();
}
