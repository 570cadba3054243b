/*
 * Holds lookup tables for a small board of 24 triangles with corner ids 0 to 24. The tables give
 * the triangles around each corner, the three corners of each triangle, each triangle's edge
 * neighbours, and direction values for some neighbouring pairs. The game methods keep only the
 * framework plumbing. generateActions offers a single forced pass and applyAction changes nothing.
 * Skins, drawing and descriptions come straight from BaseGame.
 */
package game.st.small;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class SmallGame extends BaseGame {

    /**
     * A demo of a triangle game template.
     *
     *  This also includes a bunch of constants for the smallest triangle game.
     */

    /**
     * Barrier directions between pairs of triangles.
     */
    private static final int[][] TRI_BARRIERS_DIRECTIONS = new int[24][24];

    static {
        // Entries are keyed [triangle][neighbour]. They are set only for the neighbours that
        // TRIANGLE_ADJACENCIES lists for triangles 0 and 1, and every other pair keeps the default
        // 0.
        TRI_BARRIERS_DIRECTIONS[0][1]=1;
        TRI_BARRIERS_DIRECTIONS[0][6]=2;
        TRI_BARRIERS_DIRECTIONS[1][0]=1;
        TRI_BARRIERS_DIRECTIONS[1][2]=0;
    }


    // Triangles touching each corner; corners without triangles are null
    private static final int[][] HEX_TRIANGLES = {
            null,
            null,
            {0,1},
            {1,2,3},
            {3,4},
            null,
            {5,6,0},
            {6,7,8,2,1,0},
            {8,9,10,4,3,2},
            {10,11,4},
            {12,5},
            {12,13,14,7,6,5},
            {14,15,16,9,8,7},
            {16,17,18,11,10,9},
            {18,11},
            {19,13,12},
            {19,20,21,15,14,13},
            {21,22,23,17,16,15},
            {23,18,17},
            null,
            {20,19},
            {22,21,20},
            {23,22},
            null,
            null
    };

    /**
     * Lists each triangle's three corner ids, which index HEX_TRIANGLES. For example, triangle 0
     * has corners 2, 6 and 7, and HEX_TRIANGLES[2] = {0,1} lists it back.
     */
    private static final int[][] TRIANGLE_CORNERS = {
            {2,6,7},
            {2,3,7},
            {3,7,8},
            {3,4,8},
            {4,8,9},
            {6,10,11},
            {6,7,11},
            {7,11,12},
            {7,8,12},
            {8,12,13},
            {8,9,13},
            {9,13,14},
            {10,11,15},
            {11,15,16},
            {11,12,16},
            {12,16,17},
            {12,13,17},
            {13,17,18},
            {13,14,18},
            {15,16,20},
            {16,20,21},
            {16,17,21},
            {17,21,22},
            {17,18,22}
    };

    /**
     * Lists the triangles that share an edge, that is two corners, with each triangle. Triangle 0
     * {2,6,7} and triangle 1 {2,3,7} share 2 and 7, so each lists the other. Each list holds two
     * or three entries, not always in ascending order.
     */
    private static final int[][] TRIANGLE_ADJACENCIES = {
            {1,6},
            {0,2},
            {1,3,8},
            {2,4},
            {3,10},
            {6,12},
            {0,5,7},
            {6,8,14},
            {2,7,9},
            {8,10,16},
            {4,9,11},
            {10,18},
            {5,13},
            {12,14,19},
            {7,13,15},
            {14,16,21},
            {9,15,17},
            {16,18,23},
            {17,11},
            {13,20},
            {19,21},
            {15,20,22},
            {21,23},
            {17,22}
    };

    private int[] board;

    @Override
    public SmallGame deepCopy() {
        return new SmallGame(this);
    }

    public SmallGame() {
    }

    public SmallGame(SmallGame that) {
        super(that);
        // Clones the board so that copies don't share it; a null board stays null.
        board = that.board == null ? null : that.board.clone();
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        // Adds nothing to the base initialisation.
        super.init(resolver, json);
    }


    @Override
    public List<ActionInstance> generateActions() {
        // Returns the cached list when it is non-empty. Otherwise the only action is a hashless
        // forced pass, so every turn of this game is a pass.
        if (!actions.isEmpty()) {
            return actions;
        }

        if (actions.isEmpty()) {
            actions.add(new ForcedPass());
        }
        return actions;
    }

    /**
     * Ignores the action, so no field of this class changes.
     */
    @Override
    public void applyAction(ActionInstance ai) {

    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        return skins;
    }

    @Override
    public String stateDescription() {
        return super.stateDescription();
    }

    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Returns one zero slot per player plus slot 0.
        int[] count = new int[numPlayers + 1];
        return count;
    }

    @Override
    public void initHashes(int pieceDim, int boardDim, int playerDim) {
        // All three tables are drawn from one generator derived from the class, in the order
        // hashes, phashes, chashes. Reordering the calls would change every value drawn after the
        // first table. chashes gets two more entries than playerDim.
        Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        // Uses the base null move, unlike MerxGame, which toggles its own hash and clears actions.
        defaultNullMove();
    }
}
