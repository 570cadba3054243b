package lorderix.ops.game.rule.end;

import java.util.List;

import lorderix.agent.Agent;
import lorderix.agent.AgentStates;
import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.piece.webofflies.WOFPieceCommon;

/**
 * count off units after a pass.
 * Go from high to low
 * Step through agents
 * if one has count below current count, mark as loser and stop counting.
 * Start at 8u, down to 1u
 */
public class WOFCountAfterPass extends BaseEndRule {


	/**
	 * Scoring starts once consecutive passes reach the active agent count. From power 8 down to 1,
	 * active agents holding fewer pieces than the highest active count lose. For example, if A has
	 * two power-8 pieces and B has one, B loses. Survivors win, or all draw if nobody was
	 * eliminated.
	 */
	@Override
	public Object act(Object ... args)
	{
		MglGame game=(MglGame) args[0];
		
		// if total passes>=player count, end
		if (game.consecutivePasses()<game.numActiveAgents())
			return(NOT_OVER); 

		Board board=game.board();
		int activePlayers=game.numActiveAgents();
		int maxPlayers=game.numActiveAgents();
		// Indexed [owner][power]. Owners outside 1..4 are skipped, and powers must stay within
		// 0..9.
		int[][] counts=new int[5][10]; // player up to 4, utilities count 1-8
		
		// walk the board, count pieces
		List<Agent> agents=game.agents();
		int lastAgent=Math.min(agents.size()-1,4);
		int owners[]=board.cells();
		for(int cell=0;cell<owners.length;cell++)
		{
			if (owners[cell]>0)
			{
				WOFPieceCommon p=(WOFPieceCommon)board.pieceAt(cell);
				if (p!=null && p.owner()>0 && p.owner()<=4)
				{
					counts[p.owner()][p.power]++;
				}
			}
		}
		
		// compare counts
		for(int power=8;activePlayers>1 && power>=1;power--)
		{
			int maxCount=0;
			// find the maximum
			for(int i=1;i<=lastAgent;i++)
			{
				if (agents.get(i).state.active)
					maxCount=Math.max(maxCount, counts[i][power]);
			}
			
			// mark losers (if they are still active)
			for(int i=1;i<=lastAgent;i++)
			{
				if (agents.get(i).state.active && counts[i][power]<maxCount)
				{
					activePlayers-=1;
					Agent.singleResult(agents,i,AgentStates.INACTIVE_LOSS);
				}
			}
		}
		
		// mark winners or tie
		Agent.markActive(agents,activePlayers==maxPlayers?AgentStates.INACTIVE_DRAW:AgentStates.INACTIVE_WIN);
		// Every agent now has a final state.
		game.setNumActiveAgents(0);
		
		return(super.act(game));
	}
}
