/*
 * Holds the turn-based game state that a minimax or Monte Carlo search drives: the player to move,
 * the indices of applied actions, a running hash and the winner. Legal actions are cached in a
 * list built by generateActions. Every apply path and nullMove clears that cache and the
 * per-action hash cache so both are rebuilt for the new state. Settings loaded in init are shared
 * by reference between deep copies, while the history array is copied. randomPlayout applies
 * random actions until isTerminal reports an end or the playout limit is hit, then scores the
 * result for the player who started it.
 */
package game.chess;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.Controller;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.GameController;
import game.GameDrawer;
import game.chess.piece.ChessPiece;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/** Basic Chess Engine
 * Configurable pieces
 */
public final class ChessEngine implements MinimaxGame {

    /**
     * Built in init and must be set before numAgents, name, skins or any other settings-based
     * call, since these dereference it directly.
     */
    private ChessGameSettings data;

    /**
     * Player to move, counted from 1 up to numPlayers; the JSON key startPlayer defaults it to 1.
     */
    private int mover;
    private int lastPlayer;

    /**
     * Action indices in the order they were applied; only the first histCount entries are
     * meaningful.
     */
    private int[] movesMade;
    private int histCount;
    private int consecutivePasses;
    /**
     * Zero while the game runs, a positive player id for a win, and negative for a draw or a stop;
     * stateDescription uses the negated value as an index into STATE_DESCRIPTIONS.
     */
    private int winner;

    private long hash;
    /**
     * XOR of the hash before and after the last applied action, so XORing it into hash again
     * restores the earlier value.
     */
    private long lastHashDelta;
    /**
     * Filled lazily by relativeActionHash, with 0 meaning not yet computed; it is reset to null
     * whenever the action list is cleared.
     */
    private long[] actionHashes = null;
    private final List<ActionInstance> actions = new ArrayList<>();

    public ChessEngine() {
        super();
    }

    /**
     * Copies the history array so that moves applied to the copy leave this engine unchanged; the
     * action cache starts empty so the copy regenerates it.
     */
    public ChessEngine(final ChessEngine that) {
        super();
        this.histCount = that.histCount;
        this.movesMade = Arrays.copyOf(that.movesMade, that.movesMade.length);
        this.mover = that.mover;
        this.consecutivePasses = that.consecutivePasses;
        this.winner = that.winner;
        this.hash = that.hash;
        this.lastHashDelta = that.lastHashDelta;
        this.lastPlayer = that.lastPlayer;
        this.data = that.data;
        this.actions.clear();
        this.actionHashes = null;
    }


    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        // Initial capacity only; updateHistory grows the array on demand.
        movesMade = new int[100];

        data = new ChessGameSettings(json);

        mover = (int) JSONUtilities.findLong(json, "startPlayer", 1L);
        lastHashDelta = 0;
    }

    @Override
    public String describeMe() {
        return JSONUtilities.stringObject(
                JSONUtilities.stringKV("type","game"),
                JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
    }

    @Override
    public Map<String, Object> mglDefaults() {
        return new HashMap<>();
    }

    @Override
    public int numAgents() {
        return data.numPlayers;
    }

    @Override
    public String name() {
        return data.name;
    }

    // Game interface -----------------------------------------------------------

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
     * Doubles capacity when full: with histCount 100 and length 100, the array grows to 200 before
     * index 100 is written.
     */
    private void updateHistory(int n) {
        if (histCount >= movesMade.length) {
            movesMade = Arrays.copyOf(movesMade, histCount << 1);
        }
        movesMade[histCount] = n;

        histCount++;
    }

    @Override
    public int historyCount() {
        return histCount;
    }

    @Override
    public int numActions() {
        generateActions();
        return actions.size();
    }

    @Override
    public String actionDescription(final int n) {
        generateActions();
        return actions.get(n).notation(this);
    }

    private final void applyAction(final ActionInstance ai) {

    }

    /**
     * The index refers to the current generateActions list; an out-of-range index throws inside
     * the try and lands in the catch, which ends the game.
     */
    @Override
    public void applyNthAction(final int n) {
        try {
            generateActions();

            final ActionInstance ai = actions.get(n);
            final long oldHash = hash;
            applyAction(ai);

            //may be unchanged - eg pass.
            if (oldHash == hash) {
                // Folds in the action's own relative hash so the states before and after differ in
                // hash; -1 marks an action with no fixed relative hash.
                final long temp = ai.relativeHash(null);
                if (temp != -1) {
                    hash ^= temp;
                }
            }

            updateHistory(n);
            lastHashDelta = oldHash ^ hash;
            // Clearing both caches forces the next query to regenerate actions for the new state.
            actions.clear();
            actionHashes = null;
        } catch (final Exception e) {
            System.out.println(stateDebug());
            e.printStackTrace();
            // Setting winner makes isTerminal return true from now on, so playouts and searches
            // stop on this state.
            winner = -4; //difficult to recover internal errors - just stop.
        }
    }

    /**
     * Applies the given action directly without consulting the cache; n is only recorded in the
     * history, so the caller must keep it consistent with the action.
     */
    @Override
    public void applyActionOrIndex(int n, final ActionInstance action) {
        try {
            final long oldHash = hash;
            applyAction(action);

            //may be unchanged - eg pass.
            if (oldHash == hash) {
                final long temp = action.relativeHash(null);
                if (temp != -1) {
                    hash ^= temp;
                }
            }

            updateHistory(n);
            lastHashDelta = oldHash ^ hash;
            actions.clear();
            actionHashes = null;
        } catch (final Exception e) {
            System.out.println(stateDebug());
            e.printStackTrace();
            winner = -4; //difficult to recover internal errors - just stop.
        }
    }

    @Override
    public boolean canPass() {
    	generateActions();
    	for (final ActionInstance action : actions) {
    		if (action.isPass()) return true;
    	}
    	return false;
    }

    @Override
    public boolean canSwap() {
        generateActions();
        for (final ActionInstance action : actions) {
            if (action.isSwapSides()) return true;
        }
        return false;
    }

    @Override
    public void evaluate() {
        // The playout's score is discarded; the state is simply advanced to its end.
        randomPlayout();
    }

    @Override
    public void reify() {

    }

    @Override
    public boolean isLegalAction(final int n) {
        return true;
    }

    @Override
    public boolean isLegal() {
        return true;
    }

    @Override
    public long getSeed() {
        return data.seed;
    }

    // Game interface -----------------------------------------------------------

    @Override
    public Drawer getDrawer(final int width, final int height, final EnumSet<DisplayFlag> displayFlags) {
        return new GameDrawer(this, width, height, displayFlags);
    }

    @Override
    public Controller getController(final int width, final int height) {
        return new GameController(this, width, height);
    }

    @Override
    public List<Skin> skins() {
        final List<Skin> skins = new ArrayList<>();
        skins.add(data.skin);
        for (final ChessPiece piece : data.pieces) {
            skins.add(piece.skin());
        }
        return skins;
    }

    @Override
    public Topology topology() {
        return data.topology;
    }

    /**
     * With maxMovesInPlayout 3, the post-increment check lets at most three actions run; a
     * negative limit means no limit. Errors are printed and swallowed, and the score is then taken
     * from whatever winner is set.
     */
    protected int randomPlayout() {
        final int instigator = mover;
        int numActions = numActions();
        int stepCounter = 0; // internal loop counts

        try {
            while (!isTerminal() && (data.maxMovesInPlayout < 0 || stepCounter++ < data.maxMovesInPlayout)) {
                if (numActions == 0) {
                    throw new UnsupportedOperationException("No moves available, but game not in terminal state." + stateDebug());
                }
                final int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
                applyNthAction(moveIndex);
                if (isTerminal()) break;

                numActions = numActions();
            }
        } catch (final Throwable t) {
            System.out.println(stateDebug());
            t.printStackTrace();
        }

        return mcScore(instigator);
    }

    /**
     * Lists every action's notation separated by commas; if generating them fails, an error note
     * replaces the list.
     */
    private String stateDebug() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\nAvailable Moves {");
        try {
            final int n = numActions();
            for (int i=0;i<n;i++) {
                sb.append(actionDescription(i)).append(",");
            }
        } catch (final Throwable e) {
            sb.append("error - not available");
        }
        sb.append("}");

        return sb.toString();
    }

    private void advancePlayer() {
        lastPlayer = mover;
        mover = peekNextPlayer();
    }

    private int peekNextPlayer() {
        // Wraps back to player 1: with two players, 1 moves to 2 and 2 moves to 1.
        return mover == data.numPlayers ? 1 : mover + 1;
    }

    @Override
    public boolean isTerminal() {

        if (winner != 0) {
            return true;
        }

        // Side effect: once the history exceeds maxMoves, for example the 51st recorded move with
        // a limit of 50, the game is marked stopped, so later calls return through the first
        // check. A limit of zero or less disables this.
        if (data.maxMoves > 0 && histCount > data.maxMoves) {
            winner = -4;
            return true;
        }

        return false;
    }

    @Override
    public int mcScore(final int player) {
        // Draws, stops and unfinished games score 0; otherwise the winner gets 1 and every other
        // player gets -1.
        if (winner <= 0) {
            return 0;
        }
        return winner == player ? 1 : -1;
    }

    @Override
    public String stateDescription() {
        if (isTerminal()) {
            if (winner == 0) {
                throw new UnsupportedOperationException("Use negative winner to show draw");
            } else if (winner <= 0) {
                return STATE_DESCRIPTIONS[-winner];
            } else {
                final String pname = getPlayerName(winner);
                return pname + " won";
            }
        }
        final String pname = getOwnerName();

        return pname + " to move";
    }

    @Override
    public List<DrawableItem> drawables(final Object resolver) {
        final List<DrawableItem> results = new ArrayList<>();

        //create a drawable for each display key of the board skin
        for (final String s : data.skin.displayKeys(null)) {
            results.add(new DrawableItem(-1, s));
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        return new int[3];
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
    public long hash() {
        return hash;
    }

    public boolean isLegal(final int cell, final int dest) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public long relativeActionHash(final int index) {
        // Prefers the action's own relative hash; otherwise it applies the action to a deep copy,
        // so this state stays untouched, and caches the XOR of the two hashes.
        final long h = generateActions().get(index).relativeHash(this);
        if (h != -1) {
            return h;
        }

        if (actionHashes == null) {
            // Sized from the current action count, so index must be valid for the current action
            // list.
            actionHashes = new long[numActions()];
        }
        if (actionHashes[index] == 0) {
            final ChessEngine g = deepCopy();
            g.applyNthAction(index);
            actionHashes[index] = hash ^ g.hash();
        }
        return actionHashes[index];
    }

    @Override
    public Object query(final String property) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object config() {
        return data.config;
    }

    @Override
    public String getInitialStateDescription() {
        return "";
    }

    @Override
    public int[] recommendedMoveOrder(final int searchPlayer, final int maxDepth, final int currentDepth, final int numVisits) {
        // Returns a random permutation of all action indices, ignoring the search parameters.
        return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
    }

    @Override
    public double[] randomActionWeights() {
        return FastMaths.flatDistribution(numActions());
    }

    @Override
    public boolean shouldResign(final int player) {
        return false;
    }

    @Override
    public void prepareForSearch() { }

    @Override
    public long lastHashDelta() {return lastHashDelta;}

    @Override
    public final ChessEngine deepCopy() {
        return new ChessEngine(this);
    }

    @Override
    public final List<ActionInstance> generateActions() {
        // A non-empty list is the cache for the current state and is returned as is.
        if (!actions.isEmpty()) return actions;

        if (actions.isEmpty()) {
            // A single ForcedPass is added when nothing else was generated, so the list always
            // holds at least one action.
            actions.add(new ForcedPass());
        }
        return actions;
    }

    @Override
    public int[] calcHeuristics() {
        return null;
    }

    @Override
    public void nullMove() {
        // Passes the turn and counts a history step without writing to movesMade or changing the
        // hash.
        advancePlayer();
        histCount++;
        actions.clear();
        actionHashes = null;
    }

    @Override
    public boolean isStable() {
        return true;
    }

    @Override
    public boolean isHeuristic() {
        return true;
    }

    public int cellForPiece(final int pieceId) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isEmpty(final int dest) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isEnemy(final int dest) {
        throw new UnsupportedOperationException("TODO");
    }
}
