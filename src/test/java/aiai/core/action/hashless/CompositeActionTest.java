package aiai.core.action.hashless;

import static org.junit.Assert.assertEquals;

import aiai.core.action.ActionInstance;

import java.util.Arrays;

import org.junit.Test;

public class CompositeActionTest
{
	private static CompositeAction placing(int... cells)
	{
		ActionInstance[] adds = new ActionInstance[cells.length];
		for (int i = 0; i < cells.length; i++)
			adds[i] = new Add(cells[i]);
		return new CompositeAction(Arrays.asList(adds), null, cells[0], cells[cells.length - 1], null, ",");
	}

	/** A later child that differs tells two composites apart, and only a full match scores -1. */
	@Test
	public void aLaterChildThatDiffersDecides()
	{
		assertEquals(-1, placing(1, 2).similar(placing(1, 2)));
		assertEquals(-2, placing(1, 2).similar(placing(1, 3)));
	}
}
