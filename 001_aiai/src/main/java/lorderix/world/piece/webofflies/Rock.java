/*
 * A Rock piece with power 9, the value WOFDrawables.key maps to "Rock"; deepCopy builds it through
 * the copy constructor.
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class Rock extends WOFPieceCommon
{
  public Rock()
  {
    super("Rock");
    power = 9;
    glyph = 'R';
  }
  
  public Rock(Rock target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new Rock(this);
  }
  
}
