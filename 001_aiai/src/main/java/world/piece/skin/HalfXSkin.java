package world.piece.skin;

/**
 * A cross half the size of XSkin's, keys "HalfXSkin#owner".
 */
public class HalfXSkin extends XSkin
{
	public HalfXSkin()
	{
	}

	public static String key(int owner)
	{
		return HalfXSkin.class.getSimpleName() + "#" + owner;
	}

	@Override
	protected double scale()
	{
		return 0.35;
	}
}
