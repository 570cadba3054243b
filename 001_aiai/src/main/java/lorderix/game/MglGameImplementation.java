/*
 * Runs a game defined entirely by its MGL configuration. init turns the JSON into agents, a board
 * of pieces, the generate, test and end rule operations, limits and hash keys. generateActions
 * builds the mover's actions once and caches them until the next move. applyActionOrIndex changes
 * the board, passes the turn to the next active agent, clears the caches, lets the end rules set
 * the winner and recomputes the hash from the board, mover and pass count. Copies share the
 * configuration, rules, skins and hash key arrays but get their own board and agents, so a move
 * played on a copy leaves the original unchanged.
 */
package lorderix.game;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Pass;
import aiai.core.domain.Controller;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.TurnType;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.FastRandom;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

import game.GameController;
import game.GameDrawer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.action.ActionGenerator;
import lorderix.action.ActionInstanceImpl;
import lorderix.agent.Agent;
import lorderix.agent.AgentStates;
import lorderix.ops.game.rule.end.BaseEndRule;
import lorderix.ops.general.BaseOp;
import lorderix.world.board.Board;
import lorderix.world.board.MglBoard;
import lorderix.world.piece.Piece;

/**
 * The engine of games described wholly by their .mgl (the class GenericFactory makes when an .mgl
 * names none). It reads:
 * <ul>
 * <li>"agent": the players, a list of {"name"} (else "numPlayers" players named by colour); a
 * neutral agent, named "Neutral", follows them and owns the pieces of no player;</li>
 * <li>"topology" and "skin": the board;</li>
 * <li>"world.pieces": a list of {"class", "who", "where": [cells]}, one piece per cell;</li>
 * <li>"rules.generate": the operation whose act(game) lists the actions of the agent to move;
 * "rules.test": tests every action must pass; "rules.end": the end rules, run after each move;</li>
 * <li>"startPlayer", "canPass" (a pass is always offered; otherwise only when there is no other
 * action), "gameMoveLimit", "playoutMoveLimit", "detail.name", "randomSeed".</li>
 * </ul>
 * Agents take turns in order, skipping those no longer active.
 */
public class MglGameImplementation implements MglGame
{
	private Object config;
	private String name;
	private long seed;
	private Topology topology;
	private BoardSkin skin;
	private List<Skin> pieceSkins;
	private BaseOp generateRule;
	private List<BaseOp> tests;
	private List<BaseOp> endRules;
	private boolean canPass;
	private int maxMoves;
	private int maxMovesInPlayout;
	/**
	 * One key per agent index, chosen by mover in calcHash, so the same board gives a different
	 * hash for each agent to move.
	 */
	private long[] playerHashes;
	/**
	 * Holds numPlayers + 2 keys; calcHash clamps the pass count to the last one, so with 2 players
	 * a run of 3 passes and a run of 7 passes hash alike.
	 */
	private long[] passHashes;

	private MglBoard board;
	private List<Agent> agents;
	private int numActiveAgents;
	/**
	 * Id of the agent to move; advancePlayer keeps it in 1..numAgents().
	 */
	private int mover;
	private int consecutivePasses;
	/**
	 * Counts played moves and null moves; isTerminal compares it with maxMoves.
	 */
	private int histCount;
	/** 0 while playing, the winner's id, or a negative STATE_DESCRIPTIONS index */
	private int winner;
	private long hash;
	/**
	 * XOR of the hashes before and after the last move or null move.
	 */
	private long lastHashDelta;

	/**
	 * Cached actions of the current position; an empty list means they have not been generated
	 * yet, and every move clears it.
	 */
	private final List<ActionInstance> actions = new ArrayList<ActionInstance>();
	/**
	 * Lazily allocated per position; a zero entry means not yet computed.
	 */
	private long[] actionHashes;

	public MglGameImplementation()
	{
	}

	public MglGameImplementation(MglGameImplementation that)
	{
		this.config = that.config;
		this.name = that.name;
		this.seed = that.seed;
		this.topology = that.topology;
		this.skin = that.skin;
		this.pieceSkins = that.pieceSkins;
		this.generateRule = that.generateRule;
		this.tests = that.tests;
		this.endRules = that.endRules;
		this.canPass = that.canPass;
		this.maxMoves = that.maxMoves;
		this.maxMovesInPlayout = that.maxMovesInPlayout;
		this.playerHashes = that.playerHashes;
		this.passHashes = that.passHashes;

		// The board is deep-copied because moves change its pieces and hash.
		this.board = (MglBoard) that.board.deepCopy();
		// Each Agent is copied because end rules overwrite agent states.
		this.agents = new ArrayList<Agent>(that.agents.size());
		for (Agent a : that.agents)
			this.agents.add(new Agent(a));
		this.numActiveAgents = that.numActiveAgents;
		this.mover = that.mover;
		this.consecutivePasses = that.consecutivePasses;
		this.histCount = that.histCount;
		this.winner = that.winner;
		this.hash = that.hash;
		this.lastHashDelta = that.lastHashDelta;
	}

	@Override
	public MglGameImplementation deepCopy()
	{
		return new MglGameImplementation(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		config = json;
		Map<String, Object> defaults = mglDefaults();
		name = (String) JSONUtilities.objectFromPath(json, "detail.name", defaults);
		seed = JSONUtilities.findLong(json, "randomSeed", -1L);
		// A missing seed (default -1) or 0 asks FastRandom for a fresh one.
		if (seed == 0L || seed == -1L)
			seed = FastRandom.seed();

		// agents: nobody, the players, the neutral agent
		agents = new ArrayList<Agent>();
		// Placeholder at index 0 so that player ids start at 1 and match piece owners and mover.
		agents.add(new Agent("", AgentStates.NEUTRAL));
		List<Object> agentList = JSONUtilities.findList(json, "agent", defaults);
		// Without an "agent" list, "numPlayers" (default 2) sets the count; with one, its length
		// does.
		int numPlayers = agentList == null ? JSONUtilities.findInt(json, "numPlayers", defaults) : agentList.size();
		for (int i = 1; i <= numPlayers; i++)
		{
			// A player with no "name" entry gets its colour's display name.
			String agentName = agentList == null ? AgentColour.forIndex(i).displayName
					: JSONUtilities.findString(agentList.get(i - 1), "name", AgentColour.forIndex(i).displayName);
			agents.add(new Agent(agentName, AgentStates.ACTIVE));
		}
		// The neutral agent is always last; numAgents() leaves it and index 0 out.
		agents.add(new Agent("Neutral", AgentStates.NEUTRAL));
		numActiveAgents = numPlayers;
		// The start player defaults to 1 and is not checked against the number of players.
		mover = JSONUtilities.findInt(json, "startPlayer", defaults);

		topology = (Topology) GenericFactory.instance(this, JSONUtilities.searchValueForKey(json, "topology"), "topology.SquareAll");
		skin = (BoardSkin) GenericFactory.instance(this, JSONUtilities.searchValueForKey(json, "skin"), "skin.RectangleBoard");

		// the pieces, one per named cell
		board = new MglBoard(topology);
		// Keeps the first skin met for each class, in the order pieces appear, so pieceSkins holds
		// each skin class once.
		Map<Class<?>, Skin> skinsByClass = new LinkedHashMap<Class<?>, Skin>();
		List<Object> pieceList = (List<Object>) JSONUtilities.objectFromPath(json, "world.pieces", defaults);
		for (Object pieceJson : pieceList)
		{
			List<Object> where = JSONUtilities.findList(pieceJson, "where", defaults);
			for (Object cellName : where)
			{
				// An unknown cell name stops init with a FactoryException.
				Cell cell = topology.descriptionToCell(cellName.toString());
				if (cell == null)
					throw new FactoryException("No cell " + cellName + " for piece " + pieceJson);
				// A new piece is built for each cell from the same JSON, so cells never share one
				// piece object.
				Piece p = (Piece) GenericFactory.instance(this, pieceJson, null);
				board.add(p, cell.cellId);
				for (Skin s : p.skins())
					skinsByClass.putIfAbsent(s.getClass(), s);
			}
		}
		pieceSkins = new ArrayList<Skin>(skinsByClass.values());

		// the rules
		Object generate = JSONUtilities.objectFromPath(json, "rules.generate", defaults);
		// With no generate rule, generateActions only ever offers a pass.
		generateRule = generate == null ? null : (BaseOp) GenericFactory.instance(this, generate, null);
		tests = makeOps((List<Object>) JSONUtilities.objectFromPath(json, "rules.test", defaults));
		endRules = makeOps((List<Object>) JSONUtilities.objectFromPath(json, "rules.end", defaults));

		canPass = JSONUtilities.findBoolean(json, "canPass", defaults);
		maxMoves = JSONUtilities.findInt(json, "gameMoveLimit", defaults);
		maxMovesInPlayout = JSONUtilities.findInt(json, "playoutMoveLimit", defaults);

		// Keys are drawn after the agents exist, since playerHashes needs one per agent index.
		Random r = HashGenerator.classRng(getClass());
		playerHashes = HashGenerator.hashArray1D(r, agents.size());
		passHashes = HashGenerator.hashArray1D(r, numPlayers + 2);
		// Needs board, mover and consecutivePasses (still 0) to be set before it runs.
		hash = calcHash();
	}

	private List<BaseOp> makeOps(List<Object> list) throws FactoryException
	{
		List<BaseOp> ops = new ArrayList<BaseOp>();
		if (list != null)
			for (Object o : list)
				ops.add((BaseOp) GenericFactory.instance(this, o, null));
		return ops;
	}

	private long calcHash()
	{
		// Example: mover 2 and 5 consecutive passes with 4 pass keys XORs board hash,
		// playerHashes[2] and passHashes[3].
		return board.hash() ^ playerHashes[mover] ^ passHashes[Math.min(consecutivePasses, passHashes.length - 1)];
	}

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "game"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
	}

	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = new HashMap<String, Object>();
		defaults.put("detail.name", "MGL game");
		defaults.put("agent", null);
		defaults.put("numPlayers", 2);
		defaults.put("startPlayer", 1);
		defaults.put("world.pieces", new ArrayList<Object>());
		defaults.put("where", new ArrayList<Object>());
		defaults.put("rules.generate", null);
		defaults.put("rules.test", new ArrayList<Object>());
		defaults.put("rules.end", new ArrayList<Object>());
		defaults.put("canPass", Boolean.FALSE);
		defaults.put("gameMoveLimit", -1);
		defaults.put("playoutMoveLimit", -1);
		return defaults;
	}

	//=============================================================================
	// MglGame

	@Override
	public Board board()
	{
		return board;
	}

	@Override
	public int consecutivePasses()
	{
		return consecutivePasses;
	}

	@Override
	public int numActiveAgents()
	{
		return numActiveAgents;
	}

	@Override
	public void setNumActiveAgents(int n)
	{
		numActiveAgents = n;
	}

	@Override
	public List<Agent> agents()
	{
		return agents;
	}

	@Override
	public int currentAgent()
	{
		return mover;
	}

	@Override
	public List<ActionGenerator> generators(int agentId)
	{
		List<ActionGenerator> result = new ArrayList<ActionGenerator>();
		// Scans cells in order, so generators come out in cell order; agentId -1 also returns
		// pieces of the neutral agent.
		for (int cell = 0; cell < topology.cellCount(); cell++)
		{
			Piece p = board.pieceAt(cell);
			if (p != null && (agentId == -1 || p.owner() == agentId))
				result.add(p);
		}
		return result;
	}

	//=============================================================================
	// actions

	/**
	 * The actions of the generate rule that pass every test, and a pass when the game allows one
	 * or nothing else is possible. None once the game is over.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ActionInstance> generateActions()
	{
		// Once the game is over nothing new is generated, so a terminal position offers no
		// actions.
		if (!actions.isEmpty() || isTerminal())
			return actions;

		if (generateRule != null)
		{
			// The generate rule is given the game and must return a List of ActionInstance.
			for (ActionInstance ai : (List<ActionInstance>) generateRule.act(this))
			{
				boolean ok = true;
				// Only Boolean.TRUE accepts; null or any other value rejects, and after the first
				// rejection the remaining tests are not run.
				for (BaseOp test : tests)
					ok = ok && Boolean.TRUE.equals(test.act(this, ai));
				if (ok)
					actions.add(ai);
			}
		}
		// The pass goes last, so indices of generated actions stay in the generate rule's order.
		if (canPass || actions.isEmpty())
			actions.add(new Pass(-1L));
		return actions;
	}

	@Override
	public int numActions()
	{
		return generateActions().size();
	}

	@Override
	public String actionDescription(int n)
	{
		return generateActions().get(n).notation(this);
	}

	@Override
	public void applyNthAction(int n)
	{
		applyActionOrIndex(n, generateActions().get(n));
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance action)
	{
		// A negative index replays the action through its notation instead of the cached list.
		if (n < 0)
		{
			DomainUtils.applyAction(this, action.notation(this));
			return;
		}
		// Kept to compute lastHashDelta at the end.
		long oldHash = hash;
		if (action.isPass())
			consecutivePasses++;
		else
		{
			// Every non-pass action must be an ActionInstanceImpl, or this cast throws.
			board.apply((ActionInstanceImpl) action);
			consecutivePasses = 0;
		}
		histCount++;
		// The turn passes before the end rules run, so they see the next agent as mover.
		advancePlayer();
		// Both caches belong to the old position; without clearing them, generateActions and
		// relativeActionHash would answer for it.
		actions.clear();
		actionHashes = null;

		// the end rules decide, in order; the first that ends the game gives the result
		for (BaseOp rule : endRules)
		{
			// The first rule not returning NOT_OVER (0) ends the game; DRAW (-1) becomes winner
			// -1, a STATE_DESCRIPTIONS index.
			int result = ((Number) rule.act(this)).intValue();
			if (result != BaseEndRule.NOT_OVER)
			{
				winner = result;
				break;
			}
		}
		hash = calcHash();
		lastHashDelta = oldHash ^ hash;
	}

	/**
	 * Gives the turn to the next active agent.
	 */
	private void advancePlayer()
	{
		int n = numAgents();
		for (int i = 1; i <= n; i++)
		{
			// Cycles ids 1..n starting after mover: with n = 3 and mover 3, i = 1 gives (3 + 0) %
			// 3 + 1 = 1. If no agent is active, mover stays unchanged.
			int next = (mover + i - 1) % n + 1;
			if (agents.get(next).state.active)
			{
				mover = next;
				return;
			}
		}
	}

	@Override
	public void nullMove()
	{
		// Gives up the turn without touching the board or pass count and without running end
		// rules.
		long oldHash = hash;
		advancePlayer();
		histCount++;
		actions.clear();
		actionHashes = null;
		hash = calcHash();
		lastHashDelta = oldHash ^ hash;
	}

	@Override
	public boolean canPass()
	{
		for (ActionInstance ai : generateActions())
			if (ai.isPass())
				return true;
		return false;
	}

	@Override
	public boolean canSwap()
	{
		for (ActionInstance ai : generateActions())
			if (ai.isSwapSides())
				return true;
		return false;
	}

	@Override
	public boolean isLegalAction(int n)
	{
		return true;
	}

	@Override
	public boolean isLegal()
	{
		return true;
	}

	//=============================================================================
	// state

	@Override
	public boolean isTerminal()
	{
		if (winner != 0)
			return true;
		// A limit of 0 or less (default -1) means no limit; reaching it records winner -4 as a
		// side effect of this query.
		if (maxMoves > 0 && histCount >= maxMoves)
		{
			winner = -4;
			return true;
		}
		return false;
	}

	/**
	 * 1 if the player has won, -1 if it has lost, 0 for a draw or an open game.
	 */
	@Override
	public int mcScore(int player)
	{
		// Reads agent states only, so a game ended by the move limit scores 0 for everyone unless
		// an end rule marked them.
		switch (agents.get(player).state)
		{
			case INACTIVE_WIN:
				return 1;
			case INACTIVE_LOSS:
				return -1;
			default:
				return 0;
		}
	}

	@Override
	public String stateDescription()
	{
		if (isTerminal())
		{
			// A negative winner picks its description by its absolute value.
			if (winner < 0)
				return STATE_DESCRIPTIONS[-winner];
			return getPlayerName(winner) + " won";
		}
		return getOwnerName() + " to move";
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		// Sized so an owner id indexes its count directly; empty cells (0) and the neutral agent's
		// pieces are not counted.
		int[] counts = new int[numAgents() + 1];
		for (int owner : board.cells())
			if (owner > 0 && owner <= numAgents())
				counts[owner]++;
		return counts;
	}

	@Override
	public int numAgents()
	{
		// Leaves out the placeholder at index 0 and the neutral agent at the end.
		return agents.size() - 2;
	}

	@Override
	public String name()
	{
		return name;
	}

	@Override
	public Object config()
	{
		return config;
	}

	@Override
	public long getSeed()
	{
		return seed;
	}

	@Override
	public String getInitialStateDescription()
	{
		return "";
	}

	@Override
	public int getOwner()
	{
		return mover;
	}

	@Override
	public String getPlayerName(int player)
	{
		return agents.get(player).name;
	}

	@Override
	public String getOwnerName()
	{
		return getPlayerName(mover);
	}

	@Override
	public int historyCount()
	{
		return histCount;
	}

	@Override
	public boolean shouldResign(int player)
	{
		return false;
	}

	@Override
	public TurnType getTurnType()
	{
		return TurnType.CHOICE;
	}

	@Override
	public String getTurnTypeDescription()
	{
		return TurnType.CHOICE.toString();
	}

	@Override
	public double[] randomActionWeights()
	{
		// Every available action gets the same weight.
		return FastMaths.flatDistribution(numActions());
	}

	@Override
	public Object query(String query)
	{
		throw new UnsupportedOperationException(query);
	}

	//=============================================================================
	// search

	@Override
	public long hash()
	{
		return hash;
	}

	/**
	 * The change of the hash the action makes, found by playing it on a copy (kept until the next
	 * move).
	 */
	@Override
	public long relativeActionHash(int index)
	{
		// Sized by the action count at the first call and kept until the next move clears it.
		if (actionHashes == null)
			actionHashes = new long[numActions()];
		if (actionHashes[index] == 0)
		{
			// The delta is found by playing the action on a copy, so this game is not changed; the
			// copy's end rules run too.
			MglGameImplementation g = deepCopy();
			g.applyNthAction(index);
			actionHashes[index] = hash ^ g.hash();
		}
		return actionHashes[index];
	}

	@Override
	public long lastHashDelta()
	{
		return lastHashDelta;
	}

	@Override
	public boolean isHeuristic()
	{
		return false;
	}

	@Override
	public int[] recommendedMoveOrder(int playerId, int level, int alpha, int beta)
	{
		// Ignores its arguments and gives a fresh random order on each call.
		return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
	}

	@Override
	public void prepareForSearch()
	{
	}

	@Override
	public void reify()
	{
	}

	/**
	 * Plays random moves until the game ends or the playout limit is reached.
	 */
	@Override
	public void evaluate()
	{
		int steps = 0;
		// steps++ is only evaluated when a limit is set: a limit of 3 plays moves while steps is
		// 0, 1 and 2, a limit of 0 plays none, and a negative limit plays until terminal.
		while (!isTerminal() && (maxMovesInPlayout < 0 || steps++ < maxMovesInPlayout))
			applyNthAction(ThreadLocalRandom.current().nextInt(numActions()));
	}

	//=============================================================================
	// drawing

	@Override
	public Topology topology()
	{
		return topology;
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> result = new ArrayList<Skin>();
		// The board skin comes first, followed by one skin per piece class.
		result.add(skin);
		result.addAll(pieceSkins);
		return result;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = new ArrayList<DrawableItem>();
		// Board display items come before pieces and carry index -1.
		for (String s : skin.displayKeys(null))
			results.add(new DrawableItem(-1, s));
		for (int cell = 0; cell < topology.cellCount(); cell++)
		{
			Piece p = board.pieceAt(cell);
			if (p != null)
				results.addAll(p.drawables(this));
		}
		return results;
	}

	@Override
	public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags)
	{
		return new GameDrawer(this, width, height, flags);
	}

	@Override
	public Controller getController(int width, int height)
	{
		return new GameController(this, width, height);
	}
}
