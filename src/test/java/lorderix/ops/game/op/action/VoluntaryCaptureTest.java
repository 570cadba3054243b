package lorderix.ops.game.op.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import aiai.core.domain.DomainWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.game.MglGame;

/**
 * Optional captures, on the board of Web of Flies.
 */
public class VoluntaryCaptureTest
{
	/** A chain that starts with a capture is also offered without it, as the steps after it. */
	@Test
	public void aCapturingFirstStepIsMadeOptional() throws Exception
	{
		MglGame g = (MglGame) new DomainWrapper("mgl/Lorderix/Web of Flies.mgl", -1, 42L, null, false).domain();
		int[] cells = g.board().cells();
		int occupied = -1, empty = -1;
		for (int c = 0; c < cells.length; c++)
			if (cells[c] > 0)
				occupied = c;
			else
				empty = c;
		ActionInstanceImpl chain = new ActionInstanceImpl(BoardActionType.TRANSLATE, empty, occupied);
		chain.next = new ActionInstanceImpl(BoardActionType.TRANSLATE, occupied, empty);

		List<ActionInstanceImpl> offered = new VoluntaryCapture().processActions(g, Arrays.asList(chain), new ArrayList<ActionInstanceImpl>());
		assertEquals(2, offered.size());
		assertEquals(occupied, offered.get(1).p1);
		assertNull(offered.get(1).next);
	}
}
