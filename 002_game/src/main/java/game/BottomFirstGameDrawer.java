package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.DisplayFlag;

import java.util.EnumSet;
import java.util.List;

/**
 *
 * For games where the board is drawn from bottom left to top right.
 *
 */
public class BottomFirstGameDrawer extends AbstractGameDrawer {

    public BottomFirstGameDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
        super(game,w,h,flags);
    }

    /**
     * A cell is draggable only while the game is not over and some generated action starts from
     * that cell. It returns the image of the first drawable on that cell. Exceptions are printed
     * and give null.
     */
    @Override
    public ImageSet getDraggableImage( Domain domain, Controller controller, int cell, int clickX, int clickY )
    {
        try {
            if (domain.isTerminal()) return null;

            // only cells that some action moves from can be dragged
            for (ActionInstance ai : domain.generateActions()) {
                if (ai.fromCell(domain) == cell) {
                    List<DrawableItem> items = ((Game) domain).drawables(this);
                    for (int index = 0; index < items.size(); ++index) {
                        DrawableItem d = items.get(index);

                        if (d._cellId == cell) {
                            return imageSets.get(d._key);
                        }
                    }

                    // no drawable found, safe to just be missing from the list
                    return null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
