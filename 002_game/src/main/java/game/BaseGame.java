/*
 * Holds the turn-based game state that concrete games extend: player rotation, an incremental
 * Zobrist-style position hash, move limits, winner bookkeeping and setup from JSON configuration.
 * Subclasses supply generateActions, which fills the shared actions list, and applyAction, which
 * changes the position and usually updates hash. applyActionOrIndex wraps that step: it counts
 * history, records the hash delta and clears the cached actions so they are rebuilt for the new
 * position. init must run before any hashing, because it builds the random key tables from the
 * player count and the topology's cell count. Random playouts, move ordering and drawing helpers
 * all read the same cached action list.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.Game;
import aiai.core.domain.game.Heuristics;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.FastRandom;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.ReflectionHelper;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

public abstract class BaseGame implements Game {
    /**
     * Zobrist hashing
     */
    public long[][] hashes;
    /**
     * One random key per player number; XORing the old and new mover's keys into hash toggles
     * whose turn it is.
     */
    public long[] phashes;
    /**
     * Built alongside phashes by initHashes, with two more entries than the player dimension.
     */
    public long[] chashes;
    /**
     * Player to move, numbered 1 to numPlayers as peekNextPlayer cycles through them.
     */
    public int mover;
    public int numPlayers;
    protected int lastPlayer;
    /**
     * Legal actions for the current position, filled by generateActions and cleared after every
     * applied move; the n passed to applyNthAction and actionDescription indexes this list.
     */
    public final List<ActionInstance> actions = new ArrayList<>();
    protected String name;

    /**
     * Step cap for randomPlayout; a negative value lets the playout run until a terminal state.
     */
    protected int maxMovesInPlayout;
    /**
     * Whole-game cap checked by isTerminal; zero or a negative value disables it.
     */
    protected int maxMoves;


    public int consecutivePasses;
    protected long seed;
    protected Topology topology;
    /**
     * 0 while play continues, a player number for a win, and a negative value for other endings;
     * -4 marks a move limit or a failed action, and stateDescription looks negative values up in
     * STATE_DESCRIPTIONS.
     */
    protected int winner;
    protected BoardSkin skin;
    protected List<PieceSkin> pieceSkins;
    protected boolean debug;
    public long hash;
    private Object config;

    /**
     * Per-index cache for relativeActionHash, where 0 means not yet computed; it is dropped
     * whenever the position changes.
     */
    protected long[] actionHashes = null;
    private long lastHashDelta;

    /**
     * Moves applied since setup, counting passes made through defaultNullMove; compared with
     * maxMoves in isTerminal.
     */
    protected int histCount;

    public BaseGame() { }

    /**
     * Copies scalar state and shares the hash tables, topology, skins and config by reference. The
     * action cache starts empty, so the copy regenerates actions for its own position. Position
     * data held in subclass fields is not copied here.
     */
    public BaseGame( BaseGame target )
    {
        histCount = target.histCount;

        mover = target.mover;
        numPlayers = target.numPlayers;
        lastPlayer = target.lastPlayer;

        name = target.name;

        actions.clear();
        actionHashes = null;
        maxMovesInPlayout = target.maxMovesInPlayout;
        maxMoves = target.maxMoves;
        consecutivePasses = target.consecutivePasses;
        seed = target.seed;
        winner = target.winner;
        debug = target.debug;

        hash = target.hash;
        lastHashDelta = target.lastHashDelta;

        topology = target.topology;
        skin = target.skin;
        pieceSkins = target.pieceSkins;

        hashes = target.hashes;
        phashes = target.phashes;
        chashes = target.chashes;
        config = target.config;
    }

    /**
     * Is this a structurally different position (even if potentially symmetrical) or not.
     *
     * @param <T>
     * @param that
     * @return
     */
    public <T extends BaseGame> boolean isSamePosition(T that) {
        if (this.mover != that.mover) return false;
        if (this.numPlayers != that.numPlayers) return false;
        if (this.lastPlayer != that.lastPlayer) return false;

        this.generateActions();
        that.generateActions();
        if (this.numActions() != that.numActions()) return false;

        // Notations go into a set so that action order does not matter; with equal counts, every
        // notation from that must also appear here.
        Set<String> moves = new HashSet<>();
        for (ActionInstance ai : actions) {
            moves.add(ai.notation(this));
        }
        for (ActionInstance ai : that.actions) {
            if (!moves.contains(ai.notation(this))) return false;
        }

        if (consecutivePasses != that.consecutivePasses) return false;
        if (this.seed != that.seed) return false;
        if (this.winner != that.winner) return false;
        return true;
    }

    /**
     * Treats both 0 and -1 as no seed. An existing seed wins, otherwise the JSON randomSeed,
     * otherwise a fresh seed from FastRandom. For example, currentSeed 0 with randomSeed 42 in the
     * JSON returns 42.
     */
    public static long getOrCreateSeed(Object json, long currentSeed) {
        long candidate = currentSeed;
        if (candidate == 0 || candidate == -1) {
            candidate = JSONUtilities.findLong(json, "randomSeed", -1L);
        }
        if (candidate == 0 || candidate == -1) {
            // create random seed
            candidate = FastRandom.seed();
        }

        return candidate;
    }

    /**
     * This will parse the JSON data for common game properties and then call initHashes().
     *
     * @param json the JSON data describing this game.
     * @throws FactoryException
     */
    @Override
    public void init( Object resolver, Object json ) throws FactoryException {
        config = json;
        Map<String, Object> defaults = mglDefaults();
        name = (String) JSONUtilities.objectFromPath(json, "detail.name", defaults);
        seed = getOrCreateSeed(json, seed);

        Object topMap = JSONUtilities.searchValueForKey(json, "topology");
        // A topology is built from the topology section only when none is set yet, defaulting to
        // topology.SquareAll.
        if (topology == null) topology = (Topology) GenericFactory.instance(this, topMap, "topology.SquareAll");

        Object skinMap = JSONUtilities.searchValueForKey(json, "skin");
        skin = (BoardSkin) GenericFactory.instance(this, skinMap, "skin.RectangleBoard");

        // world.piece may be a single definition or a list, and each entry becomes a PieceSkin
        // defaulting to piece.skin.GoStoneSkin. With no entry, pieceSkins is left as it was.
        Object pieces = JSONUtilities.objectFromPath(json, "world.piece");
        if (pieces != null)
        {
            pieceSkins = new ArrayList<>();
            if (pieces instanceof List)
            {
                List<Object> temp = (List<Object>) pieces;
                for (Object o : temp)
                {
                    System.out.println("-- adding piece"); // :TODO: remove debugging code
                    // :TODO: piece skin
                    pieceSkins.add((PieceSkin) GenericFactory.instance( this, o, "piece.skin.GoStoneSkin" ));
                }
            }
            else
            {
                System.out.println("-- adding piece"); // :TODO: remove debugging code
                pieceSkins.add((PieceSkin) GenericFactory.instance(this, pieces, "piece.skin.GoStoneSkin"));
            }
        }

        numPlayers = JSONUtilities.findInt(json, "numPlayers", defaults);
        mover = (int) JSONUtilities.findLong(json, "startPlayer", defaults);

        debug = JSONUtilities.findBoolean(json, "debug", defaults);

        maxMovesInPlayout = JSONUtilities.findInt(json, "playoutMoveLimit", -1);
        maxMoves = JSONUtilities.findInt(json, "gameMoveLimit", -1);

        // The key tables are sized from numPlayers and the topology, so this call has to come
        // after both are set.
        initHashes();

        lastHashDelta = 0;
    }

    /**
     * Reads the start list, where each entry gives an owner under "who" and cell names under
     * "where", and hands each one to setPiecesForOwner. A missing start section, or one that is
     * not a list, is ignored.
     */
    protected void processMglStartSection(Object json)
    {
        Object o = JSONUtilities.searchValueForKey(json, "start");
        if (o == null) return;

        if (!(o instanceof List<?>))
        {
            return;
        }
        List<Map<String, Object>> locations = (List<Map<String, Object>>) o;
        for (Map<String, Object> defn : locations) {
            setPiecesForOwner(JSONUtilities.findInt(defn, "who", -1), JSONUtilities.findList(defn, "where", null).toArray(new String[0]));
        }
    }


    // applies setSiteFor
    public void setPiecesForOwner( int owner, String... posns )
    {

    }

    /**
     * XORs the owner's piece key for each cell given, so a single call can lift a piece from one
     * cell and place it on another. XORing the result into hash applies the move, and XORing it in
     * again undoes it. The turn keys always use the current mover and the player after it.
     */
    public long nextHash(int owner, int from, int to, boolean isNextPlayer) {
        long result = 0;

        if (from >= 0) // could be -1
        {
            result ^= hashes[owner][from];
        }

        if (to >= 0)
        {
            result ^= hashes[owner][to];
        }

        if (isNextPlayer) {
            result ^= phashes[mover] ^ phashes[peekNextPlayer()];
        }
        return result;
    }

    @Override
    public String describeMe() {
        return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "game"),
                JSONUtilities.stringKV("name", getClass().getCanonicalName()));
    }

    /**
     * Each key is a JSON path or key that init looks up, mapped to the value used when it is
     * absent.
     */
    @Override
    public Map<String, Object> mglDefaults() {
        Map<String, Object> defaults = new HashMap<String, Object>();
        defaults.put("detail.name", this.getClass().getSimpleName());
        defaults.put("type.movement", "turnBased");
        defaults.put("debug", false);
        defaults.put("type.realtime", false);
        defaults.put("type.timeStep", 0);

        defaults.put("startPlayer", 1);
        defaults.put("numPlayers", 2);

        defaults.put("playoutMoveLimit", -1);
        defaults.put("search.gameMoveLimit", -1);
        return defaults;
    }

    @Override
    public int numAgents() {
        return numPlayers;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public int getOwner() {
        return mover;
    }

    @Override
    public String getPlayerName(int playerId) {
        return AgentColour.forIndex(playerId).displayName;
    }

    @Override
    public final String getOwnerName() {
        return getPlayerName(mover);
    }

    /**
     * Calls generateActions first so the count matches the current position; valid indices run
     * from 0 to this count minus 1.
     */
    @Override
    public int numActions() {
        generateActions();
        return actions.size();
    }

    @Override
    public String actionDescription(int n) {
        generateActions();
        return actions.get(n).notation(this);
    }


    /**
     * Apply the nth generated action.
     *
     * @param n
     */
    @Override
    public void applyNthAction(int n) {
        generateActions();
        ActionInstance ai = actions.get(n);
        applyActionOrIndex(n, ai);
    }

    /**
     * If applyAction left hash unchanged, the action's own relative hash is XORed in, unless it
     * returns -1. The before-to-after delta is then stored for lastHashDelta, and the action cache
     * is cleared because it described the old position. Any exception prints the state and sets
     * winner to -4, which isTerminal then reports as the end of the game.
     */
    @Override
    public void applyActionOrIndex(int n, ActionInstance action) {
        try {
            long oldHash = hash;

            applyAction(action);

            if (oldHash == hash) {
                long temp = action.relativeHash(null);
                if (temp != -1) {
                    hash ^= temp;
                }
            }

            this.histCount++;

            // Old XOR new, so XORing this delta into the new hash restores the old one; for
            // example, 0b1010 and 0b0110 give 0b1100.
            lastHashDelta = (oldHash ^ hash);

            actions.clear();
            actionHashes = null;
        }  catch (Exception e) {
            System.out.println(stateDebug());
            e.printStackTrace();
            this.winner = -4;
        }
    }

    /**
     * Do the actual game state manipulation to apply a move.
     *
     * See @applyNthAction
     */
    public abstract void applyAction(ActionInstance action);



    /**
     * Assume that there will be a move(Pass) action to provide for a pass.
     * If, perchance, this is not the case (for instance a game uses string notation and pass is "")
     * then reimplement this function to return true for the pass type in use for this game.
     *
     * @return Whether the player may pass (or decline to swap for the swap rule).
     */
    @Override
    public boolean canPass() {
        generateActions();
        for (ActionInstance ai : actions) {
            if (ai.isPass()) return true;
        }
        return false;
    }

    /**
     * @return true if there's a "Swap" action available.
     */
    @Override
    public boolean canSwap() {
        generateActions();
        for (ActionInstance ai : actions) {
            if (ai.notation(this).equalsIgnoreCase("Swap")) return true;
        }
        return false;
    }

    /**
     * Plays out from this very state, so the position changes, and the playout score is discarded.
     */
    @Override
    public void evaluate() {
        randomPlayout();
    }

    @Override
    public void reify() {

    }

    @Override
    public boolean isLegalAction(int n) {
        return true;
    }

    @Override
    public boolean isLegal() {
        return true;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
        return new GameDrawer( this, width, height, flags );
    }

    @Override
    public Controller getController(int width, int height) {
        return new GameController( this, width, height );
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = new ArrayList<>();
        skins.add(skin);
        if (pieceSkins != null) skins.addAll(pieceSkins);
        return skins;
    }

    @Override
    public Topology topology() {
        return topology;
    }

    /**
     * Over-ride this is you have something either more efficient or more suited than pure Random play out.
     *
     * @return int score
     */
    protected int randomPlayout()
    {
        int instigator = mover;
        int numActions = numActions();
        int stepCounter = 0;

        try {
            // Main game loop
            while (!this.isTerminal() && (maxMovesInPlayout < 0 || stepCounter++ < maxMovesInPlayout)) {
                if (numActions == 0) {
                    throw new UnsupportedOperationException("No moves available, but game not in terminal state." + stateDebug());
                }
                else {
                    int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
                    applyNthAction(moveIndex);

                    if (isTerminal()) {
                        break;
                    }

                    numActions = numActions();
                }
            }
        }
        catch (Throwable t) {
            System.out.println(stateDebug());
            t.printStackTrace();
        }

        return mcScore(instigator);
    }

    /**
     * Dumps the available moves, move count and hash. Failures while listing moves are caught, so
     * it can be called from the error handlers above.
     */
    public String stateDebug() {
        StringBuilder sb = new StringBuilder();

        sb.append("\nAvailable Moves {");
        try {
            for (int n = numActions(), i = 0; i < n; ++i) {
                sb.append(actionDescription(i)).append(",");
            }
        } catch (Throwable e) {
            sb.append("error - not available");
        }
        sb.append("}");
        sb.append("\nHistory: " + histCount + " moves");

        sb.append("\nHash: " + hash);
        return sb.toString();
    }

    public void advancePlayer() {
        lastPlayer = mover;
        mover = peekNextPlayer();
    }

    /**
     * Players are numbered 1 to numPlayers; with 3 players, player 3 is followed by player 1.
     */
    public int peekNextPlayer() {
        return ((mover == numPlayers) ? 1 : mover + 1);
    }

    /**
     * Use this to set winner state in termination function.
     *
     * @return boolean
     */
    @Override
    public boolean isTerminal() {
        if (winner != 0) return true;

        // Only a positive limit applies. With maxMoves 100, the game ends once histCount reaches
        // 100.
        if (maxMoves > 0 && histCount >= maxMoves) {
            winner = -4; // Move Limit
            return true;
        }
        return false;
    }


    /**
     * Returns 1 for a win and -1 for a loss; it returns 0 when there is no winner or for any
     * negative ending, such as a move limit.
     */
    @Override
    public int mcScore(int player) {
        if (winner <= 0) return 0;

        return (winner == player) ? 1 : -1;
    }

    /**
     * Negative winner values index STATE_DESCRIPTIONS by their magnitude, so -4 reads entry 4. A
     * terminal state with winner still 0 is rejected.
     */
    @Override
    public String stateDescription() {
        if (isTerminal()) {
            if (winner == 0) {
                throw new UnsupportedOperationException("Use negative winner to show draw");
            }

            if (winner <= 0) return STATE_DESCRIPTIONS[-winner];

            String pname = getPlayerName(winner);
            return pname + " won";
        }

        // not terminal
        String pname = getOwnerName();
        return pname + " to move";
    }

    @Override
    public abstract List<ActionInstance> generateActions();

    /**
     * Adds one item per board-skin display key, each with cell id -1.
     */
    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = new ArrayList<>();
        for (String s : skin.displayKeys(null)) {
            results.add(new DrawableItem(-1, s));
        }
        return results;
    }

    @Override
    public long hash() {
        return hash;
    }

    /**
     * Uses the action's own relative hash unless it is -1. Otherwise it applies the action to a
     * deep copy and caches the old hash XOR the new hash for that index.
     */
    @Override
    public long relativeActionHash(int index) {
        long h = generateActions().get(index).relativeHash(this);
        if (h != -1) return h;

        // from there on, don't contemplate having zero hash.
        if (actionHashes == null) actionHashes = new long[this.numActions()];

        if (actionHashes[index] == 0) {
            BaseGame g = (BaseGame) deepCopy();
            g.applyNthAction(index);

            actionHashes[index] = hash() ^ g.hash();
        }

        return actionHashes[index];
    }

    /**
     * One row per player plus one, so index 0 exists alongside players 1 to numPlayers, and one
     * column per topology cell.
     */
    public void initHashes() {
        initHashes(numPlayers + 1, topology.cellCount(), numPlayers + 1);
    }


    /**
     *
     * @param pieceDim Typically numPlayers + (turn free | multi capture)
     * @param boardDim Typically cellCount()
     * @param playerDim Typiccally 1 + numPlayers
     */
    public void initHashes(int pieceDim, int boardDim, int playerDim) {
        Random r = HashGenerator.classRng(this.getClass());

        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim+2);
    }

    /**
     * XORing this into hash replaces the current mover's key with the next player's key.
     */
    public long nextPlayerHash() {
        return phashes[mover] ^ phashes[peekNextPlayer()];
    }

    /**
     * Compute the hash delta for a move by the current mover.
     * If playerAdvance is used, it will also include the hash for that process.
     *
     * @param from pass in -1 if none. Cell id if piece being moved (or captured)
     * @param to pass in -1 if none.
     * @param playerAdvance cycle players (turn-based)
     * @return hash delta for the move.
     */
    public long nextHash(int from, int to, boolean playerAdvance) {
        long result = 0;

        if (from >= 0) // could be -1
        {
            result ^= hashes[mover][from];
        }

        if (to >= 0)
        {
            result ^= hashes[mover][to];
        }

        if (playerAdvance)
        {
            result ^= phashes[mover] ^ phashes[peekNextPlayer()];
        }
        return result;
    }

    @Override
    public boolean isHeuristic() {
        return (this instanceof Heuristics);
    }

    @Override
    public Object config() {
        return config;
    }

    @Override
    public String getInitialStateDescription() {
        return "";
    }

    /**
     * Returns a random permutation of action indices and ignores the search arguments.
     */
    @Override
    public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
        return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions() );
    }

    @Override
    public double[] randomActionWeights() {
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
    public boolean shouldResign(int player) {
        return false;
    }

    @Override
    public void prepareForSearch() {
        // nothing much to do here atm/
    }

    /**
     * Retrieve hash delta for last action.
     *
     * @return last action hash delta.
     */
    @Override
    public long lastHashDelta() {
        return lastHashDelta;
    }

    /**
     * Handles only OwnedPieceCounts. It reads a subclass field named board through reflection as
     * an int array and counts its values. Any other property, or a class without that field, ends
     * in UnsupportedOperationException.
     */
    @Override
    public Object query(String property) {
        try {
            switch (property)
            {
                case "OwnedPieceCounts":
                    // Change this if you're not using an "int[] board" to store pieces
                    Field bfield = ReflectionHelper.getNamedField(this.getClass(), "board");
                    if (bfield != null) {
                        bfield.setAccessible(true);

                        final int[] board = (int[]) bfield.get(this);

                        return countPieces(board);
                    }
                break;
            }
        }
        catch (Exception e)
        {
            System.out.println(getClass() + " does not contain a board array");
            e.printStackTrace();
        }

        throw new UnsupportedOperationException();
    }

    @Override
    public final int historyCount() {
        return histCount;
    }

    /**
     * Performs a pass: it removes the old mover's key from hash, advances the player, and adds the
     * new mover's key. It then counts a history entry and drops the action cache. lastHashDelta
     * and consecutivePasses are left unchanged.
     */
    protected final void defaultNullMove() {
        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];

        // add History Entry
        histCount++;

        actions.clear();
        actionHashes = null;
    }

    /**
     * Cells holding 0 or less are skipped, and values above numPlayers are counted in slot 0. For
     * board {0,1,2,2,5} with 2 players, the result is {1,1,2}.
     */
    protected int[] countPieces(int[] board) {
        int[] counts = new int[numPlayers+1];
        for (int val : board) {
            if (val <= 0)
                continue;
            counts[val<=numPlayers? val : 0]++;
        }
        return counts;
    }
}
