package aiai.core.graphics;

/**
 * <p>
 * The available icon display sizes, in pixels.
 * </p>
 *    
 */
public enum ScaleFactor
{
  NORMAL (32), // Small (standard)
  LARGE (64), // High resolution
  HUGE (96), // Extra High resolution
  ; 

  /**
   * Pixel size used as both the width and the height of a GlyphIcon.
   */
  final int iconSize;

  ScaleFactor (int iconSize)
  {
    this.iconSize = iconSize;
  }
}
