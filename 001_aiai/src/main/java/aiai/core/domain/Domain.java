package aiai.core.domain;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;

import java.util.EnumSet;
import java.util.List;

/**
 * Base definition for domains.
 *
 */
public interface Domain extends Searchable {
  boolean IN_TERMINAL_STATE = true;

  /**
   * Number of "real" agents for this state. This may differ from getOwner, which returns the number
   * of the agent whose turn it is to act.
   */
  int numAgents();

  /**
   * The name of the domain controlled by this instance. For a game, this would be the name of the
   * game this domain simulates.
   *
   * @return name of the game.
   */
  String name();

  /**
   * Configuration object read through JSONUtilities; DomainUtils looks up "useGuctHashing" and
   * "gameMoveLimit" in it.
   */
  Object config();

  long getSeed();

  /**
   * Description of the current state of domain before any moves have been made. Used in serilization
   * to load the proper domain for display.
   *
   * @return description of the domain before any moves have been made.
   */
  String getInitialStateDescription();

  /**
   * Drawer used to render the domain in a space of the given size.
   *
   * @return drawer for the domain.
   */
  Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags);

  /**
   * Returns the Controller for a board drawn at the given size, used to map clicks on that
   * drawing.
   */
  Controller getController(int width, int height);

  /**
   * Tells us who execution next needs to be invoked on. Each domain has a variable amount of
   * "players". In some games there is a completely separate state per player, while others are
   * collaborative games with all players using a common state. Each state can pick the player
   * number of the common state, or the next player number in a sequential manner.
   */
  int getOwner();

  String getPlayerName(int player);


  String getOwnerName();

  /**
   * @return TRUE if we are in a terminal state, FALSE otherwise
   */
  boolean isTerminal();

  /**
   * @return TRUE if this player should resign from this game.
   */
  boolean shouldResign(int player);

  /**
   * Re-declared from Searchable; player is the index of the agent whose score is wanted.
   */
  @Override
  int mcScore(int player);

  /**
   * Tells us if the current state of this domain is legal, i.e. are we in an legal state.
   *
   * @return TRUE if the current state of this domain is legal.
   */
  boolean isLegal();

  /**
   * Text based representation of the current game state.
   *
   * @return current state of the domain as a String.
   */
  String stateDescription();

  /**
   * Number of different moves available.
   *
   * @return number of different moves available.
   */
  int numActions();

  /**
   * Description of the current turn type.
   */
  String getTurnTypeDescription();

  int historyCount();

  /**
   * Applies the action at position moveIndex in the current action list, so valid values run from
   * 0 to numActions() - 1. DomainUtils replays stored move histories through this method, so the
   * same state must always give the same index for the same action.
   */
  void applyNthAction(int moveIndex);

  /**
   * Tells us if the selected action is a legal one for this state. This is very dependant on the
   * domain in question.
   *
   * @param actionIdx ID of the action being checked
   * @return TRUE if the action in question is a valid one for this state
   */
  boolean isLegalAction(int actionIdx);

  /**
   * Returns a description of the nth move in the move list of the current state.
   *
   * @return the textual description of the moveIndex-th available move.
   */
  String actionDescription(int moveIndex);

  void applyActionOrIndex(int moveIndex, ActionInstance action);

  /**
   * DomainUtils.actionFromKeyCode returns a position in this list as an action index, so the list
   * order is expected to match the indices used by applyNthAction and actionDescription.
   */
  List<? extends ActionInstance> generateActions();

  /**
   * Is this a domain where a player can make a Pass action. Can decide based on
   * configuration, or domain state.
   */
  boolean canPass();

  /**
   * Can this domain execute the swap rule.
   */
  boolean canSwap();

  /**
   * Get the turn type for this domain.
   */
  TurnType getTurnType();

  /**
   * Generate a set of random weights based on the top level set of move choices. This array is used
   * to guide the simulations of MCTS. It can be used like so:
   *
   * <p><code>
   * double[] weights = dom.randomActionWeights();
   * double dart = rnd.nextDouble() * luckSum;
   * int selectedIndex = 0;
   * while (dart >= weights[selectedIndex]) {
   *  dart -= weights[selectedIndex];
   *  selectedIndex += 1;
   * }
   * </code>
   *
   * Method should return null if no such data is known.
   */
  double[] randomActionWeights();

  /**
   * @return A new copy of this domain.
   */
  Domain deepCopy();

  /**
   * Queries, sometimes return a query result, sometimes perform an action. Generic system for
   * triggering an action, or extracting a piece of data without having to change the underlying
   * Domain interface. Method should throw UnsupportedOperationException if the query is
   * not supported. Return of null is valid.
   */
  Object query(String query);

  int[] getOwnedPieceCounts();
}
