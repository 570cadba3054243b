package game.santorini;

import aiai.analysis.game.santorini.SantoriniHelper;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Pass;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.TimeManagingDomain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.HeuristicGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Santorini for 2 or 3 players on 5x5, two workers each, each player with the power named by
 * "power1", "power2", "power3" (see SantoriniHelper). A turn moves one worker to a neighbouring
 * cell (climbing at most one level, never onto a dome or a worker) and then builds with it on a
 * free neighbouring cell: a block on levels 0-2, a dome on level 3. Moving up to level 3 wins; a
 * player who cannot move, or cannot build after moving, is out (in a 2-player game, loses).
 */
public class Santorini extends HeuristicGame implements TimeManagingDomain
{
	static final int MOVE = 0;
	static final int BUILD = 1;
	/** Demeter's optional second build */
	static final int BUILD2 = 2;
	static final int TOP = 3;

	/** A build on a cell: one block (a dome on level 3), a dome (Atlas) or two blocks (Hephaestus). */
	static class Build extends Add
	{
		static final int BLOCK = 0;
		static final int DOME = 1;
		static final int DOUBLE = 2;
		final int kind;

		Build(int cell, int kind)
		{
			super(-1, cell);
			this.kind = kind;
		}

		@Override
		public String notation(Domain resolver)
		{
			return super.notation(resolver) + (kind == DOME ? "^" : kind == DOUBLE ? "+" : "");
		}

		@Override
		public int similar(ActionInstance ai)
		{
			int diff = super.similar(ai);
			if (diff != Integer.MIN_VALUE && (!(ai instanceof Build) || ((Build) ai).kind != kind))
				diff--;
			return diff;
		}
	}

	/** Worker owner per cell, 0 if none */
	public int[] board;
	/** Blocks per cell, 0-3 */
	public int[] level;
	/** Whether the cell is domed */
	public boolean[] dome;
	/** Power per player (index 0 unused) */
	protected String[] powers;
	protected int phase = MOVE;
	/** Cell of the worker that moved and must build; -1 when moving */
	protected int builder = -1;
	/** Cell of Demeter's first build; -1 if none */
	protected int firstBuild = -1;
	/** Athena's player while her worker's climb on her last turn blocks climbing; else 0 */
	protected int athena = 0;
	protected boolean[] out;
	protected long[][] levelHash;

	public Santorini()
	{
		super();
	}

	public Santorini(Santorini target)
	{
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
		level = Arrays.copyOf(target.level, target.level.length);
		dome = Arrays.copyOf(target.dome, target.dome.length);
		powers = target.powers;
		phase = target.phase;
		builder = target.builder;
		firstBuild = target.firstBuild;
		athena = target.athena;
		out = Arrays.copyOf(target.out, target.out.length);
		levelHash = target.levelHash;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		if (numPlayers < 2 || numPlayers > 3)
			throw new FactoryException("Santorini is for 2 or 3 players, not " + numPlayers);
		int cells = topology.cellCount();
		board = new int[cells];
		level = new int[cells];
		dome = new boolean[cells];
		out = new boolean[numPlayers + 1];
		powers = new String[numPlayers + 1];
		List<String> known = Arrays.asList(SantoriniHelper.powerList(numPlayers,
				JSONUtilities.findBoolean(json, "experimentalPowers", false), SantoriniHelper.PUBLISHED));
		for (int p = 1; p <= numPlayers; p++)
		{
			powers[p] = JSONUtilities.findString(json, "power" + p, SantoriniHelper.MORTAL);
			if (!known.contains(powers[p]))
				throw new FactoryException("Unknown Santorini power for player " + p + ": " + powers[p]);
		}
		processMglStartSection(json);
		hash = computeHash();
	}

	@Override
	public void initHashes()
	{
		super.initHashes();
		levelHash = HashGenerator.hashArray2D(HashGenerator.classRng(Santorini.class), topology.cellCount(), 8);
	}

	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", 5);
		return defaults;
	}

	@Override
	public void setPiecesForOwner(int owner, String... posns)
	{
		if (owner < 1 || owner > numPlayers)
			return;
		for (String posn : posns)
			board[topology.descriptionToCell(posn).cellId] = owner;
	}

	/** @return The power of the player (1-based) */
	public String power(int player)
	{
		return powers[player];
	}

	private boolean has(int player, String power)
	{
		return power.equals(powers[player]);
	}

	private long computeHash()
	{
		long h = phashes[mover];
		for (int c = 0; c < board.length; c++)
		{
			if (board[c] != 0)
				h ^= hashes[board[c]][c];
			int l = level[c] + (dome[c] ? 4 : 0);
			if (l != 0)
				h ^= levelHash[c][l];
		}
		if (phase != MOVE)
			h ^= chashes[phase] ^ hashes[0][builder];
		if (firstBuild >= 0)
			h ^= levelHash[firstBuild][0];
		if (athena != 0)
			h ^= chashes[TOP];
		return h;
	}

	// ------------------------------------------------------------------ moves

	/** Whether Hypnus (held by an opponent) stops the worker on cell from moving. */
	private boolean hypnotised(int player, int from)
	{
		boolean hypnus = false;
		for (int p = 1; p <= numPlayers; p++)
			if (p != player && !out[p] && has(p, SantoriniHelper.HYPNUS))
				hypnus = true;
		if (!hypnus)
			return false;
		for (int c = 0; c < board.length; c++)
			if (c != from && board[c] == player && level[c] >= level[from])
				return false;
		return true;
	}

	/** @return The cell an opponent on cell to is pushed to by Minotaur coming from cell from, or -1 */
	private int pushCell(int from, int to)
	{
		int[][] adj = topology.adjacencies();
		for (int d = 0; d < topology.numDirections(); d++)
			if (adj[from][d] == to)
			{
				int p = adj[to][d];
				return p >= 0 && board[p] == 0 && !dome[p] ? p : -1;
			}
		return -1;
	}

	private boolean canMoveTo(int player, int from, int to)
	{
		if (dome[to] || level[to] - level[from] > 1)
			return false;
		if (athena != 0 && athena != player && level[to] > level[from])
			return false;
		if (board[to] == 0)
			return true;
		if (board[to] == player)
			return false;
		if (has(player, SantoriniHelper.APOLLO))
			return true;
		return has(player, SantoriniHelper.MINOTAUR) && pushCell(from, to) >= 0;
	}

	private void addMoves(int player, List<ActionInstance> list)
	{
		for (int from = 0; from < board.length; from++)
		{
			if (board[from] != player || hypnotised(player, from))
				continue;
			for (int to : topology.neighbours()[from])
				if (canMoveTo(player, from, to))
					list.add(new Translate(-1, from, to));
		}
	}

	private void addBuilds(List<ActionInstance> list)
	{
		int player = mover;
		for (int c : topology.neighbours()[builder])
		{
			if (board[c] != 0 || dome[c] || c == firstBuild)
				continue;
			list.add(new Build(c, Build.BLOCK));
			if (phase == BUILD2)
				continue;
			if (has(player, SantoriniHelper.ATLAS) && level[c] < TOP)
				list.add(new Build(c, Build.DOME));
			if (has(player, SantoriniHelper.HEPHAESTUS) && level[c] < TOP - 1)
				list.add(new Build(c, Build.DOUBLE));
		}
		if (phase == BUILD2)
			list.add(new Pass(-1));
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if (actions.size() > 0 || winner != 0)
			return actions;
		if (phase == MOVE)
			addMoves(mover, actions);
		else
			addBuilds(actions);
		return actions;
	}

	@Override
	public void applyAction(ActionInstance action)
	{
		if (phase == MOVE)
			applyMove((Translate) action);
		else
			applyBuild(action);
		hash = computeHash();
	}

	private void applyMove(Translate move)
	{
		int from = move.getFrom(), to = move.getTo();
		if (athena == mover)
			athena = 0;
		int other = board[to];
		board[from] = 0;
		if (other != 0)
		{
			if (has(mover, SantoriniHelper.APOLLO))
				board[from] = other;
			else
				board[pushCell(from, to)] = other;
		}
		board[to] = mover;
		if (level[to] > level[from] && has(mover, SantoriniHelper.ATHENA))
			athena = mover;
		if ((level[to] == TOP && level[from] < TOP)
				|| (has(mover, SantoriniHelper.PAN) && level[from] - level[to] >= 2))
		{
			winner = mover;
			actions.clear();
			return;
		}
		phase = BUILD;
		builder = to;
		actions.clear();
		addBuilds(actions);
		boolean canBuild = !actions.isEmpty();
		actions.clear();
		if (!canBuild)
			endTurn(true);
	}

	private void applyBuild(ActionInstance action)
	{
		if (action instanceof Build)
		{
			Build b = (Build) action;
			int c = b.cell();
			if (b.kind == Build.DOME || level[c] == TOP)
				dome[c] = true;
			else
				level[c] += b.kind == Build.DOUBLE ? 2 : 1;
			if (phase == BUILD && has(mover, SantoriniHelper.DEMETER))
			{
				phase = BUILD2;
				firstBuild = c;
				actions.clear();
				return;
			}
		}
		endTurn(false);
	}

	/**
	 * Ends the mover's turn (putting the mover out first if eliminated) and passes it to the next
	 * player still in who can move; players who cannot are out. The last one left wins.
	 */
	private void endTurn(boolean eliminated)
	{
		phase = MOVE;
		builder = -1;
		firstBuild = -1;
		int player = mover;
		if (eliminated)
			eliminate(player);
		while (winner == 0)
		{
			advancePlayer();
			if (mover == player && !eliminated)
				break;
			actions.clear();
			addMoves(mover, actions);
			boolean canMove = !actions.isEmpty();
			actions.clear();
			if (canMove)
				break;
			eliminate(mover);
		}
		actions.clear();
	}

	private void eliminate(int player)
	{
		out[player] = true;
		for (int c = 0; c < board.length; c++)
			if (board[c] == player)
				board[c] = 0;
		if (athena == player)
			athena = 0;
		int left = 0, last = 0;
		for (int p = 1; p <= numPlayers; p++)
			if (!out[p])
			{
				left++;
				last = p;
			}
		if (left == 1)
			winner = last;
	}

	@Override
	public int peekNextPlayer()
	{
		int p = mover;
		do
			p = p == numPlayers ? 1 : p + 1;
		while (out[p] && p != mover);
		return p;
	}

	@Override
	public boolean isTerminal()
	{
		return winner != 0 || super.isTerminal();
	}

	@Override
	public String stateDescription()
	{
		if (isTerminal())
			return super.stateDescription();
		return getOwnerName() + " (" + powers[mover] + ") to " + (phase == MOVE ? "move" : phase == BUILD ? "build" : "build again or pass");
	}

	/**
	 * @return Workers per player
	 */
	@Override
	public int[] getOwnedPieceCounts()
	{
		return countPieces(board);
	}

	/**
	 * @return Per player: 10 per level its workers stand on, and 4 per free neighbouring cell one
	 *         level above a worker that it could climb onto
	 */
	@Override
	public int[] calcHeuristics()
	{
		int[] scores = new int[numPlayers + 1];
		for (int c = 0; c < board.length; c++)
		{
			int p = board[c];
			if (p == 0)
				continue;
			scores[p] += 10 * level[c];
			for (int n : topology.neighbours()[c])
				if (board[n] == 0 && !dome[n] && level[n] == level[c] + 1)
					scores[p] += 4;
		}
		return scores;
	}

	/**
	 * @return Half the time while little is built (a few quiet opening turns), rising to one and a
	 *         half times as the towers grow and the play becomes tactical
	 */
	@Override
	public double getTimeMultiplier()
	{
		int built = 0;
		for (int c = 0; c < level.length; c++)
			built += level[c] + (dome[c] ? 1 : 0);
		return 0.5 + Math.min(1.0, built / 20.0);
	}

	@Override
	public Santorini deepCopy()
	{
		return new Santorini(this);
	}

	// ------------------------------------------------------------------ display

	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell : topology.liveCells())
		{
			int n = level[cell] + (dome[cell] ? 1 : 0);
			if (n > 0)
				results.add(new DrawableItem(cell, LevelSkin.key(n, dome[cell])));
			if (board[cell] != 0)
				results.add(new DrawableItem(cell, LevelSkin.workerKey(board[cell], level[cell])));
		}
		return results;
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new LevelSkin());
		return skins;
	}

}
