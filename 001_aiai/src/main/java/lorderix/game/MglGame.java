package lorderix.game;

import aiai.core.domain.game.Game;

import java.util.List;

import lorderix.action.ActionGenerator;
import lorderix.agent.Agent;
import lorderix.world.board.Board;

/**
 * A game played wholly from its MGL description: what the rules and pieces ask of it.
 */
public interface MglGame extends Game
{
	Board board();

	/** @return the number of passes made in a row up to now */
	int consecutivePasses();

	/** @return the number of agents still playing */
	int numActiveAgents();

	void setNumActiveAgents(int n);

	/**
	 * @return the agents by id: 0 is nobody (the owner of empty cells), 1 to numAgents() the
	 * players, then the neutral agent that owns the pieces of no player
	 */
	List<Agent> agents();

	/** @return the id of the agent to move */
	int currentAgent();

	/**
	 * @param agentId an agent's id, or -1 for every agent
	 * @return the action generators (the pieces on the board) of that agent
	 */
	List<ActionGenerator> generators(int agentId);
}
