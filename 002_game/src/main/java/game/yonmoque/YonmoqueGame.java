/*
 * Implements Yonmoque rules for players 1 (blue) and 2 (white). generateActions lists drops from
 * each six-piece hand, steps to empty neighbours and multi-cell slides from cells of the mover's
 * own colour, caching them in actions. applyAction updates board and counts, flips enclosed enemy
 * runs after a move, scores lines through each changed cell via the shared changes buffer, then
 * calls advancePlayer. drawables uses markWinningCells to flag pieces in runs of four or more.
 */
package game.yonmoque;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

public class YonmoqueGame extends BaseGame {

    /**
     * OPP[d] is d+4 modulo 8, the direction paired with d, so line scans can walk both ways along
     * one axis; it assumes eight directions.
     */
    static final int[] OPP = new int[] {4,5,6,7,0,1,2,3};
    /**
     * These are the player ids; mover ^ 3 turns 1 into 2 and 2 into 1.
     */
    static final int PBLUE = 1;
    static final int PWHITE = 2;
    
    // Owner colour of each cell, row by row
    static final int[] OWNED_CELLS = new int[] {
        0, 2, 1, 2, 0,
        2, 1, 2, 1, 2,
        1, 2, 0, 2, 1,
        2, 1, 2, 1, 2,
        0, 2, 1, 2, 0};
    
    // Directions in which a piece on an owned cell may slide
    static final int[][] SLIDES = new int[][] {
        new int[0],       new int[] {2,},   new int[] {0,2,}, new int[] {0,},   new int[0],
        new int[] {2,},   new int[0],       new int[] {0,2,}, new int[0],       new int[] {0,},
        new int[] {2,4,}, new int[] {2,4,}, new int[0],       new int[] {6,0,}, new int[] {6,0,},
        new int[] {4,},   new int[0],       new int[] {6,4,}, new int[0],       new int[] {6,},
        new int[0],       new int[] {4,},   new int[] {6,4,}, new int[] {6,},   new int[0]};

    protected int[] board;
    /**
     * Index 0 is unused; each entry counts the pieces left in that player's hand and drops by one
     * with each drop.
     */
    int[] counts = new int[] {0, 6, 6}; // Blue, then white
    /**
     * Holds the cells altered by the latest Translate, with the moved piece first; 25 slots cover
     * every cell of the 5x5 layout.
     */
    final int[] changes = new int[25];


@Override
public void init(Object resolver, Object json) throws FactoryException {
    super.init(resolver, json);
    int numCells = topology.cellCount();
    board = new int[numCells];
}
public YonmoqueGame() {}
/**
 * changes is not copied because applyAction refills it before each use.
 */
public YonmoqueGame(YonmoqueGame target) {
    super(target);
    board = Arrays.copyOf(target.board, target.board.length);
    counts = Arrays.copyOf(target.counts, target.counts.length);
}

/**
 * A non-empty actions list is returned unchanged, so it must already belong to the current
 * position.
 */
@Override
public List<ActionInstance> generateActions() {
    // Opportunity to cache.
    if (actions.size() > 0)
        return actions;

    // Add /MOVE/
    for (int cell = 0; cell < board.length; ++cell)
        if (board[cell] == 0 && counts[mover] > 0) {
            // DROP THE PIECE
            long relhash = nextHash(-1, cell, true);
            // A source of -1 marks a drop, which is offered on every empty cell while the mover
            // still holds pieces.
            actions.add(new Add(relhash, cell));
        } else if (board[cell] == mover) {
            // DRAGGING THE PLAYER PIECE
            for (int ncell : topology.neighbours()[cell])
                if (board[ncell] == 0) {
                    long relhash = nextHash(cell, ncell, true);
                    actions.add(new Translate(relhash, cell, ncell));
                }
            // SLIDING THE PLAYER PIECE, MANY SPACES
            if (OWNED_CELLS[cell] == mover)
                for (int d : SLIDES[cell]) {
                    int pos = topology.adjacencies()[cell][d];
                    if (pos < 0 || board[pos] != 0)
                        continue;
                    // The first step was checked empty above; destinations start two cells out and
                    // continue until the walk leaves the board (negative adjacency) or meets any
                    // piece.
                    for (pos = topology.adjacencies()[pos][d]; pos >= 0 && board[pos] == 0; pos = topology.adjacencies()[pos][d]) {
                        long relhash = nextHash(cell, pos, true);
                        actions.add(new Translate(relhash, cell, pos));
                    }
                }
        }

    if (actions.size() == 0)
        actions.add(new ForcedPass(nextPlayerHash()));

    return actions;
}



@Override
public void applyAction(ActionInstance ai) {
    if (ai.isPass())
        winner = -1;
    else if (ai instanceof Translate) {
        Translate t = (Translate) ai;
        board[t.getFrom()] = 0;
        board[t.getTo()] = mover;
        
        // Interposition
        int enemy = mover ^ 3;
        int count = 0;
        changes[count++] = t.getTo();
        // For each direction, walk over consecutive enemy pieces; only a run of at least one enemy
        // closed by the mover's own piece is flipped. Example: mover, enemy, enemy, mover in one
        // direction flips both enemies and adds them to changes.
        for (int d = 0; d < topology.numDirections(); ++d) {
            boolean isEnemy = false;
            int pos = topology.adjacencies()[t.getTo()][d];
            for(; pos>=0 && board[pos]==enemy; pos = topology.adjacencies()[pos][d])
                isEnemy = true;
            if (isEnemy && pos >= 0 && board[pos] == mover)
                for(pos = topology.adjacencies()[t.getTo()][d]; pos>=0 && board[pos]==enemy; pos = topology.adjacencies()[pos][d]) {
                    board[pos] = mover;
                    changes[count++] = pos;
                }
        }
        doLineTests(count);

    } else if (ai instanceof Add) {
        board[((Add) ai).cell()] = mover;
        // Drops come from the mover's hand; generateActions only offers them while the count is
        // positive.
        --counts[mover];
    }

    advancePlayer();
}

@Override
public YonmoqueGame deepCopy() {
    return new YonmoqueGame(this);
}

/**
 * For each changed cell and each of the first half of the directions, counts the mover's run
 * through the cell both ways. A run of exactly four wins for the mover at once. A longer run only
 * sets lost, so the opponent wins once all cells are checked and no four was found; a move making
 * both a five and a four wins.
 */
private void doLineTests(int count) {
    boolean lost = false;
    int[][] adj = topology.adjacencies();
    for (int i=0; i<count; ++i) {
        int cell = changes[i];
        for (int d = 0; d < topology.numDirections() >> 1; d++) {
            int sum = 1;
            int pos = adj[cell][d];
            for (; pos >= 0 && board[pos] == mover; pos = adj[pos][d])
                ++sum;
            pos = adj[cell][OPP[d]];
            for (; pos >= 0 && board[pos] == mover; pos = adj[pos][OPP[d]])
                ++sum;
            if (sum > 4)
                lost = true;
            if (sum == 4) {
                winner = mover;
                return; // Can't lose and win
            }
        }
    }
    if (lost)
        winner = mover ^ 3;
}
@Override
public List<Skin> skins() {
    List<Skin> skins = super.skins();
    skins.add(new YonmoqueSkin());
    return skins;
}
@Override
public List<DrawableItem> drawables(Object resolver) {
    List<DrawableItem> results = super.drawables(resolver);
    int numCells = topology.cellCount();
    for (int cell = 0; cell < numCells; ++cell) {
        // At game end, pieces outside any run of four or more get an x suffix on their skin id,
        // for example YonmoqueSkin#2x.
        if (isTerminal()) {
            boolean[] winners = markWinningCells();
            int owner = board[cell];
            if (owner != 0) {
                results.add(new DrawableItem(cell, YonmoqueSkin.class.getSimpleName()+"#"+owner+(winners[cell] ? "" : "x")));
            }
        } else {
            int owner = board[cell];
            if (owner != 0) {
                results.add(new DrawableItem(cell, YonmoqueSkin.class.getSimpleName()+"#"+owner));
            }
        }
    }
    return results;
}

@Override
public int[] getOwnedPieceCounts() {
    return super.countPieces(board);
}

/**
 * Marks every cell in each same-owner run of four or more. The scanning cell itself is skipped,
 * but it gets marked when a neighbour in the run is scanned.
 */
private boolean[] markWinningCells() {
    boolean[] isWinning = new boolean[topology.cellCount()];
    int[][] adj = topology.adjacencies();
    for (int cell = 0; cell < board.length; ++cell) {
        if (board[cell]==0)
            continue;
        int owner = board[cell];
        for (int d = 0; d < topology.numDirections() >> 1; d++) {
            int sum = 1;
            int pos = adj[cell][d];
            for (; pos >= 0 && board[pos] == owner; pos = adj[pos][d])
                ++sum;
            pos = adj[cell][OPP[d]];
            for (; pos >= 0 && board[pos] == owner; pos = adj[pos][OPP[d]])
                ++sum;
            if (sum >= 4) {
                pos = adj[cell][d];
                for (; pos >= 0 && board[pos] == owner; pos = adj[pos][d])
                    isWinning[pos] = true;
                pos = adj[cell][OPP[d]];
                for (; pos >= 0 && board[pos] == owner; pos = adj[pos][OPP[d]])
                    isWinning[pos] = true;
            }
        }
    }
    return isWinning;
}

@Override
public String getPlayerName(int playerId) {
    return playerId == PBLUE ? "Blue" : "White";
}

@Override
public void nullMove() {
    defaultNullMove();
}

}
