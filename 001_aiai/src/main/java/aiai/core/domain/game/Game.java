package aiai.core.domain.game;

import aiai.core.MglCompliant;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.world.topology.Topology;

import java.util.List;

/**
 * A domain that is a board game configured from MGL: it has a topology, skins to draw itself with and
 * drawable items.
 */
public interface Game
extends Domain, MglCompliant {
  /**
   * Descriptions of the non-win outcomes, indexed by -winner: 1 is a draw, 4 is a stop on the move
   * limit or an internal error. Indices 0, 2 and 3 are not used by the games.
   */
  String[] STATE_DESCRIPTIONS = {
    "In progress",
    "Draw",
    "No result",
    "No result",
    "Game stopped: move limit reached or internal error"
  };

  /** @return the board topology. */
  Topology topology();

  /** @return the board skin and the piece skins. */
  List<Skin> skins();

  /**
   * @param resolver the calling Drawer
   * @return items to draw for the current state.
   */
  List<DrawableItem> drawables(Object resolver);

  /** Passes and gives the turn to the next player. */
  void nullMove();

  @Override
  Game deepCopy();
}
