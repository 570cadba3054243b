/*
 * Bundles an ordered list of child actions into one action with its own hash and its own source
 * and target cells. Notation and key cells are worked out lazily and cached in fields, and
 * similarity checks the children pair by pair before the composite's own hash.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CompositeAction extends AbstractActionInstance
{
	private final List<ActionInstance> actions;
	private int[] keyCells;
	private final int from;
	private final int to;
	private String notation;
	private final String joiner;

	public CompositeAction(long relativeHash,List<ActionInstance> actions,int[] keyCells,int from,int to,String notation,String joinCharacter)
	{
		super(relativeHash);
		this.actions = actions;
		this.keyCells = keyCells;
		this.from = from;
		this.to = to;
		this.notation = notation;
		this.joiner = joinCharacter;
	}
	
	public List<ActionInstance> actions()
	{
		return this.actions;
	}
	
	@Override
	public int fromCell(Domain resolver)
	{
		return from;
	}

	@Override
	public int toCell(Domain resolver)
	{
		return to;
	}	
	
	@Override
	public String notation(Domain resolver)
	{
		// A notation given at construction is returned unchanged; a null one is built once by
		// joining each child's notation with the joiner, then reused.
		if (notation==null)
		{			
			ArrayList<String> notations = new ArrayList<>();
			for (ActionInstance a : actions)
				notations.add(a.notation(resolver));
				
			notation = String.join(joiner, notations);
		}
		return notation;
	}

	
	@Override
	public int similar(ActionInstance ai)
	{
		if (!(ai instanceof CompositeAction))
    		return Integer.MIN_VALUE;

    	List<ActionInstance> otherActions = ((CompositeAction)ai).actions();
    	if (actions.size() != otherActions.size())
			return Integer.MIN_VALUE;
    		
    	
    	// The first nonzero child result, which may be Integer.MIN_VALUE, is returned as is; only
    	// when every pair scores 0 does the composite's own hash decide between 0 and -1.
    	for (int i=0;i<actions.size();i++)
    	{
    		int s = actions.get(i).similar(otherActions.get(i));
    		if (s!=0)
    			return s;
    	}
    	
		return super.similar(ai);
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.COMPOSITE;
	}

	@Override
	public boolean isPass()
	{
		return false;
	}

	@Override
	public int[] keyCells(Domain resolver)
	{	
		// A null array is derived from the composite's own from and to. An empty one becomes the
		// children's key cells, deduplicated and sorted by the TreeSet. An empty union stays empty
		// and is rebuilt on the next call.
		if (keyCells==null)
			keyCells = super.keyCells(resolver);
		else
		if (keyCells.length==0)
		{
			TreeSet<Integer> keySet = new TreeSet<>();
			
			for (ActionInstance a : actions)
				for (int c : a.keyCells(resolver))
					keySet.add(c);
			keyCells = new int[keySet.size()];
			int i=0;
			for (Integer v : keySet)
				keyCells[i++] = v;
		}
		return keyCells;
	}
		
	public static final int IDX = 12;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}
