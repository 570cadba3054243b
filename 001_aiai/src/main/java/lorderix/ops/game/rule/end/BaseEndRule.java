package lorderix.ops.game.rule.end;

import aiai.core.utility.json.JSONUtilities;

import java.util.List;

import lorderix.agent.Agent;
import lorderix.agent.AgentStates;
import lorderix.game.MglGame;
import lorderix.ops.general.BaseOp;

/**
 * A rule that decides whether the game is over. act(game) gives NOT_OVER, DRAW or the id of the
 * winning agent. This base reads the agents' states: the game is over once at most one agent is
 * still active (that one wins); the winner is then the agent marked INACTIVE_WIN, else it is a
 * draw.
 */
public class BaseEndRule extends BaseOp
{
	public static final Integer NOT_OVER = 0;
	public static final Integer DRAW = -1;

	@Override
	public Object act(Object... args)
	{
		MglGame game = (MglGame) args[0];
		List<Agent> agents = game.agents();
		if (game.numActiveAgents() > 1)
			return NOT_OVER;
		if (game.numActiveAgents() == 1)
		{
			// the last one playing wins
			Agent.markActive(agents, AgentStates.INACTIVE_WIN);
			game.setNumActiveAgents(0);
		}
		for (int i = 1; i < agents.size(); i++)
			if (agents.get(i).state == AgentStates.INACTIVE_WIN)
				return i;
		return DRAW;
	}

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "end rule"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return", "game result"));
	}
}
