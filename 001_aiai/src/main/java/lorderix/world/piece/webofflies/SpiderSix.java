/*
 * Spider of power 6 and glyph '6'; equal power is enough to move onto another player's piece, so
 * sixes take sixes.
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class SpiderSix extends WOFPieceCommon
{
  public SpiderSix()
  {
    super("6");
    power = 6;
    glyph = '6';
  }
  
  public SpiderSix(SpiderSix target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new SpiderSix(this);
  }
  
}
