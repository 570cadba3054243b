/*
 * A Fly piece with power 0, so every spider's power passes the power comparison in
 * WOFPieceCommon.addActions.
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class Fly extends WOFPieceCommon
{
  public Fly()
  {
    super("Fly");
    power = 0;
    glyph = 'F';
  }
  
  public Fly(Fly target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new Fly(this);
  }
  
}
