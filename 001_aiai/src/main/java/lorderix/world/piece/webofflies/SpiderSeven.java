/*
 * Spider of power 7 and glyph '7'; its image is found under the key "Spider#" plus owner, "/7".
 */
package lorderix.world.piece.webofflies;

import lorderix.Stateful;

public class SpiderSeven extends WOFPieceCommon
{
  public SpiderSeven()
  {
    super("7");
    power = 7;
    glyph = '7';
  }
  
  public SpiderSeven(SpiderSeven target)
  {
    super(target);
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new SpiderSeven(this);
  }
  
}
