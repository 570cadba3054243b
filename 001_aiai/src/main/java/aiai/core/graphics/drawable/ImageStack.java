package aiai.core.graphics.drawable;

import java.awt.image.BufferedImage;

/**
 * <p>
 * One image to paint at a pixel position, with the layer and depth that decide the paint order:
 * lower layers first and, within a layer, lower depths (stack levels) first.
 * </p>
 */
public class ImageStack implements Comparable<ImageStack>
{
	/** The layer (see ImageSet's layer values). */
	public final int layer;

	/** The stacking depth within the layer (a position's z). */
	public final int depth;

	public final BufferedImage image;

	/** Where the image's top left corner goes. */
	public final int x, y;

	public ImageStack(int layer, int depth, BufferedImage image, int x, int y)
	{
		this.layer = layer;
		this.depth = depth;
		this.image = image;
		this.x = x;
		this.y = y;
	}

	@Override
	public int compareTo(ImageStack that)
	{
		if (this.layer != that.layer)
			return Integer.compare(this.layer, that.layer);
		return Integer.compare(this.depth, that.depth);
	}
}
