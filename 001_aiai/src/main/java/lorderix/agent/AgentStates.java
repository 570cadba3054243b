package lorderix.agent;

/**
 * Where an agent stands in the game: still playing, or out with a final result.
 */
public enum AgentStates
{
	ACTIVE(true),
	/** the neutral agent 0, which never plays */
	NEUTRAL(false),
	INACTIVE_LOSS(false),
	INACTIVE_DRAW(false),
	INACTIVE_WIN(false);

	/** true while the agent still takes turns */
	public final boolean active;

	private AgentStates(boolean active)
	{
		this.active = active;
	}
}
