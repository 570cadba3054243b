package aiai.core.action;

/**
 * A simple collection of opcodes, for use in implementations of 
 * {@link ActionInstance#idx()}.
 * <p>
 * These can be extended, for example using an enum if required.
 * </p>
 */
public final class ActionIndex {

	/**
	 * Each value equals the IDX of the matching action class, for example Add.IDX = 0 and
	 * Modify.IDX = 14. They must stay unique and unchanged once serialised data relies on them.
	 */
	public static final int ADD = 0;
	public static final int TRANSLATE = 1;
	public static final int REMOVE = 2;
	public static final int SWAP_SIDES = 3;
	public static final int PASS_FORCED = 4;
	public static final int PASS_VOLUNTARY = 5;
	public static final int PASS_GENERIC = 6;
	public static final int JUMP_CAPTURE = 7;
	public static final int REPLACEMENT_CAPTURE = 8;
	public static final int EXCHANGE = 9;
	public static final int CAPTURE = 10;
	public static final int CHANGE_OWNER = 11;
	public static final int COMPOSITE = 12;
	public static final int OPTION = 13;
	public static final int MODIFY = 14;
	
}
