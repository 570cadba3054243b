/*
 * Pairs a bitmap with a drawing offset, a visibility flag and a layer number, and orders instances
 * by layer so that a sorted collection lists lower layers first.
 */
package aiai.core.graphics;

import java.awt.Point;
import java.awt.image.BufferedImage;

public class ImageSet implements Comparable<ImageSet>
{
  /** The layer values to use in this application */
  public static final int TABLE_LAYER = 0;
  public static final int PIECE_LAYER = 16;
  public static final int OVERLAY_LAYER = 100;
  public static final int MAX_LAYERS = 255;
 
  protected BufferedImage images = null;
  protected boolean visible = true;
  protected Point offset = new Point (0,0);
  protected int layer = 0;
  
  public ImageSet (int x, int y, int lyr, BufferedImage img)
  {
    Point off = new Point (x,y);
    set (off, lyr, img);
  }
  
  public ImageSet (int lyr, BufferedImage img)
  {
    this (0, 0, lyr, img);
  }
  
  /**
   * Coordinates are copied into this set's own Point, so later changes to the caller's Point do
   * not move the image; getOffset, by contrast, returns that internal Point itself.
   */
  public void set (Point off, int lyr, BufferedImage img)
  {
    layer = lyr;
    offset.x = off.x;
    offset.y = off.y;
    images = img;
  }
  
  public BufferedImage getImages () { return images; }
  
  public boolean getVisible () { return visible; }
  public void setVisible (boolean vis) { visible = vis; }
  
  public int getLayer () { return layer; }
  public void setLayer (int lyr) { layer = lyr; }
  
  public Point getOffset () { return offset; }
  public void setOffset (Point off) { offset.x = off.x; offset.y = off.y; }
  
  /** Compare of ImageSets for ordering by layer */
  @Override
  public int compareTo (ImageSet that)
  {
    // Subtracting gives ascending layer order; for example, TABLE_LAYER 0 against PIECE_LAYER 16
    // yields -16, so the table sorts before pieces.
    return this.layer - that.layer;
  }
}
