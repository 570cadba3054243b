package lorderix.action;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import lorderix.world.piece.Piece;

/**
 * One step of an action of an MGL game, chained through next into a whole action: a board step
 * (actionType a BoardActionType) on cells p1 and p2, with a piece for ADD and SET.
 */
public class ActionInstanceImpl implements ActionInstance
{
	public Object actionType;
	public int p1;
	public int p2;
	/** the piece put down by ADD and SET */
	public Piece piece;
	/** the next step of the action, or null */
	public ActionInstanceImpl next;
	/** change of the board hash made by this step, or -1 if unknown */
	public long relativeHash = -1L;

	public ActionInstanceImpl(Object actionType, int p1, int p2)
	{
		this.actionType = actionType;
		this.p1 = p1;
		this.p2 = p2;
	}

	/**
	 * @return a copy of the whole chain (pieces are shared)
	 */
	public static ActionInstanceImpl copy(ActionInstanceImpl ai)
	{
		if (ai == null)
			return null;
		ActionInstanceImpl c = new ActionInstanceImpl(ai.actionType, ai.p1, ai.p2);
		c.piece = ai.piece;
		c.relativeHash = ai.relativeHash;
		c.next = copy(ai.next);
		return c;
	}

	private ActionInstanceImpl last()
	{
		ActionInstanceImpl s = this;
		while (s.next != null)
			s = s.next;
		return s;
	}

	@Override
	public int priority()
	{
		return PRIORITY_NORMAL;
	}

	@Override
	public boolean isPass()
	{
		return false;
	}

	@Override
	public boolean isSwapSides()
	{
		return actionType == BoardActionType.SWAP_SIDES;
	}

	/**
	 * The cell a piece leaves: p1 of the first TRANSLATE, SWAP or REMOVE step, -1 if none.
	 */
	@Override
	public <T extends Domain> int fromCell(T resolver)
	{
		for (ActionInstanceImpl s = this; s != null; s = s.next)
			if (s.actionType == BoardActionType.TRANSLATE || s.actionType == BoardActionType.SWAP
					|| s.actionType == BoardActionType.REMOVE)
				return s.p1;
		return -1;
	}

	/**
	 * The cell the last step puts a piece on (p2 of a TRANSLATE or SWAP, p1 of ADD, SET or
	 * CHANGE_OWNER), -1 if none.
	 */
	@Override
	public <T extends Domain> int toCell(T resolver)
	{
		ActionInstanceImpl s = last();
		if (!(s.actionType instanceof BoardActionType))
			return -1;
		switch ((BoardActionType) s.actionType)
		{
			case TRANSLATE:
			case SWAP:
				return s.p2;
			case ADD:
			case SET:
			case CHANGE_OWNER:
				return s.p1;
			default:
				return -1;
		}
	}

	@Override
	public <T extends Domain> int[] keyCells(T resolver)
	{
		int from = fromCell(resolver);
		int to = toCell(resolver);
		if (from == -1 && to == -1)
			return new int[0];
		if (from == -1)
			return new int[] { to };
		if (to != -1 && from != to)
			return new int[] { from, to };
		return new int[] { from };
	}

	@Override
	public <T extends Domain> boolean isKeyCell(T resolver, int testCell)
	{
		for (int key : keyCells(resolver))
			if (key == testCell)
				return true;
		return false;
	}

	@Override
	public <T extends Domain> boolean isKeyCode(T resolver, int code)
	{
		return false;
	}

	@Override
	public <T extends Domain> long relativeHash(T resolver)
	{
		long h = 0;
		for (ActionInstanceImpl s = this; s != null; s = s.next)
		{
			if (s.relativeHash == -1L)
				return -1L;
			h ^= s.relativeHash;
		}
		return h;
	}

	/**
	 * @return 0 for the same step, one less per differing part (type, p1, p2, piece),
	 * Integer.MIN_VALUE when the other is no ActionInstanceImpl
	 */
	@Override
	public int similar(ActionInstance ai)
	{
		if (!(ai instanceof ActionInstanceImpl))
			return Integer.MIN_VALUE;
		ActionInstanceImpl that = (ActionInstanceImpl) ai;
		int diff = 0;
		if (actionType != that.actionType)
			diff--;
		if (p1 != that.p1)
			diff--;
		if (p2 != that.p2)
			diff--;
		if (piece != that.piece)
			diff--;
		return diff;
	}

	/**
	 * The steps' notations joined by ",": "a1-b2" for TRANSLATE and SWAP, the cell for ADD, SET and
	 * REMOVE, "a1->2" for CHANGE_OWNER, "Swap" for SWAP_SIDES.
	 */
	@Override
	public <T extends Domain> String notation(T resolver)
	{
		Topology t = ((Game) resolver).topology();
		StringBuilder sb = new StringBuilder();
		for (ActionInstanceImpl s = this; s != null; s = s.next)
		{
			if (s != this)
				sb.append(',');
			sb.append(s.stepNotation(t));
		}
		return sb.toString();
	}

	private String stepNotation(Topology t)
	{
		if (!(actionType instanceof BoardActionType))
			return String.valueOf(actionType);
		switch ((BoardActionType) actionType)
		{
			case TRANSLATE:
			case SWAP:
				return t.cellToDescription(p1) + "-" + t.cellToDescription(p2);
			case CHANGE_OWNER:
				return t.cellToDescription(p1) + "->" + p2;
			case SWAP_SIDES:
				return "Swap";
			default:
				return t.cellToDescription(p1);
		}
	}

	/**
	 * A chain shows as its last step, drawn between fromCell and toCell.
	 */
	@Override
	public ActionDisplayType displayType()
	{
		ActionInstanceImpl s = last();
		if (s.actionType instanceof BoardActionType)
			return ((BoardActionType) s.actionType).displayType;
		return ActionDisplayType.OPTION;
	}

	@Override
	public ActionDisplayStyle displayStyle()
	{
		return ActionDisplayStyle.DEFAULT;
	}

	@Override
	public int idx()
	{
		throw new UnsupportedOperationException("idx() not implemented for this type");
	}

	@Override
	public String toString()
	{
		return actionType + "(" + p1 + "," + p2 + ")" + (next == null ? "" : "," + next);
	}
}
