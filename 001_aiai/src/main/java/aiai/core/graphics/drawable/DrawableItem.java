package aiai.core.graphics.drawable;

/**
 * An image key to be drawn at a board cell (a negative cell id means no cell).
 */

public class DrawableItem
{
	/**
	 * Index into the drawer's positions; negative means no cell.
	 */
	final public int 	   _cellId;
	final public String    _key;

	
	public DrawableItem(int cellId, String key)
	{
		_cellId = cellId;
		_key    = key;
	}
	
	
	
}
