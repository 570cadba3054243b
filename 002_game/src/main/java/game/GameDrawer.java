package game;

import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.skin.DisplayFlag;

import java.util.EnumSet;

/**
 * The default drawer of a game: the board skins' background with the game's drawables on top,
 * as AbstractGameDrawer renders them.
 */
public class GameDrawer extends AbstractGameDrawer {
    public GameDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
        super(game, w, h, flags);
    }
}
