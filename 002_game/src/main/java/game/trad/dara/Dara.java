/*
 * Plays the placement-then-movement stone game on a board of cells, where board holds 0 for empty
 * or the owning player 1 or 2. Each player first places 12 stones from off, with no line of three
 * allowed. After that, players slide stones to adjacent empty cells. Making a line of three with a
 * slide sets the captures flag, and the same player then removes one enemy stone before the turn
 * passes. Every change to board, off, captures and the mover goes through helpers that XOR the old
 * and new Zobrist keys, so hash stays in step for the minimax search.
 */
package game.trad.dara;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Capture;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public class Dara extends BaseGame implements MinimaxGame {

  private int[] board;
  private int[] off;
  private int[] remaining;
  private int captures;
  private long[][] ohashes;
  private long[] lhashes;

  public Dara() {
    //populated by init() instead
  }

  @Override
  public void init(Object engine, Object rootConfig)
          throws FactoryException {
    super.init(engine, rootConfig);
    // Index 0 is unused so players 1 and 2 index these arrays directly; remaining counts a
    // player's stones whether placed or not and falls only on capture.
    off = new int[3];
    off[1] = off[2] = 12;
    remaining = new int[3];
    remaining[1] = remaining[2] = 12;
    //create structures
    board = new int[topology.cellCount()];
    captures = 0;
  }

  public Dara(Dara other) {
    super(other);
    // State arrays are cloned so copies can be played apart, while the random hash tables are
    // shared by reference because they are never written after initHashes.
    this.off = other.off.clone();
    this.board = other.board.clone();
    this.remaining = other.remaining.clone();
    this.captures = other.captures;
    this.ohashes = other.ohashes;
    this.lhashes = other.lhashes;
  }

  @Override
  public List<ActionInstance> generateActions() {
    // Returns the cached list while it is non-empty; nullMove clears it.
    if (actions.size() > 0) return actions;
    if (captures > 0) {
      for (int i = 0; i < board.length; i++) {
        // mover ^ 3 maps 1 to 2 and 2 to 1, giving the opponent.
        if (board[i] == (mover ^ 3)) {
          actions.add(new Capture(i));
        }
      }
    } else {
      if (off[mover] > 0) {
        for (int i = 0; i < board.length; i++) {
          if (board[i] == 0) {
            if (!lineTooLong(i, 3)) {
              actions.add(new Add(i));
            }
          }
        }
      } else {
        for (int i = 0; i < board.length; i++) {
          if (board[i] == mover) {
            for (int k : topology.neighbours()[i]) {
              if (board[k] == 0) {
                // The origin is emptied during the test so the moving stone is not counted in a
                // line it leaves, and it is restored straight after; a slide may make a line of
                // three but not four or more.
                board[i] = 0;
                if (!lineTooLong(k, 4)) {
                  actions.add(new Translate(i, k));
                }
                board[i] = mover;
              }
            }
          }
        }

      }
    }
    // An empty list becomes a ForcedPass, which applyAction scores as a loss for the mover.
    if (actions.isEmpty()) {
      //will deal with this in apply
      actions.add(new ForcedPass());
    }
    return actions;
  }

  private final boolean lineTooLong(int i, int maxlen) {
    int[][] radials = topology.radials()[i];
    // Radial j and radial j + k are paired as the two directions of one line through i; the stone
    // at i adds 1. For example, two own stones on one side and none on the other give 1 + 2 + 0 =
    // 3, which is too long for a placement (limit 3).
    int k = radials.length >> 1;
    for (int j = 0; j < k; j++) {
      if (1 + count(radials[j]) + count(radials[j + k]) >= maxlen) {
        return true;
      }
    }
    return false;
  }

  private final int count(int[] arr) {
    int i = 0;
    int c = 0;
    while (i < arr.length && board[arr[i++]] == mover) c++;
    return c;
  }

  @Override
  public Dara deepCopy() {
    return new Dara(this);
  }

  @Override
  public void applyAction(ActionInstance ai) {
    switch (ai.idx()) {
      case Add.IDX: // add
        int t = ai.toCell(this);
        add(t);
        // Placements never check for a line, so they can't start a capture.
        reduceOff();
        break;
      case Translate.IDX: // translate
        int f = ai.fromCell(this);
        t = ai.toCell(this);
        remove(f);
        add(t);
        // A new line keeps captures non-zero, so the turn stays with the same player until a
        // Capture is applied.
        if (hasLine(t)) setCaptures();
        break;
      case Capture.IDX: // capture
        f = ai.fromCell(this);
        remove(f);
        clearCaptures();
        int op = mover ^ 3;
        remaining[op]--;
        break;
      case ForcedPass.IDX: // forced pass
        clearCaptures();
        winner = mover ^ 3;
        break;
    }
    //check for win
    if (remaining[mover ^ 3] <= 2) {
      winner = mover;
    }
    if (captures == 0) advancePlayer();
  }

  @Override
  public void advancePlayer() {
    hash ^= phashes[mover];
    mover = mover ^ 3;
    hash ^= phashes[mover];
  }

  private final boolean hasLine(int t) {
    //for simple moves check adjacencies
    int[] adj = topology.adjacencies()[t];
    int k = adj.length >> 1;
    for (int i = 0; i < k; i++) {
      // Negative adjacency entries are off-board; a pair of own stones on opposite sides means t
      // is the middle of a line of three.
      if (adj[i] >= 0 && adj[i + k] >= 0) {
        if (board[adj[i]] == mover && board[adj[i + k]] == mover) {
          return true;
        }
      }
    }
    //for added or jumping check radials
    for (int[] arr : topology.radials()[t]) {
      // Two own stones in a row along one direction make t the end of a line of three.
      if (arr.length >= 2) {
        if (board[arr[0]] == mover && board[arr[1]] == mover) {
          return true;
        }
      }
    }
    return false;
  }

  private final void setCaptures() {
    hash ^= chashes[captures];
    captures = 1;
    hash ^= chashes[captures];
  }

  private final void clearCaptures() {
    hash ^= chashes[captures];
    captures = 0;
    hash ^= chashes[captures];
  }

  private final void reduceOff() {
    // off never exceeds 12, so the 13 columns of ohashes cover every value from 12 down to 0.
    hash ^= ohashes[mover][off[mover]];
    off[mover]--;
    hash ^= ohashes[mover][off[mover]];
  }

  private final void remove(int f) {
    // Uses the cell's current owner, so it must run before the cell is cleared.
    hash ^= hashes[board[f]][f];
    board[f] = 0;
  }

  private final void add(int t) {
    hash ^= hashes[mover][t];
    board[t] = mover;
  }

  @Override
  public List<Skin> skins() {
    List<Skin> skins = super.skins();
    skins.add(new GoStoneSkin());
    return skins;
  }

  @Override
  public List<DrawableItem> drawables(Object skin) {
    List<DrawableItem> drawables = super.drawables(skin);
    for (int i : topology.liveCells()) {
      if (board[i] != 0) {
        drawables.add(new DrawableItem(i, GoStoneSkin.key(board[i])));
      }
    }
    return drawables;
  }

  @Override
  public int[] getOwnedPieceCounts() {
    return super.countPieces(board);
  }

  @Override
  public void initHashes() {
    // The extra slot in each count covers index 0, so an owner or mover value of 1 or 2 can index
    // the tables directly.
    initHashes(numPlayers + 1, topology.cellCount(), numPlayers + 1);
  }

  @Override
  public void initHashes(int numStates, int numCells, int numPlayers) {
    //hashes required: square * state, player, capture, off * player, cell
    Random rand = HashGenerator.classRng(this.getClass());
    this.hashes = HashGenerator.hashArray2D(rand, numStates, numCells);
    this.phashes = HashGenerator.hashArray1D(rand, numPlayers);
    this.chashes = HashGenerator.hashArray1D(rand, numPlayers + 2);
    this.ohashes = HashGenerator.hashArray2D(rand, numPlayers + 1, 13);
    this.lhashes = HashGenerator.hashArray1D(rand, numCells);
  }

  @Override
  public String stateDescription() {
    if (winner != 0) {
      return super.stateDescription();
    }
    StringBuilder sb = new StringBuilder();
    sb.append(getOwnerName());
    if (captures > 0) {
      sb.append(" to capture.\n");
    } else {
      sb.append(" to play.\n");
    }
    for (int i = 1; i <= numPlayers; i++) {
      sb.append(getPlayerName(i)).append(": off=").append(off[i]).append(", remaining=").append(remaining[i]).append("\n");
    }
    return sb.toString();
  }

  @Override
  public boolean isHeuristic() {
    return this.debug;
  }

  @Override
  public int[] recommendedMoveOrder(int mover, int max, int depth, int numVisits) {
    return super.recommendedMoveOrder(mover, max, depth, numVisits);
  }

  @Override
  public int[] calcHeuristics() {
    // Returns the live remaining array indexed by player, with index 0 left at zero.
    return remaining;
  }

  @Override
  public void nullMove() {
    // Passes the turn without moving: it drops any pending capture, counts the ply and clears the
    // cached actions so they are generated again for the new mover.
    clearCaptures();
    advancePlayer();
    histCount++;
    actions.clear();
  }

  @Override
  public boolean isStable() {
    return true;
  }

}
