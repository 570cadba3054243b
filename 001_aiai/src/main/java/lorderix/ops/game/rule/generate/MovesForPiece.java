/*
 * Builds the move list for one agent or all agents. init reads the owner type, a named agent's id
 * when needed, and an optional piece class; act then turns the owner type into an agent id (-1 for
 * anyone), asks the game for that agent's generators and gathers their actions. init must run
 * before act, because ownerType starts null.
 */
package lorderix.ops.game.rule.generate;

import aiai.core.action.ActionInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorderix.action.ActionGenerator;
import lorderix.game.MglGame;
import lorderix.world.piece.Piece;

/**
 * returns the moves for a piece class
 */
public class MovesForPiece extends BaseGenerateRule {

	/**
	 * Null means generators of every class contribute.
	 */
	Class<? extends Piece> pieceType=null;
	BaseGenerateRule.OwnerTypes ownerType=null;
	int ownerId=-1;
	
	@Override
	public void init(Object resolver, Object json)
	{
		super.init(resolver, json);
		
		Map<String,Object> defaults=mglDefaults();
		
		// who moves, anyone?, current, or a named agent
		ownerType=getOwnerType(json,defaults);
		// Only named owners look up an id, which needs the resolver to be an MglGame.
		if (ownerType==BaseGenerateRule.OwnerTypes.NAMED)
			ownerId=getPlayerId(json,defaults, ((MglGame)resolver).agents());
		
		// what piece do they move?
		pieceType=getPiece(json,defaults);		
	}
	
	@Override
	public Map<String,Object> mglDefaults()
	{
		Map<String,Object> defaults=super.mglDefaults();
		defaults.put("ownerType","current");
		defaults.put("who",null);
		defaults.put("pieceType",null);
		return(defaults);
	}



	@Override
	public Object act(Object... args) {
		MglGame game=(MglGame) args[0];
		
		List<ActionInstance> acts=new ArrayList<ActionInstance>(100);
		int agentId=-1;
		
		// who is moving?
		switch(ownerType)
		{
			case ANY:
				agentId=-1;
				break;
			case CURRENT:
				agentId=game.currentAgent();
				break;
			case NAMED:
				agentId=ownerId;
				break;
		}
		
		// obtain all of the moves for this agent
		List<ActionGenerator> actions=game.generators(agentId);
		for(ActionGenerator ag:actions)
		{
			// An exact class comparison, so subclasses of pieceType are skipped.
			if (pieceType!=null && ag.getClass()!=pieceType)
				continue;

			ag.addActions(acts, game);
		}
		
		
		return(acts);
	}


}
