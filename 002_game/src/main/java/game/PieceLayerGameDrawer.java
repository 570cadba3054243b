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
import java.util.Iterator;
import java.util.List;

public class PieceLayerGameDrawer extends AbstractGameDrawer {
    public PieceLayerGameDrawer(Game g, int w, int h, EnumSet<DisplayFlag> flags) {
        super(g, w, h, flags);
    }
    /**
     * Returns the image set of the piece in the given cell if some legal action starts from that cell
     * and the piece is drawn on the draggable layer; returns null otherwise.
     * @param game
     * @param ctr
     * @param cellId
     * @param pixelX
     * @param pixelY
     */
    @Override
    public ImageSet getDraggableImage(Domain game, Controller ctr, int cellId, int pixelX, int pixelY) {
        // Any exception, including a failed cast to Game below, is printed and the method returns
        // null.
        try {
            // A finished game offers no draggable pieces.
            if (game.isTerminal()) return null;
            boolean anyMoves = false;
            // Only whether some action starts at cellId matters, so the scan needs no further
            // detail from the matching action.
            for (ActionInstance ai : game.generateActions()) {
                if (ai.fromCell(game) == cellId) {
                    anyMoves = true;
                }
            }
            if (anyMoves) {
                List<DrawableItem> items = ((Game) game).drawables(this);
                for (int index=0; index < items.size(); ++index) {
                    DrawableItem d = items.get(index);
                    // The first item in this cell whose image set is on the draggable layer wins.
                    // Items on other layers in the same cell are skipped.
                    if (d._cellId == cellId) {
                        String key = d._key;
                        ImageSet set = imageSets.get(key);
                        // layer 16 holds the draggable pieces
                        if (set != null && set.getLayer() == ImageSet.PIECE_LAYER) {
                            return imageSets.get(d._key);
                        }
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }
}
