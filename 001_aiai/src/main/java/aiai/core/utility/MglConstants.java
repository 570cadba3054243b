/*
 * Defines the string keys under which the search and analysis settings are stored, each paired
 * with its user-facing text through a @FieldDescription annotation. FieldDescription is kept at
 * run time and may be placed only on fields, so reflection over these public static final fields
 * can read the value and the text together. The string value, not the field name, is the key that
 * settings use. Adding a setting means adding a field here with both a value and a description.
 */
package aiai.core.utility;

/**
 * The documented keys of the search and analysis settings. aiai.Utility.documentedDefinitions() maps
 * each value to its description, which the settings editors show beside the key.
 */
public final class MglConstants
{
	/**
	 * Private and empty, because the class only holds constants and is never instantiated.
	 */
	private MglConstants()
	{
	}

	/**
	 * Changing a value changes the key the description is listed under, while code that refers to
	 * the constant by field name still compiles. Keep each value unique so no two descriptions
	 * fall under one key.
	 */
	@FieldDescription(desc = "Longest time a search may run, in seconds; 0 or less means no time limit.")
	public static final String MAX_SEARCH_SECS = "maxSearchSecs";

	@FieldDescription(desc = "Most iterations (playouts or nodes) a search may run; -1 means no limit.")
	public static final String MAX_ITERATIONS = "maxIterations";

	@FieldDescription(desc = "Deepest level an alpha-beta search looks ahead; -1 means no limit.")
	public static final String SEARCH_DEPTH = "searchDepth";

	@FieldDescription(desc = "Exploration constant of the UCB formula (sqrt 2 by default).")
	public static final String EXPLORE = "explore";

	@FieldDescription(desc = "If true the search prints nothing while it runs.")
	public static final String QUIET_MODE = "quietMode";

	@FieldDescription(desc = "If true the search may stop early, e.g. once the result is known or there is one move.")
	public static final String SHORTCUT_MODE = "shortcutMode";

	/**
	 * The choices listed in this text are plain words. Nothing here checks a setting against them,
	 * so keep them in step with the code that reads this key.
	 */
	@FieldDescription(desc = "How the move is picked at the root: score, visits, UCB, endGameFast, ignoreDepthUnlessWin or useDomainSort.")
	public static final String ROOT_SELECTION = "rootSelection";

	@FieldDescription(desc = "Visits a tree node needs before its children are added.")
	public static final String VISITS_BEFORE_EXPANSION = "visitsBeforeExpansion";

	/**
	 * Worked example: a value of 20 gives 2^20 = 1,048,576 entries, and each step up doubles the
	 * table.
	 */
	@FieldDescription(desc = "Size of the hash table, as a power of two (20 means about a million entries).")
	public static final String HASH_TABLE_SIZE = "hashTableSize";

	@FieldDescription(desc = "How GUCT picks the child to descend into.")
	public static final String NODE_SELECTION_METHOD = "nodeSelectionMethod";

	@FieldDescription(desc = "Alpha-beta: try the moves in the order the game recommends instead of a random order.")
	public static final String USE_GAME_ORDER = "useGameOrder";

	@FieldDescription(desc = "Alpha-beta: try the best reply found before to the opponent's last move first.")
	public static final String USE_COUNTERMOVES = "useCountermoves";

	@FieldDescription(desc = "Alpha-beta: search on past the depth limit while the position is not stable (quiescence).")
	public static final String USE_QUINTESSENCE = "useQuintessence";

	@FieldDescription(desc = "Alpha-beta: try moves that caused cut-offs at the same depth first (killer moves).")
	public static final String USE_KILLERS = "useKillers";

	@FieldDescription(desc = "Alpha-beta: order moves by how often they caused cut-offs before (history heuristic).")
	public static final String USE_HISTORY = "useHistory";

	@FieldDescription(desc = "Alpha-beta: try a pass first to find cut-offs cheaply (null move).")
	public static final String NULL_MOVE = "nullMove";

	@FieldDescription(desc = "Alpha-beta: only search the moves the game recommends.")
	public static final String RECOMMENDED_MOVES_ONLY = "recommendedMovesOnly";

	@FieldDescription(desc = "Alpha-beta: when the search finds a loss and time is left, search again without the game's move order.")
	public static final String RECOVERY_WIDER_SEARCH = "recoveryWiderSearch";

	@FieldDescription(desc = "Alpha-beta: let a game that manages time decide how long to think.")
	public static final String ALLOW_DOMAIN_TIME_MANAGEMENT = "allowDomainTimeManagement";

	/**
	 * The description treats 0 as on and any negative value as off, so 0 is not the off value
	 * here.
	 */
	@FieldDescription(desc = "Alpha-beta: if set (0 or more), time left after the search is spent searching each root move again; negative turns this off.")
	public static final String LOSS_HORIZON = "lossHorizon";

	@FieldDescription(desc = "Number of threads of a parallel search.")
	public static final String SEARCH_THREAD_COUNT = "searchThreadCount";

	@FieldDescription(desc = "Hybrid: use the alpha-beta search that needs less memory.")
	public static final String LOW_MEMORY = "lowMemory";

	@FieldDescription(desc = "Number of moves from the start that opening books cover.")
	public static final String OPENING_DEPTH = "openingDepth";
}
