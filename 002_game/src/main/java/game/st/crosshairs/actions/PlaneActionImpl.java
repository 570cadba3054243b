/*
 * Records one plane move in the crosshairs game as final fields (kind, plane index, destination
 * cell, rotation) and answers the framework's queries about it: which cells to highlight, where it
 * starts and ends, how it reads in notation, and how close it is to another move. For CLOUD the
 * planeId field holds a cell and for ADD a direction, so the methods that read game.pieces skip
 * those two kinds. Priority and display type come from the PlaneActions constant.
 */
package game.st.crosshairs.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.st.crosshairs.CrosshairsGame;
import game.st.crosshairs.Plane;
import game.st.crosshairs.Rotations;

public class PlaneActionImpl implements ActionInstance
{
	public final PlaneActions actionType;
	public final int planeId;
	public final int destination;
	public final Rotations rotation;
	
	public PlaneActionImpl(PlaneActions newType, int planeId, int destination, Rotations rotation)
	{
		super();
		this.actionType = newType;
		this.planeId = planeId;
		this.destination = destination;
		this.rotation = rotation;
	}

	@Override
	public int priority()
	{
		// Without a kind the priority falls back to 10, the value LEVEL, ADD and CLOUD also carry.
		return actionType==null?10:actionType.priority;
	}

	@Override
	public boolean isPass()
	{
		return false;
	}

	@Override
	public boolean isKeyCell(Domain d, int cell)
	{
		CrosshairsGame game = (CrosshairsGame)d;

		// Only kinds other than ADD and CLOUD have a source cell to match, read from the plane's
		// current location; a negative planeId also skips the lookup, leaving only the destination
		// test.
		if (planeId >= 0 && actionType!=PlaneActions.ADD && actionType!=PlaneActions.CLOUD)
		{
			int from = game.pieces[planeId].location;
			if (from == cell) return true;
		}
		if (cell == destination) return true;
		return false;
	}

	@Override
	public boolean isKeyCode(Domain resolver, int code)
	{
		return false;
	}


	@Override
	public int fromCell(Domain d)
	{
		if (actionType==PlaneActions.ADD) return -1;
		if (actionType==PlaneActions.CLOUD) return -1;
		CrosshairsGame game = (CrosshairsGame)d;
		// The source is the plane's location at call time, not when the action was built.
		if (planeId >= 0)
			return game.pieces[planeId].location;
		return -1;
	}

	@Override
	public int toCell(Domain d)
	{
		// CLOUD keeps its cell in planeId, so that field is the target rather than destination.
		if (actionType==PlaneActions.CLOUD) return planeId;
		return destination;
	}

	@Override
	public int idx()
	{
		return 1000;
	}

	@Override
	public int[] keyCells(Domain d)
	{
		// Unlike isKeyCell, this lists only the destination and never the source cell.
		return new int[] { destination };
	}

	@Override
	public String notation(Domain d)
	{
		CrosshairsGame game = (CrosshairsGame)d;
		Topology t = game.topology();
		
		if (actionType==PlaneActions.CLOUD)
			return "Cloud "+t.cellToDescription(planeId); // we stuffed this in the planeId field

		// For ADD planeId is a direction, not a plane index, so no plane is looked up.
		Plane p = actionType==PlaneActions.ADD ? null : game.pieces[planeId];
		Rotations r = rotation;
		// Flying kinds show the start cell, the destination where the move travels, and the new
		// heading, found by mapping the plane's direction index through rotation.twist.
		switch (actionType)
		{
			case LEVEL: return "Level flight "+t.cellToDescription(p.location) + "-"+t.cellToDescription(destination) + "/" + t.directionName(r.twist[p.direction]);
			case CLIMB: return "Climb "+t.cellToDescription(p.location) + "-"+t.cellToDescription(destination) +"/" + t.directionName(r.twist[p.direction]);
			case SWOOP: return "Swoop "+t.cellToDescription(p.location)+ "-"+t.cellToDescription(destination) +"/" + t.directionName(r.twist[p.direction]);
			case POWER_DIVE: return "Dive "+t.cellToDescription(p.location) +"/" + t.directionName(r.twist[p.direction]);
			case IMMELMANN: return "Immelmann "+t.cellToDescription(p.location) +"/" + t.directionName(r.twist[p.direction]);
			case ADD: return "Take-off " + t.cellToDescription(destination)+"/"+t.directionName(planeId);
			case CRASH: return (t.cellToDescription(p.location)+" crashed");
			case CLOUD: return "Cloud " + t.cellToDescription(planeId);
		}
		return "invalid move";
	}


	@Override
	public boolean isSwapSides()
	{
		return false;
	}

	@Override
	public ActionDisplayType displayType()
	{
		return actionType.displayType;
	}

	@Override
	public ActionDisplayStyle displayStyle()
	{
		return ActionDisplayStyle.DEFAULT;
	}

	@Override
	public long relativeHash(Domain d)
	{
		return -1;

	}

/**
 * Scores 0 for an exact match and lower the more fields differ: another plane costs 10, another
 * destination or rotation 1 each, so a change of destination and rotation gives -2; a different
 * kind or class never matches.
 */
@Override 
  public int similar(ActionInstance in)
  {
  	if (in==null) return Integer.MIN_VALUE; // no match
  	if (!(in instanceof PlaneActionImpl)) return  Integer.MIN_VALUE; // no match
  	int diff = 0;
  	PlaneActionImpl ai = (PlaneActionImpl)in;
  	if (ai.actionType != this.actionType) return Integer.MIN_VALUE; // no match
  	if (ai.destination != this.destination) diff--;
  	if (ai.planeId != this.planeId) diff-=10;
  	if (ai.rotation != this.rotation) diff--;
  	return diff;
  }
}
