package aiai.core.graphics;

/**
 * <p>
 * A pixel position on a board drawing: x and y in pixels, z the stacking level
 * (0 for the board surface, higher for pieces or cells stacked above it).
 * </p>
 */
public class XYZ
{
  /** Horizontal pixel position. */
  public int x;

  /** Vertical pixel position. */
  public int y;

  /** Stacking level (0 = board surface). */
  public int z;

  /**
   * A position on the board surface (level 0).
   */
  public XYZ(int x, int y)
  {
    this(x, y, 0);
  }

  /**
   * A position at the given stacking level.
   */
  public XYZ(int x, int y, int z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public String toString()
  {
    return "(" + x + "," + y + "," + z + ")";
  }
}
