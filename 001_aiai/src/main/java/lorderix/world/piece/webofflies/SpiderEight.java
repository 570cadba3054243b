/*
 * Spider of power 8 and glyph '8'; its power passes every comparison except against power-9 pieces
 * such as Rock.
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class SpiderEight extends WOFPieceCommon
{
  public SpiderEight()
  {
    super("8");
    power = 8;
    glyph = '8';
  }
  
  public SpiderEight(SpiderEight target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new SpiderEight(this);
  }
  
}
