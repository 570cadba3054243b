/*
 * Links an initiating cell to an exchange cell, exposed as the from and to cells, with notation
 * "from-to" built from the topology's cell descriptions.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * An action between an initiating cell and an exchange cell
 * 
 *
 */
public class Exchange extends AbstractActionInstance 
{	
	private final int initiatingCell;
	private final int exchangeCell;
	
	public Exchange(long relativeHash,int initiatingCell,int exchangeCell)
	{
		super(relativeHash);
		this.initiatingCell = initiatingCell;
		this.exchangeCell = exchangeCell;
	}

	/**
	 * Through the inherited keyCells, distinct cells give both, initiating first, while equal
	 * cells give one.
	 */
	@Override
	public int fromCell(Domain resolver)
	{
		return initiatingCell;
	}

	@Override
	public int toCell(Domain resolver)
	{
		return exchangeCell;
	}
	
	@Override
	public String notation(Domain resolver) 
	{
		Topology t = ((Game)resolver).topology();
		return t.cellToDescription(fromCell(resolver))+"-"+t.cellToDescription(toCell(resolver));
	}
	
    @Override
	public int similar(ActionInstance ai)
    {
    	if (!(ai instanceof Exchange))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int diff = super.similar(ai);
    	// Each differing cell takes one point off the hash score, so results range from 0 to -3;
    	// for example, the same hash with only the exchange cell changed gives -1.
    	if (this.initiatingCell!=((Exchange)ai).initiatingCell)
    		diff--;
    	
    	if (this.exchangeCell!=((Exchange)ai).exchangeCell)
    		diff--;

		return diff;
    }

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.EXCHANGE;
	}

	public int getTo() 
	{
		return exchangeCell;
	}

	public int getFrom() 
	{
		return initiatingCell;
	}

	public static final int IDX = 9;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}
