package world.piece.skin;

/**
 * A cross half the size of XSkin's, keys "HalfXSkin#owner".
 */
public class HalfXSkin extends XSkin
{
	public HalfXSkin()
	{
	}

	@Override
	protected double scale()
	{
		return 0.35;
	}
}
