package aiai.core.domain;

/**
 * Extend this interface to indicate a View that can inform search with
 * evaluations and hashcodes.
 */
public interface Searchable
{ /**
   * A more elaborate evaluation of game state than previously.
   * 
   * @param player
   *          - current player
   * @return - an estimate of probability of player's victory
   */
  public int mcScore(int player);
  
  /**
   * Prepare for intensive search calculations. Among other things, this may
   * involve running self-consistency checks and caching any expensive
   * calculations.
   */
  public void prepareForSearch();

  /**
   * Returns the object to a state that can make progress in the presence of a
   * search-tree containing partial assignments.
   */
  public void reify();

  /** Counterpart for evaluate() from the root view. */
  public void evaluate();

  /**
   * @param playerId
   *          - the player asking
   * @return the recommended move ordering for search
   */
  public int[] recommendedMoveOrder(int playerId, int level, int alpha,
                                    int beta);

  /** Hashcode of the current state. */
  public long hash();

  /**
   * This function extends the hashcode specialisations implied by a list of
   * sequential search-moves.
   * 
   * @param move
   *          - the move to iterate with
   * @return - hashcode after running this move
   */
  long relativeActionHash(int move);

  /** Debugging */
  long lastHashDelta();

  /** Supports caching, but also adaptive play-levels. */
  public boolean isHeuristic();
}
