package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.util.ArrayList;
import java.util.List;

/**
 * The default controller of a game: maps screen points to cells through the positions of the
 * game's board skins (drawn at the size given), and a press and release to the actions that move
 * from the press cell to the release cell, or that add a piece on a clicked cell.
 */
public class GameController implements Controller {
    protected List<XYZ> posns = new ArrayList<>();
    protected int cellSize;

    /**
     * @param game the game whose board skins give the cell positions; they must have been drawn
     *            (createGraphics) at the current size
     * @param width width of the board image
     * @param height height of the board image
     */
    public GameController(Game game, int width, int height) {
        // Only lowered by the board skins' cell sizes.
        cellSize = width;
        for (Skin s : game.skins()) {
            if (s instanceof BoardSkin) {
                BoardSkin bs = (BoardSkin) s;
                List<XYZ> positions = bs.getPositions();
                // Positions of several board skins follow each other, in skin order.
                if (positions != null) {
                    posns.addAll(positions);
                    cellSize = Math.min(cellSize, bs.getCellSize());
                }
            }
        }
    }

    /**
     * @return null for a point off the image; {-1} if no cell lies within a cell size of the
     *         point; else the nearest cell, or all the nearly nearest cells when they are stacked
     *         (z > 0)
     */
    @Override
    public int[] closestCell(Domain dom, int x, int y, boolean isPress) {
        if (x < 0 || y < 0)
            return null;

        int best = -1;
        int minDistSqrd = cellSize * cellSize;
        for (int p = 0; p < posns.size(); p++) {
            XYZ pt = posns.get(p);
            if (pt == null)
                continue;
            int dx = pt.x - x, dy = pt.y - y;
            int distSqrd = dx * dx + dy * dy;
            if (distSqrd < minDistSqrd) {
                minDistSqrd = distSqrd;
                best = p;
            }
        }
        if (best < 0)
            return new int[] {-1};

        // Stacked positions (z > 0) that are about as close as the best are all returned.
        List<Integer> choices = new ArrayList<>();
        boolean stacked = false;
        for (int p = 0; p < posns.size(); p++) {
            XYZ pt = posns.get(p);
            if (pt == null)
                continue;
            int dx = pt.x - x, dy = pt.y - y;
            if (dx * dx + dy * dy <= minDistSqrd + 25) {
                choices.add(p);
                if (pt.z > 0)
                    stacked = true;
            }
        }
        if (!stacked || choices.size() < 2)
            return new int[] {best};
        int[] result = new int[choices.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = choices.get(i);
        return result;
    }

    /**
     * A drag from one cell to another gives the actions moving between them; a click (press and
     * release on the same cell) gives the actions adding a piece there, or, if there are none,
     * the actions from the previously clicked cell to this one, or else those acting on the cell
     * alone (from and to it, or from it to nowhere, as a removal).
     *
     * @return the notations of the matching actions, or null if the points are not on cells
     */
    @Override
    public String[] clickActions(Domain dom, int downX, int downY, int upX, int upY, int lastUpX, int lastUpY) {
        int[] to = closestCell(dom, upX, upY, false);
        if (to == null || (to.length == 1 && to[0] == -1))
            return null;
        int[] from = closestCell(dom, downX, downY, true);
        if (from == null || (from.length == 1 && from[0] == -1))
            return null;

        List<? extends ActionInstance> allMoves;
        try {
            allMoves = dom.generateActions();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        List<ActionInstance> actions;
        if (from.length == to.length && from[0] == to[0]) {
            // A click: placements on the cell first.
            actions = filterActions(dom, allMoves, new int[] {-1}, to);
            if (actions.isEmpty()) {
                int[] last = closestCell(dom, lastUpX, lastUpY, false);
                if (last != null && !(last.length == 1 && last[0] == -1))
                    actions = filterActions(dom, allMoves, last, to);
            }
            if (actions.isEmpty())
                actions = filterActions(dom, allMoves, to, to);
            // Removals act from the cell with no destination.
            if (actions.isEmpty())
                actions = filterActions(dom, allMoves, to, new int[] {-1});
        }
        else {
            actions = filterActions(dom, allMoves, from, to);
        }

        String[] prompts = new String[actions.size()];
        for (int i = 0; i < prompts.length; i++)
            prompts[i] = actions.get(i).notation(dom);
        return prompts;
    }

    /**
     * @param from cells an action may start from (null matches any)
     * @param to cells an action may end on (null matches any)
     * @return the actions whose fromCell is in from and whose toCell is in to
     */
    protected List<ActionInstance> filterActions(Domain dom, List<? extends ActionInstance> actions, int[] from, int[] to) {
        List<ActionInstance> result = new ArrayList<>();
        for (ActionInstance ai : actions) {
            if ((from == null || contains(from, ai.fromCell(dom))) && (to == null || contains(to, ai.toCell(dom))))
                result.add(ai);
        }
        return result;
    }

    private static boolean contains(int[] cells, int cell) {
        for (int c : cells)
            if (c == cell)
                return true;
        return false;
    }
}
