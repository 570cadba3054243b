package game.makealine;

import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.StrictPlacementGame;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.DiscSkin;

/**
 * Connect 4: a disc drops to the lowest empty cell of its column, so the empties hold only that
 * cell of each column that is not full. Four in a row in any direction wins; a full board is a
 * draw.
 */
public class Connect4 extends StrictPlacementGame {
    protected int[] board;

    public Connect4() {
    }

    public Connect4(Connect4 target) {
        super(target);
        board = Arrays.copyOf(target.board, target.board.length);
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        board = new int[topology.cellCount()];
        // Only the bottom row (row 0) can take a disc at the start.
        clearEmpties();
        for (int cell = 0; cell < topology.dimensions()[0]; ++cell)
            pushEmpties(cell);
    }

    @Override
    public Connect4 deepCopy() {
        return new Connect4(this);
    }

    @Override
    public void applyActionForCell(int cell) {
        board[cell] = mover;
        // The cell above (direction N) can take the next disc of this column.
        int above = topology.adjacencies()[cell][1];
        if (above >= 0)
            pushEmpties(above);
        if (isLine(cell))
            winner = mover;
        else if (numEmpties() == 0)
            winner = -1;
        else
            advancePlayer();
    }

    /**
     * Directions d and d + 4 are opposite, so NW, N, NE and E with their opposites give the four
     * lines through the cell.
     */
    private boolean isLine(int cell) {
        int[][] adjacencies = topology.adjacencies();
        for (int d = 0; d < 4; ++d) {
            int run = 1;
            for (int next = adjacencies[cell][d]; next >= 0 && board[next] == mover; next = adjacencies[next][d])
                ++run;
            for (int next = adjacencies[cell][d + 4]; next >= 0 && board[next] == mover; next = adjacencies[next][d + 4])
                ++run;
            if (run >= 4)
                return true;
        }
        return false;
    }

    /**
     * The empties change as discs stack, so each move is drawn from the current empties.
     */
    @Override
    public int randomPlayout() {
        int instigator = mover;
        while (winner == 0)
            applyNthAction(ThreadLocalRandom.current().nextInt(numEmpties()));
        return mcScore(instigator);
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new DiscSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);
        for (int cell = 0; cell < board.length; ++cell)
            if (board[cell] != 0)
                results.add(new DrawableItem(cell, DiscSkin.key(board[cell])));
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        return countPieces(board);
    }
}
