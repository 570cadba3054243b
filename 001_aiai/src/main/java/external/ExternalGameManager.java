/*
 * Adapts a game plugin, loaded at runtime from a configured folder, to the MinimaxGame interface
 * used for search and display. init reads the JSON configuration for the name, seed, topology,
 * skins, player names and move limits. It then loads the plugin class through a URLClassLoader and
 * passes it the configuration string. init must run first, because nearly every other method
 * delegates to the loaded externalGame. Moves are addressed by index: generateActions turns each
 * move's text description into a typed action and caches the list until a move is applied, and
 * applying a move records its index and the resulting hash difference.
 */
package external;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Capture;
import aiai.core.action.standard.ChangeOwner;
import aiai.core.action.standard.Pass;
import aiai.core.action.standard.ReplacementCapture;
import aiai.core.action.standard.SwapSides;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Controller;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FastMaths;
import aiai.core.utility.FastRandom;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

import game.GameController;
import game.GameDrawer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class ExternalGameManager implements MinimaxGame {

	/**
	 * The loaded plugin, wrapped in an adapter when it is a V2 plugin; each copy gets its own deep
	 * copy of it.
	 */
	private ExternalGame externalGame;
	private boolean debug;
	private int maxMovesInPlayout;
	private int maxMoves;
	/**
	 * Indices of applied moves. Only the first histCount entries are meaningful, and the array
	 * doubles in size when it is full.
	 */
	private int[] movesMade;
	private int histCount = 0;
	private String[] playerNames;
	private String name;
	private Topology topology;
	private long seed;
	/**
	 * XOR of the full hashes before and after the most recent applyNthAction.
	 */
	private long lastHashDelta;
	private BoardSkin skin;
	private Map<String,PieceSkin> pieceSkins = new HashMap<String, PieceSkin>();
	/**
	 * Cache for generateActions. Applied moves and null moves clear it, and an empty list means it
	 * must be rebuilt.
	 */
	private final List<ActionInstance> actions = new ArrayList<>();

	private Object config;

	public ExternalGameManager() {
	}

	/**
	 * The plugin and the move history are copied, but topology, skins, player names and config are
	 * shared by reference. The copy starts with an empty actions cache and rebuilds it when first
	 * asked.
	 */
	public ExternalGameManager(ExternalGameManager that) {
		this.externalGame = that.externalGame.deepCopy();

		this.movesMade = that.movesMade.clone();
		this.histCount = that.histCount;
		this.lastHashDelta = that.lastHashDelta;
		this.playerNames = that.playerNames;

		this.name = that.name;
		this.topology = that.topology;

		this.skin = that.skin;
		this.pieceSkins = that.pieceSkins;

		this.maxMovesInPlayout = that.maxMovesInPlayout;
		this.maxMoves = that.maxMoves;
		this.seed = that.seed;

		this.config = that.config;
		this.debug = that.debug;
	}

	@Override
	public ExternalGameManager deepCopy() {
		return new ExternalGameManager(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init(Object resolver, Object json) {
		try {
			// Any failure in the steps below, including class loading or plugin initialisation, is
			// caught, printed and shown in a dialog rather than thrown, so externalGame can stay
			// null afterwards.
			config = json;
			Map<String, Object> defaults = mglDefaults();
			name = (String) JSONUtilities.objectFromPath(json, "detail.name", defaults);
			debug = JSONUtilities.findBoolean(json, "debug", false);
			if (debug)
				System.out.println("Loaded " + JSONUtilities.objectToString(json));

			// A seed already held in the field wins over the configuration, unless it is 0 or -1.
			seed = getOrCreateSeed(json, this.seed);

			Object topMap = JSONUtilities.searchValueForKey(json, "topology");
			// A topology that is already set is kept, and a SquareAll topology is created only
			// when none exists.
			if (this.topology == null)
				this.topology = (Topology) GenericFactory.instance(this, topMap, "topology.SquareAll");

			Object skinMap = JSONUtilities.searchValueForKey(json, "skin");
			this.skin = (BoardSkin) GenericFactory.instance(this, skinMap, "skin.RectangleBoard");

			List<Object> agents = JSONUtilities.findList(json, "agent", defaults);
			this.playerNames = new String[agents.size()];
			for (int i = 0; i < this.playerNames.length; i++)
			{
				this.playerNames[i] = JSONUtilities.findString(agents.get(i), "name", "Player " + (i+1));
			}

			Object pieces = JSONUtilities.searchValueForKey(json, "pieceMap");
			if (pieces != null){

				Map<String, String> pMap = (Map<String, String>) pieces;
				this.pieceSkins = new HashMap<String, PieceSkin>();
				for (Map.Entry<String, String> entry : pMap.entrySet()){
					Map<String, Object> pieceDetails = new HashMap<>();
					pieceDetails.put("class", entry.getValue());
					PieceSkin newSkin = (PieceSkin) GenericFactory.instance(this, pieceDetails, "piece.skin.GoStoneSkin");
					this.pieceSkins.put(entry.getKey(), newSkin);
				}
			}

			// evaluate treats a negative playout limit as no limit, so the default of -1 here
			// means playouts run until the game is terminal.
			maxMovesInPlayout = JSONUtilities.findInt(json, "playoutMoveLimit", -1);
			maxMoves = JSONUtilities.findInt(json, "gameMoveLimit", -1);

			// Initial history capacity; updateHistory grows it as needed.
			movesMade = new int[100];

			String extLocation = JSONUtilities.findString(json, "extensionFolder", "");
			String extClass = JSONUtilities.findString(json, "extensionClass", "");
			File fixed = FileUtils.fixFileName(extLocation);
			URL url = fixed.toURI().toURL();

			URL[] urls = new URL[] { url };
			// The parent loader is this class's loader, so ExternalGame resolves to the same type
			// here and the cast below succeeds. An ExternalGameV2 is played through an adapter.
			URLClassLoader cl = new URLClassLoader(urls, this.getClass().getClassLoader());
			Class<?> cls = cl.loadClass(extClass);
			Object plugin = cls.newInstance();
			externalGame = plugin instanceof ExternalGameV2 ? new ExternalGameV2Adapter((ExternalGameV2) plugin) : (ExternalGame) plugin;

			// The plugin receives the whole configuration serialised to a string, so it can read
			// its own keys.
			externalGame.init(JSONUtilities.objectToString(json));
			return; // success
		}
		catch(Throwable t){
			String extLocation = JSONUtilities.findString(json, "extensionFolder", "[unknown extensionFolder]");
			String extClass = JSONUtilities.findString(json, "extensionClass", "[unknown extensionClass]");
			t.printStackTrace();
			JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Error loading " + extClass + " from " + extLocation + ": " + t.getMessage());
		}

	}

	@SuppressWarnings("unchecked")
	private static long getOrCreateSeed(Object json, long seed){
		// Use the configured seed, or create one and store it back in the configuration
		if (seed == 0L || seed == -1L)
			seed = JSONUtilities.findLong(json, "randomSeed", -1L);
		if (seed == 0L || seed == -1L) {
			seed = FastRandom.seed();
			if (!JSONUtilities.setParameter(json, "randomSeed", seed))
				((Map<String,Object>) json).put("randomSeed", seed);
		}
		return seed;
	}


   @Override
    public String name() {
        return name;
    }

    @Override
    public int numAgents() {
        return playerNames.length;
    }

    @Override
	public String getPlayerName(int player)
    {
        // Players are numbered from 1, so player 1 is playerNames[0].
        return playerNames[player - 1];
    }

    @Override
    public String getOwnerName() {
        return getPlayerName(getOwner());
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
        return new GameDrawer(this, width, height, flags);
    }

    @Override
    public Controller getController(int width, int height) {
        return new GameController(this, width, height);
    }

   @Override
   public long hash() {
		// The argument -1 asks the plugin for the hash of the whole position rather than a
		// per-move delta.
		return externalGame.hash(-1);
    }

   /**
    * hash(index) yields a per-move hash delta, and -1 means the extension gives none. The delta is
    * what XORed into the current hash gives the next position's. Without one, the move is applied
    * to a deep copy and the delta is that of the two positions' full hashes.
    */
   @Override
   public long relativeActionHash(int index) {
		long hash = externalGame.hash(index);
		if (hash != -1L)
			return hash;
		else {
			// Only the copy is changed, so the live position stays intact. For example, a current
			// hash of 1010 and a next hash of 0110 give a delta of 1100.
			ExternalGame copy = externalGame.deepCopy();
			copy.applyNthMove(index);
   			return externalGame.hash(-1) ^ copy.hash(-1);
		}
   }


    @Override
    public String describeMe() {
        return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "game"),
        		JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
    }

    @Override
    public Map<String, Object> mglDefaults() {
        Map<String, Object> defaults = new HashMap<String, Object>();
        defaults.put("debug", Boolean.FALSE);
        defaults.put("playoutMoveLimit", 1000);
        defaults.put("gameMoveLimit", 1000);
        return defaults;
    }

	@Override
	public List<Skin> skins() {
		List<Skin> result = new ArrayList<>();
		result.add(skin);
		result.addAll(pieceSkins.values());
		return result;
	}

	@Override
	public List<DrawableItem> drawables(@SuppressWarnings("unused") Object resolver) {
		List<DrawableItem> results = new ArrayList<>();
		// Board-wide items from the board skin use cell -1.
		for (String s : skin.displayKeys(null))
			results.add(new DrawableItem(-1, s));

		String key;
		Cell ccell;
		for (String item: externalGame.drawables()){

			if (debug)
				System.out.println("drawables: parsing " + item);
			// Each plugin item has the form class#player#cell. For example, "stone#Black#c3" draws
			// at cell c3 with the piece skin mapped to "stone". A player name not found in
			// playerNames gives indexOf -1, so the key ends in #0.
			String[] parts = item.split("#");
			String classKey = parts[0];
			String playerName = parts[1];
			String cellName = parts[2];

			ccell = topology.descriptionToCell(cellName);

			// Items on unknown cells are reported and skipped, and items whose class has no piece
			// skin are skipped without a message.
			if (ccell == null){
				System.out.println("Can't find '" + cellName + "' in board topology!");
				continue;
			}

			int cell = ccell.cellId;

			Skin ps = pieceSkins.get(classKey);
			if (ps == null)
				continue;
			// The drawable key pairs the skin's class name with the player's number, such as
			// "GoStoneSkin#1", the key the piece skins draw.
			key = ps.getClass().getSimpleName() + "#" + (Arrays.asList(playerNames).indexOf(playerName) + 1);

			if (debug)
				System.out.println("drawables: drawing " + key + " at " + cell + "(" + topology.cellToDescription(cell) +")");

			DrawableItem di = new DrawableItem(cell, key);
			results.add(di);
		}

		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		// The array is sized numAgents + 1 so each player's number is its index; slot 0 always
		// stays 0.
		int[] count = new int[this.numAgents() + 1];
		Map<String, Integer> playerIds = new HashMap<>();
		for (int who = 1; who <= numAgents(); who++) {
			playerIds.put(getPlayerName(who), who);
		}

		for(String item : externalGame.drawables()) {
			String[] parts = item.split("#");
			String playerName = parts[1];
			Integer playerId = playerIds.get(playerName);
			if (playerId != null) {		// ignore items not owned by a player
				count[playerId.intValue()]++;
			}
		}

		return count;
	}



    //=============================================================================



	@Override
	public List<? extends ActionInstance> generateActions() {
		// The cached list is returned as long as no move has been applied since it was built.
		if (!actions.isEmpty()) return actions;

		int N = externalGame.numMoves();
        // Actions are added in index order, so action i matches applyNthAction(i) and
        // externalGame's move i.
        for (int index=0;index<N;++index)
        {
        	long relativeHash = relativeActionHash(index);
    		String description = externalGame.actionDescription(index);

    		// Only the first part of the description is of interest
    		{
    			String[] parts = description.split(";");
    			description = parts[0];
    		}

    		// The order of the tests matters. "->" is checked before "-" because a description
    		// such as "c3->White" also contains "-".
    		if (description.equalsIgnoreCase("Pass")) {
    			actions.add(new Pass(relativeHash));
    		}
    		else if (description.equalsIgnoreCase("Swap")) {
    			actions.add(new SwapSides(relativeHash, -1));
    		}
    		else if (description.contains("->")) {
    			String[] locations = description.split("->");
    			// Owner is 0 when no player name matches
    			int fromCell = getCellForDescription(locations[0]);
    			// The search runs from the last player down to the first. With names [Black,
    			// White], "c3->White" gives owner 2, while "c3->Red" or a missing second part
    			// gives 0.
    			int owner = playerNames.length;
    			while (locations.length >= 2 && owner > 0 && !playerNames[owner - 1].equalsIgnoreCase(locations[1])) {
    				owner--;
    			}
    			actions.add(new ChangeOwner(relativeHash, fromCell, owner));
    		}
    		else if (description.contains("-")) {
    			String[] locations = description.split("-");
    			int fromCell = getCellForDescription(locations[0]);
    			// A description such as "a1-" splits into one part, since Java drops trailing
    			// empty strings, so toCell is -1.
    			int toCell = locations.length < 2 ? -1 :getCellForDescription(locations[1]);
    			actions.add(new Translate(relativeHash, fromCell, toCell));
    		}
    		else {
    			// "xc3" becomes a capture at c3 only if c3 is a known cell; otherwise the next
    			// test is tried.
    			if (description.startsWith("x")) {
    				int fromCell = getCellForDescription(description.substring(1));
    				if (fromCell != -1) {
    					actions.add(new Capture(relativeHash, fromCell));
    					continue;
    				}
    			}
    			if (description.contains("x")) {
    				// The description is assumed to split into two halves of equal length around
    				// the x. For example, "a1xb2" has length 5 and cellLength 2, giving "a1" and
    				// "b2". If either cell is unknown, the description falls through to Add.
    				int cellLength = description.length() / 2;
    				int fromCell = getCellForDescription(description.substring(0, cellLength));
    				int toCell = getCellForDescription(description.substring(cellLength + 1));
    				if (fromCell != -1 && toCell != -1) {
    					actions.add(new ReplacementCapture(relativeHash, fromCell, toCell));
    					continue;
    				}
    			}
    			// Any description that is not recognised becomes an Add, whose cell is -1 when the
    			// text names no cell.
    			actions.add(new Add(relativeHash, getCellForDescription(description)));
    		}
        }

		return actions;
	}

	private int getCellForDescription(String s) {
		// Returns -1 for null, empty or unknown descriptions, which the callers use to reject a
		// parse.
		if (s == null || s.length() == 0) return -1;
		Cell cell = topology.descriptionToCell(s);
		if (cell == null) return -1;
		return cell.cellId;
	}

    @Override
    public Topology topology() {
    	return topology;
    }

    @Override
    public int getOwner()
    {
    	return externalGame.getOwner();
    }

    //=============================================================================

    @Override
    public boolean isTerminal()
    {
        return externalGame.isTerminal();
    }

   @Override
    public int mcScore(int player) { return externalGame.mcScore(player); }

	//=============================================================================

    protected void updateHistory(int n)
    {
        // The capacity doubles when the history is full, for example from 100 to 200 entries.
        if (histCount>=movesMade.length)
            movesMade = Arrays.copyOf(movesMade,histCount<<1);
        movesMade[histCount] = n;
        ++histCount;
    }

   @Override
   public int historyCount() {
    	return histCount;
    }

    @Override
    public void reify() {
    }

	@Override
    public void applyNthAction(int n)
    {
        // Clearing the cache here forces generateActions to rebuild from the new position. The
        // hashes taken around the move give lastHashDelta.
        updateHistory(n);
        actions.clear();
        long oldHash = externalGame.hash(-1);
        externalGame.applyNthMove(n);
        lastHashDelta = oldHash ^ externalGame.hash(-1);
   }

   @Override
   public void applyActionOrIndex(int n, ActionInstance action) {
		if (n >= 0) {
			applyNthAction(n);
		}
		else {
			// A negative index means the action is replayed through its notation instead of by
			// position.
			DomainUtils.applyAction(this, action.notation(this));
		}
	}


   	@Override
    public boolean isLegalAction(int n) { return true; }

    @Override
    public boolean isLegal() { return true; }

	@Override
    public int numActions() {
        return externalGame.numMoves();
    }

    @Override
    public String stateDescription() {
	    return externalGame.stateDescription();
    }

	@Override
	public void evaluate() {
		int numActions = numActions();
		int r,stepCounter = 0;
		try
		{
			// A negative limit never touches stepCounter, because the || short-circuits; otherwise
			// the loop stops after maxMovesInPlayout moves. Each move is chosen uniformly at
			// random.
			while (!isTerminal() && (maxMovesInPlayout < 0 || stepCounter++ < maxMovesInPlayout))
	        {
				// A non-terminal position with no moves throws here; the catch below prints the
				// error and ends the playout.
				if (numActions == 0)
					throw new UnsupportedOperationException("No moves available, but game not in terminal state.");

				r = ThreadLocalRandom.current().nextInt(numActions);
				applyNthAction(r);
				if (isTerminal())
					return;
				numActions = numActions();
	        }
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	@Override
	public String actionDescription(int n) {
		return externalGame.actionDescription(n);
	}


	private boolean canTakeAction(String action) {
		// Compares whole descriptions without regard to case, unlike generateActions, which looks
		// only at the text before the first ';'.
		int n = numActions();
		for (int i= 0; i < n; ++i) {
			if (actionDescription(i).equalsIgnoreCase(action))
				return true;
		}

		return false;
	}

	@Override
	public boolean canPass() { return canTakeAction("Pass"); }


	@Override
	public boolean canSwap() { return canTakeAction("Swap"); }

	@Override
	public int[] calcHeuristics() {
		if (isHeuristic()) {
			return externalGame.calcHeuristics();
		}

		return null;
	}

	@Override
	public void nullMove() {
		// Counts as a history step without storing a move index, and clears the action cache
		// because the position has changed.
		externalGame.nullMove();
		histCount++;
		actions.clear();

	}

	@Override
	public boolean isStable() {
		if (isHeuristic()) {
			return externalGame.isStable();
		}

		return true;
	}

	@Override
	public int[] recommendedMoveOrder(@SuppressWarnings("unused") int searchPlayer, @SuppressWarnings("unused") int maxDepth, @SuppressWarnings("unused") int currentDepth, @SuppressWarnings("unused") int numVisits) {
		if (isHeuristic()) {
			// If the game is not heuristic, or the plugin returns null, a random permutation of
			// all move indices is used instead.
			int[] order = externalGame.recommendedMoveOrder();
			if (order != null) {
				return order;
			}
		}

		return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
	}


	@Override
	public boolean isHeuristic() {
		return externalGame.isHeuristic();
	}

	@Override
	public Object config() {
		return config;
	}

	@Override
	public String getInitialStateDescription() {
		return "";
	}

	@Override
	public double[] randomActionWeights() {
		// Every move gets the same weight.
		return FastMaths.flatDistribution(numActions());
	}

	@Override
	public TurnType getTurnType() {
		return TurnType.CHOICE;
	}

	@Override
	public String getTurnTypeDescription() {
		return TurnType.CHOICE.toString();
	}

	@Override
	public boolean shouldResign(@SuppressWarnings("unused") int player) {
		return false;
	}

	@Override
	public void prepareForSearch() {
	}

	@Override
	public long lastHashDelta() {
		return lastHashDelta;
	}

	@Override
	public Object query(@SuppressWarnings("unused") String property) {
		throw new UnsupportedOperationException();
	}

}
