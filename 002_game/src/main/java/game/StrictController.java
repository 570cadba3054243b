/*
 * Turns a press-and-release gesture into notation strings for the legal actions that move a piece
 * exactly from the press cell to the release cell. Both points must resolve to exactly one cell
 * that is not the -1 marker, or null is returned. Because the press cell is never -1 here,
 * placement actions with no source cell never match.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * Only matches actions that move a piece from the press cell to the release cell.
 */
public class StrictController extends GameController {

    public StrictController(Game game, int screenWidth,int screenHeight) {
        super(game, screenWidth, screenHeight);
    }

    @Override
    public String[] clickActions(Domain dom, int downX, int downY, int upX, int upY, int lastUpX, int lastUpY) {
        int[] cellUp = closestCell(dom, upX, upY, false);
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
            // For example, press on 3 and release on 7 keeps each action whose source is 3 and
            // target is 7, in generateActions order. Nothing is kept for a release on a cell that
            // no action from 3 reaches, and an empty array is returned.
            if ((ai.fromCell(dom) == cellDown[0] && ai.toCell(dom) == cellUp[0])) {
                actions.add(ai);
            }
        }
        String[] actionstr = new String[actions.size()];
        for (int i=0; i < actions.size(); ++i)
            actionstr[i] = actions.get(i).notation(dom);
        return actionstr;
    }
}
