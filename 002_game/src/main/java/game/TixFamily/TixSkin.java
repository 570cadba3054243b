package game.TixFamily;

/**
 * The name the Tix family's images are kept under: TixImageSkin, TixelImageSkin and
 * RegattaImageSkin all register and look up their images as "TixSkin#who/TypeOrientation", so
 * the three skins share one set of keys.
 */
public final class TixSkin
{
  private TixSkin()
  {
  }
}
