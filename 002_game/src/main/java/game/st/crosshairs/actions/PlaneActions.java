/*
 * Lists the kinds of plane move; each constant fixes a priority, distance, height, canContinue
 * flag and the display type that PlaneActionImpl reports, and can build an action of its kind.
 */
package game.st.crosshairs.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;

import game.st.crosshairs.CrosshairsGame;
import game.st.crosshairs.Rotations;

public enum PlaneActions
{
	LEVEL(10,2,0,false,ActionDisplayType.TRANSLATE),
	CLIMB(1,1,1,false,ActionDisplayType.TRANSLATE),
	SWOOP(2,1,-1,true,ActionDisplayType.TRANSLATE),
	POWER_DIVE(11,0,-2,true,ActionDisplayType.MODIFY),
	IMMELMANN(11,0,-3,false,ActionDisplayType.MODIFY),
	ADD(10,-1,0,false,ActionDisplayType.ADD),
	/**
	 * CRASH carries priority 100, far above the 1 to 11 of the other kinds.
	 */
	CRASH(100,-1,-1,false,ActionDisplayType.REMOVE),
	CLOUD(10,-1,-1,false,ActionDisplayType.ADD),
	;
	
	public final int priority;
	public final int distance;
	public final int height;
	public final boolean canContinue;
	public final ActionDisplayType displayType;
	private PlaneActions(int priority,int dist,int ht,boolean cont,ActionDisplayType adt) 
	{ 
		this.priority = priority;
		distance = dist;
		height = ht;
		canContinue = cont;
		displayType = adt;
	}

	
	/**
	 * For ADD planeId carries a direction and for CLOUD a cell, as PlaneActionImpl reads them.
	 */
	public ActionInstance toAction(CrosshairsGame game,int planeId,int dest,Rotations rot)
	{
		return new PlaneActionImpl(this,planeId,dest,rot);
	}

	
}
