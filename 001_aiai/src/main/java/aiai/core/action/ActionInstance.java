package aiai.core.action;

import aiai.core.domain.Domain;

public interface ActionInstance {

	/**
	 * These run numerically from FORCING (-100) to LOW (100). AbstractActionInstance defaults to
	 * NORMAL, and Capture, ChangeOwner, ReplacementCapture and SwapSides return HIGH.
	 */
	public static final int PRIORITY_FORCING = -100;
	public static final int PRIORITY_DESTABILISING = -1;
	public static final int PRIORITY_HIGH = 1;
	public static final int PRIORITY_NORMAL = 10;
	public static final int PRIORITY_LOW = 100;
	
	public int priority();
	
	public boolean isPass();
	
	public boolean isSwapSides();
	
	/**
	 * @param resolver the resolver used to resolve the action instance
	 * @param testCell the cell to check for being a key cell 
	 * @return {@code true} if the {@code testCell} is a key cell for this action, and {@code false} otherwise
	 */
	public <T extends Domain> boolean isKeyCell(T resolver, int testCell);

	/**
	 * @param resolver the resolver used to resolve the action instance
	 * @param code represents a group of cell positions, which can either be matched with this action instance or not 
	 * @return {@code true} if the {@code code} matches this action instance, and {@code false} otherwise.
	 */
	public <T extends Domain> boolean isKeyCode(T resolver, int code);
	
	/** 
	 * 
	 * @param resolver
	 * @return the cell position of the piece being removed from a different cell as a result of this action
	 */
	public <T extends Domain> int fromCell(T resolver);
	
	/**
	 * 
	 * @param resolver
	 * @return the cell being added to/owned/replaced as a result of this action. The actual piece which was placed
	 * 		as a result of this action may originate from a different cell ({@link #fromCell(Domain)}) 
	 */
	public <T extends Domain> int toCell(T resolver);
	
	/**
	 * In AbstractActionInstance these are built from fromCell/toCell, leaving out OFF and a
	 * repeated cell.
	 */
	public <T extends Domain> int[] keyCells(T resolver);
	
	/**
	 * The hashless implementations return -1L.
	 */
	public <T extends Domain> long relativeHash(T resolver);
	
	/**
	 * Returns Integer.MIN_VALUE when the other action is a different type. The hashless classes
	 * otherwise start at -1 and subtract one per differing field, so a higher value means more
	 * alike.
	 */
	public int similar(ActionInstance ai);
	
	public <T extends Domain> String notation(T resolver);
	
	public ActionDisplayType displayType();
	
	public ActionDisplayStyle displayStyle();
	
	/**
	 * Special function for serialisation. May *NOT* be implemented.
	 * @return an integer which uniquely identifies a valid {@code ActionInstance} implementation.
	 */
	public int idx();
	
}
