/*
 * Spider of power 4 and glyph '4'; it can move onto other players' pieces of power 4 or lower.
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class SpiderFour extends WOFPieceCommon
{
  public SpiderFour()
  {
    super("4");
    power = 4;
    glyph = '4';
  }
  
  public SpiderFour(SpiderFour target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new SpiderFour(this);
  }
  
}
