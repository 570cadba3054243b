package aiai.core.graphics;

/**
 * <p>
 * The decorations applied to a glyph icon. The ordinal indexes the per-decoration icon cache in
 * GlyphImages, so there must be no more than three.
 * </p>
 */
public enum IconDecorations
{
  /** The image as loaded. */
  NONE,
  /** A brightened image (e.g. a selected or hovered control). */
  HIGHLIGHT,
  /** A dimmed image (e.g. a disabled control). */
  LOWLIGHT,
  ;
}
