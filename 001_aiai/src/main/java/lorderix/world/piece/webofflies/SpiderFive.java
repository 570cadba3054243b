/*
 * Spider of power 5 and glyph '5'; deepCopy returns a new SpiderFive whose power and glyph are
 * copied by WOFPieceCommon.
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class SpiderFive extends WOFPieceCommon
{
  public SpiderFive()
  {
    super("5");
    power = 5;
    glyph = '5';
  }
  
  public SpiderFive(SpiderFive target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new SpiderFive(this);
  }
  
}
