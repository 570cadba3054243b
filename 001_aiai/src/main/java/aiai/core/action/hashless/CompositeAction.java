/*
 * Action made of an ordered list of child actions played as one move. The from and to cells are
 * fixed at construction, while the key cells and notation may be supplied or left to be worked out
 * from the children on first use and then cached.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CompositeAction extends AbstractActionInstance {

	private final List<ActionInstance> actions;
	private int[] keyCells;
	private final int from;
	private final int to;
	private String notation;
	private final String joiner;

	public static final int IDX = 12;
	
	public CompositeAction(List<ActionInstance> actions, int[] keyCells, int from, int to, String notation, String joinCharacter) {
		this.actions = actions;
		this.keyCells = keyCells;
		this.from = from;
		this.to = to;
		this.notation = notation;
		this.joiner = joinCharacter;
	}
	
	public List<ActionInstance> actions() {
		return actions;
	}

	@Override
	public int fromCell(Domain resolver) {
		return from;
	}

	@Override
	public int toCell(Domain resolver) {
		return to;
	}

	@Override
	public String notation(Domain resolver) {
		// A null notation is built once from the children's notations joined by the joiner and
		// then reused.
		if (notation == null) {
			ArrayList<String> notations = new ArrayList<String>();
			for (ActionInstance a : actions)
				notations.add(a.notation(resolver));
			notation = String.join(joiner, notations);
		}
		return notation;
	}

	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof CompositeAction)) return Integer.MIN_VALUE;
		List<ActionInstance> otherActions = ((CompositeAction) ai).actions();
		if (actions.size() != otherActions.size()) return Integer.MIN_VALUE;
		// Children are compared in order, and the first child that differs (below the -1 of a
		// match) decides. Lists of different length never compare.
		for (int i = 0; i < actions.size(); i++) {
			int s = actions.get(i).similar(otherActions.get(i));
			if (s != -1)
				return s;
		}
		return super.similar(ai);
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.COMPOSITE;
	}

	@Override
	public boolean isPass() {
		return false;
	}

	@Override
	public int[] keyCells(Domain resolver) {
		if (keyCells == null)
			keyCells = super.keyCells(resolver);
		else if (keyCells.length == 0) {
			TreeSet<Integer> keySet = new TreeSet<Integer>();
			for (ActionInstance a : actions)
				for (int c : a.keyCells(resolver))
					keySet.add(c);
			keyCells = new int[keySet.size()];
			int i = 0;
			for (Integer v : keySet)
				keyCells[i++] = v;
		}
		return keyCells;
	}

	@Override
	public int idx() {
		return IDX;
	}
	
}
