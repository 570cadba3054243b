package aiai.core.geometry;

import java.awt.Point;

/**
 * <p>
 * A straight line in the plane through two points, taken as unbounded when intersecting. Positions
 * are kept as doubles, so derived lines (bisectors) lose no precision; results are rounded to pixels.
 * </p>
 */
public class Line
{
	private final double ax, ay;
	private final double bx, by;

	/**
	 * The line through a and b.
	 */
	public Line(Point a, Point b)
	{
		this(a.x, a.y, b.x, b.y);
	}

	private Line(double ax, double ay, double bx, double by)
	{
		this.ax = ax;
		this.ay = ay;
		this.bx = bx;
		this.by = by;
	}

	/**
	 * @return the perpendicular bisector of the segment from the first point to the second: the line
	 *         through its midpoint at right angles to it
	 */
	public Line getBisector()
	{
		double mx = (ax + bx) / 2.0;
		double my = (ay + by) / 2.0;
		double dx = bx - ax;
		double dy = by - ay;
		// Rotate the direction a quarter turn
		return new Line(mx, my, mx - dy, my + dx);
	}

	/**
	 * @return the point (rounded to whole pixels) where this line and the other cross, or null if
	 *         they are parallel
	 */
	public Point getIntersection(Line other)
	{
		double d1x = bx - ax, d1y = by - ay;
		double d2x = other.bx - other.ax, d2y = other.by - other.ay;
		double denom = d1x * d2y - d1y * d2x;
		if (denom == 0.0)
			return null;
		double t = ((other.ax - ax) * d2y - (other.ay - ay) * d2x) / denom;
		return new Point((int) Math.round(ax + t * d1x), (int) Math.round(ay + t * d1y));
	}

	@Override
	public String toString()
	{
		return "(" + ax + "," + ay + ")-(" + bx + "," + by + ")";
	}
}
