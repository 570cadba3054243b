package aiai.analysis.integrity;

import aiai.core.domain.Domain;

/**
 * A check run on a game with a recorded line of play. A test fails by throwing; its message
 * (also left in {@link #message}) says why, or carries the figures a report-only test measured.
 */
public abstract class AbstractIntegrityTest
{
  /** Outcome text of the last run; tests set it before throwing or to report figures. */
  protected String message = "";

  /**
   * Runs the test.
   *
   * @param dom Game in its initial state
   * @param ns Move indices of the recorded line
   * @param moves The same moves in notation
   * @throws Exception when the test fails
   */
  public abstract void runTest(Domain dom, int[] ns, String[] moves) throws Exception;

  /**
   * @return Short name of the test
   */
  public abstract String description();

  /**
   * @return Outcome text of the last run
   */
  public String message()
  {
    return message;
  }

  /**
   * @return Colour with which a failure is shown: "red" unless the test says otherwise
   */
  public String level()
  {
    return "red";
  }

  /**
   * @return The position's description with its move number, for failure messages
   */
  protected String stateDescription(final Domain dom)
  {
    return "[move " + dom.historyCount() + "] " + dom.stateDescription();
  }
}
