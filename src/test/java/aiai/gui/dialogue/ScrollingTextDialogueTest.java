package aiai.gui.dialogue;

import static org.junit.Assert.assertEquals;

import aiai.gui.utility.Scaling;

import org.junit.Test;

public class ScrollingTextDialogueTest
{
	@Test
	public void longTextScrollsInsideTheGivenSize()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 200; i++)
			sb.append("line ").append(i).append(" of a long report\n");
		ScrollingTextDialogue d = new ScrollingTextDialogue("Report", sb.toString());
		try
		{
			assertEquals((int) (Scaling.scaleFactor() * 600), d.getWidth());
			assertEquals((int) (Scaling.scaleFactor() * 480), d.getHeight());
		}
		finally
		{
			d.dispose();
		}
	}
}
