package game.NaviaDratp2;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.BaseGame;
import game.NaviaDratp2.actions.KomaBounceAction;
import game.NaviaDratp2.actions.NDTranslate;
import game.NaviaDratp2.actions.NaviaDratpAction;
import game.NaviaDratp2.actions.NaviaLineOverAction;
import game.NaviaDratp2.actions.OddAction;
import game.NaviaDratp2.actions.OlipSwap;
import game.NaviaDratp2.actions.OriondoberAction;
import game.NaviaDratp2.actions.Pass;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import world.piece.skin.BasePieceSkin;

/**
 * Navia Dratp: each player has a Navia on the board and an army of maseitai waiting in the keep.
 * The layout (board, keeps, piece indices) is in Constants; the armies come from the config
 * ("navia1", "navia2", "army1", "army2", see NaviaDratpHelper). A turn is one action: enter a
 * maseitai from the keep (paying its cost), move a piece, use a power (paying its invoke cost),
 * Line Over, or pass. Capturing the enemy Navia or a Line Over wins; two passes in a row draw.
 */
public class NaviaDratpGame extends BaseGame
{
	/** Gyullas beyond this count share one hash key. */
	private static final int MAX_HASHED_GYULLAS = 63;

	public PieceDetails[] pieceDetails;
	/** The piece index on each cell, or -1. */
	protected int[] occupant;
	/** The gyullas each player holds (index 0 unused). */
	protected int[] gyullas;
	/** The piece whose active effect is in force (it may not be captured), or -1. */
	protected int activeEffect = -1;
	protected String winReason = "";

	protected long[][] gyullaHashes;
	protected long[] effectHashes;

	public NaviaDratpGame()
	{
	}

	public NaviaDratpGame(NaviaDratpGame target)
	{
		super(target);
		pieceDetails = new PieceDetails[target.pieceDetails.length];
		for (int p = 0; p < pieceDetails.length; p++)
			pieceDetails[p] = new PieceDetails(target.pieceDetails[p]);
		occupant = Arrays.copyOf(target.occupant, target.occupant.length);
		gyullas = Arrays.copyOf(target.gyullas, target.gyullas.length);
		activeEffect = target.activeEffect;
		winReason = target.winReason;
		gyullaHashes = target.gyullaHashes;
		effectHashes = target.effectHashes;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		if (numPlayers != 2)
			throw new FactoryException("Navia Dratp is a game for two players");
		if (topology.cellCount() != Constants.COLS * Constants.ROWS)
			throw new FactoryException("Navia Dratp needs a " + Constants.COLS + "x" + Constants.ROWS + " topology");

		occupant = new int[topology.cellCount()];
		Arrays.fill(occupant, -1);
		pieceDetails = new PieceDetails[Constants.NUM_PIECES];
		for (int player = 1; player <= 2; player++)
		{
			PieceDefinitions navia = readPiece(json, "navia" + player, PieceDefinitions.KingNavia);
			if (!navia.isNavia)
				throw new FactoryException(navia + " is not a Navia");
			int naviaCell = cellAt(Constants.COLS / 2, Constants.HOME_ROW[player]);
			placeNew(Constants.I_NAVIA[player], navia, player, naviaCell, PieceState.NORMAL);

			String[] army = JSONUtilities.findStringArray(json, "army" + player);
			if (army == null || army.length != Constants.ARMY_SIZE)
				throw new FactoryException("army" + player + " must name " + Constants.ARMY_SIZE + " maseitai");
			for (int i = 0; i < Constants.ARMY_SIZE; i++)
			{
				PieceDefinitions piece = pieceNamed(army[i]);
				if (piece.isNavia)
					throw new FactoryException("A Navia cannot serve in an army");
				placeNew(Constants.I_MASEITAI[player][i], piece, player, Constants.KEEP_CELLS[player][i], PieceState.KEEP);
			}
		}
		gyullas = new int[numPlayers + 1];
		int start = JSONUtilities.findInt(json, "startGyullas", Constants.START_GYULLAS);
		for (int player = 1; player <= numPlayers; player++)
			gyullas[player] = start;
		activeEffect = -1;
		winReason = "";
		hash = computeHash();
	}

	private static PieceDefinitions readPiece(Object json, String key, PieceDefinitions def) throws FactoryException
	{
		String name = JSONUtilities.findString(json, key, (String)null);
		return name == null ? def : pieceNamed(name);
	}

	private static PieceDefinitions pieceNamed(String name) throws FactoryException
	{
		try
		{
			return PieceDefinitions.valueOf(name);
		}
		catch (IllegalArgumentException | NullPointerException e)
		{
			throw new FactoryException("Unknown Navia Dratp piece " + name, e);
		}
	}

	private void placeNew(int pidx, PieceDefinitions piece, int owner, int cell, PieceState state)
	{
		pieceDetails[pidx] = new PieceDetails(piece, owner, cell, state);
		occupant[cell] = pidx;
	}

	@Override
	public void initHashes()
	{
		Random r = HashGenerator.classRng(getClass());
		hashes = HashGenerator.hashArray2D(r, Constants.NUM_PIECES * PieceState.values().length, topology.cellCount() + 1);
		phashes = HashGenerator.hashArray1D(r, numPlayers + 1);
		chashes = HashGenerator.hashArray1D(r, numPlayers + 3);
		gyullaHashes = HashGenerator.hashArray2D(r, numPlayers + 1, MAX_HASHED_GYULLAS + 1);
		effectHashes = HashGenerator.hashArray1D(r, Constants.NUM_PIECES + 1);
	}

	/**
	 * The hash of the whole position: every piece's cell and state, the gyullas, the active effect
	 * and the mover.
	 */
	protected long computeHash()
	{
		long h = phashes[mover];
		int numStates = PieceState.values().length;
		for (int p = 0; p < pieceDetails.length; p++)
			h ^= hashes[p * numStates + pieceDetails[p].state.ordinal()][pieceDetails[p].cell + 1];
		for (int player = 1; player <= numPlayers; player++)
			h ^= gyullaHashes[player][Math.max(0, Math.min(MAX_HASHED_GYULLAS, gyullas[player]))];
		h ^= effectHashes[activeEffect + 1];
		return h;
	}

	// ---- geometry

	public static int cellAt(int col, int row)
	{
		return row * Constants.COLS + col;
	}

	public static int colOf(int cell)
	{
		return cell % Constants.COLS;
	}

	public static int rowOf(int cell)
	{
		return cell / Constants.COLS;
	}

	/**
	 * @return the board cell at col, row, or -1 off the board (the keep rows are off the board)
	 */
	public static int boardCell(int col, int row)
	{
		if (col < 0 || col >= Constants.COLS || row < Constants.FIRST_BOARD_ROW || row > Constants.LAST_BOARD_ROW)
			return -1;
		return cellAt(col, row);
	}

	/**
	 * @return how far forward a row lies for player, 0 on the player's home row
	 */
	public static int advance(int player, int row)
	{
		return player == 1 ? row - Constants.FIRST_BOARD_ROW : Constants.LAST_BOARD_ROW - row;
	}

	/**
	 * @return the board cells next to cell (all eight directions)
	 */
	public static int[] boardNeighbours(int cell)
	{
		int[] result = new int[8];
		int n = 0;
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
			{
				if (dx == 0 && dy == 0)
					continue;
				int c = boardCell(colOf(cell) + dx, rowOf(cell) + dy);
				if (c >= 0)
					result[n++] = c;
			}
		return Arrays.copyOf(result, n);
	}

	// ---- the members the actions call

	/**
	 * What a power costs the mover at cell, from the piece's base cost: one more in the mover's
	 * own half, the base on the centre row, one less (never below 0) in the enemy half. Off the
	 * board the base is paid.
	 */
	public int calcInvokeCost(int cell, int baseCost)
	{
		if (cell < 0)
			return baseCost;
		int row = rowOf(cell);
		if (row < Constants.FIRST_BOARD_ROW || row > Constants.LAST_BOARD_ROW)
			return baseCost;
		int adv = advance(mover, row);
		int centre = advance(mover, Constants.CENTRE_ROW);
		if (adv < centre)
			return baseCost + 1;
		if (adv > centre)
			return Math.max(0, baseCost - 1);
		return baseCost;
	}

	public void updateGyullasPool(int player, int delta)
	{
		gyullas[player] += delta;
	}

	public int gyullas(int player)
	{
		return gyullas[player];
	}

	/**
	 * Moves the piece on from to to. A piece leaving the keep enters the board and its owner pays
	 * its cost; a piece on to is captured (a captured Navia loses the game for its owner).
	 */
	public void movePiece(int from, int to)
	{
		int pidx = occupant[from];
		PieceDetails pd = pieceDetails[pidx];
		occupant[from] = -1;
		if (pd.isOff())
		{
			updateGyullasPool(pd.controller, -pd.piece.cost);
			pd.state = PieceState.NORMAL;
			compactKeep(pd.owner);
		}
		int victim = occupant[to];
		if (victim >= 0)
			kill(victim, pd.controller, " won by capturing the Navia");
		occupant[to] = pidx;
		pd.cell = to;
	}

	/**
	 * Kills the piece pidx; if it is a Navia, player wins.
	 */
	protected void kill(int pidx, int player, String reason)
	{
		PieceDetails pd = pieceDetails[pidx];
		if (pd.cell >= 0 && occupant[pd.cell] == pidx)
			occupant[pd.cell] = -1;
		pd.cell = -1;
		pd.state = PieceState.DEAD;
		pd.controller = pd.owner;
		if (activeEffect == pidx)
			activeEffect = -1;
		if (pd.piece.isNavia)
			setWinner(player, reason);
	}

	/**
	 * The piece on cell (if any) dies.
	 */
	public void destroy(int cell)
	{
		if (cell < 0 || occupant[cell] < 0)
			return;
		int pidx = occupant[cell];
		kill(pidx, 3 - pieceDetails[pidx].owner, " won: the enemy Navia was destroyed");
	}

	/**
	 * Brings the dead piece pidx back onto cell, under its owner's control.
	 */
	public void resurrect(int pidx, int cell)
	{
		PieceDetails pd = pieceDetails[pidx];
		pd.state = PieceState.NORMAL;
		pd.controller = pd.owner;
		pd.cell = cell;
		occupant[cell] = pidx;
	}

	/**
	 * Sends the piece pidx, standing on cell, back to the next free cell of its owner's keep. It
	 * comes back undratped and under its owner's control.
	 */
	public void returnToKeep(int pidx, int cell)
	{
		PieceDetails pd = pieceDetails[pidx];
		if (occupant[cell] == pidx)
			occupant[cell] = -1;
		if (activeEffect == pidx)
			activeEffect = -1;
		int idx = 0;
		for (int p : Constants.I_MASEITAI[pd.owner])
			if (pieceDetails[p].isOff())
				idx++;
		pd.state = PieceState.KEEP;
		pd.controller = pd.owner;
		pd.cell = Constants.KEEP_CELLS[pd.owner][idx];
		occupant[pd.cell] = pidx;
	}

	/**
	 * Moves the pieces in owner's keep down to fill the keep from its first cell on, keeping
	 * their order.
	 */
	protected void compactKeep(int owner)
	{
		int[] keep = Constants.KEEP_CELLS[owner];
		int next = 0;
		for (int k = 0; k < keep.length; k++)
		{
			int pidx = occupant[keep[k]];
			if (pidx < 0)
				continue;
			occupant[keep[k]] = -1;
			occupant[keep[next]] = pidx;
			pieceDetails[pidx].cell = keep[next];
			next++;
		}
	}

	public void setPieceState(int pidx, PieceState state)
	{
		pieceDetails[pidx].state = state;
	}

	/**
	 * Exchanges the pieces on the two cells.
	 */
	public void swapPiecesAt(int cell1, int cell2)
	{
		int p1 = occupant[cell1];
		int p2 = occupant[cell2];
		occupant[cell1] = p2;
		occupant[cell2] = p1;
		if (p1 >= 0)
			pieceDetails[p1].cell = cell2;
		if (p2 >= 0)
			pieceDetails[p2].cell = cell1;
	}

	/**
	 * Puts pidx's active effect in force: until its controller's next turn it may not be captured.
	 */
	public void setActiveEffect(int pidx)
	{
		activeEffect = pidx;
	}

	public void setWinner(int player, String reason)
	{
		winner = player;
		winReason = reason;
	}

	/**
	 * @return the piece's name, a '*' when dratped, and its cell
	 */
	public String pieceDescriptor(int pidx)
	{
		PieceDetails pd = pieceDetails[pidx];
		String where = pd.cell < 0 ? "dead" : topology.cellToDescription(pd.cell);
		return pd.piece.symbol + (pd.state == PieceState.DRATPED ? "*" : "") + " " + where;
	}

	// ---- turns

	@Override
	public List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty())
			return actions;
		if (isTerminal())
			return actions;

		int enemy = 3 - mover;
		for (int pidx = 0; pidx < pieceDetails.length; pidx++)
		{
			PieceDetails pd = pieceDetails[pidx];
			if (pd.controller != mover || pd.isDead())
				continue;
			if (pd.isOff())
			{
				addEntries(pidx, pd);
				continue;
			}
			addMoves(pidx, pd);
			addPowers(pidx, pd);
		}

		// A Navia standing on the enemy home row may cross it
		int navia = Constants.I_NAVIA[mover];
		if (pieceDetails[navia].isOnBoard() && rowOf(pieceDetails[navia].cell) == Constants.HOME_ROW[enemy])
			actions.add(new NaviaLineOverAction(navia));

		actions.add(new Pass(navia));
		return actions;
	}

	/**
	 * A maseitai in the keep may enter on any empty cell of its owner's home row, if the owner
	 * can pay its cost. Only the first of several identical pieces in the keep is offered.
	 */
	private void addEntries(int pidx, PieceDetails pd)
	{
		if (gyullas[pd.controller] < pd.piece.cost)
			return;
		for (int p : Constants.I_MASEITAI[pd.owner])
		{
			if (p == pidx)
				break;
			if (pieceDetails[p].isOff() && pieceDetails[p].piece == pd.piece)
				return;
		}
		int row = Constants.HOME_ROW[pd.owner];
		for (int col = 0; col < Constants.COLS; col++)
		{
			int to = cellAt(col, row);
			if (occupant[to] < 0)
				actions.add(new NDTranslate(pidx, to));
		}
	}

	/**
	 * @return whether the mover's piece may end a move on cell: empty, or an enemy piece that no
	 *         active effect protects
	 */
	private boolean canLandOn(int cell)
	{
		int p = occupant[cell];
		if (p < 0)
			return true;
		return pieceDetails[p].controller != mover && p != activeEffect;
	}

	private void addMoves(int pidx, PieceDetails pd)
	{
		int[][] moves = pd.state == PieceState.DRATPED ? pd.piece.dratpedMoves : pd.piece.moves;
		int dir = pd.controller == 1 ? 1 : -1;
		int col = colOf(pd.cell), row = rowOf(pd.cell);
		for (int[] m : moves)
		{
			int range = m[2] == 0 ? Constants.COLS + Constants.ROWS : m[2];
			for (int step = 1; step <= range; step++)
			{
				int to = boardCell(col + m[0] * step, row + m[1] * dir * step);
				if (to < 0)
					break;
				if (canLandOn(to))
					actions.add(new NDTranslate(pidx, to));
				if (occupant[to] >= 0)
					break;
			}
		}
	}

	private void addPowers(int pidx, PieceDetails pd)
	{
		int cell = pd.cell;
		switch (pd.piece)
		{
		case Koma:
			// Bounce a maseitai next to it back to its owner's keep; the Koma dies
			for (int n : boardNeighbours(cell))
			{
				int target = occupant[n];
				if (target < 0 || pieceDetails[target].piece.isNavia)
					continue;
				if (gyullas[mover] >= calcInvokeCost(n, pieceDetails[target].piece.dratpCost))
					actions.add(new KomaBounceAction(pidx, target));
			}
			break;
		case Odd:
			// Bring dead Black Gulleds back onto empty cells next to it; the Odd dies
			if (gyullas[pd.controller] < calcInvokeCost(cell, pd.piece.dratpCost))
				break;
			int dead = 0;
			for (PieceDetails other : pieceDetails)
				if (other.isDead() && other.piece == PieceDefinitions.BlackGulled)
					dead++;
			if (dead == 0)
				break;
			List<Integer> empty = new ArrayList<>();
			for (int n : boardNeighbours(cell))
				if (occupant[n] < 0)
					empty.add(n);
			int k = Math.min(dead, empty.size());
			if (k > 0)
				addOddActions(pidx, empty, k, 0, new int[k], 0);
			break;
		case Olip:
			// Swap two maseitai next to it; the Olip is dratped (once only)
			if (pd.state != PieceState.NORMAL || gyullas[pd.controller] < calcInvokeCost(cell, pd.piece.dratpCost))
				break;
			int[] around = boardNeighbours(cell);
			for (int i = 0; i < around.length; i++)
				for (int j = i + 1; j < around.length; j++)
				{
					int p1 = occupant[around[i]], p2 = occupant[around[j]];
					if (p1 < 0 || p2 < 0 || pieceDetails[p1].piece.isNavia || pieceDetails[p2].piece.isNavia)
						continue;
					if (pieceDetails[p1].piece == pieceDetails[p2].piece && pieceDetails[p1].controller == pieceDetails[p2].controller
							&& pieceDetails[p1].state == pieceDetails[p2].state)
						continue;
					actions.add(new OlipSwap(pidx, p1, p2));
				}
			break;
		case Oriondober:
			// Charge two or more cells straight forward; the Oriondober is dratped (once only)
			if (pd.state != PieceState.NORMAL)
				break;
			int dir = pd.controller == 1 ? 1 : -1;
			for (int step = 1; ; step++)
			{
				int to = boardCell(colOf(cell), rowOf(cell) + dir * step);
				if (to < 0)
					break;
				if (step >= 2 && canLandOn(to))
					actions.add(new OriondoberAction(pidx, to));
				if (occupant[to] >= 0)
					break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds an OddAction for every choice of k cells from empty (in order).
	 */
	private void addOddActions(int pidx, List<Integer> empty, int k, int start, int[] chosen, int count)
	{
		if (count == k)
		{
			actions.add(new OddAction(pidx, Arrays.copyOf(chosen, k)));
			return;
		}
		for (int i = start; i <= empty.size() - (k - count); i++)
		{
			chosen[count] = empty.get(i);
			addOddActions(pidx, empty, k, i + 1, chosen, count + 1);
		}
	}

	@Override
	public void applyAction(ActionInstance action)
	{
		// An active effect lasts until its controller's next turn
		if (activeEffect >= 0 && pieceDetails[activeEffect].controller == mover)
			activeEffect = -1;

		((NaviaDratpAction)action).apply(this);

		if (winner == 0 && consecutivePasses >= Constants.PASSES_TO_DRAW)
		{
			winner = -1;
			winReason = "";
		}
		advancePlayer();
		hash = computeHash();
	}

	@Override
	public NaviaDratpGame deepCopy()
	{
		return new NaviaDratpGame(this);
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

	@Override
	public String stateDescription()
	{
		if (winner > 0)
			return getPlayerName(winner) + winReason;
		String result = super.stateDescription();
		if (!isTerminal())
			result += " (gyullas " + gyullas[1] + " : " + gyullas[2] + ")";
		return result;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] counts = new int[numPlayers + 1];
		for (PieceDetails pd : pieceDetails)
			if (pd.isOnBoard())
				counts[pd.controller]++;
		return counts;
	}

	// ---- drawing

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new PieceImages());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);
		for (PieceDetails pd : pieceDetails)
			if (!pd.isDead())
				results.add(new DrawableItem(pd.cell, PieceImages.key(pd)));
		return results;
	}

	/**
	 * The piece images: a disc in the controller's colour with the piece's symbol, ringed when
	 * dratped, shown smaller while waiting in the keep.
	 */
	public static class PieceImages extends BasePieceSkin
	{
		static String key(PieceDetails pd)
		{
			return PieceImages.class.getSimpleName() + "#" + pd.piece.name() + "#" + pd.controller + "#" + pd.state.name();
		}

		@Override
		public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
		{
			int size = Math.min(width, height);
			for (PieceDefinitions piece : PieceDefinitions.values())
				for (int who = 1; who <= 2; who++)
					for (PieceState state : PieceState.values())
					{
						if (state == PieceState.DEAD)
							continue;
						PieceDetails pd = new PieceDetails(piece, who, -1, state);
						put(imageSets, key(pd), draw(pd, size));
					}
			return size;
		}

		private static BufferedImage draw(PieceDetails pd, int size)
		{
			BufferedImage img = newImage(size, size);
			Graphics2D g = graphics(img);
			int d = pd.isOff() ? size * 6 / 10 : size * 8 / 10;
			int o = (size - d) / 2;
			g.setColor(ownerColour(pd.controller));
			if (pd.piece.isNavia)
				g.fillRoundRect(o, o, d, d, d / 3, d / 3);
			else
				g.fillOval(o, o, d, d);
			g.setColor(contrastColour(pd.controller));
			g.setStroke(new BasicStroke(Math.max(1, size / 30f)));
			if (pd.piece.isNavia)
				g.drawRoundRect(o, o, d, d, d / 3, d / 3);
			else
				g.drawOval(o, o, d, d);
			if (pd.state == PieceState.DRATPED)
			{
				g.setStroke(new BasicStroke(Math.max(2, size / 14f)));
				g.setColor(new java.awt.Color(220, 40, 40));
				g.drawOval(o + d / 10, o + d / 10, d - d / 5, d - d / 5);
			}
			g.setColor(contrastColour(pd.controller));
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, d * 2 / 5)));
			FontMetrics fm = g.getFontMetrics();
			String s = pd.piece.symbol;
			g.drawString(s, (size - fm.stringWidth(s)) / 2, (size - fm.getHeight()) / 2 + fm.getAscent());
			g.dispose();
			return img;
		}
	}
}
