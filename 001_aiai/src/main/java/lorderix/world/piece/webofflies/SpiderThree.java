/*
 * Spider of power 3 and glyph '3'; it can move onto other players' pieces of power 0 to 3.
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class SpiderThree extends WOFPieceCommon
{
  public SpiderThree()
  {
    super("3");
    power = 3;
    glyph = '3';
  }
  
  public SpiderThree(SpiderThree target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new SpiderThree(this);
  }
  
}
