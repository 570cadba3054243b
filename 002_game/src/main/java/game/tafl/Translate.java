/*
 * Represents moving a piece from one cell to another, as an action the framework can list, compare
 * and draw. The two cells are fixed at construction. notation() needs the domain to be a Game so
 * it can turn each cell into its topology description, joined by a hyphen. similar() and
 * keyCells() give scores and highlight cells using only the stored endpoints.
 */
package game.tafl;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public final class Translate implements ActionInstance {

  private final int from;
  private final int to;
  public static final int IDX = 101;

  public Translate(int from, int to) {
    this.from = from;
    this.to = to;
  }

  @Override
  public int fromCell(Domain game) {
    return from;
  }

  @Override
  public int toCell(Domain game) {
    return to;
  }

  @Override
  public String notation(Domain game) {
    Topology t = ((Game) game).topology();
    return t.cellToDescription(fromCell(game)) + "-" + t.cellToDescription(toCell(game));
  }

  @Override
  public int similar(ActionInstance ai) {
    // Any other action type scores as far below as possible, so a Translate always ranks as more
    // similar than a different kind of action.
    if (!(ai instanceof Translate)) {
      return Integer.MIN_VALUE;
    }
    // Starts at 0 for an exact match and loses one point for each endpoint that differs, so the
    // range is -2 to 0; for example from 3 to 7 against from 3 to 9 gives -1.
    int score = 0;
    if (from != ((Translate) ai).from) score--;
    if (to != ((Translate) ai).to) score--;
    return score;
  }

  @Override
  public ActionDisplayType displayType() {
    return ActionDisplayType.TRANSLATE;
  }

  public int getTo() {
    return to;
  }

  public int getFrom() {
    return from;
  }

  @Override
  public int priority() {
    return 10;
  }

  @Override
  public boolean isPass() {
    return false;
  }

  @Override
  public boolean isSwapSides() {
    return false;
  }

  @Override
  public int[] keyCells(Domain game) {
    int cf = fromCell(game);
    int ct = toCell(game);
    // A cell of -1 counts as absent and is left out, and a move onto its own cell reports that
    // cell once; for example from 5 to -1 gives {5}, and from -1 to -1 gives an empty array.
    return (cf == -1 && ct == -1) ? new int[0] : (cf == -1) ? new int[]{ct} : (ct == -1 || cf == ct) ? new int[]{cf} : new int[]{cf, ct};
  }

  @Override
  public boolean isKeyCell(Domain g, int idx) {
    for (int i : keyCells(g)) {
      if (i == idx) return true;
    }
    return false;
  }

  @Override
  public boolean isKeyCode(Domain game, int keycode) {
    return false;
  }

  @Override
  public long relativeHash(Domain game) {
    return -1l;
  }

  @Override
  public ActionDisplayStyle displayStyle() {
    return ActionDisplayStyle.DEFAULT;
  }

  @Override
  public int idx() {
    return IDX;
  }

}
