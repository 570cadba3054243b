package game.cf.emergo;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Emergo: a column game on the dark diamonds of a square board (the cells whose column and row
 * have the same parity), which EmergoOrthogonalisedBoard draws as edge-sharing diamonds, so that
 * the diagonal steps of the square grid join neighbouring diamonds.
 * <p>
 * The game keeps the playable diamonds as internal cells 0..n-1 (cellToTopologyCell maps them to
 * the topology's cells) and a column on each: its height and its pieces as bits, bit k being the
 * piece at level k from the bottom (0 for player 1, 1 for player 2). The top piece's owner
 * controls the column.
 * <p>
 * Rules (as the actions imply): each player starts with piecesPerPlayer pieces off the board. A
 * player who can capture must: a column jumps over a diagonally adjacent enemy column onto the
 * empty cell beyond, takes that column's top piece and puts it under its own bottom, and goes on
 * jumping while it can (no column is jumped twice in one move). Otherwise a player with pieces
 * left off the board enters one on an empty cell (EmergoAdd); a player with none left steps a
 * column one cell diagonally to an empty cell (EmergoStep). The player who cannot move loses.
 */
public class Emergo extends BaseGame
{
  /** Pieces each player enters when the configuration names none. */
  public static final int DEFAULT_PIECES = 12;

  /** Internal cell -> topology cell. */
  private int[] topologyCells;
  /** Topology cell -> internal cell, or -1 for a light (unplayable) cell. */
  private int[] internalCells;
  /** [internal cell][dirn] the diagonal neighbour as an internal cell, or -1. */
  private int[][] neighbours;

  private int piecesPerPlayer;

  /** Height of the column on each internal cell (0 = empty). */
  int[] heights;
  /** Pieces of the column on each internal cell, bit k = level k from the bottom (set = player 2). */
  int[] columns;
  /** Pieces each player has still to enter, by player id. */
  int[] reserve;

  public Emergo()
  {
  }

  public Emergo(Emergo target)
  {
    super(target);
    topologyCells = target.topologyCells;
    internalCells = target.internalCells;
    neighbours = target.neighbours;
    piecesPerPlayer = target.piecesPerPlayer;
    heights = target.heights.clone();
    columns = target.columns.clone();
    reserve = target.reserve.clone();
  }

  @Override
  public void init(Object resolver, Object json) throws FactoryException
  {
    // Read first: initHashes (called by the base) sizes its tables by it.
    piecesPerPlayer = JSONUtilities.findInt(json, "piecesPerPlayer", DEFAULT_PIECES);
    // A column holds all pieces of both players at most, and its bits must fit an int.
    if (piecesPerPlayer < 1 || piecesPerPlayer > 15)
      throw new FactoryException("piecesPerPlayer must be 1 to 15: " + piecesPerPlayer);

    super.init(resolver, json);

    final Topology t = topology;
    final int n = t.cellCount();
    internalCells = new int[n];
    final List<Integer> playable = new ArrayList<>();
    for (int cell = 0; cell < n; cell++)
    {
      final int[] coords = t.getCell(cell).gridPos;
      // The dark diamonds, as EmergoOrthogonalisedBoard draws them.
      if (!t.deadCells()[cell] && (coords[0] & 1) == (coords[1] & 1))
      {
        internalCells[cell] = playable.size();
        playable.add(cell);
      }
      else
      {
        internalCells[cell] = -1;
      }
    }
    topologyCells = playable.stream().mapToInt(Integer::intValue).toArray();

    final Topology.Directions diagonal = t.findDirections("diagonal");
    if (diagonal == null) throw new FactoryException("Emergo needs a topology with diagonal directions (SquareAll)");
    final int[] dirs = diagonal.directions;
    neighbours = new int[topologyCells.length][dirs.length];
    for (int i = 0; i < topologyCells.length; i++)
    {
      for (int d = 0; d < dirs.length; d++)
      {
        final int next = t.adjacencies()[topologyCells[i]][dirs[d]];
        neighbours[i][d] = next < 0 ? -1 : internalCells[next];
      }
    }

    heights = new int[topologyCells.length];
    columns = new int[topologyCells.length];
    reserve = new int[numPlayers + 1];
    for (int p = 1; p <= numPlayers; p++)
      reserve[p] = piecesPerPlayer;

    hash = computeHash();
  }

  @Override
  public Map<String, Object> mglDefaults()
  {
    final Map<String, Object> defaults = super.mglDefaults();
    defaults.put("piecesPerPlayer", DEFAULT_PIECES);
    return defaults;
  }

  @Override
  public void initHashes()
  {
    // Keys by level and colour for the board cells; the two cells past the board key the
    // reserve counts.
    initHashes(4 * piecesPerPlayer + 2, topology.cellCount() + 2, numPlayers + 1);
  }

  // ******************************************************************************************************************
  // Cells
  // ******************************************************************************************************************

  /**
   * @return the notation of an internal cell
   */
  public String cellName(int cell)
  {
    return topology.cellToDescription(cellToTopologyCell(cell));
  }

  /**
   * @return the topology cell of an internal cell
   */
  public int cellToTopologyCell(int cell)
  {
    return topologyCells[cell];
  }

  /**
   * @return the internal cell of a topology cell, or -1 if it is not playable
   */
  public int topologyCellToCell(int cell)
  {
    return internalCells[cell];
  }

  /**
   * @return the internal cell one diagonal step from cell in direction dirn (0 to 3), or -1
   */
  public int resolveDirection(int cell, int dirn)
  {
    return neighbours[cell][dirn];
  }

  /**
   * @return the player controlling the column on the internal cell, 0 if it is empty
   */
  public int owner(int cell)
  {
    final int h = heights[cell];
    if (h == 0) return 0;
    return ((columns[cell] >> (h - 1)) & 1) + 1;
  }

  // ******************************************************************************************************************
  // Moves
  // ******************************************************************************************************************

  @Override
  public List<ActionInstance> generateActions()
  {
    if (!actions.isEmpty() || winner != 0) return actions;

    // Captures first, and compulsory.
    for (int cell = 0; cell < heights.length; cell++)
    {
      if (owner(cell) != mover) continue;

      final int h = heights[cell], bits = columns[cell];
      // The jumping column is lifted off its cell for the search, so it may land there again.
      heights[cell] = 0;
      columns[cell] = 0;
      findJumps(cell, cell, h, bits, new ArrayList<>(), new ArrayList<>());
      heights[cell] = h;
      columns[cell] = bits;
    }
    if (!actions.isEmpty()) return actions;

    if (reserve[mover] > 0)
    {
      for (int cell = 0; cell < heights.length; cell++)
        if (heights[cell] == 0) actions.add(new EmergoAdd(cell));
      return actions;
    }

    for (int cell = 0; cell < heights.length; cell++)
    {
      if (owner(cell) != mover) continue;
      for (int d = 0; d < neighbours[cell].length; d++)
      {
        final int to = neighbours[cell][d];
        if (to >= 0 && heights[to] == 0) actions.add(new EmergoStep(cell, d));
      }
    }
    return actions;
  }

  /**
   * Adds every complete capture sequence of the column (height h, pieces bits) that started on
   * start and now stands on at; the board is changed while searching and restored.
   */
  private void findJumps(int start, int at, int h, int bits, List<Integer> captures, List<Integer> landings)
  {
    boolean extended = false;
    for (int d = 0; d < neighbours[at].length; d++)
    {
      final int over = neighbours[at][d];
      if (over < 0 || captures.contains(over)) continue;
      final int overOwner = owner(over);
      if (overOwner == 0 || overOwner == mover) continue;
      final int land = neighbours[over][d];
      if (land < 0 || heights[land] != 0) continue;

      extended = true;
      final int overH = heights[over], overBits = columns[over];
      // The top piece goes under the jumping column.
      heights[over] = overH - 1;
      columns[over] = overBits & ~(1 << (overH - 1));
      captures.add(over);
      landings.add(land);

      findJumps(start, land, h + 1, (bits << 1) | (overOwner - 1), captures, landings);

      captures.remove(captures.size() - 1);
      landings.remove(landings.size() - 1);
      heights[over] = overH;
      columns[over] = overBits;
    }

    if (!extended && !captures.isEmpty())
    {
      actions.add(new EmergoJump(start, toArray(captures), toArray(landings)));
    }
  }

  private static int[] toArray(List<Integer> list)
  {
    return list.stream().mapToInt(Integer::intValue).toArray();
  }

  @Override
  public void applyAction(ActionInstance action)
  {
    final EmergoAction ea = (EmergoAction) action;

    switch (action.idx())
    {
      case EmergoAdd.IDX ->
      {
        final int to = ea.internalTo(this);
        heights[to] = 1;
        columns[to] = mover - 1;
        reserve[mover]--;
      }
      case EmergoStep.IDX ->
      {
        final int from = ea.internalFrom(this), to = ea.internalTo(this);
        heights[to] = heights[from];
        columns[to] = columns[from];
        heights[from] = 0;
        columns[from] = 0;
      }
      case EmergoJump.IDX ->
      {
        final EmergoJump jump = (EmergoJump) action;
        final int from = jump.internalFrom(this);
        int h = heights[from], bits = columns[from];
        heights[from] = 0;
        columns[from] = 0;
        for (int over : jump.captures)
        {
          final int overH = heights[over];
          final int taken = (columns[over] >> (overH - 1)) & 1;
          heights[over] = overH - 1;
          columns[over] &= ~(1 << (overH - 1));
          bits = (bits << 1) | taken;
          h++;
        }
        final int to = jump.internalTo(this);
        heights[to] = h;
        columns[to] = bits;
      }
      default -> throw new IllegalArgumentException("Not an Emergo move: " + action.notation(this));
    }

    advancePlayer();
    actions.clear();
    hash = computeHash();

    // The player left without a move loses.
    if (generateActions().isEmpty()) winner = lastPlayer;
  }

  private long computeHash()
  {
    long h = phashes[mover];
    for (int cell = 0; cell < heights.length; cell++)
    {
      final int t = topologyCells[cell];
      for (int k = 0; k < heights[cell]; k++)
        h ^= hashes[2 * k + ((columns[cell] >> k) & 1)][t];
    }
    final int off = topology.cellCount();
    for (int p = 1; p <= numPlayers; p++)
      h ^= hashes[reserve[p]][off + p - 1];
    return h;
  }

  @Override
  public void nullMove()
  {
    defaultNullMove();
  }

  @Override
  public Emergo deepCopy()
  {
    return new Emergo(this);
  }

  @Override
  public int[] getOwnedPieceCounts()
  {
    // Pieces on the board by colour.
    final int[] counts = new int[numPlayers + 1];
    for (int cell = 0; cell < heights.length; cell++)
      for (int k = 0; k < heights[cell]; k++)
        counts[((columns[cell] >> k) & 1) + 1]++;
    return counts;
  }

  // ******************************************************************************************************************
  // Display
  // ******************************************************************************************************************

  @Override
  public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags)
  {
    return new EmergoGameDrawer(this, width, height, flags);
  }

  @Override
  public List<Skin> skins()
  {
    final List<Skin> skins = super.skins();
    skins.add(new EmergoColumnSkin());
    return skins;
  }

  /**
   * The columns on their cells, and each player's pieces still to enter as one column on the
   * reserve position past the board (player 1 at cellCount, player 2 at cellCount + 1).
   */
  @Override
  public List<DrawableItem> drawables(Object resolver)
  {
    final List<DrawableItem> results = super.drawables(resolver);
    final Drawer drawer = resolver instanceof Drawer ? (Drawer) resolver : null;

    for (int cell = 0; cell < heights.length; cell++)
    {
      if (heights[cell] == 0) continue;
      if (drawer != null) EmergoColumnSkin.render(drawer, heights[cell], columns[cell]);
      results.add(new DrawableItem(cellToTopologyCell(cell), EmergoColumnSkin.key(heights[cell], columns[cell])));
    }

    for (int p = 1; p <= numPlayers; p++)
    {
      final int h = reserve[p];
      if (h == 0) continue;
      final int bits = p == 2 ? (1 << h) - 1 : 0;
      if (drawer != null) EmergoColumnSkin.render(drawer, h, bits);
      results.add(new DrawableItem(topology.cellCount() + p - 1, EmergoColumnSkin.key(h, bits)));
    }
    return results;
  }

  @Override
  public String stateDebug()
  {
    final StringBuilder sb = new StringBuilder(super.stateDebug());
    sb.append("\nReserve: ").append(reserve[1]).append('/').append(reserve[2]).append("\nColumns:");
    for (int cell = 0; cell < heights.length; cell++)
    {
      if (heights[cell] == 0) continue;
      sb.append(' ').append(cellName(cell)).append('=');
      for (int k = 0; k < heights[cell]; k++)
        sb.append(((columns[cell] >> k) & 1) + 1);
    }
    return sb.toString();
  }
}
