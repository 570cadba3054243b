package aiai.core.graphics;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.List;

/**
 * <p>
 * Provides shapes other than those already provided by the Java API.
 * </p>
 * 
 */
public final class Shapes
{
	// Direction constants
	private static final int NW = 0;
	private static final int N = 1;
	private static final int NE = 2;
	private static final int E = 3;
	private static final int SE = 4;
	private static final int S = 5;
	private static final int SW = 6;
	private static final int W = 7;

	/**
	 * Disable instantiation of static method class
	 */
	private Shapes ()
	{
		throw new UnsupportedOperationException ("This is a static class. Do not instantiate");
	}

	/**
	 * Create a single headed arrow from one location to another. Will be a standard thickness.
	 * 
	 * @param x1 The x coordinate of the start of the arrow
	 * @param y1 The y coordinate of the start of the arrow
	 * @param x2 The x coordinate of the end of the arrow
	 * @param y2 The y coordinate of the end of the arrow
	 * 
	 * @return A single headed arrow shape
	 */
	public static Shape createArrowShape (int x1, int y1, int x2, int y2)
	{
		// The polygon lies along the x axis from -6 to 6, a span of 12 units centred on the
		// origin. Scaling by distance / 12 makes it reach both endpoints. For (0,0) to (60,80) the
		// distance is 100, the scale is about 8.33 and the shaft is about 17 pixels thick, so
		// thickness grows with length.
		Polygon arrowPolygon = new Polygon ();

		arrowPolygon.addPoint (-6, 1);
		arrowPolygon.addPoint (3, 1);
		arrowPolygon.addPoint (3, 3);
		arrowPolygon.addPoint (6, 0);
		arrowPolygon.addPoint (3, -3);
		arrowPolygon.addPoint (3, -1);
		arrowPolygon.addPoint (-6, -1);

		// Integer division rounds the midpoint toward zero.
		Point midPoint = new Point ((x1 + x2) / 2, (y1 + y2) / 2);
		int dx = x2 - x1, dy = y2 - y1;
		double rotate = Math.atan2 (dy, dx);

		AffineTransform transform = new AffineTransform ();
		// Transforms apply in reverse order: rotate, then uniform scale, then move to the
		// midpoint. Identical endpoints give scale 0 and collapse the shape to a point.
		transform.translate (midPoint.x, midPoint.y);
		
		double ptDistance = Math.sqrt (dx * dx + dy * dy);
		double scale = ptDistance / 12;
		
		transform.scale (scale, scale);
		transform.rotate (rotate);

		return transform.createTransformedShape (arrowPolygon);
	}

	/**
	 * Create a double headed arrow from one location to another. Will be a standard thickness.
	 * 
	 * @param x1 The x coordinate of the start of the arrow
	 * @param y1 The y coordinate of the start of the arrow
	 * @param x2 The x coordinate of the end of the arrow
	 * @param y2 The y coordinate of the end of the arrow
	 * 
	 * @return A double headed arrow shape
	 */
	public static Shape createDoubleArrowShape (int x1, int y1, int x2, int y2)
	{
		// Same 12-unit span as the single arrow, with a head at each end.
		Polygon arrowPolygon = new Polygon ();

		arrowPolygon.addPoint (-3, 1);
		arrowPolygon.addPoint (3, 1);
		arrowPolygon.addPoint (3, 3);
		arrowPolygon.addPoint (6, 0);
		arrowPolygon.addPoint (3, -3);
		arrowPolygon.addPoint (3, -1);
		arrowPolygon.addPoint (-3, -1);
		arrowPolygon.addPoint (-3, -3);
		arrowPolygon.addPoint (-6, 0);
		arrowPolygon.addPoint (-3, 3);

		Point midPoint = new Point ((x1 + x2) / 2, (y1 + y2) / 2);
		int dx = x2 - x1, dy = y2 - y1;
		double rotate = Math.atan2 (dy, dx);

		AffineTransform transform = new AffineTransform ();
		transform.translate (midPoint.x, midPoint.y);
		
		double ptDistance = Math.sqrt (dx * dx + dy * dy);
		double scale = ptDistance / 12;
		
		transform.scale (scale, scale);
		transform.rotate (rotate);

		return transform.createTransformedShape (arrowPolygon);
	}

  /**
   * Creates a curved Path2D.Float shape through the given points. The corners are
   * curved using the radius of the cells.
   * 
   * @param cellCentres The list of cell centres to pass the curve through
   * @param cellRadius The radius of the cell (used to determine curvature)
   * 
   * @return A new curved path
   */
  public static final Path2D pointsToCurvedPathSquare (List<Point> cellCentres, int cellRadius)
  {
    // Prepare the path that will be shown
    final Path2D path = new Path2D.Float ();
    
    // Add the points
    for (int i=0; i < cellCentres.size (); i++)
    {
      // Needs at least two points, since with one point get(i + 1) throws. An empty list gives an
      // empty path. The first line stops one cell radius short of the next centre, where the
      // corner curve begins.
      if (i == 0)
      {
        // Get appropriate points
        Point point = cellCentres.get (i); // cur
        Point next = cellCentres.get (i + 1);
        
        int direction = inferDirection (point, next);
        
        // Add the first segment
        path.moveTo (point.x, point.y);

        switch (direction)
        {
            case Shapes.NW: path.lineTo (next.x + cellRadius, next.y - cellRadius); break;             
            case Shapes.N: path.lineTo (next.x, next.y - cellRadius); break;            
            case Shapes.NE: path.lineTo (next.x - cellRadius, next.y - cellRadius); break;  
            case Shapes.E: path.lineTo (next.x - cellRadius, next.y); break;
            case Shapes.SE: path.lineTo (next.x - cellRadius, next.y + cellRadius); break;
            case Shapes.S: path.lineTo (next.x, next.y + cellRadius); break;
            case Shapes.SW: path.lineTo (next.x + cellRadius, next.y + cellRadius); break;
            case Shapes.W: path.lineTo (next.x + cellRadius, next.y); break;
            default: path.lineTo (next.x, next.y); break;
        }
      }
      else if (i == cellCentres.size () -1)
      {
        // Get appropriate point
        Point point = cellCentres.get (i);
        
        // Add the last segment
        path.lineTo (point.x, point.y);
      }
      else
      {      
        // Get appropriate points
        Point point = cellCentres.get (i);
        Point next = cellCentres.get (i + 1);

        int direction = inferDirection (point, next);

        // ix1/iy1 ends one radius past this centre toward next, and ix2/iy2 one radius short of
        // next. Diagonal steps shift cellRadius on both axes.
        float ix1 = point.x;
        float iy1 = point.y;
        float ix2 = next.x;
        float iy2 = next.y;

        // Move the anchor points by the cell radius along the direction of travel
        switch (direction)
        {
          case  Shapes.NW: ix1 -= cellRadius; ix2 += cellRadius; iy1 += cellRadius; iy2 -= cellRadius; break;
          case  Shapes.N: iy1 += cellRadius; iy2 -= cellRadius; break;
          case  Shapes.NE: ix1 += cellRadius; ix2 -= cellRadius; iy1 += cellRadius; iy2 -= cellRadius; break;  
          case  Shapes.E: ix1 += cellRadius; ix2 -= cellRadius; break;
          case  Shapes.SE: ix1 += cellRadius; ix2 -= cellRadius; iy1 -= cellRadius; iy2 += cellRadius; break;
          case  Shapes.S: iy1 -= cellRadius; iy2 += cellRadius; break;
          case  Shapes.SW: ix1 -= cellRadius; ix2 += cellRadius; iy1 -= cellRadius; iy2 += cellRadius; break;
          case  Shapes.W: ix1 -= cellRadius; ix2 += cellRadius; break;
          default: break;
        }

        // Aligned steps curve from where the previous line stopped to ix1/iy1, with the centre as
        // control point. Unaligned steps get no offsets and pass straight through the centre.
        if (direction == -1)
        {
          path.lineTo (ix1, iy1);
        }
        else
        {
          // Add the curved segment
          path.quadTo (point.x, point.y, ix1, iy1);
        }

        // Add the straight segment
        path.lineTo (ix2, iy2);
      }
    }
    
    return path;
  }
  
  // Infer the way we are going in the given points
  private final static int inferDirection (Point from, Point to)
  {
    // Vertical
    if (from.x == to.x)
    {
      // N means increasing y and E means increasing x. The names follow these comparisons, not
      // screen orientation. Equal points land here and return S.
      if (from.y < to.y) 
      {
        return N;
      }
      else
      {
        return S;
      }
    }
    
    // Horizontal
    if (from.y == to.y)
    {
      if (from.x < to.x) 
      {
        return E;
      }
      else
      {
        return W;
      }
    }
    
    // Diagonal with equal x and y steps
    if (from.x - to.x == from.y - to.y)
    {
      if (from.x < to.x) 
      {
        return NE;
      }
      else
      {
        return SW;
      }
    }

    // Diagonal with opposite x and y steps
    if (from.x - to.x == -(from.y - to.y))
    {
      if (from.x > to.x) 
      {
        return NW;
      }
      else
      {
        return SE;
      }
    }
    
    // Not aligned with any of the eight directions
    return -1;
  }  
}
