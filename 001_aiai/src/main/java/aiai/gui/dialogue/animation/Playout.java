package aiai.gui.dialogue.animation;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.core.utility.FastMaths;
import aiai.gui.GameViewPanel;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A random game shown on a view: each tick plays one random legal move (random turns by their
 * weights); once the game is over, the next tick starts it again.
 */
public class Playout implements Animation
{
	private final GameViewPanel view;
	private DomainWrapper dw;

	public Playout(GameViewPanel view, DomainWrapper dw)
	{
		this.view = view;
		this.dw = dw;
		view.loadGame(dw);
	}

	@Override
	public void animate()
	{
		try
		{
			Domain dom = dw.domain();
			dom.generateActions();
			if (dw.isTerminal() || dom.numActions() == 0)
				dw = new DomainWrapper(dw);
			else if (dom.getTurnType() == TurnType.RANDOM)
				dw.applyAction(FastMaths.selectRandom(ThreadLocalRandom.current(), dom.randomActionWeights()));
			else
				dw.applyAction(ThreadLocalRandom.current().nextInt(dom.numActions()));
			view.loadGame(dw);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
