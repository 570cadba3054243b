package aiai.core.domain.game;

/** Specification for functions that assign scalar advantage to game state. */
public interface Heuristics
{ /** Assign heuristic scores to the current game state. */
  /**
   * Implementations decide what each element of the returned array scores.
   */
  public int[] calcHeuristics();

  /** Indicate whether the game state is stable. */
  public boolean isStable();
}
