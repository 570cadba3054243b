/*
 * Implements a game played with shared shooter pieces and coloured stones. The first shooterCount
 * turns each place one shooter on an empty cell that has no occupied neighbour. After that, a turn
 * moves any live shooter (or leaves it in place), and the same player then drops a stone somewhere
 * in that shooter's line of sight. board, pieces, cellGroups and groupCounts together track
 * shooters, stones and orthogonal stone groups. A shooter left with no empty neighbour is
 * captured, and whoever captures more than half the shooters wins.
 */
package game.LBM;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.GoStoneSkin;
import world.piece.skin.chess.QueenSkin;

public class Veletas extends BaseGame {
  /**
   * A stone drop that follows a shooter move. shooter holds a piece id, so fromCell looks up that
   * shooter's current cell in pieces and the notation reads origin->target.
   */
  private static class Shoot extends Add {
    final int shooter;

    public Shoot(final long relhash, final int cell, final int shooter) {
      super(relhash, cell);
      this.shooter = shooter;
    }

    @Override
    public int fromCell(final Domain resolver) {
      final Veletas game = (Veletas) resolver;
      return game.pieces[shooter];
    }

    @Override
    public String notation(final Domain resolver) {
      final Veletas game = (Veletas) resolver;
      final Topology topology = game.topology();
      return topology.cellToDescription(this.fromCell(resolver)) + "->" + topology.cellToDescription(this.toCell(resolver));
    }
  }

  /**
   * A shooter move whose from value is a piece id rather than a cell; fromCell resolves it through
   * pieces. A move whose target equals the current cell is a stay-in-place move, written with a
   * trailing =.
   */
  private static class VTranslate extends Translate {
    public VTranslate(final long relhash, final int from, final int to) {
      super(relhash, from, to);
    }

    @Override
    public int fromCell(final Domain resolver) {
      final Veletas game = (Veletas) resolver;
      return game.pieces[super.getFrom()];
    }

    @Override
    public String notation(final Domain resolver) {
      final Veletas game = (Veletas) resolver;
      final Topology topology = game.topology();
      final int from = this.fromCell(resolver);
      if (from == getTo())
        return topology.cellToDescription(from) + "=";
      else
        return topology.cellToDescription(from) + "-" + topology.cellToDescription(getTo());
    }
  }

  // 0 empty, 1/2 player stones, 3/4 captured shooters by player, negative -(pieceId + 1) for live shooters
  private int[] board;
  /**
   * pieces[pieceId] is the cell of that shooter, or -1 once it is captured; the same index appears
   * on the board as -(pieceId + 1).
   */
  int[] pieces;
  /**
   * Id of the shooter just moved this turn, which must now shoot; -1 when the next action is a
   * placement or a move.
   */
  private int lastPiece = -1;
  /**
   * cellGroups maps a stone cell to its group id and groupCounts holds each id's size; ids start
   * at 1 from nextId, so id 0 means no group.
   */
  private int[] cellGroups;
  private int[] groupCounts;
  /**
   * Odd direction indices, used both for joining stone groups and for reading group sizes around a
   * shooter.
   */
  private static final int[] DIRNS = new int[] { 1, 3, 5, 7 };
  /**
   * Captured shooters per player, indexed by player number 1 or 2.
   */
  private int[] counts;
  private int nextId;

  public Veletas() {
  }

  @Override
  public void init(final Object resolver, final Object json) throws FactoryException {
    super.init(resolver, json);
    final int numCells = topology.cellCount();
    board = new int[numCells];
    cellGroups = new int[numCells];
    groupCounts = new int[numCells];
    nextId = 1;
    counts = new int[numPlayers + 1];
    // shooterCount defaults to 7 and fixes both the length of the placement phase and the capture
    // target.
    final int pieceCount = JSONUtilities.findInt(json, "shooterCount", 7);
    pieces = new int[pieceCount];
  }

  public Veletas(final Veletas target) {
    super(target);
    // Every array is copied, so changes to the copy leave the source untouched.
    board = Arrays.copyOf(target.board, target.board.length);
    pieces = Arrays.copyOf(target.pieces, target.pieces.length);
    lastPiece = target.lastPiece;
    nextId = target.nextId;
    cellGroups = Arrays.copyOf(target.cellGroups, target.cellGroups.length);
    groupCounts = Arrays.copyOf(target.groupCounts, target.groupCounts.length);
    counts = Arrays.copyOf(target.counts, target.counts.length);
  }

  @Override
  public String stateDescription() {
    if (isTerminal())
      return super.stateDescription();
    final StringBuilder sb = new StringBuilder();
    sb.append(getOwnerName());
    sb.append(" to ");
    sb.append((lastPiece >= 0) ? "shoot " : "move");
    return sb.toString();
  }

  @Override
  public List<ActionInstance> generateActions() {
    // The list stays cached until it is cleared, so repeated calls return the same list.
    if (actions.size() > 0)
      return actions;

    // Placement phase: one shooter per turn, on an empty cell with no occupied neighbour in any
    // direction.
    if (histCount < pieces.length) {
      for (int cell = 0; cell < board.length; cell++) {
        if (board[cell] == 0) {
          boolean hasNeighbours = false;
          for (final int ncell : topology.neighbours()[cell])
            if (board[ncell] != 0) {
              hasNeighbours = true;
              break;
            }
          if (!hasNeighbours) {
            final long relHash = nextHash(0, -1, cell, false);
            actions.add(new Add(relHash, cell));
          }
        }
      }
    } else if (lastPiece >= 0) {
      // Shooting: targets are every empty cell along each direction from the moved shooter,
      // stopping at the edge (-1) or at the first occupied cell.
      for (int d = 0; d < topology.numDirections(); d++) {
        int cell = pieces[lastPiece];
        cell = topology.adjacencies()[cell][d];
        while (cell >= 0 && board[cell] == 0) {
          final long relHash = nextHash(-1, cell, true);
          actions.add(new Shoot(relHash, cell, lastPiece));
          cell = topology.adjacencies()[cell][d];
        }
      }
    } else {
      // Movement: each live shooter may stay in place (listed first) or slide any distance through
      // empty cells along one direction.
      for (int pieceId = 0; pieceId < pieces.length; pieceId++) {
        if (pieces[pieceId] >= 0) {
          actions.add(new VTranslate(phashes[0], pieceId, pieces[pieceId]));
          for (int d = 0; d < topology.numDirections(); d++) {
            final int from = pieces[pieceId];
            int cell = topology.adjacencies()[from][d];
            while (cell >= 0 && board[cell] == 0) {
              // Movement hashes include phashes[0], the same key that nullMove toggles.
              final long relHash = nextHash(0, from, cell, false) ^ phashes[0];
              actions.add(new VTranslate(relHash, pieceId, cell));
              cell = topology.adjacencies()[cell][d];
            }
          }
        }
      }
    }
    return actions;
  }

  /**
   * Gives the new stone a fresh group of size 1, then joins it with each same-value orthogonal
   * neighbour's group under the smaller id. For example, a stone with id 9 beside groups 5 and 2
   * first becomes group 5; group 5 is then folded into 2, which ends up holding all three sizes.
   */
  private void merge(final int cellId) {
    final int value = board[cellId];
    cellGroups[cellId] = nextId;
    groupCounts[nextId] = 1;
    nextId++;
    for (final int dir : DIRNS) {
      final int nextCell = topology.adjacencies()[cellId][dir];
      if (nextCell >= 0 && board[nextCell] == value) {
        final int min = Math.min(cellGroups[cellId], cellGroups[nextCell]);
        final int max = Math.max(cellGroups[cellId], cellGroups[nextCell]);
        if (min != max)
          merge(min, max);
      }
    }
  }

  /**
   * Moves max's size into min and relabels every cell that holds max. Scanning the whole board
   * keeps the labels consistent without parent links.
   */
  private void merge(final int min, final int max) {
    if (min == max)
      return;
    groupCounts[min] += groupCounts[max];
    groupCounts[max] = 0;
    for (int i = 0; i < cellGroups.length; i++)
      if (cellGroups[i] == max)
        cellGroups[i] = min;
  }

  /**
   * Checks each shooter adjacent to cell. A shooter with no empty neighbour is captured and
   * becomes a 3 or 4 for the player whose largest orthogonally adjacent stone group is bigger. A
   * tie goes to the opponent of mover.
   */
  private void checkLiberties(final int cell) {
    for (int d = 0; d < topology.numDirections(); d++) {
      final int pos = topology.adjacencies()[cell][d];
      if (pos >= 0 && board[pos] < 0) {
        int liberties = 0;
        int p1largest = 0;
        int p2largest = 0;
        for (int d2 = 0; d2 < topology.numDirections(); d2++) {
          final int lcell = topology.adjacencies()[pos][d2];
          if (lcell >= 0) {
            if (board[lcell] == 0) {
              liberties++;
              // The first empty neighbour shows the shooter is free. The group sizes are therefore
              // only used, and only complete, when no empty cell is found.
              break;
            } else if ((d2 & 0x01) != 0) {
              if (board[lcell] == 1)
                p1largest = Math.max(p1largest, groupCounts[cellGroups[lcell]]);
              if (board[lcell] == 2)
                p2largest = Math.max(p2largest, groupCounts[cellGroups[lcell]]);
            }
          }
        }

        if (liberties == 0) {
          final int pieceId = -board[pos] - 1;
          pieces[pieceId] = -1;
          int captor = mover ^ 3;
          if (p1largest > p2largest)
            captor = 1;
          else if (p1largest < p2largest)
            captor = 2;

          board[pos] = captor + 2;
          counts[captor]++;
          // More than half the shooters wins: with 7 shooters, 7 >> 1 is 3, so the fourth capture
          // decides the game.
          if (counts[captor] > (pieces.length >> 1))
            winner = captor;
        }
      }
    }
  }

  @Override
  public void applyAction(final ActionInstance ai) {
    // Shoot extends Add, so it must be tested first; otherwise stone drops would be treated as
    // placements.
    if (ai instanceof Shoot) {
      final int cell = ((Shoot) ai).cell();
      board[cell] = mover;
      merge(cell);
      lastPiece = -1;
      checkLiberties(cell);
    } else if (ai instanceof Add) {
      final int cell = ((Add) ai).cell();
      // During placement histCount serves as the new shooter's id, so each id matches its turn.
      board[cell] = -(histCount + 1);
      pieces[histCount] = cell;
      checkLiberties(cell);
    } else {
      final int pieceId = ((VTranslate) ai).getFrom();
      final int to = ((VTranslate) ai).getTo();
      board[pieces[pieceId]] = 0;
      board[to] = -(pieceId + 1);
      pieces[pieceId] = to;
      // Setting lastPiece keeps the same mover for the follow-up shot, because advancePlayer runs
      // only when lastPiece is -1.
      lastPiece = pieceId;
      checkLiberties(to);
    }

    if (lastPiece == -1)
      advancePlayer();
  }

  @Override
  public void advancePlayer() {
    // The player to move is set by histCount: with 7 shooters, counts 0-2 give player 1, 3-6 give
    // player 2, 7 gives player 1, and later counts alternate.
    int newMover = 1;
    if (histCount < pieces.length >> 1)
      newMover = 1;
    else if (histCount < pieces.length)
      newMover = 2;
    else if (histCount == pieces.length)
      newMover = 1;
    else
      newMover = mover ^ 3;
    lastPlayer = mover;
    mover = newMover;
  }

  @Override
  public Veletas deepCopy() {
    return new Veletas(this);
  }

  @Override
  public List<DrawableItem> drawables(final Object resolver) {
    // Live shooters use the neutral queen skin #0; captured ones use the captor's colour, which is
    // the board value minus 2.
    final List<DrawableItem> results = super.drawables(resolver);
    final int numCells = topology.cellCount();
    for (int cell = 0; cell < numCells; cell++)
      switch (board[cell]) {
      case 0:
        break;
      case 1:
      case 2:
        results.add(new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#" + board[cell]));
        break;
      case 3:
      case 4:
        results.add(new DrawableItem(cell, QueenSkin.class.getSimpleName() + "#" + (board[cell] - 2)));
        break;
      default:
        results.add(new DrawableItem(cell, QueenSkin.class.getSimpleName() + "#" + (0)));
        break;
      }
    // Also prints the board to standard output, top row first. Each cell is a letter, followed by
    // its group id and size for positive values or --/- otherwise.
    final int[] dims = topology.dimensions();
    for (int y = dims[1] - 1; y >= 0; y--) {
      for (int x = 0; x < dims[0]; x++) {
        final int cell = topology.calcCellId(x, y);
        final StringBuilder sb = new StringBuilder();
        switch (board[cell]) {
        case 0:
          sb.append('.');
          break;
        case 1:
          sb.append('w');
          break;
        case 2:
          sb.append('b');
          break;
        case 3:
          sb.append('W');
          break;
        case 4:
          sb.append('B');
          break;
        default:
          sb.append('Q');
          break;
        }
        if (board[cell] > 0)
          sb.append("(" + cellGroups[cell] + "/" + groupCounts[cellGroups[cell]] + ") ");
        else
          sb.append("(--/-) ");
        System.out.print(sb.toString());
      }
      System.out.println();
    }

    return results;
  }

  @Override
  public int[] getOwnedPieceCounts() {
    // Each player's total is its stones plus the shooters it captured; live shooters count for
    // nobody.
    final int[] count = new int[numPlayers + 1];
    for (final int cell : topology.liveCells())
      switch (board[cell]) {
      case 1:
      case 2:
        count[board[cell]]++;
        break;
      case 3:
      case 4:
        count[board[cell] - 2]++;
        break;
      default:
        break;
      }
    return count;
  }

  @Override
  public List<Skin> skins() {
    final List<Skin> skins = super.skins();
    skins.add(new QueenSkin());
    skins.add(new GoStoneSkin());
    return skins;
  }

  @Override
  public void nullMove() {
    lastPiece = -1;
    this.advancePlayer();
    this.hash ^= phashes[0];
    histCount++;
    actions.clear();
  }
}
