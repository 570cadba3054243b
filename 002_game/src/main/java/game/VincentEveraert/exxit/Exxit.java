/*
 * Holds the state of a two-player game of tiles and stacks, with move generation, move application
 * and drawing. board[1] and board[2] mark each player's tiles, board[OCCUPIED] marks cells holding
 * a stack, and stacks and heights encode each stack's colours bit by bit. generateActions offers
 * dances first, and only stack-leaving perimeter dances when any exist. Otherwise it offers
 * placements from the reserve and removes, and falls back to a forced pass. applyAction changes
 * the arrays while XOR-updating hash through every stack, pass, reserve and tile-supply change.
 * The game is scored once the tile supply is used up or after two consecutive passes.
 */
package game.VincentEveraert.exxit;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.Remove;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.awt.image.BufferedImage;
import java.util.BitSet;
import java.util.List;
import java.util.Random;

public class Exxit extends BaseGame
{
  /**
   * Slot 0 of board is used for occupancy because player numbers start at 1.
   */
  private static final int OCCUPIED = 0;
  /**
   * Sizes tileOffHashes and the search stack in biggestGroup.
   */
  private static final int MAX_TILES = 39;
  private static final int MAX_PLAYER_PIECES = 8;

  /**
   * Indexed by cell, stack level from the bottom (16 levels) and piece colour bit.
   */
  private long [][][] stackHashes;
  private long [][] pieceOffHashes;
  private long [] tileOffHashes;

  private BitSet [] board;
  /**
   * Bit i holds the colour of the piece at level i from the bottom, 0 for player 1 and 1 for
   * player 2, so the top piece is bit heights[cell] - 1.
   */
  private int [] stacks;
  private int [] heights;
  /**
   * Pieces each player still holds off the board, indexed by player; slot 0 is unused.
   */
  private int [] pieceOff;
  /**
   * Tiles left in the supply; recurseFill takes one per filled cell while any remain.
   */
  private int tileOff;

  public Exxit()
  {
  }

  @Override public Exxit deepCopy()
  {
    return new Exxit(this);
  }

  public Exxit(final Exxit that)
  {
    super(that);
    board = new BitSet [numPlayers + 1];
    board[OCCUPIED] = (BitSet) that.board[OCCUPIED].clone();
    board[1] = (BitSet) that.board[1].clone();
    board[2] = (BitSet) that.board[2].clone();
    pieceOff = that.pieceOff.clone();
    tileOff = that.tileOff;
    stacks = that.stacks.clone();
    heights = that.heights.clone();

    // The hash tables are shared with the source rather than copied; only the mutable board arrays
    // are cloned.
    stackHashes = that.stackHashes;
    pieceOffHashes = that.pieceOffHashes;
    tileOffHashes = that.tileOffHashes;
  }

  @Override
  public void init(final Object resolver, final Object json) throws FactoryException
  {
    super.init(resolver, json);

    board = new BitSet [numPlayers + 1];
    board[OCCUPIED] = new BitSet(topology.cellCount());
    board[1] = new BitSet(topology.cellCount());
    board[2] = new BitSet(topology.cellCount());
    // Starting layout: the centre cell and its neighbour 4 are player 2 tiles, and neighbours 5
    // and 3 are player 1 tiles.
    final int centre = topology.cellCount() / 2;
    final int [] adj = topology.adjacencies()[centre];
    board[2].set(centre);
    board[2].set(adj[4]);
    board[1].set(adj[5]);
    board[1].set(adj[3]);

    final String gameLength = JSONUtilities.findString(json, "length", "standard");
    switch(gameLength)
    {
      case "beginner": tileOff = 15; break;
      // Blitz leaves 40 - 15 = 25 tiles in the supply.
      case "blitz": tileOff = (MAX_TILES + 1) - 5 * 3; break;
      default: tileOff = 35; break;
    }

    this.pieceOff = new int [] {0, MAX_PLAYER_PIECES, MAX_PLAYER_PIECES};
    stacks = new int[topology().cellCount()];
    heights = new int[topology().cellCount()];
  }

  @Override
  public List<ActionInstance> generateActions()
  {
    // Returns the list as it is when it already holds actions.
    if (!actions.isEmpty())
      return actions;

    final BitSet allTiles = (BitSet) board[1].clone();
    allTiles.or(board[2]);
    boolean foundPerimeter = false;
    for(int cell = board[OCCUPIED].nextSetBit(0); cell >= 0; cell = board[OCCUPIED].nextSetBit(cell + 1))
    {
      if (cellOwner(cell) != mover || heights[cell] <= 0 || !allTiles.get(cell))
        continue;

      for(int d = 0; d < 6; ++d)  //Check that there is a dancing opportunity
      {
        final int [] ray = topology().radials()[cell][d];
        boolean canDance = false, blocked = false;
        final int max = maxPathLength(cell, d);
        int h;
        // Skips empty cells: h ends at the first stacked cell within reach, or at max if there is
        // none.
        for(h = 0; h < max && heights[ray[h]] == 0; ++h);

        // A dance needs an opponent stack on a tile within reach that is no taller than the
        // mover's. A taller or friendly stack there blocks the direction.
        if (h < max && allTiles.get(ray[h]))
        {
          if (heights[ray[h]] <= heights[cell] && cellOwner(ray[h]) != mover)
            canDance = true;
          if (heights[ray[h]] > heights[cell] || cellOwner(ray[h]) == mover)
            blocked = true;
        }

        // A path that ends off the tiles on a cell that already holds a stack is also blocked.
        if (canDance && !blocked && !allTiles.get(ray[max - 1]) && heights[ray[max - 1]] > 0)
          blocked = true;

        if (canDance && !blocked)
        {
          // A perimeter dance ends off the tiles. The first one found clears earlier non-perimeter
          // dances, and later non-perimeter ones are skipped. For inner A, perimeter B, inner C
          // the list ends as just B.
          final boolean isPerimeter = !allTiles.get(ray[max - 1]);
          if(isPerimeter && !foundPerimeter)
            actions.clear();

          if (isPerimeter || !foundPerimeter)
            actions.add(new DanceMove(cell, d));

          foundPerimeter |= isPerimeter;
        }
      }
    }

    if (!actions.isEmpty())
      return actions;

    // Pieces can be placed only on empty tiles, and only while the mover has pieces in reserve.
    if(pieceOff[mover] > 0)
      for(int cell = allTiles.nextSetBit(0); cell >= 0; cell = allTiles.nextSetBit(cell + 1))
        if (heights[cell] == 0)
          actions.add(new ExxitAdd(cell));

    // Offers a remove for each stacked cell off the tiles that touches at least two tiles.
    for(int cell = board[OCCUPIED].nextSetBit(0); cell >= 0; cell = board[OCCUPIED].nextSetBit(cell + 1))
      if(!allTiles.get(cell) && countOnboardNeighbours(cell) > 1)
        actions.add(new Remove(-1L, cell));

    if(actions.isEmpty())
      actions.add(new ForcedPass(-1L));

    return actions;
  }

  private final int countOnboardNeighbours(final int cell)
  {
    int count = 0;
    for(final int ncell : topology().neighbours()[cell])
      if (isOnboard(ncell))
        ++count;

    return count;
  }

  final int maxPathLength(final int cell, final int direction)
  {
    final int [] ray = topology().radials()[cell][direction];
    // The stack spreads one cell per piece, but the path stops at the first cell that is not a
    // tile, and that cell is included. Height 3 with ray[0] a tile and ray[1] not gives 2.
    final int ht = Math.min(heights[cell], ray.length);
    for(int dist = 0; dist < ht; ++dist)
    {
      if (!isOnboard(ray[dist]))
        return dist + 1;
    }

    return ht;
  }

  private final boolean isOnboard(final int cell)
  {
    if (!board[1].get(cell) && !board[2].get(cell))
      return false;

    return true;
  }

  private final int cellOwner(final int cell)
  {
    // Reads the top colour bit: height 2 with stack 0b10 gives 1 + 1, so player 2 owns it.
    return 1 + ((stacks[cell] >> (heights[cell] - 1)) & 1);
  }

  @Override public void applyAction(final ActionInstance ai)
  {
    switch(ai.idx())
    {
      // Places a single piece of the mover's colour (bit mover - 1) at the target and takes it
      // from the reserve.
      case 0:
      {
        final int to = ai.toCell(this);
        addSingle(to, mover - 1);
        decrementOffPieces(mover);
        clearPasses();
        break;
      }

      // Fills the source cell as a tile, possibly cascading. The game is scored once the tile
      // supply reaches zero.
      case 2:
      {
        final int from = ai.fromCell(this);
        recurseFill(from);
        if (tileOff <= 0)
          calcWinner();

        clearPasses();
        break;
      }

      case 4:
        // Pass handling may end the game after two in a row.
        incrementPasses();
        break;

      case DanceMove.IDX:
      {
        final DanceMove dm = (DanceMove) ai;
        final int from = dm.cell;
        final int d = dm.direction;
        int h = heights[from];
        int s = stacks[from];
        // The whole stack is lifted before spreading, so the origin is left empty.
        clearAll(from);
        final int [] ray = topology().radials()[from][d];
        for(int dist = 0; h > 0 && dist < ray.length; ++dist)
        {
          final int cell = ray[dist];
          if (isOnboard(cell))
          {
            // The bottom piece is dropped first. With height 3 and stack 0b110, the first cell
            // gets 0 and the next two get 1.
            final int bit = s & 1;
            s >>= 1;
            --h;
            if(heights[cell] == 0)
              addSingle(cell, bit);
            else
              dropOnStack(cell, bit);
          }
          else
          {
            // On the first cell off the tiles, all remaining pieces land there as one stack, and
            // zeroing h ends the loop.
            addAll(cell, h, s);
            s = h = 0;
          }
        }
        clearPasses();
        break;
      }
    }

    // Every branch ends by passing the turn.
    advancePlayer();
  }

  private final void calcWinner()
  {
    // Equal scores set winner to -1.
    final int [] scores = calcScores();
    if (scores[1] > scores[2])
      winner = 1;
    else
    if (scores[2] > scores[1])
      winner = 2;
    else
      winner = -1;
  }

  private final int [] calcScores()
  {
    // Each player's score is their tile count plus the size of their largest connected tile group;
    // slot 0 is filler.
    final int [] scores = {-1, board[1].cardinality(), board[2].cardinality()};

    for(int who = 1; who <= 2; ++who)
      scores[who] += biggestGroup(board[who]);

    return scores;
  }

  private int biggestGroup(final BitSet testBoard)
  {
    final BitSet visited = new BitSet(topology().cellCount());
    int max = 0;

    for(int cell = testBoard.nextSetBit(0); cell >= 0; cell = testBoard.nextSetBit(cell + 1))
    {
      if (visited.get(cell))
        continue;

      // Breadth-first search over the group. Marking cells as visited when pushed keeps each cell
      // on the stack only once.
      final int [] stack = new int[MAX_TILES];
      int top = 0;
      stack[top++] = cell;
      visited.set(cell);
      int count = 0;
      for(int pos = 0; pos < top; ++pos)
      {
        ++count;
        for(final int ncell : topology().neighbours()[stack[pos]])
        {
          if (!testBoard.get(ncell) || visited.get(ncell))
            continue;

          stack[top++] = ncell;
          visited.set(ncell);
        }
      }

      max = Math.max(max, count);
    }

    return max;
  }

  private final void incrementPasses()
  {
    // chashes is indexed by pass count: the old count's key is XORed out and the new one XORed in.
    hash ^= chashes[consecutivePasses];
    ++consecutivePasses;
    hash ^= chashes[consecutivePasses];

    // A second consecutive pass scores the game.
    if(consecutivePasses > 1)
      calcWinner();
  }

  private final void clearPasses()
  {
    hash ^= chashes[consecutivePasses];
    consecutivePasses = 0;
    hash ^= chashes[consecutivePasses];
  }

  private final void recurseFill(final int cell)
  {
    // Returns every piece in the stack to its owner's reserve, reading the colour bits from the
    // bottom.
    int s = stacks[cell];
    for(int i = 0; i < heights[cell]; ++i)
    {
      incrementOffPieces(1 + (s & 1));
      s >>= 1;
    }

    clearAll(cell);
    board[mover].set(cell);
    hash ^= hashes[mover][cell];

    if (tileOff > 0)
    {
      hash ^= tileOffHashes[tileOff];
      --tileOff;
      hash ^= tileOffHashes[tileOff];
    }

    // Neighbouring stacks off the tiles that now touch at least two tiles are filled in turn, so
    // one remove can turn several cells into tiles.
    for(final int ncell : topology().neighbours()[cell])
      if(heights[ncell] != 0 && !isOnboard(ncell) && countOnboardNeighbours(ncell) > 1)
        recurseFill(ncell);
  }

  private final void decrementOffPieces(final int owner)
  {
    hash ^= pieceOffHashes[owner][pieceOff[owner]];
    --pieceOff[owner];
    hash ^= pieceOffHashes[owner][pieceOff[owner]];
  }

  private final void incrementOffPieces(final int owner)
  {
    hash ^= pieceOffHashes[owner][pieceOff[owner]];
    ++pieceOff[owner];
    hash ^= pieceOffHashes[owner][pieceOff[owner]];
  }

  private final void clearAll(final int cell)
  {
    // The hash must be XORed out before clearing, because calcStackHash reads the current stack
    // and height.
    hash ^= calcStackHash(cell);
    board[OCCUPIED].clear(cell);
    heights[cell] = stacks[cell] = 0;
  }

  private final void addSingle(final int cell, final int bit)
  {
    board[OCCUPIED].set(cell);
    heights[cell] = 1;
    stacks[cell] = bit;
    // A new single piece sits at level 0, so only that key is XORed in.
    hash ^= stackHashes[cell][0][bit];
  }

  private final void addAll(final int cell, final int ht, final int stack)
  {
    board[OCCUPIED].set(cell);
    heights[cell] = ht;
    stacks[cell] = stack;
    // Hashing after setting covers the full stack that was just placed.
    hash ^= calcStackHash(cell);
  }

  //The dropped piece becomes the new top, stored in the bit above the current height
  private final void dropOnStack(final int cell, final int bit)
  {
    // The old stack hash is XORed out and the new one in. Height 2 with 0b01 plus a 1 bit becomes
    // 0b101 at height 3.
    hash ^= calcStackHash(cell);
    stacks[cell] |= bit << heights[cell];
    ++heights[cell];
    hash ^= calcStackHash(cell);
  }

  private long calcStackHash(final int cell)
  {
    long h = 0;
    int s = stacks[cell];
    for(int i = 0; i < heights[cell]; ++i)
    {
      // XORs one key per level, using that level's colour bit.
      h ^= stackHashes[cell][i][s & 1];
      s >>= 1;
    }

    return h;
  }

  @Override
  public List<Skin> skins()
  {
    final List<Skin> skins = super.skins();
    skins.add(new TileSkin());
    skins.add(new StackSkin());
    return skins;
  }

  @Override public String stateDescription()
  {
    final int [] scores = calcScores();
    return (getPlayerName(1) + ": " + scores[1] + '\n' +
            getPlayerName(2) + ": " + scores[2] + '\n' +
            super.stateDescription());
  }

  @Override
  public List<DrawableItem> drawables(final Object resolver)
  {
    final List<DrawableItem> drawables = super.drawables(resolver);
    final Drawer drawer = (Drawer) resolver;
    // Five extra positions cover the reserve and supply displays at cellCount, cellCount + 2 and
    // cellCount + 4.
    final BitSet active = new BitSet(topology().cellCount() + 5);
    // Ensures actions is filled, so sources of available moves can be marked.
    generateActions();
    for(final ActionInstance ai : actions)
    {
      switch(ai.idx())
      {
        case 0:
        case 2:
        case DanceMove.IDX: active.set(ai.fromCell(this)); break;
      }
    }

    for (int cell = 0; cell < topology().cellCount(); ++cell)
      if (isOnboard(cell))
        drawables.add(new DrawableItem(cell, TileSkin.key(board[1].get(cell) ? 1 : 2)));

    for (int cell = 0; cell < topology().cellCount(); ++cell)
    {
      if (heights[cell] > 0) {
        StackSkin.render(drawer, heights[cell], stacks[cell]);
        // The "x" suffix marks stacks that no current action starts from.
        drawables.add(new DrawableItem(cell, StackSkin.key(heights[cell], stacks[cell]) + (active.get(cell) ? "" : "x")));
      }
    }

    if(pieceOff[1] > 0)
    {
      final int cell = topology().cellCount();
      StackSkin.render(drawer, pieceOff[1], 0);
      // Player 1's reserve is drawn as a stack of all-zero bits. ExxitAdd's source cell for player
      // 1 is this same cell, so it shows as active when placements are offered.
      drawables.add(new DrawableItem(cell, StackSkin.key(pieceOff[1], 0) + (active.get(cell) ? "" : "x")));
      drawText(drawables, drawer, Integer.toString(pieceOff[1]), cell + 1, 1);
    }

    if(pieceOff[2] > 0)
    {
      final int cell = topology().cellCount() + 2;
      // Player 2's reserve is drawn as all one bits: 8 pieces give (1 << 8) - 1 = 0xFF.
      StackSkin.render(drawer, pieceOff[2], (1 << pieceOff[2]) - 1);
      drawables.add(new DrawableItem(cell, StackSkin.key(pieceOff[2], (1 << pieceOff[2]) - 1) + (active.get(cell) ? "" : "x")));
      drawText(drawables, drawer, Integer.toString(pieceOff[2]), cell + 1, 1);
    }

    if(tileOff > 0)
    {
      final int cell = topology().cellCount() + 4;
      drawables.add(new DrawableItem(cell, TileSkin.key(0)));
      drawText(drawables, drawer, Integer.toString(tileOff), cell + 1, 1);
    }

    final int [] scores = calcScores();
    // The score label is four cells wide, placed after the reserve and supply displays.
    drawText(drawables, drawer, "Scores " + scores[1] + "/" + scores[2], topology().cellCount() + 6, 4);
    return drawables;
  }

  @Override
  public int [] getOwnedPieceCounts()
  {
    final int [] count = new int[numPlayers + 1];

    for (int cell = 0; cell < topology().cellCount(); ++cell)
      if (isOnboard(cell))
        ++count[board[1].get(cell) ? 1 : 2];

    // Each stack counts toward the owner of its top piece.
    for (int cell = 0; cell < topology().cellCount(); ++cell)
      if (heights[cell] > 0)
        ++count[cellOwner(cell)];

    return count;
  }

  @Override
  public String getPlayerName(final int playerId)
  {
    switch(playerId)
    {
      case 1:  return "Red";
      case 2:  return "Black";
      default: return super.getPlayerName(playerId);
    }
  }

  private static void drawText(final List<DrawableItem> result, final Drawer drawer, final String key, final int cell, final int w)
  {
    // Text images are cached in the drawer by their string, so each label is rendered only once.
    if (!drawer.containsKey(key))
    {
      final BufferedImage bi = FontUtilities.createTextImage(key, 1.0, Colours.WHITE.getColour(200), w * drawer.cellSize(), drawer.cellSize());
      drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, ImageSet.PIECE_LAYER, bi));
    }
    result.add(new DrawableItem(cell, key));
  }

  @Override public void initHashes(final int pieceDim, final int boardDim, final int playerDim)
  {
    final Random r = HashGenerator.classRng(getClass());
    hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
    phashes = HashGenerator.hashArray1D(r, playerDim);
    chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    // Stack keys cover 16 levels and 2 colours per cell.
    stackHashes = HashGenerator.hashArray3D(r, boardDim, 16, 2);
    // Reserve counts run from 0 to 8 per player.
    pieceOffHashes = HashGenerator.hashArray2D(r, playerDim, MAX_PLAYER_PIECES + 1);
    // Supply counts run from 0 to 39, covering the 35, 25 or 15 starting values.
    tileOffHashes = HashGenerator.hashArray1D(r, MAX_TILES + 1);
  }

  @Override public void nullMove()
  {
    defaultNullMove();
  }
}
