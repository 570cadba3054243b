package lorderix.agent;

import java.util.List;

/**
 * A player of an MGL game. The game's agent list is indexed by agent id; index 0 is the neutral
 * agent.
 */
public class Agent
{
	public final String name;
	public AgentStates state;

	public Agent(String name, AgentStates state)
	{
		this.name = name;
		this.state = state;
	}

	public Agent(Agent that)
	{
		this.name = that.name;
		this.state = that.state;
	}

	/**
	 * Gives one agent its final result.
	 */
	public static void singleResult(List<Agent> agents, int who, AgentStates result)
	{
		agents.get(who).state = result;
	}

	/**
	 * Gives every agent still active the same final result.
	 */
	public static void markActive(List<Agent> agents, AgentStates result)
	{
		for (Agent a : agents)
			if (a.state.active)
				a.state = result;
	}
}
