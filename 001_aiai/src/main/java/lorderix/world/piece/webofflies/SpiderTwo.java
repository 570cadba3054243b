/*
 * Spider of power 2 and glyph '2'; deepCopy returns a new SpiderTwo built by the copy constructor
 * from this one.
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class SpiderTwo extends WOFPieceCommon
{
  public SpiderTwo()
  {
    super("2");
    power = 2;
    glyph = '2';
  }
  
  public SpiderTwo(SpiderTwo target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new SpiderTwo(this);
  }
  
}
