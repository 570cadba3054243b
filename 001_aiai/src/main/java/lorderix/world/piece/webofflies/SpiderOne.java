/*
 * Spider of power 1 and glyph '1'; it can only move onto other players' pieces of power 0 or 1.
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class SpiderOne extends WOFPieceCommon
{
  public SpiderOne()
  {
    super("1");
    power = 1;
    glyph = '1';
  }
  
  public SpiderOne(SpiderOne target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new SpiderOne(this);
  }
  
}
