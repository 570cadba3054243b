package game.asmv;

/**
 * The discs Actual Size May Vary draws its cell colours with: the shared flat discs, keys
 * "DiscSkin#index" with the colour indices that Colours gives (Colours.lookup(value).index).
 */
public class DiscSkin extends world.piece.skin.DiscSkin
{
	public DiscSkin()
	{
	}
}
