package aiai.core.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Point;

import org.junit.Test;

/**
 * Cell outlines on the Cairo board are where perpendicular bisectors meet.
 */
public class LineTest
{
	@Test
	public void bisectorsMeetAtTheCircumcentre()
	{
		Point o = new Point(0, 0);
		// Rays from o to (10, 0) and (0, 20): the bisectors x = 5 and y = 10 meet at (5, 10).
		Line a = new Line(o, new Point(10, 0)).getBisector();
		Line b = new Line(o, new Point(0, 20)).getBisector();
		assertEquals(new Point(5, 10), a.getIntersection(b));
		// Parallel lines never meet.
		assertNull(new Line(o, new Point(10, 0)).getIntersection(new Line(new Point(0, 5), new Point(10, 5))));
	}
}
