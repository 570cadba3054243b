package aiai.core.domain;

/**
 * Maps pointer positions on a board drawn at a given size back to board cells and to the actions a
 * click there can trigger.
 */
public interface Controller {
  /**
   * Given a mouse position in a board space of (width x height) where the user clicked, return the
   * board cell that corresponds to that point if we have a grid based board. This is board specific
   * as not all boards use the same layouts.
   */
  int[] closestCell(Domain dom, int x, int y, boolean useInset);

  /**
   * Given a mouse position in a board space of (width x height) return the descriptions of the
   * actions that the click can trigger.
   */
  String[] clickActions(Domain dom, int x, int y, int width, int height, int turnStage,
      int playerIndex);
}
