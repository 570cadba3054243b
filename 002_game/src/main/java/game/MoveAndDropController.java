/*
 * Turns a press-and-release gesture into the notation strings of the legal actions it selects.
 * Each pixel point is resolved to a cell with closestCell, then every action from generateActions
 * is kept if it moves a piece from the press cell to the release cell, or if it places a piece
 * (fromCell -1) on the cell where press and release coincide.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import java.util.ArrayList;
import java.util.List;

public class MoveAndDropController extends GameController {
    public MoveAndDropController(Game game, int screenWidth,int screenHeight) {
        super(game, screenWidth, screenHeight);
    }

    /**
     * Matches actions that move a piece from the press cell to the release cell, or drop a piece
     * (no source cell) when press and release are on the same cell.
     */
    @Override
    public String[] clickActions(Domain dom, int downX, int downY, int upX, int upY, int lastUpX, int lastUpY) {
        int[] cellUp = closestCell(dom, upX, upY, false);
        // Returns null when the release point resolves to more than one cell or to the -1 marker,
        // so only a single clear target goes on.
        if (cellUp == null || cellUp.length > 1 || (cellUp.length==1 && cellUp[0] == -1)) return null;
        int[] cellDown = closestCell(dom, downX, downY, true);
        if (cellDown == null || cellDown.length > 1 || (cellDown.length==1 && cellDown[0] == -1)) return null;

        List<ActionInstance> actions = new ArrayList<>();
        List<? extends ActionInstance> allMoves = null;
        try {
            allMoves = dom.generateActions();
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        for (ActionInstance ai : allMoves) {
            // For example, press and release both on cell 5 match a placement onto 5, while press
            // on 3 and release on 5 match only a 3-to-5 move.
            if ((ai.fromCell(dom) == cellDown[0] && ai.toCell(dom) == cellUp[0]) ||
                    (ai.fromCell(dom) == -1 && ai.toCell(dom) == cellDown[0] && ai.toCell(dom) == cellUp[0])) {
                actions.add(ai);
            }
        }
        // An empty array means valid cells with no matching action, while null means a point did
        // not resolve or action generation threw.
        String[] actionstr = new String[actions.size()];
        for (int i=0; i < actions.size(); ++i)
            actionstr[i] = actions.get(i).notation(dom);
        return actionstr;
    }
}
